/*
 * Hosts two tabs, TV and broadcast, inside a horizontally scrolling page that also has a slide-out
 * left menu. onCreate inflates the menu page as the activity's content. initViews builds the tab
 * layout and hands it to MenuHorizontalScrollView behind a transparent placeholder. Each tab
 * button starts its child activity through the LocalActivityManager and puts that activity's
 * window into bodyView, with `flag` recording the tab, 0 for TV and 1 for broadcast. The back key
 * is always consumed: it either asks whether to quit or calls clickMenuBtn, depending on
 * MenuHorizontalScrollView.menuOut.
 */
package com.elnenix.infinite.programlive;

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

public class LiveMainActivity extends ActivityGroup {

	private View contentView,layoutView;
	private LinearLayout bodyView;
	private RadioButton btn_tv,btn_broadcast;
	private LinearLayout tab_cursor1,tab_cursor2;
	private int flag = 0;
	
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Contants.ItemPosition = 2;
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page, null);
		setContentView(contentView);
		
		initViews();
		setListeners();
		// The TV tab is shown first because flag starts at 0, and its radio button is checked to
		// match.
		showView(flag);
		btn_tv.setChecked(true);
	}

	private void initViews() {
		layoutView = LayoutInflater.from(this).inflate(R.layout.programlive_main_layout, null);
		bodyView =(LinearLayout)layoutView.findViewById(R.id.program_live_body);
		btn_tv = (RadioButton)layoutView.findViewById(R.id.program_live_broadcast_radio_button0);
		btn_broadcast = (RadioButton)layoutView.findViewById(R.id.program_live_broadcast_radio_button1);
		tab_cursor1 = (LinearLayout)layoutView.findViewById(R.id.tab_cursor1);
		tab_cursor2 = (LinearLayout)layoutView.findViewById(R.id.tab_cursor2);
		// leftView and rightScrollView are found in contentView, the activity's own layout, while
		// the tab widgets come from layoutView, which is not attached yet.
		ListView leftView = (ListView)findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView)findViewById(R.id.leftview_page_scrollView);
		menuLeftView = new MenuLeftView(LiveMainActivity.this, contentView, rightScrollView);
		menuLeftView.initLeftView();
		LinearLayout ll_first = (LinearLayout)layoutView.findViewById(R.id.menuLayout);
		// The menu layout is one third of the window width and as tall as the ico_ad image; for
		// example, a window 1080 pixels wide gives a width of 360.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Contants.getWindowWidth(LiveMainActivity.this) / 3, BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad).getHeight());
		ll_first.setLayoutParams(lp);			
		ImageButton btn = (ImageButton)layoutView.findViewById(R.id.menuBtn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		
		// The scroll view gets two children, a transparent placeholder in front of the tab layout.
		View placeholder = new View(this);
		placeholder.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] {placeholder, layoutView};
		rightScrollView.initViews(children,new SizeCallBackForMenu(ll_first),leftView);
		rightScrollView.setMenuLayout(ll_first);
	}

	private void setListeners() {
		btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_cursor1.setVisibility(View.VISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				// Each tab click moves the cursor indicator and then loads that tab's activity.
				flag = 0;
				showView(flag);
			}
		});
		btn_broadcast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.VISIBLE);
				flag = 1;
				showView(flag);
			}
		});
	}
	
	public void showView(int flag){
		switch (flag) {
		case 0:
			// removeAllViews drops the previous tab's window before the chosen child's decor view
			// is added, so only one tab is on screen at a time.
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("tv", new Intent(this,LiveTVActivity.class)).getDecorView());
			break;
		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("broadcast", new Intent(this,LiveBCActivity.class)).getDecorView());
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){

			// With menuOut set, back asks for confirmation before finishing; otherwise it calls
			// clickMenuBtn instead of leaving.
			if (MenuHorizontalScrollView.menuOut) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(LiveMainActivity.this);
			    builder.setMessage("确认退出吗？");

			    builder.setTitle("提示");

			    builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
				            @Override
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss();
				                    LiveMainActivity.this.finish();
			                		}
			                });

			    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			                    @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                            dialog.dismiss();
				                	}
			                	});

			     builder.create().show();
			   		} else {
			   			rightScrollView.clickMenuBtn();
					}
				// Returning true keeps the system from handling back on its own.
				return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
    }
}
