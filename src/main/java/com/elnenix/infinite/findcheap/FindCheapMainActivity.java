/*
 * Builds a shopping home page inside a sliding menu container and fills it from one server
 * response. onCreate must first set the leftview_page layout, then build the views, then attach
 * listeners, then call getContent(Init). getContent fetches and parses the page on a worker thread
 * into mainList, then posts its what code to handler. On the main thread, handler sorts the
 * sections by location into the ad pager, the limited offer, the category strip, the recommended
 * rows and the footer list. The shared field rent holds the offer's remaining seconds; a Timer
 * ticks it down once a second through autoHandler, and the offer's click handlers check it.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.leftview.MenuLeftView;
import com.elnenix.infinite.leftview.SizeCallBackForMenu;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.ui.ADRollViewPager;
import com.elnenix.infinite.ui.ADRollViewPager.OnGetView;
import com.elnenix.infinite.ui.HorizontalListView;
import com.elnenix.infinite.ui.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选购主页
 */
public class FindCheapMainActivity extends Activity {
	/**
	 * Message codes that getContent receives and echoes to handler. On success the worker thread
	 * sends the code unchanged, and on failure it sends Neterror instead.
	 */
	private static final int Init = 100;			//初始化
	private static final int Refresh = 200;		//下拉刷新
	private static final int Neterror = 300;  		//网络错误

	/**
	 * Root inflated from leftview_page; MenuLeftView gets it together with the scroll container.
	 */
	private View contentView;
	private MenuLeftView menuLeftView;
	private MenuHorizontalScrollView rightScrollView;
	
	/**
	 * The page's own layout. initViews places it as the second child of rightScrollView, after a
	 * transparent spacer.
	 */
	private View layoutView;
	private MyListView listView;
	private ImageButton button_2cart;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	//ListView中的Header和Footer对象
	private View headerView0,headerView1,headerView2,footerView;
	private ADRollViewPager header0_adRollPager;
	private EditText edit_keyword;
	private String str_keyword;
	private ImageView headerView1_tag,headerView1_img;
	private TextView rentHour,rentMinute,rentSecond,headerView1_title,headerView1_subtitle,headerView1_discount,headerView1_saleprice,headerView1_markedprice;
	private ImageButton headerView1_buy;
	private ImageView  headerView2_tag,footerView_tag;
	private HorizontalListView categoryListView;
	private FindCheapMainHeader2Adapter categoryAdapter;
	private NoScrollListView footerListview;
	private FindCheapMainFooterAdapter footerAdapter;
	private FindCheapMainAdapter adapter;
	
	private String headerView1_tag_imgurl,headerView2_tag_imgurl,footer_tag_imgurl;

	/**
	 * The lists start empty so the size checks in handler work before any load. handler replaces
	 * these lists rather than filling them, so each replacement is passed to the adapters again
	 * through setList.
	 */
	private ArrayList<FindCheapMainListInfo> advertisementList = new ArrayList<FindCheapMainListInfo>();
	private FindCheapMainListInfo limitGoodsInfo;
	private ArrayList<FindCheapMainListInfo> categoryList = new ArrayList<FindCheapMainListInfo>();
	private ArrayList<FindCheapMainListInfo> moreList = new ArrayList<FindCheapMainListInfo>();

	private BitmapUtils bitmapUtils;
	/**
	 * Seconds left on the limited offer. It starts at 0, so the offer's click and buy handlers do
	 * nothing until a load sets a positive value.
	 */
	private int rent=0;
	
	/**
	 * The one endpoint fetched for both the first load and pull-to-refresh, sent with an empty
	 * parameter map.
	 */
	private String content_url = "http://shop.example:8001/mall/app.php?s=/Index/App/mallHome";
	/**
	 * Replaced on the worker thread in getContent before the message is sent, then read by handler
	 * on the main thread.
	 */
	private List<FindCheapMainInfo> mainList;
	private ArrayList<FindCheapMainListInfo> recommendedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contants.ItemPosition = 9;
		mainList =  new ArrayList<FindCheapMainInfo>();
		recommendedList = new ArrayList<FindCheapMainListInfo>();

		// setContentView must run before initViews, because initViews finds leftview_page_listview
		// and leftview_page_scrollView through the activity itself.
		contentView = LayoutInflater.from(this).inflate(R.layout.leftview_page,null);
		setContentView(contentView);

		initViews();
		viewsOnclick();
		// Called last so that every listener, including the pull-to-refresh one, exists before the
		// first result arrives.
		getContent(Init);
	}

	
	private void initViews(){
		// One BitmapUtils instance from the application, shared by the ad pager and all three
		// adapters.
		MyApplication xUtilsApplication = (MyApplication) this.getApplication(); 
		bitmapUtils = xUtilsApplication.bitmapUtils;
		
		layoutView= LayoutInflater.from(this).inflate(R.layout.findcheap_main_layout,null);
		button_2cart = (ImageButton) layoutView.findViewById(R.id.findcheap_main_2cart);
		listView = (MyListView) layoutView.findViewById(R.id.findcheap_main_listview);

		// Each header and the footer start GONE. handler either makes it visible or removes it
		// from the list, depending on whether its section has data.
		headerView0=LayoutInflater.from(this).inflate(R.layout.findcheap_main_header0, null);
		headerView0.setVisibility(View.GONE);
		header0_adRollPager = (ADRollViewPager) headerView0.findViewById(R.id.kaixingou_header0_adrollpager);
		// The pager is full screen width and half as tall; for example, a 720 px wide window gives
		// 720 x 360.
		LinearLayout.LayoutParams h0lp = new  LinearLayout.LayoutParams(Contants.getWindowWidth(this),Contants.getWindowWidth(this)*1/2);
		header0_adRollPager.setLayoutParams(h0lp);
		header0_adRollPager.init(R.drawable.convenient_point_white, R.drawable.convenient_point_black, 8, 15);
		// The pager advances on its own every 5000 ms.
		header0_adRollPager.setAutoNext(true, 5000);
		
		edit_keyword = (EditText) headerView0.findViewById(R.id.kaixingou_header0_keyword);
		
		headerView1=LayoutInflater.from(this).inflate(R.layout.findcheap_main_header1, null);
		headerView1.setVisibility(View.GONE);
		headerView1_tag = (ImageView)headerView1.findViewById(R.id.kaixingou_header1_tag);
		rentHour = (TextView)headerView1.findViewById(R.id.kaixingou_header1_time_hour);
		rentMinute = (TextView)headerView1.findViewById(R.id.kaixingou_header1_time_minute);
		rentSecond = (TextView)headerView1.findViewById(R.id.kaixingou_header1_time_second);
		headerView1_img = (ImageView)headerView1.findViewById(R.id.kaixingou_header1_img);
		headerView1_title = (TextView)headerView1.findViewById(R.id.kaixingou_header1_title);
		headerView1_subtitle = (TextView)headerView1.findViewById(R.id.kaixingou_header1_subtitle);
		headerView1_discount = (TextView)headerView1.findViewById(R.id.kaixingou_header1_discount);
		headerView1_saleprice = (TextView)headerView1.findViewById(R.id.kaixingou_header1_saleprice);
		headerView1_markedprice = (TextView)headerView1.findViewById(R.id.kaixingou_header1_markedprice);
		// setFlags replaces every paint flag, so ANTI_ALIAS_FLAG is set again next to the
		// strike-through line on the marked price.
		headerView1_markedprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
		headerView1_buy = (ImageButton)headerView1.findViewById(R.id.kaixingou_header1_get);

		headerView2=LayoutInflater.from(this).inflate(R.layout.findcheap_main_header2, null);
		headerView2.setVisibility(View.GONE);
		headerView2_tag = (ImageView)headerView2.findViewById(R.id.kaixingou_header2_tag);
		categoryListView = (HorizontalListView)headerView2.findViewById(R.id.kaixingou_header2_hlistview);
		// The category strip height is width*124/350 in integer arithmetic, multiplied before
		// dividing; for example, 700 px wide gives 248 px.
		LinearLayout.LayoutParams h2lp = new  LinearLayout.LayoutParams(Contants.getWindowWidth(this),Contants.getWindowWidth(this)*124/350);
		categoryListView.setLayoutParams(h2lp);
		categoryAdapter = new FindCheapMainHeader2Adapter(this,bitmapUtils);
		categoryAdapter.setList(categoryList);
		categoryListView.setAdapter(categoryAdapter);

		footerView = LayoutInflater.from(this).inflate(R.layout.findcheap_main_footer, null);
		footerView.setVisibility(View.GONE);
		footerView_tag = (ImageView)footerView.findViewById(R.id.kaixingou_footer_tag);
    	footerListview = (NoScrollListView)footerView.findViewById(R.id.kaixingou_footer_listview);
    	footerAdapter = new  FindCheapMainFooterAdapter(this,bitmapUtils);
    	footerAdapter.setList(moreList);
		footerListview.setAdapter(footerAdapter);

		// The order of the add calls sets the display order: ad pager, limited offer, category
		// strip, then the recommended rows and the footer list.
		listView.addHeaderView(headerView0);
		listView.addHeaderView(headerView1);
		listView.addHeaderView(headerView2);
		listView.addFooterView(footerView);
		
		adapter = new  FindCheapMainAdapter(FindCheapMainActivity.this,bitmapUtils);
		// The main adapter starts on the empty recommendedList; handler swaps in loaded rows
		// later.
		adapter.setList(recommendedList);
		listView.setAdapter(adapter);
		
		ListView leftListView=(ListView)findViewById(R.id.leftview_page_listview);
		rightScrollView=(MenuHorizontalScrollView) findViewById(R.id.leftview_page_scrollView);
		menuLeftView= new MenuLeftView(this,contentView,rightScrollView);
		menuLeftView.initLeftView();

		LinearLayout menuLayout = (LinearLayout) layoutView.findViewById(R.id.menuLayout);
        // The menu layout is a third of the window wide and as tall as the decoded ico_ad
        // drawable.
        RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams(Contants.getWindowWidth(this)/3,BitmapFactory.decodeResource(getResources(),R.drawable.ico_ad).getHeight());
        menuLayout.setLayoutParams(lp);
		ImageButton menuButton = (ImageButton) layoutView.findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightScrollView.clickMenuBtn();
			}
		});
		
		// A transparent spacer and layoutView are the two children handed to rightScrollView.
		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		View[] children = new View[] {view,layoutView};
		rightScrollView.initViews(children,new SizeCallBackForMenu(menuLayout),leftListView);
		rightScrollView.setMenuLayout(menuLayout);
	}
	
	private void viewsOnclick(){
		button_2cart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FindCheapMainActivity.this,FindCheapCartActivity.class);
				startActivity(intent);
			}
		});
		
		header0_adRollPager.setOnGetView(new OnGetView() {
			// position indexes advertisementList. handler sets the pager count from that list's
			// size, so each position maps to one ad.
			public View getView(ViewGroup container, final int position) {
				ImageView iv = new ImageView(FindCheapMainActivity.this);
				iv.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setScaleType(ScaleType.FIT_XY);
				// Ad images are stored as paths that are appended to the shop host.
				bitmapUtils.display(iv,"http://shop.example:8001"+advertisementList.get(position).getImg());
				container.addView(iv);
				// A tapped ad opens WebViewActivity with its type id, html url, id and title in a
				// Bundle.
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(FindCheapMainActivity.this, WebViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("typeID", advertisementList.get(position).getTypeID());
						bundle.putString("url", advertisementList.get(position).getHtml());
						bundle.putString("news_id", advertisementList.get(position).getId());
						bundle.putString("title", advertisementList.get(position).getTitle());
						intent.putExtras(bundle);
						startActivity(intent);
                    }
                 });
				return iv;
			}
		});
		
		edit_keyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the search IME action is handled and consumed. Any other action returns
				// false so the editor keeps its default behaviour.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					// The text is trimmed, so input of only spaces, such as "  ", becomes empty
					// and shows the toast instead of opening a search.
					str_keyword = edit_keyword.getText().toString().trim();
					if(str_keyword.length()>0){
						Intent intent = new Intent(FindCheapMainActivity.this,FindCheapListActivity.class);
						intent.putExtra("keyword", str_keyword);
						intent.putExtra("title", "搜索");
						startActivity(intent);
					}else{
						Toast.makeText(FindCheapMainActivity.this, "关键词不能为空", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		
		headerView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The detail page opens only while time is left. At rent 0, whether the countdown
				// ended or no offer was loaded, the tap does nothing.
				if(rent>0){
					Intent intent = new Intent(FindCheapMainActivity.this,FindCheapDetailActivity.class);
					intent.putExtra("id", limitGoodsInfo.getId());
					intent.putExtra("imgurl", limitGoodsInfo.getThumbnail());
					startActivity(intent);
				}
			}
		});
		
		headerView1_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(rent>0){
					// The buy button skips the cart: it builds a single item with quantity 1 from
					// the offer and sends it straight to the pay screen.
					FindCheapCartInfo cartInfo= new FindCheapCartInfo();
					cartInfo.setId(limitGoodsInfo.getId());
					cartInfo.setName(limitGoodsInfo.getTitle());
					cartInfo.setNumber(1);
					cartInfo.setImgurl(limitGoodsInfo.getThumbnail());
					cartInfo.setPrice(limitGoodsInfo.getPrice());
					Intent intent = new Intent(FindCheapMainActivity.this,FindCheapPayActivity.class);
					intent.putExtra("info", cartInfo);
					startActivity(intent);
				}
			}
		});
		
		categoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(FindCheapMainActivity.this,FindCheapListActivity.class);
				intent.putExtra("id", categoryList.get(arg2).getId());
				intent.putExtra("title", categoryList.get(arg2).getType());
				startActivity(intent);
			}
		});
		
		// Pull-to-refresh stops any tracked countdown before fetching, because a successful
		// Refresh starts a new one.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				if (mTimerTask != null) {  
					mTimerTask.cancel();  
					mTimerTask = null;  
					mTimer.cancel();
			    }
				getContent(Refresh);
			}
		});
		
		// The footer list's click position indexes moreList directly, the same list footerAdapter
		// holds.
		footerListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(FindCheapMainActivity.this,FindCheapDetailActivity.class);
				intent.putExtra("id", moreList.get(arg2).getId());
				intent.putExtra("imgurl", moreList.get(arg2).getThumbnail());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs on the main thread and receives the what code that getContent was called with. Init
	 * and Refresh make the hidden headers visible when their section has data. Neterror shows a
	 * toast, keeps whatever is already displayed and restarts the countdown a refresh stopped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every outcome, including Neterror, ends the refresh state that getContent started
			// with onRefreshING.
			listView.onRefreshComplete();  
			// Each section of mainList is routed by its location, 1 to 5. Other values are
			// ignored, and if a location repeats, the later section wins. Location 2 keeps only
			// the first item of its list as the offer.
			if (msg.what == Init){
				if (mainList.size()>0) {
					for (int i = 0; i < mainList.size(); i++) {
						int location = mainList.get(i).getLocation();
						if(location == 1){
							advertisementList = mainList.get(i).getList();
						}else if(location == 2){
							headerView1_tag_imgurl = mainList.get(i).getImg();
							if(mainList.get(i).getList().size()>0){
								limitGoodsInfo = mainList.get(i).getList().get(0);
							}else{
								limitGoodsInfo = null;
							}
						}else if(location == 3){
							categoryList = mainList.get(i).getList();
						}else if(location == 4){
							headerView2_tag_imgurl = mainList.get(i).getImg();
							recommendedList = mainList.get(i).getList();
						}else if(location == 5){
							footer_tag_imgurl = mainList.get(i).getImg();
							moreList = mainList.get(i).getList();
						}
					}
				}
				// A section with no data has its view removed from the list, not just left GONE.
				if(advertisementList.size()>0){
					headerView0.setVisibility(View.VISIBLE);
					header0_adRollPager.InItRollViewPager(advertisementList.size());
				}else{
					listView.removeHeaderView(headerView0);
				}
				if(limitGoodsInfo != null){
					headerView1.setVisibility(View.VISIBLE);
					bitmapUtils.display(headerView1_tag,"http://shop.example:8001"+headerView1_tag_imgurl);
					// rent is derived from the offer's start datetime and duration in hours; see
					// getCalculateTime.
					rent = getCalculateTime(limitGoodsInfo.getDatetime(),limitGoodsInfo.getHour());
					setHMS();
					// The countdown starts only when time is left. Otherwise setHMS has already
					// shown 0 in each field.
					if(rent>0){
						CountdownSecond();
					}
					bitmapUtils.display(headerView1_img, "http://shop.example:8001"+limitGoodsInfo.getThumbnail());
					headerView1_title.setText(limitGoodsInfo.getTitle());
					headerView1_subtitle.setText(limitGoodsInfo.getSubtitle());
					// The discount is shown with the 折 suffix, and both prices get a ￥ prefix.
					headerView1_discount.setText(limitGoodsInfo.getDiscount()+"折");
					headerView1_saleprice.setText("￥ "+limitGoodsInfo.getPrice());
					headerView1_markedprice.setText("￥ "+limitGoodsInfo.getPrice_normal());
				}else{
					listView.removeHeaderView(headerView1);
				}
				if(categoryList.size()>0){
					headerView2.setVisibility(View.VISIBLE);
					bitmapUtils.display(headerView2_tag,"http://shop.example:8001"+headerView2_tag_imgurl);
					categoryAdapter.setList(categoryList);
					categoryAdapter.notifyDataSetChanged();
				}else{
					listView.removeHeaderView(headerView2);
				}
				if(moreList.size()>0){
					footerView.setVisibility(View.VISIBLE);
					bitmapUtils.display(footerView_tag,"http://shop.example:8001"+footer_tag_imgurl);
					footerAdapter.setList(moreList);
					footerAdapter.notifyDataSetChanged();
				}else{
					listView.removeFooterView(footerView);
				}
	        	// The main rows are replaced only when the new recommended list has items.
	        	if(recommendedList.size()>0){
	        		adapter.setList(recommendedList);
	    			adapter.notifyDataSetChanged();
	        	}
			}else if(msg.what == Refresh){
				// The four lists are reset first, so a section missing from the new response comes
				// out empty and its view is removed. limitGoodsInfo and the tag image URLs are not
				// reset, so they keep earlier values when location 2, 4 or 5 is absent.
				advertisementList = new ArrayList<FindCheapMainListInfo>();
				categoryList = new ArrayList<FindCheapMainListInfo>();
				recommendedList = new ArrayList<FindCheapMainListInfo>();
				moreList = new ArrayList<FindCheapMainListInfo>();
				if (mainList.size()>0) {
					for (int i = 0; i < mainList.size(); i++) {
						int location = mainList.get(i).getLocation();
						if(location == 1){
							advertisementList = mainList.get(i).getList();
						}else if(location == 2){
							headerView1_tag_imgurl = mainList.get(i).getImg();
							if(mainList.get(i).getList().size()>0){
								limitGoodsInfo = mainList.get(i).getList().get(0);
							}else{
								limitGoodsInfo = null;
							}
						}else if(location == 3){
							categoryList = mainList.get(i).getList();
						}else if(location == 4){
							headerView2_tag_imgurl = mainList.get(i).getImg();
							recommendedList = mainList.get(i).getList();
						}else if(location == 5){
							footer_tag_imgurl = mainList.get(i).getImg();
							moreList = mainList.get(i).getList();
						}
					}
				}
				
				// The views are shown here too: they are still hidden when the first load failed.
				if(advertisementList.size()>0){
					headerView0.setVisibility(View.VISIBLE);
					header0_adRollPager.InItRollViewPager(advertisementList.size());
				}else{
					listView.removeHeaderView(headerView0);
				}
				if(limitGoodsInfo != null){
					headerView1.setVisibility(View.VISIBLE);
					bitmapUtils.display(headerView1_tag,"http://shop.example:8001"+headerView1_tag_imgurl);
					rent = getCalculateTime(limitGoodsInfo.getDatetime(),limitGoodsInfo.getHour());
					setHMS();
					if(rent>0){
						CountdownSecond();
					}
					bitmapUtils.display(headerView1_img, "http://shop.example:8001"+limitGoodsInfo.getThumbnail());
					headerView1_title.setText(limitGoodsInfo.getTitle());
					headerView1_subtitle.setText(limitGoodsInfo.getSubtitle());
					headerView1_discount.setText(limitGoodsInfo.getDiscount()+"折");
					headerView1_saleprice.setText("￥ "+limitGoodsInfo.getPrice());
					headerView1_markedprice.setText("￥ "+limitGoodsInfo.getPrice_normal());
				}else{
					listView.removeHeaderView(headerView1);
				}
				if(categoryList.size()>0){
					headerView2.setVisibility(View.VISIBLE);
					bitmapUtils.display(headerView2_tag,"http://shop.example:8001"+headerView2_tag_imgurl);
					categoryAdapter.setList(categoryList);
					categoryAdapter.notifyDataSetChanged();
				}else{
					listView.removeHeaderView(headerView2);
				}
				if(moreList.size()>0){
					footerView.setVisibility(View.VISIBLE);
					bitmapUtils.display(footerView_tag,"http://shop.example:8001"+footer_tag_imgurl);
					footerAdapter.setList(moreList);
					footerAdapter.notifyDataSetChanged();
				}else{
					listView.removeFooterView(footerView);
				}
	        	if(recommendedList.size()>0){
	        		adapter.setList(recommendedList);
	    			adapter.notifyDataSetChanged();
	        	}
			}else if (msg.what == Neterror){
				Toast.makeText(FindCheapMainActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				if(rent>0 && mTimerTask == null){
					CountdownSecond();
				}
			}
		}
	};
	
	/**
	 * 读取URL并解析，存成对象
	 */
	private void getContent(final int type) {
		// Puts the list in its refreshing state. handler ends it when any message arrives.
		listView.onRefreshING();
		// Each call starts its own thread, and the network read never runs on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				// The literal "error" is the only failure marker checked; any other string is
				// parsed.
				String strResult = NetWorkTool.getContent2(map, content_url);
				if (strResult.equals("error")) {
					handler.sendEmptyMessage(Neterror);
				} else {
					// mainList is assigned before sendEmptyMessage, so handler reads the new
					// sections.
					mainList = ParseFindCheap.getMainList(strResult);
					handler.sendEmptyMessage(type);
				}

			}
		});
		thread.start();
	}

	/**
	 * 获取截止到当前时间的剩余秒数
	 * @param datetime 开始时间
	 * @param d 持续小时数
	 * @return	秒
	 */
	private int getCalculateTime(String datetime,double d) {
		// Start time in seconds, converted by Contants from the offer's datetime string.
		long startsecond = Contants.StringDate2LongSecond(datetime);
		// Hours are converted to seconds; a power of 1 leaves the value unchanged, and the int
		// cast drops any fraction. For example, d = 1.5 gives 5400.
		long rentSecond =(int) Math.pow(d*60*60, 1);
		// Example: start 1000, d = 2 (7200 s), now 5000 gives 1000 + 7200 - 5000 = 3200 seconds
		// left.
		long nowSecond =System.currentTimeMillis()/1000;
		// Remaining seconds are start + duration - now. The result is negative once the window has
		// passed. The int cast truncates values outside the int range.
		return (int) (startsecond+rentSecond-nowSecond);
	}
	
	/**
	 * 根据剩余秒数设置时分秒
	 */
	private void setHMS(){
		// The seconds are split into hours, minutes and seconds; for example, rent 3725 gives 1, 2
		// and 5. With a negative rent, such as -30, the parts are 0, 0 and -30, and each field
		// shows 0 because only positive parts are printed.
		int hour = rent/3600;
		int minute = (rent-hour*3600)/60;
		int second=rent-hour*3600-minute*60;
		if(hour>0){
			rentHour.setText(""+hour);
		}else{
			rentHour.setText(""+0);
		}
		if(minute>0){
			rentMinute.setText(""+minute);
		}else{
			rentMinute.setText("0");
		}
		if(second>0){
			rentSecond.setText(""+second);
		}else{
			rentSecond.setText("0");
		}
	}
	
	/**
	 * 秒杀计时
	 */
	private Handler autoHandler = new Handler() {  
        @Override  
        public void handleMessage(Message message) {  
            // autoHandler is created with the activity on the main thread, so these updates touch
            // the views safely from the timer's ticks.
            super.handleMessage(message);  
            switch (message.what) {  
            // Fired once per second by the TimerTask in CountdownSecond. At 0 the timer stops, and
            // setHMS shows 0:0:0.
            case 2:  
                       // Each tick removes one second and redraws the fields.
                       rent--;
                       setHMS();
                       if(rent<=0){
                           mTimer.cancel();
                       }
                break;  
            }  
        };  
  
    };  
  
    private void CountdownSecond(){
		// Each call creates a new Timer. The delay is 0 and the period 1000 ms, so the first tick,
		// and the first decrement of rent, comes right away.
		mTimer = new Timer();  
		// mTimer and mTimerTask keep the latest countdown so onRefresh can cancel it, with its
		// thread. Without that cancel, each refresh that restarts the countdown would add another
		// task, and rent would drop more than once per second.
		mTimer.schedule(mTimerTask = new TimerTask() {  
		      @Override  
		      public void run() {  
		               // The TimerTask runs on the Timer's own thread, so it only posts a message
		               // and leaves the view updates to autoHandler.
		               autoHandler.sendEmptyMessage(2);  
		    	}  
		   }, 0, 1000); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's thread ends with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. While MenuHorizontalScrollView.menuOut is true, it asks before
		// closing the screen; otherwise it calls clickMenuBtn, the same action as the menu button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MenuHorizontalScrollView.menuOut) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Confirming closes the activity, and onDestroy then cancels any
								// countdown timer.
								finish();
								
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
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
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
