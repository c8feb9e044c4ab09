/*
 * Shows a paged list of discounted goods, for either a category id or a search keyword, chosen by
 * the title in the intent. Background threads request a page and report back to a main-thread
 * Handler with a message code. A first page replaces list, while a "load more" page lands in
 * m_list and is appended. Pages of 20 control the footer: it is attached when the first page holds
 * at least 20 items, and dropped when a later page comes back short or empty. Tapping an item
 * opens the detail screen with its id and thumbnail.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.MyListView;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindCheapListActivity extends Activity {

	private ImageButton button_back,btn_2cart;
	private BitmapUtils bitmapUtils;
	private TextView txt_title;
	private LinearLayout layout_bar,layout_more;
	private MyListView listView;
	private FindCheapListAdapter adapter;
	private String strID,strTitle,strKeyWord;
	
	/**
	 * Goods-list endpoint. Requests send either "type" (category id) or "name" (keyword), plus
	 * "sum": "0" for a first page, or the adapter's item count for a further page.
	 */
	private String content_url = "http://shop.example:8001/infiniteYZ/wxyz.php?s=/Index/App/goodslist";
	/**
	 * Handler message codes for a first page, an empty reply, a further page and a failed request.
	 */
	private static final int Init=100;
	private static final int Nolist=200;
	private static final int Loadmore=300;
	private static final int Neterror=400;
	
	private View footerView;
	/**
	 * Items on screen. Each first-page reply replaces this list, and each further page extends it.
	 */
	private List<FindCheapMainListInfo> list = new ArrayList<FindCheapMainListInfo>();
	/**
	 * Holds the latest further page until the Loadmore message appends it to list.
	 */
	private List<FindCheapMainListInfo> m_list = new ArrayList<FindCheapMainListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcheap_list_layout);
		initWidgets();
		viewsClick();
	}

	private void initWidgets(){
		
		MyApplication  xUtilsApplication = (MyApplication)getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		
		strID = getIntent().getExtras().getString("id");
		strTitle = getIntent().getExtras().getString("title");
		strKeyWord = getIntent().getExtras().getString("keyword");
		button_back = (ImageButton)findViewById(R.id.findcheap_list_back);
		txt_title = (TextView)findViewById(R.id.findcheap_list_title);
		btn_2cart = (ImageButton)findViewById(R.id.findcheap_list_2cart);
		listView = (MyListView)findViewById(R.id.findcheap_list_listview);
		adapter = new FindCheapListAdapter(FindCheapListActivity.this, bitmapUtils);
		adapter.setList(list);
		listView.setAdapter(adapter);
		// The footer is inflated here but attached only after a full first page arrives.
		footerView = LayoutInflater.from(FindCheapListActivity.this).inflate(R.layout.mylistview_footerview, null);
		layout_more =(LinearLayout)footerView.findViewById(R.id.layout_footer_more);
		layout_bar = (LinearLayout)footerView.findViewById(R.id.layout_footer_bar);
		txt_title.setText(strTitle);
		// The title decides the query: the search title sends the keyword, and any other title
		// sends the category id.
		if(strTitle.equals("搜索")){
			getSearchList();
		}else{
			getContent();
		}
	}

	private void viewsClick(){
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btn_2cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FindCheapListActivity.this,FindCheapCartActivity.class);
				startActivity(intent);
			}
		});
		
		// Pull-to-refresh repeats the first-page request, which replaces list.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(strTitle.equals("搜索")){
					getSearchList();
				}else{
					getContent();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Click positions include list header rows, so the header count is subtracted to
				// index into list. The "load more" footer row is past the end of list.
				int headcount = listView.getHeaderViewsCount();
				if(arg2-headcount >= list.size()){
					return;
				}
				Intent intent = new Intent(FindCheapListActivity.this,FindCheapDetailActivity.class);
				intent.putExtra("id", list.get(arg2-headcount).getId());
				intent.putExtra("imgurl", list.get(arg2-headcount).getThumbnail());
				startActivity(intent);
			}
		});
		
		layout_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the footer's button for its progress bar until the handler receives
				// Loadmore or Neterror.
				layout_more.setVisibility(View.GONE);
				layout_bar.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						if(strTitle.equals("搜索")){
							map.put("name", strKeyWord);
						}else{
							map.put("type", strID);
						}
						map.put("sum", adapter.getCount() +"");
						String strResult =NetWorkTool.getContent2(map, content_url);
						if(strResult.equals("error")){
							handler.sendEmptyMessage(Neterror);
						}else{
							m_list = ParseFindCheap.getGoodsList(strResult);
							handler.sendEmptyMessage(Loadmore);
						}
					}
				});
				thread.start();
			}
		});
	}
	
	/**
	 * First-page request by category id. It shows the refresh indicator, which the handler clears
	 * on any reply code.
	 */
	private void getContent(){
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", strID);
				map.put("sum", "0");
				String strResult =NetWorkTool.getContent2(map, content_url);
				if(strResult.equals("error")){
					handler.sendEmptyMessage(Neterror);
				}else if(strResult.equals("null")){
					handler.sendEmptyMessage(Nolist);
				}else{
					list = ParseFindCheap.getGoodsList(strResult);
					handler.sendEmptyMessage(Init);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Same first-page flow as getContent, but filtered by the search keyword.
	 */
	private void getSearchList(){
		listView.onRefreshING();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", strKeyWord);
				map.put("sum", "0");
				String strResult =NetWorkTool.getContent2(map, content_url);
				if(strResult.equals("error")){
					handler.sendEmptyMessage(Neterror);
				}else if(strResult.equals("null")){
					handler.sendEmptyMessage(Nolist);
				}else{
					list = ParseFindCheap.getGoodsList(strResult);
					handler.sendEmptyMessage(Init);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Main-thread receiver for all request threads. Every message ends the refresh indicator
	 * first.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			listView.onRefreshComplete();
			if(msg.what == Init){
				// A first page of 20 or more items may have more behind it, so the footer is
				// attached. Removing it first keeps it from being added twice after a refresh.
				if(list.size()>=20){
					listView.removeFooterView(footerView);
					listView.addFooterView(footerView);
				}
				// The adapter is pointed at the new list object, because each reply creates a
				// fresh one.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}else if(msg.what == Nolist){
				Toast.makeText(FindCheapListActivity.this, "暂无物品", Toast.LENGTH_SHORT).show();
			}else if(msg.what == Neterror){
				// A failed "load more" turns the footer back from the spinner to the button.
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				Toast.makeText(FindCheapListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}else if(msg.what == Loadmore){
				layout_more.setVisibility(View.VISIBLE);
				layout_bar.setVisibility(View.GONE);
				// An empty page drops the footer. A short page, for example 12 items, is appended
				// and also drops it, while a full page of 20 keeps it.
				if(m_list.size()==0){
					listView.removeFooterView(footerView);
				}else{
					if(m_list.size()<20){
						listView.removeFooterView(footerView);
					}
					list.addAll(m_list);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

}
