/*
 * Lists the partner game: the list view gets two header views (a download/open button and a
 * horizontal recommendation list) and an adapter built from data fetched on a worker thread.
 * getGameInfo parses the reply into the shared info field and posts INIT, REFRESH or NETERROR to
 * the main-thread handler, which ends the list's refresh state and rebuilds both adapters. The
 * download button either launches the installed game or starts an APK download.
 */
package com.elnenix.infinite.paradise;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.DownAndInstallApk;
import com.elnenix.infinite.ui.HorizontalListView;
import com.elnenix.infinite.entity.MyListView;

public class ParadiseGame extends Activity {

	private MyListView listView;//联运游戏app列表
	private View header1; //头布局1
	private ImageButton btn_download;
	private View header2; //头布局2
	private HorizontalListView hor_listView; //水平推荐列表
	private Button btn_return;
	private BitmapUtils bitmapUtils;//图片缓存加载组件
	
	/**
	 * The same endpoint serves both the first load and refreshes.
	 */
	private String gameUrl="http://api.vendor.example:8001/infiniteYZ/interface_3.0/wxcy.json";//联运游戏界面获取接口
	private InfoGamePro info;//联运游戏信息
	private GameAdapter adapter;//联运列表适配器
	private String title="test"; //联运列表标题
	
	/**
	 * The what code is passed through getGameInfo and echoed back, so the handler knows whether
	 * headers still need adding.
	 */
	private static final int INIT=100;//首次加载网络数据
	private static final int REFRESH=200;//刷新获取网络数据
	private static final int NETERROR=300;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paradise_game);
		
		initViews();
		initDatas();
		viewsClick();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		MyApplication application = ((MyApplication) getApplication());
		bitmapUtils=application.bitmapUtils;
		
		listView = (MyListView) findViewById(R.id.paradise_game_listview);
		btn_return = (Button) findViewById(R.id.paradise_game_btn_back);
		
		header1=LayoutInflater.from(this).inflate(R.layout.game_header1, null);
		btn_download=(ImageButton) header1.findViewById(R.id.game_btn_down);
		header2=LayoutInflater.from(this).inflate(R.layout.game_header2, null);
		hor_listView=(HorizontalListView) header2.findViewById(R.id.hro_listview);
		
		// Picks the button image from whether the game package is installed at the time the screen
		// is created.
		boolean isorNot=Contants.checkApkExist(ParadiseGame.this, "com.elnenix.blackwhite");
		if(isorNot){
			btn_download.setBackgroundResource(R.drawable.game_aready_down);
		}else{
			btn_download.setBackgroundResource(R.drawable.btn_game_down);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas(){
		getGameInfo(INIT);
	}
	
	
	/**
	 * Runs on the main thread; info is written by the worker thread just before the message is
	 * sent, and a null info skips the rebuild after the refresh state is closed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==INIT){
				listView.onRefreshComplete();//关闭数据刷新
				if(info==null){
					return;
				}
				title=info.getTitle();
				adapter=new GameAdapter(ParadiseGame.this,title);
				// INIT adds both headers unconditionally, so it has to run only once, before the
				// first setAdapter.
				listView.addHeaderView(header1);
				listView.addHeaderView(header2);
				listView.setAdapter(adapter);
				
				GameHorListViewAdapter hor_adapter=new GameHorListViewAdapter(ParadiseGame.this, info.getList(), bitmapUtils);
				hor_listView.setAdapter(hor_adapter);
			}else if(msg.what==REFRESH ){
				listView.onRefreshComplete();//关闭数据刷新
				if(info==null){
					return;
				}
				title=info.getTitle();
				adapter=new GameAdapter(ParadiseGame.this,title);
				// A null adapter means no headers have been added yet; this guard keeps a second
				// refresh from adding header1 and header2 twice.
				if(listView.getAdapter()==null){//头布局只在首次设置适配器前添加
					listView.addHeaderView(header1);
					listView.addHeaderView(header2);
				}
				listView.setAdapter(adapter);
				
				GameHorListViewAdapter hor_adapter=new GameHorListViewAdapter(ParadiseGame.this, info.getList(), bitmapUtils);
				hor_listView.setAdapter(hor_adapter);
				
			}else if(msg.what==NETERROR){
				listView.onRefreshComplete();//关闭数据刷新
				Toast.makeText(ParadiseGame.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}

		}
	};
	/**
	 * 从网络获取联运游戏信息
	 */
	private void getGameInfo(final int method){
		// The refresh indicator is opened before the thread starts; each of the three handler
		// branches closes it.
		listView.onRefreshING();//开启数据刷新
		Thread thread =new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							
							String res=Contants.getContent(gameUrl);
							if(res.equals("error")){
								handler.sendEmptyMessage(NETERROR);
							}else{
								// PareseGameInfo is called only for non-error replies.
								info=TurntableParse.PareseGameInfo(res);
								handler.sendEmptyMessage(method);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception, including one while parsing, reports the same
							// network-error toast as an "error" reply.
							handler.sendEmptyMessage(NETERROR);
						}
					}
				});
		thread.start();
	}
	/**
	 * 各个界面控件点击事件
	 */
	private void viewsClick(){

		//点击返回
		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//点击下载联运游戏或者开启联运游戏
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again on every click, so a game installed after the screen opened is
				// launched instead of downloaded.
				boolean isorNot=Contants.checkApkExist(ParadiseGame.this, "com.elnenix.blackwhite");
				if(isorNot){//如果该APP已安装，开启该APP
					openGame();
				}else{//未安装，则下载安安装
					String apkUrl="http://www.vendor.example/app/wxcy.apk";
					DownAndInstallApk downAndInstall= new DownAndInstallApk(ParadiseGame.this,apkUrl);
					downAndInstall.showDownloadDialog();
				}
			}
		});
	}
	
	/**
	 * 启动联运游戏
	 */
	private void openGame(){
		PackageManager packageManger = ParadiseGame.this.getPackageManager();
		Intent intent = new Intent();
		// The empty Intent created above is replaced by the package's launch intent.
		intent = packageManger.getLaunchIntentForPackage("com.elnenix.blackwhite");
		startActivity(intent);
	}
	
	

	
}
