/*
 * Shows a three-tab gossip screen inside a slide-out side menu. onCreate inflates the menu page as
 * the content view, builds the tab page, and hands it to the MenuHorizontalScrollView together
 * with a transparent placeholder view. initView must run before setListeners and showView, because
 * both use the fields it fills. Each tab click moves the visible cursor bar, stores the tab index
 * in flag and calls showView, which embeds the matching child activity's window in bodyView. The
 * back key either asks to confirm exit or calls clickMenuBtn, depending on the static menuOut
 * flag.
 */
package com.elnenix.infinite.gossip;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

public class InteractiGossipMain extends ActivityGroup {

	/**
	 * 布局
	 */
	private View contentView, layoutView;
	/**
	 * 选项按钮
	 */
	private RadioButton btn_show, btn_prize, btn_mydisclose;
	/**
	 * 主体布局
	 */
	private LinearLayout bodyView;
	/**
	 * 选项指示条
	 */
	private LinearLayout tab_cursor1, tab_cursor2, tab_cursor3;
	/**
	 * 爆料按钮
	 */
	private ImageButton btn_2disclose;
	/**
	 * 标记
	 */
	private int flag = 0;
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared static Contants.ItemPosition on every create, before the menu is built.
		Contants.ItemPosition = 6;
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page,
				null);
		// This must come before initView, whose activity-level findViewById calls for the list and
		// the scroll view search this content view. Ids inside layoutView are looked up on
		// layoutView itself, since that view is not attached to the window yet.
		setContentView(contentView);
		initView();
		setListeners();
		showView(flag);
		// setChecked only marks the first radio and fires no OnClickListener, so the showView call
		// above is what loads the first tab.
		btn_show.setChecked(true);
	}

	private void initView() {

		layoutView = LayoutInflater.from(this).inflate(
				R.layout.interact_gossip_main_layout, null);
		bodyView = (LinearLayout) layoutView.findViewById(R.id.gossip_main_body);
		btn_show = (RadioButton) layoutView
				.findViewById(R.id.interact_gossip_main_button0);
		btn_prize = (RadioButton) layoutView
				.findViewById(R.id.interact_gossip_main_button1);
		btn_mydisclose = (RadioButton) layoutView
				.findViewById(R.id.interact_gossip_main_button2);
		btn_2disclose = (ImageButton) layoutView
				.findViewById(R.id.gossip_main_2disclose);
		tab_cursor1 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor1);
		tab_cursor2 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor2);
		tab_cursor3 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor3);
		ListView leftListView=(ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = 
				(MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView=new MenuLeftView(this,contentView,rightScrollView);
		// 初始化左侧menu的布局
		menuLeftView.initLeftView();

		LinearLayout menuLayout = (LinearLayout) layoutView
				.findViewById(R.id.menuLayout);

		// The menu area is one third of the window width and as tall as the ico_ad bitmap; for
		// example, a 720 px wide window gives a 240 px wide area. The bitmap is decoded only to
		// read its height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Contants.getWindowWidth(this) / 3, BitmapFactory
						.decodeResource(getResources(),
								R.drawable.ico_ad).getHeight());
		menuLayout.setLayoutParams(lp);
		ImageButton menuButton = (ImageButton) layoutView
				.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});

		// There are two children in this order: a View with color 0, which is fully transparent,
		// and then the tab page. The array is passed to initViews as is.
		View[] children = new View[] {
				new View(InteractiGossipMain.this) {
					{
						setBackgroundColor(0);
					}
				}, layoutView };
		rightScrollView.initViews(children,
				new SizeCallBackForMenu(menuLayout), leftListView);

		rightScrollView.setMenuLayout(menuLayout);
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		btn_2disclose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(InteractiGossipMain.this,
						InteractGossip.class);
				startActivity(intent);
			}
		});
		// Each tab listener makes exactly one of the three cursor bars visible and sets flag
		// before calling showView; the three listeners differ only in the index they use.
		btn_show.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tab_cursor1.setVisibility(View.VISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				flag = 0;
				showView(flag);
			}
		});

		btn_prize.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.VISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				flag = 1;
				showView(flag);
			}
		});

		btn_mydisclose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.VISIBLE);
				flag = 2;
				showView(flag);
			}
		});
	}

	/**
	 * The parameter shadows the field flag, and callers pass that field. The ids "show", "prize"
	 * and "my" key each child in the LocalActivityManager, so going back to a tab with the same
	 * intent returns the running child rather than a new one. removeAllViews runs first because
	 * bodyView shows one child window at a time. Values outside 0 to 2 leave the body unchanged.
	 */
	public void showView(int flag) {
		switch (flag) {
		case 0:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("show",
					new Intent(this, GossipShow.class)).getDecorView());
			break;
		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("prize",
					new Intent(this, GossipPrize.class)).getDecorView());
			break;
		case 2:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("my",
					new Intent(this, GossipMy.class)).getDecorView());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true in both branches, so it never finishes the activity
		// directly; only the dialog's confirm button calls finish. Every other key goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MenuHorizontalScrollView.menuOut == true) {
				AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
				localBuilder.setMessage("确认退出吗？");
				localBuilder.setTitle("提示");
				localBuilder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int paramInt) {
								dialog.dismiss();
								InteractiGossipMain.this.finish();
							}
						});
				localBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int paramInt) {
								dialog.dismiss();
							}
						});
				localBuilder.create().show();
			} else {
				rightScrollView.clickMenuBtn();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
