/*
 * Road-condition home screen: an ActivityGroup that wraps a three-tab layout in a horizontally
 * scrolling slide-out menu and embeds one child activity per tab. initViews inflates the tab
 * layout and hands it to MenuHorizontalScrollView, behind a transparent placeholder view and
 * together with the left menu list. viewsClick wires the three tabs, and showView swaps the body
 * content. flag records the current tab and starts at 0, so the broadcast tab opens first. Back
 * either asks to exit or calls clickMenuBtn, depending on the scroll view's static menuOut flag.
 */
package com.elnenix.infinite.roadcondition;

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
import android.view.View.OnClickListener;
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

public class RoadConditionMainActivity extends ActivityGroup
{
	private LinearLayout bodyView;
	private View layoutView;
	private View contentView;
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	
	private RadioButton btn_broadcast,btn_traffic,btn_zdz;
	
	private LinearLayout tab_cursor1,tab_cursor2,tab_cursor3;
	
	//当前显示的标签页
	private int flag = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Contants.ItemPosition = 4;
		// This shell page holds the left menu and the scroll view, and initViews finds them
		// through the activity's findViewById, so setContentView must come first.
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page, null);
		setContentView(contentView);
		
		initViews();
		viewsClick();
		showView(flag);
	}
	
	private void initViews()
	{
		// The tab layout is inflated without a parent and is later placed inside the scroll view
		// rather than set as the content view.
		layoutView = LayoutInflater.from(this).inflate(R.layout.roadcondition_main_layout, null);
		bodyView = (LinearLayout) layoutView.findViewById(R.id.roadcondition_main_body);
		
		btn_broadcast = (RadioButton) layoutView.findViewById(R.id.roadcondition_main_layout_button0);
		btn_traffic = (RadioButton) layoutView.findViewById(R.id.roadcondition_main_layout_button1);
		btn_zdz= (RadioButton) layoutView.findViewById(R.id.roadcondition_main_layout_button2);
		
		tab_cursor1 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor1);
		tab_cursor2 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor2);
		tab_cursor3 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor3);
		
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		menuLeftView.initLeftView();
		
		LinearLayout menuLayout = (LinearLayout) layoutView.findViewById(R.id.menuLayout);
		// The menu area is a third of the window wide and as tall as the ico_ad image, which is
		// decoded only to read its height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Contants.getWindowWidth(this)/3,
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad).getHeight());
		menuLayout.setLayoutParams(lp);
	
		ImageButton menuButton = (ImageButton) layoutView.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		
		// The scroll view receives two pages: this transparent placeholder first and the tab
		// layout second.
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		View views[] = new View[2];
		views[0] = view;
		views[1] = layoutView;
		rightScrollView.initViews(views, new SizeCallBackForMenu(menuLayout),leftListView);
    	rightScrollView.setMenuLayout(menuLayout);
	}
	
	private void viewsClick(){
		btn_broadcast.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tab shows only its own cursor strip and hides the other two before
				// switching the content.
				tab_cursor1.setVisibility(View.VISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				
				flag = 0;
				showView(flag);
			}
		});
		
		btn_traffic.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.VISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				
				flag = 1;
				showView(flag);
			}
		});
		
		btn_zdz.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.VISIBLE);
				
				flag = 2;
				showView(flag);
			}
		});
	}
	
	/**
	 * Values other than 0, 1 or 2 change nothing. Each case clears bodyView, then adds the decor
	 * view of the child activity that the LocalActivityManager starts under that tab's id, so only
	 * one tab's content is attached at a time.
	 */
	public void showView(int flag) 
	{
		switch(flag)
		{
		case 0:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("broadcast",
					new Intent(this, RoadConditionBroadcast.class)).getDecorView());

			break;
		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("traffic",
					new Intent(this, RoadConditionTraffic.class)).getDecorView());

			break;
		case 2:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("zdz",
					new Intent(this, RoadConditionZDZ.class)).getDecorView());
			
			break;
		}
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// Back always returns true and is consumed here; other keys fall through to the default
    	// handling.
    	boolean result = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the static menuOut flag is true, Back shows an exit confirmation that finishes
			// this activity on confirm; otherwise it calls clickMenuBtn on the scroll view.
			if (MenuHorizontalScrollView.menuOut) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								RoadConditionMainActivity.this.finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				rightScrollView.clickMenuBtn();
			}
		} else {
            result = super.onKeyDown(keyCode, event);
		}
    	return result;    
    }
}
