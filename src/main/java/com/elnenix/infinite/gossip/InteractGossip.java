/*
 * Lets a logged-in user post a text report, with an optional picture, audio clip and video, to a
 * fixed server endpoint. onCreate looks up the widgets, wires their click listeners and starts a
 * single location request whose description is sent with the post. Each attach button opens a
 * chooser dialog that launches a capture or pick activity with its own request code.
 * onActivityResult then stores the result in uploadPic, sndPath or vidPath. The post button reads
 * those fields into multipart parameters and hands them to Upload. uploadHandler closes the
 * progress dialog and, on success, clears the fields.
 */
package com.elnenix.infinite.gossip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.http.RequestParams;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.tool.FileUtils;
import com.elnenix.infinite.tool.ImageDispose;
import com.elnenix.infinite.tool.MediaFile;
import com.elnenix.infinite.tool.Upload;
import com.elnenix.infinite.uc.LoginActivity;

import java.io.File;

/**
 * Activity behind the report screen; attachment state lives in instance fields until a post
 * succeeds or the activity is destroyed.
 */
public class InteractGossip extends Activity {

	/**
	 * Each request code must be distinct, because onActivityResult uses it alone to tell which
	 * chooser option produced the returned data.
	 */
	private static final int REQUEST_CODE_TAKE_PIC = 1010;
	private static final int REQUEST_CODE_SELECT_PIC = 1020;
	private static final int REQUEST_CODE_TAKE_VIDEO = 1030;
	private static final int REQUEST_CODE_SELECT_VIDEO = 1040;

	/**
	 * Audio codes use the same scheme, taking the next two values after the video codes.
	 */
	private static final int REQUEST_CODE_TAKE_SOUND = 1050;
	private static final int REQUEST_CODE_SELECT_SOUND = 1060;

	private ImageButton button_return;
	private EditText edit_content;
	private ImageButton button_img;
	private ImageButton button_voice;
	private ImageButton button_video;
	private ImageButton button_post;

	// 提示框
	private Dialog uploadingDialog;

	/**
	 * Checked only once, when the activity object is constructed, so a card mounted or removed
	 * later is not noticed by the camera, recorder and video options.
	 */
	private boolean isSDCardExit = Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

	/**
	 * Set just before the camera is launched and read back in onActivityResult, so it must stay
	 * the same between the two calls; it is kept in the saved state in case the screen is
	 * recreated meanwhile.
	 */
	private File capturefile = null; // 拍照的存储文件

	/**
	 * Null means no video is attached; the post handler adds a file part only when this is
	 * non-null.
	 */
	private String vidPath = null; // 视频存储路径
	/**
	 * Set either by the recorder's returned path or by a path resolved from a picked audio Uri.
	 */
	private String sndPath = null; // 录音存储路径

	/**
	 * Holds the decoded and rotated bitmap; at post time it is written to a JPEG named 1.jpg in
	 * the report directory, so each post overwrites that same file.
	 */
	private Bitmap uploadPic; // 上传的照片

	// 网络请求的接口
	private String disclose_url = "http://disclose.example:8001/infiniteYZ/interface_3.0/getDisclose_3.0.php";

	/**
	 * Starts empty and is replaced by the "desc" extra of the first location fix, which can be
	 * null; the post handler skips the parameter in that case.
	 */
	private String location_desc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interact_gossip);
		// Restores the camera output file before any result can arrive, since onActivityResult
		// reads capturefile for a photo result.
		if (savedInstanceState != null) {
			capturefile = (File) savedInstanceState.getSerializable("capturefile");
		}

		// Must run before viewsClick, which attaches listeners to the buttons that initWidgets
		// looks up.
		initWidgets();
		viewsClick();
		
		// 定位
		getMyLocation();

	}

	// 初始化控件
	private void initWidgets() {

		button_return = (ImageButton) findViewById(R.id.complaint_page_return);
		edit_content = (EditText) findViewById(R.id.complaint_page_edittext);
		button_img = (ImageButton) findViewById(R.id.complaint_page_select_picture);
		button_voice = (ImageButton) findViewById(R.id.complaint_page_select_recording);
		button_video = (ImageButton) findViewById(R.id.complaint_page_select_video);
		button_post = (ImageButton) findViewById(R.id.complaint_page_upload_btn);

		// 检查爆料文件目录
		FileUtils filesUtils = new FileUtils();
		// The same directory receives camera photos and the JPEG written when a picture is posted.
		filesUtils.isExist(Contants.DisclosePath);

	}

	// 控件的点击响应事件
	private void viewsClick() {
		button_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicDialog();

			}
		});

		button_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSndDialog();

			}
		});

		button_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVidDialog();

			}
		});

		button_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先判断是否登录
				if (AccountKeeper.readUser(InteractGossip.this) != null) {
					// 提交主题
					String strContents = edit_content.getText().toString();
					// Trimming rejects whitespace-only text, so "   " shows the prompt toast and
					// nothing is sent.
					if (strContents.trim().equals("")) {
						Toast.makeText(InteractGossip.this, "请输入你要爆料的内容", Toast.LENGTH_SHORT).show();
					} else {
						// 提示,开始发布任务
						uploadingDialog = new Dialog(InteractGossip.this, R.style.CustomDialogTheme);
						uploadingDialog.setContentView(R.layout.uploading_dialog_layout);

						// 设置为false,即点击其它区域,dialog不自动dismiss了
						uploadingDialog.setCancelable(false);
						uploadingDialog.show();
						// The body always carries content and nickname; location, audio, video and
						// image are added only when present.
						RequestParams params = new RequestParams();
						params.addBodyParameter("content", strContents);
						// The user is read again here rather than reusing the earlier check's
						// value.
						params.addBodyParameter("nickname", AccountKeeper.readUser(InteractGossip.this));
						if (location_desc != null) {
							params.addBodyParameter("loaction", location_desc);
						}
						
						// 录音
						if (sndPath != null) {
							params.addBodyParameter("audio", new File(sndPath));
						}
						// 视频
						if (vidPath != null) {
							params.addBodyParameter("video", new File(vidPath));

						}
						// 图片
						if (uploadPic != null) {
							// 将图片保存为jpg文件后上传
							params.addBodyParameter("image", new File(Upload.bitmap2File(uploadPic, Contants.DisclosePath + "/" + "1.jpg")));
						}
						// 提交给服务器
						Upload.uploadFiles(InteractGossip.this, InteractGossip.this.uploadingDialog, params, disclose_url, uploadHandler);

					}

				} else {// 未登录情况去,跳登录界面
					Intent intent = new Intent(InteractGossip.this, LoginActivity.class);
					startActivity(intent);

				}

			}
		});

	}

	// 选择上传图片的方式
	private void showPicDialog() {

		// Wrapping the activity in the custom theme styles the list dialog built from it.
		Context dialogContext = new ContextThemeWrapper(
				InteractGossip.this, R.style.CustomDialogTheme);
		String[] choices;
		choices = new String[3];
		choices[0] = "打开照相机拍照"; // 拍照
		choices[1] = "从媒体库中选取"; // 从相册中选择
		choices[2] = "取消";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选取要上传的图片");
		// No item is preselected (-1). Every tap dismisses the dialog, and index 2 ("cancel")
		// matches no case, so it just closes.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 判断SD卡是否存在
							if (isSDCardExit) {
								Intent take_intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								// The output file is chosen before launch and kept in capturefile,
								// because the camera writes to this path and onActivityResult
								// reads it back from the field.
								capturefile = new File(Contants.DisclosePath + "/" + Upload.getPhotoFileName());
								take_intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(capturefile)); // 使相机拍照，并且输出到指定路径
								startActivityForResult(take_intent,
										REQUEST_CODE_TAKE_PIC);
							} else {
								Toast.makeText(InteractGossip.this,
										"没有SD卡", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// 从相册中选择图片,区分4.4和以前版本
							if (Build.VERSION.SDK_INT >= 19) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								 startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);


							} else {
								Intent select_intent = new Intent();
								select_intent.setType("image/*");
								select_intent
										.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(select_intent,
										REQUEST_CODE_SELECT_PIC);

							}

							break;

						}
					}
				});
		builder.create().show();

	}


	// 选择上传音频的方式
	private void showSndDialog() {

		Context dialogContext = new ContextThemeWrapper(
				InteractGossip.this, R.style.CustomDialogTheme);
		String[] choices;
		choices = new String[3];
		choices[0] = "打开录音机录音"; // 录音
		choices[1] = "从媒体库中选取"; // 从媒体库中选择
		choices[2] = "取消";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选取要上传的音频");
		// Same pattern as the picture chooser, except that recording opens the in-app
		// RecorderActivity, which reports its file in the "RESULT" extra.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 判断SD卡是否存在
							if (isSDCardExit) {
								/* 打开录音机 */
								Intent take_intent = new Intent(
										InteractGossip.this, RecorderActivity.class);
								startActivityForResult(take_intent,
										REQUEST_CODE_TAKE_SOUND);

							} else {
								Toast.makeText(InteractGossip.this,
										"没有SD卡", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// 从媒体库中选择音频,区分4.4和以前版本
							if (Build.VERSION.SDK_INT >= 19) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
								 startActivityForResult(intent, REQUEST_CODE_SELECT_SOUND);


							} else {
								Intent select_intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								select_intent.setType("audio/*");
								startActivityForResult(select_intent,
										REQUEST_CODE_SELECT_SOUND);
							}

							break;

						}
					}
				});
		builder.create().show();

	}
	

	// 选择上传视频的方式
	private void showVidDialog() {

		Context dialogContext = new ContextThemeWrapper(
				InteractGossip.this, R.style.CustomDialogTheme);
		String[] choices;
		choices = new String[3];
		choices[0] = "打开摄像机拍摄"; // 摄像
		choices[1] = "从媒体库中选取"; // 从媒体库中选择
		choices[2] = "取消";

		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选取要上传的视频");
		// Video capture passes no output file, so the saved video's location comes only from the
		// Uri in the returned intent.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 判断SD卡是否存在
							if (isSDCardExit) {
								Intent take_intent = new Intent(
										MediaStore.ACTION_VIDEO_CAPTURE); // 调用摄像头摄像
								startActivityForResult(take_intent,
										REQUEST_CODE_TAKE_VIDEO);

							} else {
								Toast.makeText(InteractGossip.this,
										"没有SD卡", Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// 从媒体库中选择视频,区分4.4和以前版本
							if (Build.VERSION.SDK_INT >= 19) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
								 startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);

							} else {
								Intent select_intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								select_intent.setType("video/*");
								startActivityForResult(select_intent,
										REQUEST_CODE_SELECT_VIDEO);

							}

							break;

						}
					}
				});
		builder.create().show();

	}

	// 接收选择或者拍摄的图片、视频和音频
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip the switch and keep any earlier attachment; the
		// superclass is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 系统拍照后返回的图片
			case REQUEST_CODE_TAKE_PIC:
				// Depends on capturefile, set just before the camera launch or restored in
				// onCreate after recreation.
				String path_takePic = capturefile.getAbsolutePath();
				// The degree read from the file and the decoded bitmap go through
				// rotaingImageView, whose result becomes the picture to upload.
				int degree = ImageDispose.readPictureDegree(path_takePic);
				Bitmap tempPic = ImageDispose.decodeBitmap(path_takePic);
				uploadPic = ImageDispose.rotaingImageView(degree, tempPic);

				// 改背景
				button_img.setBackgroundResource(R.drawable.complain_button_img_select);

				break;

			// 选择系统相册中的图片
			case REQUEST_CODE_SELECT_PIC:
				Uri uri = data.getData();
				String path_selectPic = ImageDispose.getPath(InteractGossip.this, uri);
				// A picked path that fails the image type check leaves the previous uploadPic
				// unchanged and only shows a toast.
				if (MediaFile.isImageFileType(path_selectPic)) {
					int degree_pic = ImageDispose.readPictureDegree(path_selectPic);
					Bitmap tempPic_select = ImageDispose.decodeBitmap(path_selectPic);
					uploadPic = ImageDispose.rotaingImageView(degree_pic, tempPic_select);

					// 改背景
					button_img.setBackgroundResource(R.drawable.complain_button_img_select);

				} else {
					Toast.makeText(InteractGossip.this, "请选择正确的图片", Toast.LENGTH_SHORT).show();

				}

				break;

			// 摄像机摄像后返回的视频
			case REQUEST_CODE_TAKE_VIDEO:
				String path_takeVid = "";
				Uri uri_takeVid = data.getData();
				// The camera can return either a file Uri, whose path is used directly, or a
				// content Uri, which is resolved through a query.
				String scheme = uri_takeVid.getScheme();
				if (scheme.equalsIgnoreCase("file")) {
					path_takeVid = uri_takeVid.getPath();

				} else if (scheme.equalsIgnoreCase("content")) {
					// 通过内容提供者查询视频文件路径
					Cursor cursor = getContentResolver().query(uri_takeVid, null, null, null, null);
					cursor.moveToFirst();
					path_takeVid = cursor.getString(1);

				}

				vidPath = path_takeVid; // 将路径传递给上传的变量

				// 改背景
				button_video.setBackgroundResource(R.drawable.complain_button_video_select);

				break;

			// 选择系统图库中的视频
			case REQUEST_CODE_SELECT_VIDEO:
		
				Uri uri_selctVid = data.getData();
				String path_selectVid = ImageDispose.getPath(InteractGossip.this, uri_selctVid);
				// Unlike a picked picture, a picked video path is stored without any file type
				// check.
				vidPath = path_selectVid;

				// 改背景
				button_video.setBackgroundResource(R.drawable.complain_button_video_select);

				break;

			// 使用录音机完成后返回的音频。
			case REQUEST_CODE_TAKE_SOUND:
				// The recorder returns the file path in the "RESULT" extra, or the text "null" when
				// nothing was recorded, which keeps the earlier choice. The icon changes only when a
				// path actually came back.
				if (data != null && !"null".equals(data.getStringExtra("RESULT"))) {
					sndPath = data.getStringExtra("RESULT");
					if (sndPath != null) {
						// 改背景图标
						button_voice.setBackgroundResource(R.drawable.complain_button_voice_select);
					}
				}

				break;

			// 使用从图库中选择音频
			case REQUEST_CODE_SELECT_SOUND:
				// The resolved path is stored directly; the voice icon changes even though the
				// path is not checked.
				Uri uri_selectSnd = data.getData();
				String path_selectSnd = ImageDispose.getPath(this, uri_selectSnd);
				sndPath = path_selectSnd;
				// 改背景图标
				button_voice.setBackgroundResource(R.drawable.complain_button_voice_select);

				break;

			}

		}

		// 调用原函数继续操作
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	//获取当前位置信息
	private Handler locationHandler=new Handler();
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Stays null until the first fix arrives; the timeout runnable reads it to decide whether to
	 * stop.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	@SuppressWarnings("deprecation")
	private void getMyLocation(){
		// Asks for updates from the "lbs" provider at least 5000 ms and 10 m apart, and schedules
		// a 10-second timeout.
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		mAMapLocManager.requestLocationUpdates("lbs",5000, 10, aMapLocationListener);
		locationHandler.postDelayed(mRunnable, 10 * 1000);

	}
	
	// 位置变化通知
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Only one fix is used: the first non-null one stores its description and then stops
			// updates, so later fixes never overwrite location_desc.
			if (location != null) {
				aMapLocation = location;
				Bundle locBundle = location.getExtras();
				
				if (locBundle != null) {
					//获取位置描述，可能为空
					location_desc = locBundle.getString("desc");

				}
				stopLocation();

			}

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

	};
	// 定位超时后停止定位
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// If a fix already arrived, stopLocation has run and there is nothing to do; otherwise
			// updates are stopped after 10 seconds without a result.
			if (aMapLocation == null) {
				stopLocation();
			}
		}
	};

	// 定位停止
	private void stopLocation() {
		// The null check and the reset below make repeat calls harmless, which matters because the
		// listener, the timeout, onPause and onDestroy can all call this.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(aMapLocationListener);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate, keeping the camera's output path if the activity is
		// recreated while the camera is open.
		outState.putSerializable("capturefile", capturefile);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location is started only from onCreate, so after a pause it is not requested again when
		// the activity resumes.
		stopLocation();
		// Removing the pending timeout keeps it from running after the activity has left the
		// foreground.
		locationHandler.removeCallbacks(mRunnable);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		locationHandler.removeCallbacks(mRunnable);

	}
	
	/**
	 * 上传提交结果反馈
	 * 
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			if (uploadingDialog != null) {
				uploadingDialog.dismiss();
			}

			if (result.equals("0")) {
				Toast.makeText(InteractGossip.this, "恭喜您，上传成功", Toast.LENGTH_SHORT).show();

				// 刷新前页面
				edit_content.setText("");
				// Clearing the paths and the picture stops the next post from attaching the same
				// audio, video and picture again.
				sndPath = null;
				vidPath = null;
				uploadPic = null;
				// 改背景
				button_img.setBackgroundResource(R.drawable.complain_button_img);
				button_voice.setBackgroundResource(R.drawable.complain_button_voice);
				button_video.setBackgroundResource(R.drawable.complain_button_video);

			} else {
				Toast.makeText(InteractGossip.this, "对不起，上传失败", Toast.LENGTH_SHORT).show();
			}

		}
	};

}
