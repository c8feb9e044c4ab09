/*
 * Runs the splash screen and decides when to leave it for HomePageActivity. onCreate starts a
 * one-shot location request, marks the app as launched in the "boot" prefs and starts or stops
 * push; onResume then either blocks on a non-cancelable dialog asking to remove the
 * com.elnenix.zhyz package or runs a 1.5 s timer that starts two worker threads, one caching
 * weather in prefs and one fetching the picture description. Results return to the UI thread as
 * handler message codes, and every picture path ends in a 3 s timer that reports usage, posts
 * device info and opens the home page.
 */
package com.elnenix.infinite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.BaiduPushKeeper;
import com.elnenix.infinite.entity.BaiduUtils;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.entity.UpdateManager;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.tool.FileUtils;
import com.elnenix.infinite.weather.TWeatherInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.logo);
		
		findById();

	}
	/**
	 * Both endpoints return JSON: the first a weather object read by pareseMainWeather, the second
	 * the picture description read by ParseLogoImgInfo.
	 */
	private String validateURL = "http://app.example:8001/briefWeaether_new.php";
	private String logoImgURL = "http://app.example:8001/infiniteYZ/json.json";
	private String content;
	private TWeatherInfo tWeatherInfo;
	private SharedPreferences preferences;
	private LogoImgInfo imgInfo;
	private ImageView imageView;
	/**
	 * Handler codes for the picture fetch; code 0 already carries weather, so these must stay
	 * distinct from it.
	 */
	private static int LOGOIMGSUCCEDD = 1010;
	private static int LOGOIMGFAILD = 1050;
	private String fileName = "";
	private String yunyingshang = "";
	private ImageView img_liantong;
	private UpdateManager updateManager;

	/**
	 * Created with the activity on the main thread, so its messages run there; the worker threads
	 * send codes to it instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) 
			{
				// "temperature" receives the temp1 field and "img" the img1 field of the weather
				// JSON, both under the "wxyz_weather" prefs.
				String Temperature = tWeatherInfo.getTemp();
				
				String img = tWeatherInfo.getImg();
				preferences = LogoActivity.this.getSharedPreferences("wxyz_weather", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("temperature", Temperature);
				editor.putString("img",img).commit();
					
			} 
			else if (msg.what == LOGOIMGSUCCEDD) 
			{

				if (imgInfo != null) 
				{
					// The carrier badge is changed only when the server asks for it; it becomes
					// visible when the carrier string contains the given name.
					if (imgInfo.isShowUnicom())
					{
						if(yunyingshang.contains("中国联通"))
						{
							img_liantong.setVisibility(View.VISIBLE);
						}else
						{
							img_liantong.setVisibility(View.GONE);
						}
					}
					// Without mounted external storage the picture is skipped and the plain splash
					// goes on.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) 
					{
						String imgUrl = imgInfo.getImgUrl();
						if(!imgUrl.equals(""))
						{

							FileUtils fileUtils = new FileUtils();
							// Takes the text between the last slash and the last dot, e.g.
							// "/upload/logo/spring.jpg" gives "spring"; the file is cached under
							// that name without its extension.
							fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1,
								imgUrl.lastIndexOf("."));
							
							// A cached copy is shown at once; otherwise downloadPic fetches it and
							// starts the timer itself once done.
							if (fileUtils.isFileExist("infiniteYZ/" + fileName)) 
							{
								Bitmap bitmap = BitmapFactory.decodeFile(Contants.SD_PATH
									+ "infiniteYZ/" + fileName);
								imageView.setImageBitmap(bitmap);
								startAnim();
							} else 
							{
								downloadPic(fileName);
							}
						}else
						{
							startAnim();
						}
					}else
					{
						startAnim();
					}

				}

			}else if(msg.what == LOGOIMGFAILD)
			{
				startAnim();
			}
		}
	};
	/**
	 * Created in getMyLocation and set back to null by stopLocation, so a second stopLocation call
	 * does nothing.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	
	@Override
	protected void onResume()
	{
        super.onResume();
        // Checked on every resume, so it runs again after the uninstall screen returns; while the
        // package is present the splash never advances.
        if(isExistzhyz())
        {
    		uninstallDialog = new AlertDialog.Builder(this).setMessage("检测到你已安装了无限扬州旧版本，请先卸载！").setIcon(R.drawable.ico_ad).setPositiveButton("卸载",
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						uninstallDialog.dismiss();
    						uninstallzhyz();
    					}
    				}).create();
    		uninstallDialog.setCancelable(false);
    		uninstallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				// Consumes only the search key; together with setCancelable(false), back does
    				// not close the dialog.
    				return keyCode == KeyEvent.KEYCODE_SEARCH;
    			}
    		});
    		uninstallDialog.show();
    		
        }else
        {
        	startAnimPre();
        }
	}
	
	private Dialog uninstallDialog;
	
	/**
	 * The package manager throws when the package is absent, which leaves packageInfo null and the
	 * result false.
	 */
	private boolean isExistzhyz()
	{
		boolean b = false;
		PackageInfo packageInfo = null;
		try 
		{
			packageInfo = getPackageManager().getPackageInfo("com.elnenix.zhyz", 0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if(packageInfo != null)
		{
			b = true;
		}
		return b;
	}
	
	/**
	 * Opens the system uninstall screen for that package; its outcome is seen only through the
	 * next onResume check.
	 */
	private void uninstallzhyz()
	{
		Uri packageUri = Uri.parse("package:com.elnenix.zhyz");  
		Intent unIntent = new Intent(Intent.ACTION_DELETE, packageUri);  
		startActivity(unIntent);  
	}

	/**
	 * Besides binding the two image views, starts location, writes "boot" = true so BootReceiver
	 * stops posting its notification, and applies the push setting from "pushMessage", where a
	 * missing entry counts as on.
	 */
	private void findById() {
		getMyLocation();
		imageView = (ImageView) findViewById(R.id.logo_img);
		img_liantong = (ImageView) findViewById(R.id.logo_liantong);
		updateManager = new UpdateManager(this);
		yunyingshang = Contants.getPhoneNumberType(this);
		
		preferences = LogoActivity.this.getSharedPreferences("boot",	LogoActivity.this.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("boot", true);
		editor.commit();

		boolean isPush = getSharedPreferences("pushMessage", MODE_PRIVATE).getBoolean("isPush", true);
		if(isPush){
			// 以apikey的方式登录 (login type 0)
			PushManager.startWork(getApplicationContext(), 0,
					BaiduUtils.getMetaValue(this, "api_key"));
		}else{
			// 停止Push服务
			PushManager.stopWork(getApplicationContext());
		}

	}

	/**
	 * The weather and picture threads run in parallel and only the picture result drives
	 * navigation; an "error" weather body sends code 2, which the handler has no branch for.
	 */
	private void initData() 
	{
		
		Thread thread = new Thread(new Runnable()
		{
			public void run() 
			{

				try
				{
					content = NetWorkTool.getContent(validateURL);					
					if (content.equals("error")) 
					{
						
						handler.sendEmptyMessage(2);

					} 
					else
					{
						tWeatherInfo = pareseMainWeather(content);
						handler.sendEmptyMessage(0);

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
		
		
		
		getLogoContent();
	}
	
	/**
	 * Posts model, OS release, carrier, location text, app version, push ids and screen size from
	 * a background thread. "location" is omitted only when the fix lacked a "desc" extra, since
	 * location_desc starts as an empty string.
	 */
	private void info2Server()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("name", android.os.Build.MODEL);// 手机型号
				map.put("Sysversion", android.os.Build.VERSION.RELEASE);// 操作系统版本号
				map.put("server", yunyingshang);// 营运商
				if(location_desc!=null)
				{
					map.put("location", location_desc);// 地址
				}
				
				map.put("Appversion", updateManager.getVersionName(LogoActivity.this));// 软件版本号
				map.put("user_id", BaiduPushKeeper.readUserId(getApplicationContext()));//百度用户id
				map.put("channel_id",BaiduPushKeeper.readChannelId(getApplicationContext()));//百度通道id
				map.put("screen",getScreen());//分辨率
				String url = "http://app.example:8001/infiniteYZ/interface_3.0/GetChannelID_3.0.php";
				Contants.postInfo( map, url);
			}
		});
		thread.start();
	}
	
	private void getLogoContent()
	{
		Thread thread = new Thread(new Runnable()
		{
			
			public void run()
			{				
				try
				{
					// A fetch or parse failure leaves the picture URL empty, so the plain splash
					// goes on.
					String content = Contants.getContent(logoImgURL);
					imgInfo = ParseLogoImgInfo.parseLoginImg(content);

					handler.sendEmptyMessage(LOGOIMGSUCCEDD);
				} catch (Exception e)
				{
					e.printStackTrace();
					// Any exception from the fetch or parse sends the failure code, which starts
					// the 3 s timer without a picture.
					handler.sendEmptyMessage(LOGOIMGFAILD);
				}
			}
		});
		thread.start();
	}
	
	private void startAnimPre()
	{
		// Alpha from 1.0 to 1.0 changes nothing on screen; the animation serves only as a 1.5 s
		// delay before initData.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(1500);
		imageView.startAnimation(aa);

		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				initData();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	private void startAnim() {
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		// Same constant-alpha delay, here 3 s; its end callback is what leaves the splash.
		aa.setDuration(3000);
		imageView.startAnimation(aa);

		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
					
				if (AccountKeeper.readUser(LogoActivity.this) != null) {
					NetWorkTool.AddExperience(AccountKeeper.readUser(LogoActivity.this), "0",
							"open", "0",mHandler);
				}
				
				info2Server();
				// The only extra is menuClick = "logo"; finish() removes the splash so back does
				// not return to it.
				Intent it = new Intent(LogoActivity.this, HomePageActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("menuClick", "logo");
				it.putExtras(bundle);
				LogoActivity.this.startActivity(it);
				LogoActivity.this.finish();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		

	}

	private void downloadPic(final String fileName)
	{
		HttpUtils http = new HttpUtils();
		// The full URL is the server host plus the relative path from imgInfo; the file is saved
		// under the name handleMessage checks, so a later launch finds it cached.
		http.download("http://app.example:8001"+imgInfo.getImgUrl(), Contants.SD_PATH + "infiniteYZ/"+ fileName, true, true, new RequestCallBack<File>() 
		{
			@Override
			public void onStart() 
			{
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo)
			{
				// Decodes from the saved file rather than the response, then starts the timer just
				// as a cache hit does.
				Bitmap bitmap = BitmapFactory.decodeFile(Contants.SD_PATH + "infiniteYZ/"+ fileName);
				imageView.setImageBitmap(bitmap);
				startAnim();
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				// go on without the downloaded picture
				startAnim();
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash at once and is consumed; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the bundled logo as the background and starts the 3 s timer without any network call.
	 */
	public void initImgFromApp() {

		imageView.setBackgroundResource(R.drawable.logo);
		startAnim();
	}

	/**
	 * Maps img1 to img, temp to Jstemp, temp1 to temp and PM to pm, and absent keys become "".
	 * Invalid JSON is caught and yields an object with no fields set.
	 */
	public static TWeatherInfo pareseMainWeather(String strResult) {

		TWeatherInfo tWeatherInfo = new TWeatherInfo();

		try {
			JSONObject jsonObject = new JSONObject(strResult);

			if (jsonObject.has("img1"))
				tWeatherInfo.setImg(jsonObject.getString("img1"));
			else
				tWeatherInfo.setImg("");

			if (jsonObject.has("temp"))
				tWeatherInfo.setJstemp(jsonObject.getString("temp"));
			else
				tWeatherInfo.setJstemp("");

			if (jsonObject.has("temp1"))
				tWeatherInfo.setTemp(jsonObject.getString("temp1"));
			else
				tWeatherInfo.setTemp("");
			
			if (jsonObject.has("PM"))
				tWeatherInfo.setPm(jsonObject.getString("PM"));
			else
				tWeatherInfo.setPm("");



		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return tWeatherInfo;
	}
	
	private String location_desc="";
	/**
	 * Height comes first, e.g. "1920x1080" on a portrait screen 1080 pixels wide.
	 */
	private String getScreen()
	{
		WindowManager windowManager = getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		int screenWidth = display.getWidth();  
		int screenHeight = display.getHeight();  
		return screenHeight+"x"+screenWidth;
	}
	
	private Handler locationHandler = new Handler();
	/**
	 * Asks for "lbs" updates every 5000 ms or 10 m and arms a 10 s check; either the first fix or
	 * that check stops the updates.
	 */
	private void getMyLocation()
	{
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		mAMapLocManager.requestLocationUpdates(
				"lbs", 5000, 10,
				aMapLocationListener);

		locationHandler.postDelayed(mRunnable, 10000);
	}
	
	private void stopLocation() 
	{
		if (mAMapLocManager != null) 
		{
			mAMapLocManager.removeUpdates(aMapLocationListener);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	
	/**
	 * onResume does not restart location, so a splash paused before its first fix continues
	 * without one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
		locationHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		stopLocation();
		locationHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * Only the AMapLocation overload does work: it keeps the fix, copies its "desc" extra for
	 * info2Server and stops after the first fix.
	 */
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (aLocation != null) {
				aMapLocation = aLocation;
				Bundle locBundle = aMapLocation.getExtras();
				if (locBundle != null) {
					location_desc = locBundle.getString("desc");
				}
				stopLocation();
			}
		}
	};
	
	private AMapLocation aMapLocation;
	/**
	 * 10 s guard: when no fix has arrived by then, stops location so the request does not keep
	 * running.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (aMapLocation == null) {
				stopLocation();
			}
		}
	};
	/**
	 * Reply to the experience report: anything but "error" is parsed, and a toast appears only
	 * when action is "true" and experience or score is not "0".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			String result = msg.getData().getString("result");

			if (!result.equals("error")) {
				ActionInfo actionInfo = ParseActionInfo.parseInfo(result);
				if (actionInfo.getAction().equals("true")) {
					if (!actionInfo.getExperience().equals("0")
							|| !actionInfo.getScore().equals("0")) {
						Contants.showToastView(LogoActivity.this, actionInfo
								.getExperience(), actionInfo.getScore());
					}
				}
			}
		}
	};

}
