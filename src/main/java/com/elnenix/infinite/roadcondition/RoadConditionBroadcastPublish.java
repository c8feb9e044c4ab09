/*
 * Screen for posting a road-condition report: the user picks one tag from a grid, types a theme,
 * optionally attaches a photo, and uploads it. The tag list arrives in the launching intent. The
 * chosen position is kept in the static TAGID, and that tag's id is kept in tagID. Picking a photo
 * runs a gallery or camera request and then a crop request. The crop's returned bitmap becomes
 * photo, while ori_pic holds a subsampled decode of the full image. The upload runs on a
 * background thread that posts the server reply, or "error", to mHandler, which closes the
 * progress dialog on the UI thread and resets the form.
 */
package com.elnenix.infinite.roadcondition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenix.infinite.ActionInfo;
import com.elnenix.infinite.ParseActionInfo;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.tool.Upload;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.MyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoadConditionBroadcastPublish extends Activity
{
	private ImageButton btn_return;//返回按钮
	
	private MyGridView   myGridView;//标签
	
	private ImageButton btn_select_photo;//选择图片按钮
	
	private EditText edit_theme;//主题
	
	private ImageButton btn_upload;//上传按钮
	
	/**
	 * Rebuilt by each validateForm call; the upload click reads its length right afterwards to
	 * decide whether to stop.
	 */
	private StringBuilder suggest;//非法性提示
	
	private RoadConditionBroadcastPublishHeaderAdapter headerAdapter;
	
	private List<RoadConditionBroadcastTagInfo> list;//标签列表
	
	/**
	 * Static, so the selection carries over to later instances of this activity; initData sets
	 * tagID from it.
	 */
	public static int TAGID = 0;//选中的标签位置
	
	/**
	 * Server id of the selected tag, sent as themeID; initData and the grid click keep it in step
	 * with TAGID.
	 */
	private String tagID = "1";
	
	/**
	 * Camera output target; onActivityResult decodes the same file by its plain path, so both must
	 * name the same location.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///"+Contants.SD_PATH+"infiniteYZ/road_temp.jpg";//用户点击图像后缓存图片
	private Uri imageUri ;//返回的拍照图片URI
	
	/**
	 * Cropped bitmap from the crop activity; while it is null, the upload sends no images at all.
	 */
	private Bitmap photo;
	// 选择图片、拍照标识
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	
	private String[] items = new String[]{"选择本地图片","拍照"};
	
	private String upload_url = "http://api.example:8001/infiniteYZ/interface_3.0/action_3.0.php";

	ProgressDialog dialog;

	/**
	 * Subsampled decode of the full picked or captured image, uploaded as "image" beside the
	 * cropped "thumbnail".
	 */
	private Bitmap ori_pic = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.road_condition_broadcast_publish);
		// Expects the launching intent to carry the tag list under the "list" key; the cast to
		// List is unchecked.
		list = (List<RoadConditionBroadcastTagInfo>) getIntent().getExtras().get("list");
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		
		// findByID must run first because initData and viewClick use the views it looks up;
		// viewClick's grid listener also needs the adapter that initData creates.
		findByID();
		initData();
		viewClick();
	}
	
	private void findByID()
	{
		btn_return = (ImageButton) findViewById(R.id.btn_return);
		
		myGridView = (MyGridView) findViewById(R.id.road_broadcast_publish_gridview);
		
		btn_select_photo = (ImageButton) findViewById(R.id.road_broadcast_publish_selece_photo);
		
		edit_theme = (EditText) findViewById(R.id.road_broadcast_publish_input_theme);
		
		btn_upload = (ImageButton) findViewById(R.id.btn_upload);
	}
	
	private void initData()
	{
		headerAdapter = new RoadConditionBroadcastPublishHeaderAdapter(this, list);
		myGridView.setAdapter(headerAdapter);
		// TAGID may be left over from an earlier instance, so it must be a valid index into this
		// list; with the default 0 the first tag is chosen.
		tagID = list.get(TAGID).getId();
	}
	
	private void viewClick()
	{
		btn_return.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		myGridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				RoadConditionBroadcastPublish.TAGID = position;
				tagID = list.get(position).getId();
				// Repaints the grid so getView moves the highlight to the new TAGID.
				headerAdapter.notifyDataSetChanged();
			}
		});
		
		btn_select_photo.setOnClickListener(listener);
		
		btn_upload.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				validateForm(edit_theme.getText().toString());
				// Stops when validation produced a message; validateForm has already shown it.
				if(suggest.length()!=0) return;
				
				// A null name means no stored login, and the else branch sends the user to
				// LoginActivity instead of uploading.
				if(getUserName()!=null)
				{
					 dialog = ProgressDialog.show(RoadConditionBroadcastPublish.this, "正在上传", "连接服务器,请稍侯...");

						// The network call runs off the UI thread; its result reaches the screen
						// only through mHandler messages.
						Thread thread = new Thread(new Runnable()
						{
							public void run()
							{
								
								
								try
								{

									Map<String, String> text = new HashMap<String, String>();
									text.put("typeID", "10");
									text.put("content", edit_theme.getText().toString());
									text.put("themeID", ""+tagID);
									text.put("nickname", getUserName());
									text.put("action", "remind");
									
									Map<String, Bitmap> bitmap = new HashMap<String, Bitmap>();
									// Images are attached only when a crop result exists, and
									// ori_pic travels with it under "image".
									if(photo!=null)
									{
									bitmap.put("thumbnail", photo);
									bitmap.put("image", ori_pic);
									}
									
									// Returns the raw response text, which handleMessage parses;
									// any exception goes to the catch and is reported as "error".
									String result = Upload.uploadFiles(upload_url, text, null,bitmap);
									
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("result", result);
									msg.setData(bundle);

									mHandler.sendMessage(msg);

								}
								catch (Exception e)
								{

								
									e.printStackTrace();
									// An exception counts as a failed upload, so the dialog closes.
									Message msg = mHandler.obtainMessage();
									msg.getData().putString("result", "error");
									mHandler.sendMessage(msg);
								}
							}
						});

						thread.start();
					
				}
				else
				{
					Intent intent = new Intent(RoadConditionBroadcastPublish.this,LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
		
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch views and the dialog. The string "error" marks a failed
	 * upload; any other text is parsed as an ActionInfo reply.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String result = msg.getData().getString("result");

			if (result.equals("error"))
			{
				dialog.dismiss();
				Toast.makeText(RoadConditionBroadcastPublish.this, "上传失败",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				ActionInfo info = ParseActionInfo.parseInfo(result);
				// On "true", the reply's experience and score are shown first. The "false" branch
				// below closes the dialog and resets the form the same way, but without that
				// toast.
				if (info.getAction().equals("true"))
				{
					Contants.showToastView(RoadConditionBroadcastPublish.this, info.getExperience(), info.getScore());
					dialog.dismiss();
					edit_theme.setText("");
					edit_theme.setText("");
					// Clearing both bitmaps means the next upload sends no images unless a new
					// photo is picked.
					photo = null;
					ori_pic = null;
					myGridView.setSelection(0);
					btn_select_photo.setImageDrawable(getResources().getDrawable(R.drawable.univerycity_publish_button));
					Toast.makeText(RoadConditionBroadcastPublish.this, "上传成功", Toast.LENGTH_SHORT).show();
				}
				else if(info.getAction().equals("false"))
				{
					dialog.dismiss();
					edit_theme.setText("");
					edit_theme.setText("");
					photo = null;
					ori_pic = null;
					myGridView.setSelection(0);
					btn_select_photo.setImageDrawable(getResources().getDrawable(R.drawable.univerycity_publish_button));
					Toast.makeText(RoadConditionBroadcastPublish.this, "上传成功", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
	
	private OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showDialog();
		}
	};
	
	private void showDialog()
	{
		// Item 0 opens the gallery and item 1 the camera; each result comes back to
		// onActivityResult under its request code.
		new AlertDialog.Builder(this)
				.setTitle("")
				.setItems(items, new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						switch (arg1)
						{
						case 0:
							// 点击的是图库
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
                            break;
						case 1:
							// 点击的额是拍照
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full picture to imageUri, so the camera branch
							// reads the file rather than the result intent.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,imageUri);
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;			
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
					}
				}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result except a cancel is handled, including result codes other than RESULT_OK.
		if (resultCode != Activity.RESULT_CANCELED)
		{
			
			switch (requestCode)
			{
			case IMAGE_REQUEST_CODE:
				// The gallery Uri feeds both the crop request and getPath, which resolves it to a
				// file path for the full-size decode.
				startPhotoZoom(data.getData());
				String imagePath=getPath(data.getData());  
				ori_pic = decodeBitmap(imagePath);
				break;
			case CAMERA_REQUEST_CODE:
				// The camera file is on external storage, so nothing is read unless that storage
				// is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
				{
					
			
					startPhotoZoom(imageUri);
					ori_pic = decodeBitmap(Contants.SD_PATH+"infiniteYZ/road_temp.jpg");
				}
				else
				{
					Toast.makeText(RoadConditionBroadcastPublish.this, "请插入SD卡",
							Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result carries its bitmap in the extras because startPhotoZoom asked
				// for return-data.
				if (data != null)
				{
					getImageToView(data);
				}
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri)
	{
		// Asks a crop activity for a 240 by 160 output and sets "return-data", so the cropped
		// bitmap comes back in the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 160);
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	private void getImageToView(Intent data)
	{
		Bundle extras = data.getExtras();
		if (extras != null)
		{
			// photo keeps the cropped image for the thumbnail upload, while the button preview
			// shows ori_pic.
			photo = extras.getParcelable("data");
			
			btn_select_photo.setImageBitmap(ori_pic);
	
		}
	}
	
	/**
	 * Draws one cell per tag and highlights the cell whose position equals the static TAGID; it
	 * holds the same list the activity indexes for tag ids.
	 */
	private class RoadConditionBroadcastPublishHeaderAdapter extends BaseAdapter
	{
		private List<RoadConditionBroadcastTagInfo> list;
		private Context mContext;

		public RoadConditionBroadcastPublishHeaderAdapter(Context context, List<RoadConditionBroadcastTagInfo> list)
		{
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell reuses the holder stored in its tag, so the child-view lookups run
			// only when a cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.road_condition_broadcast_publish_header_item,
						parent, false);
				holder = new ViewHolder();
				holder.item = (LinearLayout) convertView.findViewById(R.id.road_broadcast_publish_header_item);
				holder.txt_tag = (TextView) convertView.findViewById(R.id.road_broadcast_publish_header_item_tag);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Every cell sets both its background and its text color, so a recycled cell never
			// keeps a stale highlight.
			if (TAGID == position)
			{
				holder.item.setBackgroundResource(R.drawable.roadbroadcast_img_bg2);
				holder.txt_tag.setTextColor(Color.WHITE);
			}
			else
			{
				holder.item.setBackgroundResource(R.drawable.roadbroadcast_img_bg1);
				holder.txt_tag.setTextColor(Color.rgb(1, 192, 255));
			}
			holder.txt_tag.setText(list.get(position).getTag());
			return convertView;
		}
		private class ViewHolder
		{
			LinearLayout item;
			TextView txt_tag;
		}
	}
	
	/**
	 * Picks a subsample factor from the pixel count so large photos decode smaller. Example:
	 * 2000x1500 = 3,000,000 pixels falls in (1,920,000, 3,000,000] and gives inSampleSize 4. At or
	 * below 120,000, inSampleSize stays at its default; above 12,000,000 it is the square root of
	 * the pixel count over 120,000.
	 */
	private Bitmap decodeBitmap(String path)
	{
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		
		int pixelCount = op.outHeight*op.outWidth;
		if (pixelCount>120000&&pixelCount<=480000)
		{
			op.inSampleSize = 1;
		}
		else if(pixelCount>480000&&pixelCount<=1080000)
		{
			op.inSampleSize = 2;
		}
		else if(pixelCount>1080000&&pixelCount<=1920000)
		{
			op.inSampleSize = 3;
		}
		else if(pixelCount>1920000&&pixelCount<=3000000)
		{
			op.inSampleSize = 4;
		}
		else if(pixelCount>3000000&&pixelCount<=4320000)
		{
			op.inSampleSize = 5;
		}
		else if(pixelCount>4320000&&pixelCount<=5640000)
		{
			op.inSampleSize = 6;
		}
		else if(pixelCount>5640000&&pixelCount<=7680000)
		{
			op.inSampleSize = 7;
		}
		else if(pixelCount>7680000&&pixelCount<=9720000)
		{
			op.inSampleSize = 8;
		}
		else if(pixelCount>9720000&&pixelCount<=12000000)
		{
			op.inSampleSize = 9;
		}
		else if(pixelCount>12000000)
		{
			// Integer division runs before the square root: 16,000,000 pixels gives
			// 16,000,000/120,000 = 133, and sqrt(133) truncates to 11.
			op.inSampleSize = (int) Math.sqrt(pixelCount/120000);
		}
		
		// The second pass decodes the pixels using the sample size chosen above.
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}
	
	public String getPath(Uri uri)
	{  
        String[] projection = { MediaStore.Images.Media.DATA };  
        // Queries the media provider's DATA column for the Uri and returns the file path from the
        // first row.
        Cursor cursor = managedQuery(uri, projection, null, null, null);  
        int column_index = cursor  
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
        cursor.moveToFirst();  
        return cursor.getString(column_index);  
    }  
	
	private String getUserName()
	{
		String sharePrefFile = "userInfo";
		SharedPreferences shareInfo = getSharedPreferences(sharePrefFile,
				Activity.MODE_PRIVATE);

		// Returns null when no "user" key is stored, which the upload click treats as not logged
		// in.
		String userName = shareInfo.getString("user", null);
		return userName;
	}
	
	private void validateForm(String title)
	{
		suggest = new StringBuilder();
		if(title.length()<1)
			suggest.append("主题不能为空!\n");
		// The toast drops the last character, which is the trailing newline of the final message.
		if(suggest.length()>0)
			Toast.makeText(this, suggest.subSequence(0,suggest.length()-1), Toast.LENGTH_LONG).show();
	}
	
}
