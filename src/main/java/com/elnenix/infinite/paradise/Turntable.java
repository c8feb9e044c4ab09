/*
 * Shows a prize wheel. On start it fetches the wheel description in the background, then loads the
 * wheel image from an external-storage cache or downloads it. When the start button is pressed it
 * posts the user's nickname to the lottery endpoint and spins the wheel so it stops inside the
 * returned angle range. Background threads only fill the info or infoAward fields and then post a
 * message code, and the main-thread handler reads those fields and updates the views. Both drawing
 * and opening the award list send the user to LoginActivity when AccountKeeper.readUser returns
 * null.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.tool.FileUtils;
import com.elnenix.infinite.uc.LoginActivity;

import java.io.File;
import java.util.HashMap;

public class Turntable extends Activity {
	private ImageView img_zp;
	private ImageButton btn_start, btn_return, btn_award;

	/**
	 * Its reply is parsed by TurntableParse.PareseTurntableInfo into the wheel description. The
	 * lottery URL below receives the nickname and answers with the award and its angle range.
	 */
	private String awardUrl = "http://lottery.example:8001/infiniteYZ/interface_3.0/award.json";
	private String lotteryUrl = "http://lottery.example:8001/infiniteYZ/interface_3.0/lottery_3.0.php";

	private InfoTurnTable info;
	private InfoAward infoAward;
	private int imgWidth, screenWidth, screenHeight;
	private LinearLayout ll_toast;
	private TextView txt_toast;
	private String fileName = "";
	/**
	 * Stop offset in degrees, picked inside the award's angle range; the wheel turns by 720 minus
	 * this value.
	 */
	private int turnAngle = 0;
	/**
	 * Message codes for the handler; 0 is used separately for a loaded wheel description.
	 */
	private static int SUCCEDD = 1010;
	private static int NETERROR = 1020;
	private Animation rotate = null;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The image path must have a dot after its last slash, which also rejects the empty
			// path the parser sets on missing or bad JSON, because -1 is not greater than -1.
			if (msg.what == 0) {
				if (info != null
						&& info.getLotteryImg().lastIndexOf(".") > info
								.getLotteryImg().lastIndexOf("/")) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String imgUrl = info.getLotteryImg();
						FileUtils fileUtils = new FileUtils();
						// The cache name is the last path segment without its extension, e.g.
						// "/img/wheel.png" gives "wheel", and the file is stored under that name
						// in the turntable folder.
						fileName = imgUrl.substring(
								imgUrl.lastIndexOf("/") + 1,
								imgUrl.lastIndexOf("."));
						// Both folder levels are passed to isExist before the cached file is
						// looked up.
						fileUtils.isExist(Contants.SD_PATH);
						fileUtils.isExist(Contants.SD_PATH
								+ "infiniteYZ/turntable/");
						if (fileUtils
								.isFileExist("infiniteYZ/turntable/" + fileName)) {
							Bitmap bitmap = BitmapFactory
									.decodeFile(Contants.SD_PATH
											+ "infiniteYZ/turntable/"
											+ fileName);
							img_zp.setImageBitmap(bitmap);
						} else {
							// With no cached copy the image is fetched, and the image view stays
							// unchanged until the download callback decodes it.
							downloadPic(fileName);
						}
					}
				}
			} else if (msg.what == NETERROR) {
				Toast.makeText(Turntable.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == SUCCEDD) {
				// The login check runs only after the lottery reply arrives; with no stored user
				// the result is dropped and the login screen opens.
				if (AccountKeeper.readUser(Turntable.this) != null) {
					if (infoAward != null) {
						if (infoAward.getAction().equals("true")) {
							// The stop angle is drawn at least 5 degrees inside each end of the
							// range, and both values must parse as integers. Example: angle_start
							// 30 and angle_end 90 give big 35 and les 85, so turnAngle lands
							// between 35 and 85 after rounding.
							int les = Integer.parseInt(infoAward
									.getAngle_end()) - 5;
							int big = Integer.parseInt(infoAward
									.getAngle_start()) + 5;
							turnAngle = Math.round(Math.round(Math.random()
									* (les - big) + big));
							// Spins about the image centre from 0 to 720 minus turnAngle, e.g. 660
							// degrees for a turnAngle of 60, over 3 seconds with acceleration;
							// fillAfter keeps the wheel at its final angle.
							rotate = new RotateAnimation(0, 720 - turnAngle, Animation.RELATIVE_TO_SELF,
									0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							rotate.setDuration(3000);
							rotate.setInterpolator(new AccelerateInterpolator());
							rotate.setFillAfter(true);
							img_zp.startAnimation(rotate);
							rotate.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The award text appears in the in-page toast layout only once
									// the spin has ended.
									ll_toast.setVisibility(View.VISIBLE);
									txt_toast.setText(infoAward.getAward());
								}
							});
						} else {
							/** 已经领过 */
							ll_toast.setVisibility(View.VISIBLE);
							// Any action other than "true" shows this fixed notice instead of a
							// spin. That includes the "false" default the parser sets for a
							// missing key or bad JSON.
							txt_toast.setText("亲，一天只有一次抽奖机会哦！明天再来吧！");
						}
					}
				} else {
					Intent intent = new Intent(Turntable.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.turntable);
		initViews();
		initDatas();
		viewsClick();
	}

	private void initViews() {
		img_zp = (ImageView) findViewById(R.id.turntable_img_zp);
		btn_start = (ImageButton) findViewById(R.id.turntable_btn_start);
		btn_return = (ImageButton) findViewById(R.id.turntable_btn_back);
		btn_award = (ImageButton) findViewById(R.id.turntable_btn_award);
		ll_toast = (LinearLayout) findViewById(R.id.toast_paradise_layout_ll);
		txt_toast = (TextView) findViewById(R.id.toast_paradise_layout_txt_info);
		// The wheel is square at six sevenths of the screen width, e.g. 1080 px gives (1080*6)/7 =
		// 925 after integer division.
		imgWidth = getScreen();
		ViewGroup.LayoutParams lp = img_zp.getLayoutParams();
		lp.height = (imgWidth * 6) / 7;
		lp.width = (imgWidth * 6) / 7;
		img_zp.setLayoutParams(lp);
	}

	private void initDatas() {
		getWebContent();
	}

	private void getLotteryContent() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("nickname",
							AccountKeeper.readUser(Turntable.this));
					// getContent2 signals failure with the string "error". That reply and any
					// exception both become NETERROR, and in either case infoAward keeps its
					// previous value.
					String contents = NetWorkTool.getContent2(map, lotteryUrl);
					if (contents.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					} else {
						infoAward = TurntableParse.PareseAwardInfo(contents);
						handler.sendEmptyMessage(SUCCEDD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	private void getWebContent() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This request uses the same "error" convention. On success info is assigned
					// before message 0 is sent, so the handler sees the new value.
					String content = Contants.getContent(awardUrl);
					if (content.equals("error")) {
						handler.sendEmptyMessage(NETERROR);
					} else {
						info = TurntableParse.PareseTurntableInfo(content);
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			}
		});
		thread.start();
	}

	private void downloadPic(final String fileName) {
		HttpUtils http = new HttpUtils();
		// lotteryImg is a server path appended to the fixed host. The file is saved under the
		// extension-less cache name that the handler checks on later starts.
		http.download("http://lottery.example:8001" + info.getLotteryImg(),
				Contants.SD_PATH + "infiniteYZ/turntable/" + fileName, true,
				true, new RequestCallBack<File>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Bitmap bitmap = BitmapFactory
								.decodeFile(Contants.SD_PATH
										+ "infiniteYZ/turntable/" + fileName);
						img_zp.setImageBitmap(bitmap);
						// The start button is made clickable once the downloaded image is shown;
						// on failure the button is left as it was and only a toast appears.
						btn_start.setClickable(true);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(Turntable.this, "奖品更新啦！您的网络出错了，请检查后重新打开！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void viewsClick() {
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press sends a new lottery request, and the server reply decides whether the
				// wheel spins.
				getLotteryContent();
			}
		});

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_award.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AccountKeeper.readUser(Turntable.this) != null) {
					Intent intent = new Intent(Turntable.this,
							TurntableAward.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Turntable.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/** 获取屏幕宽度 */
	private int getScreen() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width and height are both kept in fields; the value returned is the width.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		int tempWidth = screenHeight;
		if (tempWidth > screenHeight) {
			tempWidth = screenHeight;
		}

		tempWidth = screenWidth;
		return tempWidth;
	}
}
