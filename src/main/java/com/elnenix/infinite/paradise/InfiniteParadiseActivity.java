/*
 * Builds the home screen as a sliding side-menu layout: the outer leftview_page layout holds a
 * list and a MenuHorizontalScrollView, and the inflated main content is placed into that scroll
 * view next to a transparent spacer. onCreate inflates the outer layout first, then initViews
 * wires the menu, then viewsOnclick attaches the four buttons, each of which starts another
 * activity. The back key reads the static MenuHorizontalScrollView.menuOut flag to choose between
 * asking to exit and toggling the menu.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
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
import android.widget.RelativeLayout;

import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;

/**
 * @ClassName InfiniteParadiseActivity
 * @Description 无限乐园首页
 */
public class InfiniteParadiseActivity extends Activity {

	private View contentView;
	private View layoutView;//主界面内容
	
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	private ImageButton btn_game,btn_tree,btn_turntable,btn_help;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set to 7 on every creation, before any view is built.
		Contants.ItemPosition=7;
		
		// Kept in a field because MenuLeftView receives this same root view.
		contentView = LayoutInflater.from(InfiniteParadiseActivity.this).inflate(R.layout.leftview_page, null);
		setContentView(contentView); 
		
		initViews();
		viewsOnclick();
		
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		
		// Inflated separately and never set as the content view; it only appears once it is passed
		// to rightScrollView.initViews below, so all button lookups go through layoutView, not
		// findViewById.
		layoutView=LayoutInflater.from(this).inflate(R.layout.infinite_paradise_layout, null);
		btn_game = (ImageButton) layoutView.findViewById(R.id.infinite_paradise_layout_btn_game);
		btn_tree = (ImageButton) layoutView.findViewById(R.id.infinite_paradise_layout_btn_tree);
		btn_turntable = (ImageButton) layoutView.findViewById(R.id.infinite_paradise_layout_btn_turntable);
		btn_help = (ImageButton) layoutView.findViewById(R.id.infinite_paradise_layout_btn_help);	
		
  		// These two come from contentView and must be looked up after setContentView, or
  		// findViewById returns null.
  		ListView leftListView = (ListView) findViewById(R.id.leftview_page_listview);
  		rightScrollView = (MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
  		
  		menuLeftView=new MenuLeftView(this, contentView, rightScrollView);
  		menuLeftView.initLeftView();
  		

  		LinearLayout menuLayout=(LinearLayout) layoutView.findViewById(R.id.menuLayout);
  		// The menu area is a third of the window wide and exactly as tall as the ico_ad drawable,
  		// which is decoded here only to read its height; for example, a 720-pixel-wide window
  		// gives a 240-pixel-wide menu.
  		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams( Contants.getWindowWidth(this) / 3,BitmapFactory.decodeResource(getResources(), R.drawable.ico_ad).getHeight());
  		menuLayout.setLayoutParams(lp);
  		
  		ImageButton menuButton=(ImageButton) layoutView.findViewById(R.id.menuBtn);
  		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				rightScrollView.clickMenuBtn();
			}
		});
  		
  		// The transparent spacer goes first in the children array and the main content second, so
  		// the scroll view lays out an empty slot before the visible page.
  		View view=new View(this);
  		view.setBackgroundColor(Color.TRANSPARENT);
  		View[] children=new View[]{view,layoutView};
  		
  		rightScrollView.initViews(children,new SizeCallBackForMenu(menuLayout),leftListView);
  		// Called after initViews, so the scroll view already holds its children when the menu
  		// layout is attached.
  		rightScrollView.setMenuLayout(menuLayout);

	}

	/**
	 * 各种按钮点击事件
	 */
	private void viewsOnclick(){

		
		//点击进入大转盘界面
		btn_turntable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(InfiniteParadiseActivity.this,Turntable.class);
				startActivity(it);
			}
		});
		
		//点击进入果树界面
		btn_tree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(InfiniteParadiseActivity.this,TreeWatering.class);
				startActivity(it);
			}
		});
		
		//点击进入联运游戏界面
		btn_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(InfiniteParadiseActivity.this,ParadiseGame.class);
				startActivity(it);
			}
		});
		
		//点击进入无限乐园介绍界面
		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(InfiniteParadiseActivity.this,InfiniteParadiseDes.class);
				intent.putExtra("des","无限乐园介绍");
				InfiniteParadiseActivity.this.startActivity(intent);
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// When menuOut is true, back asks for confirmation and finishes only on the positive
			// button; otherwise it just toggles the menu the same way the menu button does.
			if(MenuHorizontalScrollView.menuOut){
				AlertDialog.Builder build = new AlertDialog.Builder(this);
				build.setMessage("确认退出吗？"); 
				build.setTitle("提示"); 
				build.setPositiveButton("确认", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								InfiniteParadiseActivity.this.finish();
							}
						});
				build.setNegativeButton("取消", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				build.create().show();
			}else{
				rightScrollView.clickMenuBtn();
			}
			// Returning true consumes every back press, so the default finish never runs for this
			// key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
