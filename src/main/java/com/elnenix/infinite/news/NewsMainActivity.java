/*
 * Shows a news screen inside a sliding side-menu layout, with four tabs that swap embedded child
 * activities. onCreate sets the content to leftview_page, then initViews inflates news_main_layout
 * as the right-hand page and hands it, with a transparent placeholder view, to
 * MenuHorizontalScrollView. viewsClick wires the tab buttons, and each one moves the cursor and
 * calls showView, which puts the chosen child activity's window into bodyView. The back key reads
 * the static MenuHorizontalScrollView.menuOut flag to choose between an exit dialog and calling
 * clickMenuBtn. onCreate also writes the shared static Contants.ItemPosition.
 */
package com.elnenix.infinite.news;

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

public class NewsMainActivity extends ActivityGroup {

	private RadioButton btn_local, btn_current, btn_net, btn_picture;
	
	private LinearLayout tab_cursor1, tab_cursor2, tab_cursor3,tab_cursor4;

	/**
	 * Index of the selected tab, from 0 to 3. It starts at 0, so the first tab is shown on launch.
	 */
	private int flag = 0;
	
	private LinearLayout bodyView;

	// 整个界面的layout
	private View contentView;
	// 整个界面的自定义控件
	private MenuHorizontalScrollView rightScrollView;
	// 左侧菜单类
	private MenuLeftView menuLeftView;

	// 界面1layout
	private View layoutView;

	public NewsMainActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.ItemPosition = 1;

		contentView = LayoutInflater.from(this).inflate(
				R.layout.leftview_page, null);
		setContentView(contentView);

		// initViews must run first: viewsClick attaches listeners to the buttons it finds, and
		// showView needs bodyView to be set.
		initViews();
		viewsClick();
		showView(flag);

	}

	private void initViews() {
		// The page is inflated unattached, so its children are looked up through layoutView and
		// not through the activity.
		layoutView = LayoutInflater.from(this).inflate(R.layout.news_main_layout, null);
		bodyView = (LinearLayout) layoutView.findViewById(R.id.news_main_body);
		btn_local = (RadioButton) layoutView.findViewById(R.id.news_main_layout_button0);
		btn_current = (RadioButton) layoutView.findViewById(R.id.news_main_layout_button1);
		btn_net = (RadioButton) layoutView.findViewById(R.id.news_main_layout_button2);
		btn_picture = (RadioButton) layoutView.findViewById(R.id.news_main_layout_button3);
		tab_cursor1 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor1);
		tab_cursor2 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor2);
		tab_cursor3 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor3);
		tab_cursor4 = (LinearLayout) layoutView.findViewById(R.id.tab_cursor4);

		// These two views come from leftview_page, which is already the content view, so the
		// activity's own findViewById finds them.
		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);

		// 传入左侧视图对象
		menuLeftView = new MenuLeftView(this, contentView, rightScrollView);
		// 初始化
		menuLeftView.initLeftView();

		// 查找右侧视图的标题layout
		LinearLayout menuLayout = (LinearLayout) layoutView
				.findViewById(R.id.menuLayout);

		// 设置右侧标题宽度
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Contants.getWindowWidth(this) / 3, BitmapFactory
						.decodeResource(getResources(), R.drawable.ico_ad)
						.getHeight());
		// Width is one third of the window width, and height is the decoded height of the ico_ad
		// drawable; a 720-pixel window gives 240 pixels of width.
		menuLayout.setLayoutParams(lp);

		// 查找左侧menu按钮
		ImageButton menuButton = (ImageButton) layoutView
				.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});

		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		// Order matters to initViews: the transparent view comes first and the news page second.
		View[] children = new View[] {view, layoutView};
		// 将左侧视图、右侧视图、菜单尺寸回调和左侧列表传入
		rightScrollView.initViews(children,
				new SizeCallBackForMenu(menuLayout), leftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}

	private void viewsClick() {
		btn_local.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each tab listener makes only its own cursor visible and hides the other three,
				// then stores its index and shows the matching page.
				tab_cursor1.setVisibility(View.VISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				tab_cursor4.setVisibility(View.INVISIBLE);
				
				flag = 0;
				showView(flag);
			}
		});
		btn_current.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.VISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				tab_cursor4.setVisibility(View.INVISIBLE);
				
				flag = 1;
				showView(flag);
			}
		});
		btn_net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.VISIBLE);
				tab_cursor4.setVisibility(View.INVISIBLE);
				flag = 2;
				showView(flag);
			}
		});
		btn_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_cursor1.setVisibility(View.INVISIBLE);
				tab_cursor2.setVisibility(View.INVISIBLE);
				tab_cursor3.setVisibility(View.INVISIBLE);
				tab_cursor4.setVisibility(View.VISIBLE);
				flag = 3;
				showView(flag);
			}
		});

	}

	/**
	 * The parameter hides the field of the same name. Cases 0 to 3 clear bodyView, start or fetch
	 * the child activity under a fixed id, and add its decor view. Any other value leaves the body
	 * unchanged.
	 */
	public void showView(int flag) {
		switch (flag) {
		case 0:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("local",
					new Intent(this, NewsLocalNews.class)).getDecorView());
			break;
		case 1:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("current",
					new Intent(this, NewsCurrentNews.class)).getDecorView());
			break;
		case 2:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("net",
					new Intent(this, NewsNetNews.class)).getDecorView());
			break;
		case 3:
			bodyView.removeAllViews();
			bodyView.addView(getLocalActivityManager().startActivity("subject",
					new Intent(this, NewsSubjectNews.class)).getDecorView());
			break;
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When menuOut is true, back asks for confirmation before finishing. Otherwise it only
			// calls clickMenuBtn.
			if(MenuHorizontalScrollView.menuOut){	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				// Finishing the group activity closes the whole screen, and the embedded tab
				// activities go with it.
				NewsMainActivity.this.finish();
				
				}  
				});
				builder.setNegativeButton("取消", 
				new android.content.DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				}  
				});  
				builder.create().show();

			}else{
				rightScrollView.clickMenuBtn();
			}
			// Back is always consumed here, so the system never handles it directly. Every other
			// key goes to the superclass.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
