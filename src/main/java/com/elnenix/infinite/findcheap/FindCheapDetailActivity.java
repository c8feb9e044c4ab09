/*
 * Shows one discounted product. The id and image URL from the starting intent drive a background
 * request. Its parsed reply is posted to a main-thread Handler, which fills a looping image
 * gallery with a row of position dots, a web view of the description, and the name and prices. The
 * gallery adapter reports a near-endless count, so the selection listener maps each position back
 * onto the dots by taking it modulo the image count. Add-to-cart writes to a local xUtils
 * database: it creates a row with quantity 1, or adds one to an existing row with the same id. Buy
 * passes a single-item entry straight to the payment screen.
 */
package com.elnenix.infinite.findcheap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.elnenix.infinite.MyApplication;
import com.elnenix.infinite.R;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.GalleryFlow;
import com.elnenix.infinite.entity.NetWorkTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindCheapDetailActivity extends Activity {

	private GalleryFlow galleryFlow;
	private LinearLayout pointLinear;
	private ImageButton btn_back,btn_2cart;
	private RelativeLayout topLayout;
	private int preSelImgIndex = 0;
	private BitmapUtils bitmapUtils;
	private WebView webView;
	private FindCheapDetailAdapter adapter;
	private ImageButton buttonn_addcart,button_buy;
	private TextView txt_name,txt_saleprice,txt_markedprice;
	
	/**
	 * Product-detail endpoint. getDetail sends the product id to it as the "id" parameter.
	 */
	private String detail_url = "http://shop.example:8001/infiniteYZ/wxyz.php?s=/Index/App/goodsinfo";//服务器地址；
	/**
	 * Message codes for the handler: Init follows a parsed reply, and Neterror is sent when the
	 * request helper returns "error".
	 */
	private static final int Init=100;
	private static final int Neterror=400;
	
	/**
	 * Starts empty until the request finishes; the buy and add-to-cart handlers do nothing while
	 * its id is unset (before the reply, or after a network error).
	 */
	private FindCheapDetailInfo detailInfo = new FindCheapDetailInfo();
	/**
	 * Image entries from the parsed reply, set in the Init branch. Both the gallery adapter and
	 * the dot row use them, so their size is the modulus that maps gallery positions to dots.
	 */
	private ArrayList<FindCheapDetailInfo.FindCheapDetailImgInfo> imgList = new ArrayList<FindCheapDetailInfo.FindCheapDetailImgInfo>();
	/**
	 * Product id and thumbnail URL from the starting intent. The thumbnail is copied into cart and
	 * buy entries instead of coming from the reply.
	 */
	private String str_id,str_imgurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findcheap_detail_layout);
		// Widgets must be looked up before getDetail starts, because the reply handler writes
		// straight into them.
		initWidgets();
		setListeners();
		getDetail();
	}

	private void initWidgets(){
		// The starting intent must carry extras holding "id" and "imgurl".
		str_id = getIntent().getExtras().getString("id");
		str_imgurl = getIntent().getExtras().getString("imgurl");
		MyApplication  xUtilsApplication = (MyApplication)getApplication();
		bitmapUtils = xUtilsApplication.bitmapUtils;
		btn_back = (ImageButton)findViewById(R.id.findcheap_detail_return);
		btn_2cart = (ImageButton)findViewById(R.id.findcheap_detail_2cart);
		topLayout = (RelativeLayout)findViewById(R.id.findcheap_detail_toplayout);
		// Sizes the gallery area to the full window width and half that height; for example, a
		// 1080-pixel-wide window gives 1080 by 540.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Contants.getWindowWidth(this),Contants.getWindowWidth(this)*1/2);
		topLayout.setLayoutParams(lp);
		galleryFlow = (GalleryFlow)findViewById(R.id.findcheap_detail_gallery);
		pointLinear = (LinearLayout)findViewById(R.id.findcheap_detail_point);
		webView = (WebView)findViewById(R.id.findcheap_detail_webview);
		txt_name = (TextView)findViewById(R.id.findcheap_detail_name);
		txt_saleprice = (TextView)findViewById(R.id.findcheap_detail_saleprice);
		txt_markedprice = (TextView)findViewById(R.id.findcheap_detail_markedprice);
		// Setting these paint flags strikes through the list price while keeping anti-aliasing on.
		txt_markedprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		buttonn_addcart = (ImageButton)findViewById(R.id.findcheap_detail_addcart);
		button_buy = (ImageButton)findViewById(R.id.findcheap_detail_buy);
	}
	
	private void setListeners(){
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_2cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FindCheapDetailActivity.this,FindCheapCartActivity.class);
				startActivity(intent);
			}
		});
		
		// Highlights the dot of the selected image. Dots carry ids 0 to n-1 from initpointLinear,
		// and positions are reduced modulo the image count because the adapter reports
		// Integer.MAX_VALUE items. With 3 images, position 7 lights dot 1 and dims the dot lit
		// before.
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // 把之前选中图片的点恢复默认
                ImageView preSelImg = (ImageView) pointLinear.findViewById(preSelImgIndex);
                preSelImg.setImageDrawable(getResources().
                        getDrawable(R.drawable.convenient_point_black));
                // 设置当前选中的position对于的点为白色
                ImageView currentSelImg = (ImageView) pointLinear.findViewById(
                        position % imgList.size());
                currentSelImg.setImageDrawable(getResources().
                        getDrawable(R.drawable.convenient_point_white));

                // Stored in reduced form so the next selection can find this dot by id.
                preSelImgIndex = position % imgList.size();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
		
		buttonn_addcart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailInfo.getId() != null){
					save2Cart();
				}
			}
		});
		
		// Links clicked inside the description load in this same web view and are not handed to
		// another app.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		
		button_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailInfo.getId() == null){
					return;
				}
				// Buy bypasses the cart table. A one-piece entry with the intent's thumbnail and
				// the reply's price goes to the payment screen as the "info" extra.
				FindCheapCartInfo m_info = new FindCheapCartInfo();
				m_info.setId(detailInfo.getId());
				m_info.setName(detailInfo.getTitle());
				m_info.setNumber(1);
				m_info.setImgurl(str_imgurl);
				m_info.setPrice(detailInfo.getPrice());
				Intent intent = new Intent(FindCheapDetailActivity.this,FindCheapPayActivity.class);
				intent.putExtra("info", m_info);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Runs the request off the main thread and returns results only through handler messages.
	 * detailInfo is replaced before Init is sent, so the handler reads the parsed object.
	 */
	private void getDetail(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", str_id);
				String strResult =NetWorkTool.getContent2(map, detail_url);
				// The request helper reports failure with the string "error"; any other reply is
				// parsed as a product.
				if(strResult.equals("error")){
					handler.sendEmptyMessage(Neterror);
				}else{
					detailInfo = ParseFindCheap.getGoodsDetail(strResult);
					handler.sendEmptyMessage(Init);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==Init){
				// The gallery adapter and the dots are both rebuilt from this image list, which
				// keeps their counts equal.
				imgList = detailInfo.getAttachment();
				adapter = new FindCheapDetailAdapter(FindCheapDetailActivity.this, imgList, bitmapUtils);
				galleryFlow.setAdapter(adapter);
				initpointLinear();
				// The reply carries only a path for the description page, so it is appended to the
				// server host.
				webView.loadUrl("http://shop.example:8001"+detailInfo.getHtml());
				txt_name.setText(detailInfo.getTitle());
				txt_saleprice.setText("￥ "+detailInfo.getPrice());
				txt_markedprice.setText("￥ "+detailInfo.getPrice_normal());
			}else if(msg.what==Neterror){
				Toast.makeText(FindCheapDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void initpointLinear(){
		
		// Clearing first keeps exactly one dot per image if Init arrives again.
		pointLinear.removeAllViews();
		pointLinear.setVerticalGravity(Gravity.CENTER_VERTICAL);

		for(int i= 0;i<imgList.size();i++){
			ImageView pointView = new ImageView(this);
			// The id equals the image index, which the gallery listener uses to find this dot.
			pointView.setId(i);
			pointView.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pointView.setLayoutParams(imgParams);

			pointView.setPadding(8, 10, 8, 10);
			pointView.setImageResource(R.drawable.convenient_point_black);
			pointLinear.addView(pointView);	
		}
	}
	
	/**
	 * Adds one piece of the current product to the local cart table, matched by product id.
	 */
	private void save2Cart(){
		
			DbUtils db;
			try {
				db = DbUtils.create(this, "huiyin");
				db.configAllowTransaction(true);
				db.configDebug(true);
				List<FindCheapCartInfo> cartlist = db.findAll(Selector.from(FindCheapCartInfo.class).where("id", "==", detailInfo.getId()));
				// If no row is found, whether the query returns null or an empty list, a new
				// checked entry with quantity 1 is stored. Otherwise the first match gets one more
				// piece and the current price.
				if(cartlist == null){
					FindCheapCartInfo m_info = new FindCheapCartInfo();
					m_info.setId(detailInfo.getId());
					m_info.setName(detailInfo.getTitle());
					m_info.setNumber(1);
					m_info.setImgurl(str_imgurl);
					m_info.setPrice(detailInfo.getPrice());
					m_info.setChecked(true);
					db.save(m_info);
				}else{
					if(cartlist.size()>0){
						FindCheapCartInfo findCheapCartInfo = cartlist.get(0);
						int count = findCheapCartInfo.getNumber();
						findCheapCartInfo.setNumber(count+1);
						findCheapCartInfo.setPrice(detailInfo.getPrice());
						db.update(findCheapCartInfo);
					}else{
						FindCheapCartInfo m_info = new FindCheapCartInfo();
						m_info.setId(detailInfo.getId());
						m_info.setName(detailInfo.getTitle());
						m_info.setNumber(1);
						m_info.setImgurl(str_imgurl);
						m_info.setPrice(detailInfo.getPrice());
						m_info.setChecked(true);
						db.save(m_info);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			// The toast follows the try block, so it also appears when a DbException was caught
			// and logged.
			Toast.makeText(FindCheapDetailActivity.this, "加入购物车", Toast.LENGTH_SHORT).show();
	}
}
