/*
 * Hosts two child activities, a news page and a topic page, one at a time inside a tab page that
 * sits in a horizontally scrolling container beside a left menu list. onCreate sets the menu page
 * as the content view, builds the tab page and menu, wires the two tab buttons, and then shows
 * page 0. Each tab button updates its cursor strip and the flag, then calls showView. showView
 * swaps the body's content for the decor view of a child started through the group's local
 * activity manager. The back key either asks before finishing or calls the scroll view's
 * menu-button handler, depending on a static flag.
 */
package com.elnenix.infinite.chengqing;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;

public class ChengQingMainActivity extends ActivityGroup {
	private MenuHorizontalScrollView rightScrollView;
	private View contentView;
	private MenuLeftView menuLeftView;
	private LinearLayout bodyView;
	private RadioButton btn_zxdt;		//资讯动态按钮
	private RadioButton btn_rdhd;		//热点话题按钮
	private LinearLayout tab_cursor1;
	private LinearLayout tab_cursor2;
	private View layoutView;
	/**
	 * Holds 0 for the news page or 1 for the topic page; only the tab listeners change it after
	 * creation.
	 */
	private int flag = 0; 		//标记当前显示页面
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes a shared static value before any view is built; the number is kept as is.
		Contants.ItemPosition = 10;
		contentView = LayoutInflater.from(this).inflate(
				R.layout.leftview_page, null);
		// initViews finds the list and scroll view through the activity, so the content view must
		// be set before it runs.
		setContentView(contentView);
		initViews();
		setListeners();
		showView(flag);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Inflated without a parent; it is attached only later, as the second child handed to the
		// scroll view.
		layoutView = LayoutInflater.from(this).inflate(
				R.layout.chengqing_main_page, null);
		bodyView = (LinearLayout) layoutView
				.findViewById(R.id.chengqing_main_body);
		btn_zxdt = (RadioButton) layoutView.findViewById(R.id.chengqing_main_button0);
		btn_rdhd = (RadioButton) layoutView.findViewById(R.id.chengqing_main_button1);
		tab_cursor1 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor1); // 页卡头标
		tab_cursor2 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor2); // 页卡头标2
		
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		// The left menu gets the root view and scroll view, so it needs both to exist first.
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView(); // 初始化左边菜单列表
		
		// 获得固定的menu id 布局
		LinearLayout menuLayout = (LinearLayout) layoutView
				.findViewById(R.id.menuLayout);

		// 菜单按钮布局宽度为屏幕的 1/3，高度与广告图标相同
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Contants.getWindowWidth(this) / 3, BitmapFactory
						.decodeResource(getResources(), R.drawable.ico_ad)
						.getHeight());
		// Width is a third of the screen width, so a 720 px wide screen gives 240 px. The height
		// is that of the decoded ad icon bitmap.
		menuLayout.setLayoutParams(lp);

		// 打开菜单
		ImageButton menuBtn = (ImageButton) layoutView
				.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rightScrollView.clickMenuBtn(); // 点击菜单按钮
			}
		});

		// A transparent view goes in as the first scroll child, ahead of the tab page.
		View blank = new View(this);
		blank.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] { blank, layoutView };

		// The same menu layout goes to both the size callback and setMenuLayout.
		rightScrollView.initViews(children,
				new SizeCallBackForMenu(menuLayout), leftListView);
		rightScrollView.setMenuLayout(menuLayout);		
		
	}
	
	//设置监听器
	private void setListeners() {
		btn_zxdt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tab_cursor1.setVisibility(View.VISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				flag = 0;
				showView(flag);
			}
		});
		
		btn_rdhd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				flag = 1;
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.VISIBLE);
				showView(flag);
			}
		});
	}
	
	/**
	 * 显示对应Activity
	 * @param flag
	 */
	public void showView(int flag){
		// Any value other than 0 or 1 leaves the body unchanged. The parameter shadows the field
		// of the same name.
		switch (flag) {
		case 0:
			// Clearing first keeps only one child page in the body at a time.
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity(
					"news", new Intent(ChengQingMainActivity.this,
							ChengQingNewsActivity.class)).getDecorView());
			break;
		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity(
					"topic", new Intent(ChengQingMainActivity.this,
							ChengQingTopicActivity.class)).getDecorView());
			break;
		}
	}
	
	/*
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// When this static flag is true, back asks for confirmation before finishing.
			// Otherwise it calls the menu-button handler.
			if (MenuHorizontalScrollView.menuOut) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				}
				});
				builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				}
				});
				builder.create().show();
				} else {
				rightScrollView.clickMenuBtn();
				}
			// The back key is always consumed here, so the base class never handles it.
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
