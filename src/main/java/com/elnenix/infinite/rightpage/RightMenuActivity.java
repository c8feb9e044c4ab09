/*
 * Shows the personal side menu: the user's name, coins, level and experience, and links to
 * comments, messages, orders, settings, app suggestions, the coin store and daily tasks. onCreate
 * binds views and listeners, then starts a thread that fetches the two hint texts. Each onResume
 * switches between the logged-in and logged-out layouts and starts a thread that fetches user
 * data. Both threads fill fields and then post to rightHandler, which copies those fields into the
 * views on the main thread. Tapping the avatar while logged in leads to the camera or gallery,
 * then a crop step, then an upload whose reply arrives in uploadHandler.
 */
package com.elnenix.infinite.rightpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.gold.GoldStoreActivity;
import com.elnenix.infinite.gold.TaskRightActivity;
import com.elnenix.infinite.tool.ImageDispose;
import com.elnenix.infinite.tool.Upload;
import com.elnenix.infinite.uc.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Login state is read through AccountKeeper.readUser at each point where it matters, and a null
 * result is treated as logged out everywhere in this class.
 */
public class RightMenuActivity extends Activity {
	
	/**
	 * Shared image loader taken from the application object; it is used only to load the remote
	 * avatar into img_avatar.
	 */
	private BitmapUtils bitmapUtils;
	private ImageButton button_return;		//返回按钮
	private TextView txt_nickname;			//昵称
	private TextView txt_goldcount;			//金币数
	private TextView txt_level;				//等级
	private TextView txt_experience;		//经验值
	private TextView txt_2exchange;			//金币兑换
	private TextView txt_comments;			//我的评论
	private TextView txt_pushmsg;			//智能推送
	private TextView txt_myorder;			//我的订单
	private TextView txt_setting;			//设置
	private TextView txt_apprecommendation;	//应用推荐
	private TextView txt_logout;			//退出登录
	private LinearLayout ll_toplayout;		//头部布局
	private LinearLayout ll_goldstore;		//金币商城
	private LinearLayout ll_daytask;		//每日任务
	private ImageView img_avatar;			//用户头像
	private TextView txt_goldstore_title;	//商城提示语
	private TextView txt_daytask_title;		//任务提示语
	private Dialog uploadingDialog;			//头像上传时的Dialog
	private Bitmap uploadBitmap;			//上传的头像
	/**
	 * Filled by the getUserInfo thread just before it posts message 0, and read only in
	 * rightHandler after that message arrives.
	 */
	private InfoUserRight userRightInfo;	//用户信息
	/**
	 * Set when the camera is launched and read back when its result arrives; it stays null until
	 * the first capture.
	 */
	private File capturefile;				//拍照图片的保存文件
	/**
	 * Endpoint that receives the username and the cropped avatar file.
	 */
	private String avatar_url = "http://api.infinite.example:8001/infiniteYZ/interface_2.0/userCover_2.0.php";
	/**
	 * Endpoint queried with the nickname; its reply supplies the coins, level, experience and
	 * avatar path.
	 */
	private String userinfo_url = "http://api.infinite.example:8001/infiniteYZ/interface_3.0/personInfo_3.0.php";
	/**
	 * Written by the setTitles thread before message 1 is posted, then copied into the matching
	 * hint view by rightHandler.
	 */
	private String str_goldstore_title;		//商城提示语
	private String str_daytask_title;		//任务提示语
	/**
	 * The three request codes differ so that onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	private static final int REQUEST_CODE_TAKE_PIC = 1010;	//拍照请求码值
	private static final int REQUEST_CODE_SELECT_PIC = 1020;//从相册中选择图片请求码值
	private static final int REQUEST_CODE_CUT_PIC = 1030;	//裁剪图片请求码值
	/**
	 * Checked once when the instance is created, so a card mounted or removed later is only
	 * noticed by a new instance of this screen.
	 */
	private boolean isSDCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_menu_layout2);
		if(savedInstanceState != null){
			// The capture file has to survive recreation because the camera result is delivered to
			// the new instance, which reads it from this field.
			capturefile = (File)savedInstanceState.getSerializable("capturefile");
		}
		
		// Views must be looked up before listeners are attached and before either thread can post
		// to rightHandler, which writes into those views.
		initWidgets();
		viewsClick();
		setTitles();
	}

	/*
	 * 初始化部件
	 */
	private void initWidgets(){
		MyApplication app = (MyApplication) getApplication();
		bitmapUtils = app.bitmapUtils;
		button_return = (ImageButton)findViewById(R.id.right_page_return);
		ll_toplayout = (LinearLayout)findViewById(R.id.right_page_ll_top);
		img_avatar = (ImageView)findViewById(R.id.right_page_avatar);
		txt_nickname = (TextView)findViewById(R.id.right_page_nickname);
		txt_goldcount = (TextView)findViewById(R.id.right_page_goldcount);
		txt_level = (TextView)findViewById(R.id.right_page_level);
		txt_experience = (TextView)findViewById(R.id.right_page_experience);
		txt_2exchange = (TextView)findViewById(R.id.right_page_2exchange);
		ll_goldstore = (LinearLayout)findViewById(R.id.right_page_goldstore);
		ll_daytask = (LinearLayout)findViewById(R.id.right_page_task);
		txt_goldstore_title = (TextView)findViewById(R.id.right_page_goldstore_description);
		txt_daytask_title = (TextView)findViewById(R.id.right_page_task_description);
		txt_comments = (TextView)findViewById(R.id.right_page_comments);
		txt_pushmsg = (TextView)findViewById(R.id.right_page_pushnews);
		txt_apprecommendation = (TextView)findViewById(R.id.right_page_apprecommendation);
		txt_myorder = (TextView)findViewById(R.id.right_page_myorder);
		txt_setting = (TextView)findViewById(R.id.right_page_setting);
		txt_logout = (TextView)findViewById(R.id.right_page_logout);
		
	}
	
	/*
	 * 监听器绑定
	 */
	private void viewsClick(){
		//返回
		button_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//头部布局
		ll_toplayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Acts only when logged out; tapping the header while logged in does nothing.
				if(AccountKeeper.readUser(RightMenuActivity.this) == null){
					Intent intent = new Intent(RightMenuActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//用户头像上传
		img_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Avatar changes are offered only to a logged-in user, because the upload sends
				// the stored username.
				if(AccountKeeper.readUser(RightMenuActivity.this) != null){
					showPicDialog();
				}
				else{
					Intent intent = new Intent(RightMenuActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
				
			}
		});
		
		//查看评论
		txt_comments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comments screen requires login, while messages, settings, app suggestions,
				// the coin store row and daily tasks open without any check.
				if(AccountKeeper.readUser(RightMenuActivity.this) == null){
					Intent intent = new Intent(RightMenuActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(RightMenuActivity.this,RightCommentActivity.class);
					startActivity(intent);
				}
			}
		});
		
		//查看消息
		txt_pushmsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RightMenuActivity.this,RightPushActivity.class);
				startActivity(intent);
			}
		});
		
		//我的订单
		txt_myorder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(AccountKeeper.readUser(RightMenuActivity.this) != null){
					Intent intent = new Intent(RightMenuActivity.this,RightMyOrderActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(RightMenuActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		//设置
		txt_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RightMenuActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});
		
		//应用推荐
		txt_apprecommendation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(RightMenuActivity.this,SettingAppActivity.class);
				startActivity(intent);
			}
		});
		
		//兑换金币
		txt_2exchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This exchange entry checks login, whereas the coin store row below opens the
				// same screen without checking.
				if(AccountKeeper.readUser(RightMenuActivity.this) != null){
					Intent intent = new Intent(RightMenuActivity.this,GoldStoreActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(RightMenuActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
		//金币商城
		ll_goldstore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RightMenuActivity.this,GoldStoreActivity.class);
				startActivity(intent);
			}
		});
		
		//每日任务
		ll_daytask.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RightMenuActivity.this,TaskRightActivity.class);
				startActivity(intent);
			}
		});
		
		//注销
		txt_logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored account first, then resets the views to the same logged-out
				// state that onResume shows, plus the default avatar, which onResume does not
				// reset.
				AccountKeeper.clearUserInfo(RightMenuActivity.this);			//清除保存的账户信息

				txt_logout.setVisibility(View.GONE);							//隐藏注销
				txt_nickname.setVisibility(View.VISIBLE);						//显示用户名
				txt_nickname.setText("点击登录");								//设置为登录
				txt_nickname.setGravity(Gravity.CENTER_VERTICAL);				//竖直居中
				img_avatar.setImageDrawable(getResources().getDrawable(R.drawable.right_default_avatar));	//设置默认头像
				txt_goldcount.setText("0");										//设置金币数
				txt_level.setVisibility(View.INVISIBLE);						//隐藏等级
				txt_experience.setText("您的经验值为0");							//设置经验值
				
			}
		});
		
	}
	
	
	/*
	 * 上传头像时的选择拍照或从相册中选择的对话框
	 */
	private void showPicDialog(){
		// Wraps this activity in the custom dialog theme so that the list rows and the dialog both
		// use it.
		Context dialogContext = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
		String[] items = {"打开照相机拍照","从媒体库中选取","取消"};
	    ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, items);

	    AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
	    builder.setTitle("设置您的头像");
	    // Checked item -1 means no row starts selected. Any tap dismisses the dialog before
	    // acting, and index 2, the cancel row, falls to default and does nothing more.
	    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:			//拍照
					// The photo is written into a directory on external storage, so without a
					// mounted card the camera is not started.
					if(isSDCardExit){	//如果有SD卡
						Intent take_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// A new file name is made for each capture and kept in capturefile for
						// onActivityResult.
						capturefile = new File(Contants.SD_PATH+"infiniteYZ/"+Upload.getPhotoFileName());
						take_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));
						startActivityForResult(take_intent, REQUEST_CODE_TAKE_PIC);
					}
					else{
						Toast.makeText(RightMenuActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:			//从相册中选择
					// From API level 19 the gallery opens with ACTION_PICK on external images;
					// older levels use ACTION_GET_CONTENT for any image type. Both answer under
					// REQUEST_CODE_SELECT_PIC.
					if(Build.VERSION.SDK_INT>=19){
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
					}
					else{
						Intent select_intent = new Intent();
						select_intent.setType("image/*");
						select_intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(select_intent, REQUEST_CODE_SELECT_PIC);
					}
					break;
				default:
					break;
				}
			}
		});
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	
	/*
	 * 相关请求结束后的回调函数
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and super is still called for every result.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PIC:			//拍照请求
				// The photo is taken from capturefile rather than from data, because the camera
				// was told through EXTRA_OUTPUT to write there.
				Uri uri = Uri.fromFile(capturefile);
				// Hands the image to ImageDispose.cutPic for cropping; the cropped result is
				// handled by the REQUEST_CODE_CUT_PIC case below.
				ImageDispose.cutPic(this, uri);
				
				break;
			case REQUEST_CODE_SELECT_PIC:		//从相册中选择请求
				if(data != null){
					ImageDispose.cutPic(this, data.getData());
				}
				break;
			case REQUEST_CODE_CUT_PIC:		//裁剪结束
				if(data != null){
					// The cropped image arrives as a Bitmap extra under "data". It is kept in
					// uploadBitmap so that uploadHandler can show it after a successful upload.
					uploadBitmap = (Bitmap)data.getParcelableExtra("data");
					uploadAvatar();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*
	 * 保存拍照图片的文件，界面重建后拍照结果仍能找到它
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("capturefile", capturefile);
	}
	
	
	/*
	 * 开始进行用户头像上传
	 */
	private void uploadAvatar(){
		// A dialog that cannot be cancelled covers the screen during the upload; it is passed to
		// Upload.uploadFiles and dismissed in uploadHandler.
		uploadingDialog = new Dialog(RightMenuActivity.this,R.style.CustomDialogTheme);
		uploadingDialog.setContentView(R.layout.uploading_dialog_layout);
		uploadingDialog.setCancelable(false);
		uploadingDialog.show();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("username",AccountKeeper.readUser(RightMenuActivity.this));
		if(uploadBitmap != null){
			// The bitmap is written to a fixed avatar.jpg, so each upload overwrites the previous
			// file, and that file is attached as the thumbnail part.
			String avatar_str = Upload.bitmap2File(uploadBitmap,Contants.SD_PATH+"infiniteYZ/"+"avatar.jpg");
			params.addBodyParameter("thumbnail", new File(avatar_str));
		}
		Upload.uploadFiles(RightMenuActivity.this,uploadingDialog,params,avatar_url,uploadHandler);
	}
	
	//上传完成后执行
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgString = null;
			String result = msg.getData().getString("result");
			if(uploadingDialog != null ){
				uploadingDialog.dismiss();
			}
			if(result.equals("0")){
				msgString = "头像上传成功";	
				// On success the background is cleared and the cropped bitmap is shown directly,
				// without fetching user info again.
				img_avatar.setBackgroundDrawable(null);
				img_avatar.setImageBitmap(uploadBitmap);
				Toast.makeText(RightMenuActivity.this, msgString, Toast.LENGTH_SHORT).show();
			}
			else{
				msgString = "头像上传失败";
				Toast.makeText(RightMenuActivity.this, msgString, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/*
	 * 根据登录状态刷新页面显示
	 */
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a login or logout done in other screens is shown
		// here.
		super.onResume();
		
		//如果未登录
		if(AccountKeeper.readUser(RightMenuActivity.this) == null){
			txt_logout.setVisibility(View.GONE);							//隐藏注销
			txt_nickname.setVisibility(View.VISIBLE);						//显示用户名
			txt_nickname.setText("点击登录");								//设置为登录
			txt_nickname.setGravity(Gravity.CENTER_VERTICAL);				//竖直居中
			txt_goldcount.setText("0");										//设置金币数
			txt_level.setVisibility(View.INVISIBLE);						//隐藏等级
			txt_experience.setText("您的经验值为0");							//设置经验值
		}else{
			txt_logout.setVisibility(View.VISIBLE);							//显示注销
			txt_nickname.setVisibility(View.VISIBLE);						//显示用户名
			txt_nickname.setText(AccountKeeper.readUser(RightMenuActivity.this));			//设置用户名
			txt_goldcount.setVisibility(View.VISIBLE);						//显示金币数
			txt_experience.setVisibility(View.VISIBLE);						//显示经验值
			txt_level.setVisibility(View.VISIBLE);							//显示等级
		}
		
		// Fetched on each resume, even when logged out; in that case rightHandler skips the update
		// because no user is stored.
		getUserInfo();														//获得用户信息
	}
	
	/*
	 * 获得用户信息，显示在页面中
	 */
	private void getUserInfo(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// With no user stored, the request goes out with an empty parameter map.
					if(AccountKeeper.readUser(RightMenuActivity.this) != null){
						params.put("nickname", AccountKeeper.readUser(RightMenuActivity.this));
					}
					String result = NetWorkTool.getContent2(params, userinfo_url);
					// The string "error" is taken as a failed request, and any other text is
					// parsed.
					if(result.equals("error")){
						rightHandler.sendEmptyMessage(-1);
					}
					else{
						// The field is assigned before the message is sent, so rightHandler sees
						// the parsed result when it handles message 0.
						userRightInfo = ParseRightPage.PareseUserInfoRight(result);
						rightHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Handles message 0 (user info ready) and message 1 (hint texts ready); other codes, such as
	 * -1 from a failed fetch, change nothing. It is created with the activity on the main thread,
	 * so its view updates run on the UI thread.
	 */
	private Handler rightHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				// Login is checked again because the user may have logged out while the fetch was
				// running.
				if(AccountKeeper.readUser(RightMenuActivity.this) != null ){
					String avatar_url = userRightInfo.getThumbnail();
					// An empty thumbnail, the text "null" or a bare "/APP/" path count as no
					// avatar. Any other value is a server-relative path and gets the host and port
					// prefixed.
					if(avatar_url.equals("") || avatar_url.equals("null") || avatar_url.equals("/APP/")){
						img_avatar.setImageResource(R.drawable.right_default_avatar);
					}
					else{
						bitmapUtils.display(img_avatar, "http://api.infinite.example:8001" + avatar_url);
					}
					
					txt_goldcount.setText(userRightInfo.getScore());
					txt_level.setText(userRightInfo.getLevel_name());
					txt_experience.setText("您的经验值为" + userRightInfo.getExpericence());
				}
			}else if(msg.what == 1){
				txt_goldstore_title.setText(str_goldstore_title);
				txt_daytask_title.setText(str_daytask_title);
			}
		}
	};
	
	
	/*
	 * 获取提示语
	 */
	private void setTitles(){
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				try {
					String titleurl = "http://api.infinite.example:8001/infiniteYZ/interface_3.0/person_message.json";
					String result = Contants.getContent(titleurl);
					if(!result.equals("error")){
						JSONArray jsonArray = new JSONArray(result);
						// The first array element holds the daily task hint and the second holds
						// the coin store hint. For example, [{"message":"A"},{"message":"B"}] sets
						// the task text to A and the store text to B. With fewer than two elements
						// an exception is thrown and no message is sent.
						str_daytask_title = jsonArray.getJSONObject(0).getString("message");
						str_goldstore_title = jsonArray.getJSONObject(1).getString("message");
						rightHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
}
