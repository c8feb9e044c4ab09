/*
 * Shows the user's love tree and lets them water it up to ten times a day. On create, two
 * background threads fetch the tree info and a list of encouragement lines, then post messages to
 * a main-thread Handler, which draws the tree image, the love count and the progress bar. Each
 * watering plays a splash animation and raises a per-day counter and a pending-upload counter.
 * Both counters are kept in a per-user SharedPreferences file, and a line from the fetched list is
 * shown when the animation ends. On pause the pending count is sent to the server on a background
 * thread and reset to zero.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.uc.LoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TreeWatering extends Activity {
	private SharedPreferences sp;//缓存时间和浇水次数
	private BitmapUtils bitmapUtils;//缓存图片
	private Calendar calendar;//获取当前日期
	private TreeInfo treeInfo;//爱心树信息
	
	private String treeInfo_url = "http://app-server.example:8001/infiniteYZ/interface_3.0/treeInfo_3.0.php";
	private String toastWords_url = "http://app-server.example:8001/infiniteYZ/interface_3.0/water_message.json";//浇水鼓励文字
	private ArrayList<String> listWords = new ArrayList<String>();
	
	private String yearMonthDay;
	private int dayCount;//当天浇水次数
	/**
	 * Indexed by tree level minus one, so level 1 shows tree0 and level 8 shows tree7; the handler
	 * clamps higher levels to the last image.
	 */
	private int[] trees = new int[] {R.drawable.tree0,R.drawable.tree1,R.drawable.tree2,R.drawable.tree3,R.drawable.tree4,R.drawable.tree5,R.drawable.tree6,R.drawable.tree7};
	AnimationDrawable animationDrawable;//播放泼水动画对象
	
	ImageView imageView_anim;//泼水动画层
	ImageView imageView_button;//给树浇水按钮
	ImageButton btn_back;//返回
	
	ImageView imageView_nameplate;//铜版
	ImageView imageView_tree;//我爱的树
	ProgressBar love_bar;
	TextView love_rate;
	TextView tree_words;//小树说的话
	
	/**
	 * Waterings not yet uploaded; kept under "onewatertimes" so they survive a restart until the
	 * next onPause upload.
	 */
	private int everyCount;//每次浇水次数
	
	private TextView txt_toast;//提示激励语句
	private LinearLayout ll_toast;//浇水激励语句
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_watering_layout);
		// Both fetches start before the views are looked up. Their results come back through
		// handler on the main thread, which can only run after onCreate returns, so the views are
		// set by then.
		getTreeInfo();//获取爱心树信息
		getToastWords();
		initWidgets();
		setListeners();
	}

	private void initWidgets() {
		MyApplication xUtilsApplication = (MyApplication) getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;//加载树铜版
		imageView_anim = (ImageView) findViewById(R.id.tree_watering_anim);
		imageView_button = (ImageView) findViewById(R.id.tree_watering_button);
		btn_back = (ImageButton) findViewById(R.id.tree_watering_btn_back);
		ll_toast = (LinearLayout) findViewById(R.id.toast_paradise_layout_ll);
		txt_toast = (TextView) findViewById(R.id.toast_paradise_layout_txt_info);
		
		imageView_tree = (ImageView) findViewById(R.id.tree_watering_lovetree);
		love_bar = (ProgressBar) findViewById(R.id.tree_watering_loveprogress);
		love_rate = (TextView) findViewById(R.id.tree_watering_loverate);
		imageView_nameplate = (ImageView) findViewById(R.id.tree_nameplate);
		tree_words = (TextView) findViewById(R.id.tree_words);
		
		//获取日期
		calendar = Calendar.getInstance();
		// The preferences file name includes the user, so each account keeps its own daily counts.
		sp = getSharedPreferences(AccountKeeper.readUser(getApplicationContext())
				+ "-watering", MODE_PRIVATE);
		// Key for today's counter. Calendar.MONTH counts from 0, which only shifts the text and
		// still gives one key per day, so each new day starts again at 0.
		yearMonthDay = "" + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		dayCount = sp.getInt(yearMonthDay, 0);
		everyCount = sp.getInt("onewatertimes", 0); //初始化浇水次数
	}
	
	private void setListeners() {
	btn_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			TreeWatering.this.finish();
			
		}
	});

	imageView_button.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a stored user the tap opens login instead of watering.
			if (AccountKeeper.readUser(TreeWatering.this) != null) {
				giveWater2Tree();
			} else {
				Intent intent = new Intent(TreeWatering.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	});
	
	//进入树说明链接
	imageView_nameplate.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tree info arrives asynchronously, so taps before it loads do nothing.
			if (treeInfo == null) {
				return;
			}
			Intent intent = new Intent(TreeWatering.this, TreeWateringDes.class);
			intent.putExtra("html", "http://app-server.example:8001" + treeInfo.getTreeUrl());
			startActivity(intent);
		}
	});
	
	}
	
	//浇水，播放动画
	private void giveWater2Tree() {
		// Daily cap: taps 1 through 10 water the tree; once dayCount reaches 10, a tap only shows
		// the done-for-today message.
		if (dayCount < 10) {
			imageView_button.setVisibility(View.INVISIBLE);
			imageView_anim.setVisibility(View.VISIBLE);
			animationDrawable = (AnimationDrawable) imageView_anim.getDrawable();
			animationDrawable.start();
			// The counters are raised right after the animation starts, so the delayed callback
			// already sees the new dayCount.
			listenAnimation();
			dayCount += 1;
			everyCount += 1;
			SharedPreferences.Editor editor = sp.edit();
			// Both the day counter and the pending count are written, so a restart neither resets
			// today's cap nor loses unsent waterings.
			editor.putInt(yearMonthDay, dayCount).commit();
			editor.putInt("onewatertimes", everyCount).commit(); //每次浇水次数
		} else {
			ll_toast.setVisibility(View.VISIBLE);
			txt_toast.setText("亲，今日水已经浇完啦,明天再来吧！");
		}
	}
	
	//监听动画执行完毕
		private void listenAnimation() {
			int duration = 0;
			// Total play time is the sum of the frame durations, e.g. five 100 ms frames give 500
			// ms; after that the callback swaps the button back in.
			for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
				duration += animationDrawable.getDuration(i);
			}
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imageView_anim.setVisibility(View.INVISIBLE);
					imageView_button.setVisibility(View.VISIBLE);
					
					// Adds one to the shown love count locally, e.g. "30/120" becomes "31/120";
					// the progress bar is not moved here.
					String[] s = love_rate.getText().toString().split("/");
					//更新爱心量
					love_rate.setText((Integer.parseInt(s[0]) + 1) + "/" + s[1]);
					
					//弹出激励消息
					 ll_toast.setVisibility(View.VISIBLE);
					 // The Nth watering of the day shows the Nth fetched line (index dayCount -
					 // 1); past the end of the list a generic line with that index is shown.
					 if(listWords.size() > dayCount - 1){
						 txt_toast.setText(listWords.get(dayCount - 1));
					 }else {
						txt_toast.setText("浇浇水，多多益善喔！" + (dayCount - 1));
					}
				}
			}, duration);
		}
	
	@Override
	protected void onPause(){
		super.onPause();
		//浇水次数超过10不统计
		if(dayCount <= 10 && dayCount > 0 ){
			//上传浇水次数
			uploadWaterCounts();
			//清空缓存浇水次数(重新计数）
			sp.edit().putInt("onewatertimes", 0).commit();
			everyCount = 0;
		}
		
	}
	
	//上传浇水次数
	private void uploadWaterCounts() {
		// Copied before the thread starts, because onPause sets everyCount to zero right after
		// this call returns.
		final int times = everyCount;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("nickname", AccountKeeper.readUser(TreeWatering.this));
				map.put("typeID", "33");
				map.put("action", "water");
				map.put("actionID", "0");
				map.put("times", times + "");
				NetWorkTool.getContent2(map,
						"http://app-server.example:8001/infiniteYZ/interface_3.0/water_action_3.1.php");
			}
		});
		thread.start();
	}
	
	//获取我爱的树信息
	private void getTreeInfo() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = NetWorkTool.getContent(treeInfo_url);
				// A result equal to "error" is treated as a network failure and reported to the
				// handler with what -1.
				if(result.equals("error")){
					handler.sendEmptyMessage(-1);
				}else {
					// treeInfo is set on the worker thread before message 0 is sent, so the
					// handler reads the parsed value.
					treeInfo = ParseTreeInfo.PareseTreeInfo(result);
					handler.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	private void getToastWords() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
			try {
				String result = Contants.getContent(toastWords_url);
				// Any exception while fetching or parsing leaves the previous list in place and
				// leads to the network error toast.
				listWords = ParseTreeInfo.pareseTreeToastInfo(result);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			}
			}
		});
		thread.start();
	}
	
	/**
	 * Created on the main thread, so these messages run there: -1 shows a network error, 0 draws
	 * the tree info, and 1 (words loaded) needs no UI work.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(TreeWatering.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				// Levels above the eight images are clamped to the last one, e.g. level 3 shows
				// trees[2] and level 9 shows trees[7].
				if(Integer.parseInt(treeInfo.getTreeLevel()) > trees.length){
					//等级超过8级
					imageView_tree.setImageResource(trees[trees.length - 1]);
				}else {
					imageView_tree.setImageResource(trees[Integer.parseInt(treeInfo.getTreeLevel()) - 1]);
				}
				
				love_rate.setText(treeInfo.getLoveNow() + "/" + treeInfo.getLoveTotal());
				// Integer percentage of the love goal, e.g. 30 * 100 / 120 = 25; multiplying first
				// keeps precision before the integer division.
				int progress = Integer.parseInt(treeInfo.getLoveNow()) * 100 / Integer.parseInt(treeInfo.getLoveTotal());
				love_bar.setProgress(progress);
				//加载我爱的树铜版头像
				bitmapUtils.display(imageView_nameplate, "http://app-server.example:8001" + treeInfo.getTreeImg());
			} else {
				
			}
		};
	};
}
