/*
 * Robolectric tests run the shop screens and the news tabs from start to finish against a stub
 * server. Each test starts an activity with start, acts on its views, and checks the screen it
 * asks to open with next. StubServer.failing and StubServer.held are shared static sets that make
 * chosen paths fail or hang. Every test that adds to them clears them in a finally block, so later
 * requests behave normally again. ShopRoutes.served counts requests per route, which lets a
 * refresh be proven by waiting for its count to rise by exactly one.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.elnenix.infinite.chengqing.ChengQingMainActivity;
import com.elnenix.infinite.chengqing.ChengQingNewsActivity;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.findcheap.FindCheapCartActivity;
import com.elnenix.infinite.findcheap.FindCheapCartInfo;
import com.elnenix.infinite.findcheap.FindCheapDetailActivity;
import com.elnenix.infinite.findcheap.FindCheapListActivity;
import com.elnenix.infinite.findcheap.FindCheapMainActivity;
import com.elnenix.infinite.findcheap.FindCheapPayActivity;
import com.elnenix.infinite.findcheap.PayWebViewActivity;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.server.ShopRoutes;
import com.elnenix.infinite.server.StubServer;
import com.google.gson.JsonObject;

/**
 * waitFor, text, runFor and login are not declared or statically imported here, so they come from
 * the AppTest hierarchy.
 */
public class ShopTest extends AppTest {

	@Test
	public void shopHomeFromMenuShowsSectionsAndOpensScreens() {
		// Row 9 of the home page's left menu must open the shop screen.
		assertEquals(FindCheapMainActivity.class.getName(), fromMenu(9));
		FindCheapMainActivity main = start(FindCheapMainActivity.class, new Intent());
		// The screen is started on its own, so the menu row 9 seen in the shared
		// Contants.ItemPosition is set by the screen itself and not by the menu tap.
		assertEquals(9, Contants.ItemPosition);
		// Home data arrives asynchronously, so the header title showing is the sign that the first
		// load has finished.
		waitFor(() -> text(main, R.id.kaixingou_header1_title).equals("桂花糕礼盒"));
		// Converts the countdown to seconds: for example, 22:59:30 gives 22*3600 + 59*60 + 30 =
		// 82770.
		int left = Integer.parseInt(text(main, R.id.kaixingou_header1_time_hour)) * 3600
				+ Integer.parseInt(text(main, R.id.kaixingou_header1_time_minute)) * 60 + Integer.parseInt(text(main, R.id.kaixingou_header1_time_second));
		// The upper bound of 82800 is 23 hours. The lower bound leaves 800 seconds for time to
		// pass before the check.
		assertTrue(left > 82000 && left <= 82800);
		assertEquals("7.1折", text(main, R.id.kaixingou_header1_discount));
		ListView grid = (ListView) main.findViewById(R.id.findcheap_main_listview);
		// Adapter positions below getHeaderViewsCount() are headers, so this position is the first
		// data row.
		View row = grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
		assertEquals("玫瑰花茶", text(row, R.id.kaixingou_item3_title));
		// The tap goes to the inner item view rather than through the list's item click.
		row.findViewById(R.id.kaixingou_item3).performClick();
		assertEquals("403", next(main, FindCheapDetailActivity.class).getStringExtra("id"));
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.kaixingou_header0_adrollpager)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals("/mall/ad/501.html", next(main, WebViewActivity.class).getStringExtra("url"));
		click((AdapterView<?>) main.findViewById(R.id.kaixingou_header2_hlistview), 0);
		Intent category = next(main, FindCheapListActivity.class);
		assertEquals("1", category.getStringExtra("id"));
		assertEquals("水杯", category.getStringExtra("title"));
		click((AdapterView<?>) main.findViewById(R.id.kaixingou_footer_listview), 0);
		assertEquals("404", next(main, FindCheapDetailActivity.class).getStringExtra("id"));
		EditText keyword = (EditText) main.findViewById(R.id.kaixingou_header0_keyword);
		// A keyword made only of spaces must be rejected with the empty-keyword toast.
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
		keyword.setText("保温杯");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("保温杯", next(main, FindCheapListActivity.class).getStringExtra("keyword"));
		// The header's buy button goes straight to payment, passing its goods as one
		// FindCheapCartInfo under "info".
		main.findViewById(R.id.kaixingou_header1_get).performClick();
		assertEquals("401", ((FindCheapCartInfo) next(main, FindCheapPayActivity.class).getSerializableExtra("info")).getId());
		main.findViewById(R.id.findcheap_main_2cart).performClick();
		next(main, FindCheapCartActivity.class);
		// The count is read before the pull, so the wait below proves that exactly one more load
		// happened.
		int loads = ShopRoutes.served("mallHome");
		pull(grid);
		waitFor(() -> ShopRoutes.served("mallHome") == loads + 1);
	}

	@Test
	public void shopHomeShowsSectionsOnARefreshAfterAFailedLoadAndKeepsOneCountdown() {
		// Timer threads already alive are set aside, so only threads started after this point are
		// counted.
		Set<Thread> timers = countdowns(new HashSet<Thread>());
		// The first load of the home data fails, and setup() still has to reach a usable screen
		// that shows one error toast.
		StubServer.failing.add("/mall/app.php");
		ActivityController<FindCheapMainActivity> screen;
		try {
			screen = Robolectric.buildActivity(FindCheapMainActivity.class).setup();
			waitFor(() -> ShadowToast.shownToastCount() == 1);
		} finally {
			StubServer.failing.clear();
		}
		ListView grid = (ListView) screen.get().findViewById(R.id.findcheap_main_listview);
		pull(grid);
		waitFor(() -> text(screen.get(), R.id.kaixingou_header1_title).equals("桂花糕礼盒"));
		// Starts at 1, so the first header is not checked. The other headers and the footer must
		// be visible after the recovering refresh.
		for (int i = 1; i < grid.getHeaderViewsCount(); i++) {
			assertEquals(View.VISIBLE, grid.getAdapter().getView(i, null, grid).getVisibility());
		}
		assertEquals(View.VISIBLE, grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).getVisibility());
		int loads = ShopRoutes.served("mallHome");
		pull(grid);
		waitFor(() -> ShopRoutes.served("mallHome") == loads + 1);
		// After two successful loads only one countdown thread may be alive, so a refresh must not
		// add a second timer.
		waitFor(() -> countdowns(timers).size() == 1);
		screen.pause().stop().destroy();
		// Destroying the screen must end its countdown thread.
		waitFor(() -> countdowns(timers).isEmpty());
	}

	@Test
	public void listPagesOpensDetailAndAddsToCart() {
		FindCheapListActivity list = start(FindCheapListActivity.class, new Intent().putExtra("id", "1").putExtra("title", "水杯"));
		ListView rows = (ListView) list.findViewById(R.id.findcheap_list_listview);
		// More than 20 adapter positions means the first page has loaded.
		waitFor(() -> rows.getAdapter().getCount() > 20);
		assertEquals("水杯", text(list, R.id.findcheap_list_title));
		// The next-page request fails. The footer button and a tap on the footer row are both
		// tried, and together they must lead to a single toast.
		StubServer.failing.add("/infiniteYZ/wxyz.php");
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		try {
			footer.findViewById(R.id.layout_footer_more).performClick();
			click(rows, rows.getAdapter().getCount() - 1);
			waitFor(() -> ShadowToast.shownToastCount() == 1);
		} finally {
			StubServer.failing.clear();
		}
		// After the failed load the footer's more button stays visible, so the user can try again.
		assertEquals(View.VISIBLE, footer.findViewById(R.id.layout_footer_more).getVisibility());
		// A successful second page brings the data rows to 26.
		more(rows, 26);
		click(rows, rows.getHeaderViewsCount());
		assertEquals("1001", next(list, FindCheapDetailActivity.class).getStringExtra("id"));
		addToCart(rows, 0);
		assertEquals("加入购物车", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.findcheap_list_2cart).performClick();
		next(list, FindCheapCartActivity.class);
	}

	@Test
	public void searchPagesKeepTheKeyword() {
		FindCheapListActivity list = start(FindCheapListActivity.class, new Intent().putExtra("keyword", "保温杯").putExtra("title", "搜索"));
		ListView rows = (ListView) list.findViewById(R.id.findcheap_list_listview);
		waitFor(() -> rows.getAdapter().getCount() > 20);
		more(rows, 25);
		// Each of the 25 rows on both pages must match the keyword, so paging has to pass the
		// keyword on.
		for (int i = 0; i < 25; i++) {
			assertTrue(text(rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows), R.id.kaixingou_footer_item_name).startsWith("保温杯"));
		}
		// A keyword with no matches must end with the no-items toast.
		start(FindCheapListActivity.class, new Intent().putExtra("keyword", "无此物").putExtra("title", "搜索"));
		waitFor(() -> "暂无物品".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailShowsGoodsAddsToCartAndBuys() {
		// The detail data request hangs, so buy and add-to-cart are tapped before the goods are
		// known, and neither may start a screen or show a toast.
		StubServer.held.add("/infiniteYZ/wxyz.php");
		try {
			FindCheapDetailActivity loading = start(FindCheapDetailActivity.class, new Intent().putExtra("id", "401").putExtra("imgurl", "/mall/pic/g401s.jpg"));
			loading.findViewById(R.id.findcheap_detail_buy).performClick();
			loading.findViewById(R.id.findcheap_detail_addcart).performClick();
			assertNull(shadowOf(loading).getNextStartedActivity());
			assertEquals(0, ShadowToast.shownToastCount());
		} finally {
			StubServer.held.clear();
		}
		FindCheapDetailActivity detail = detail("401");
		// Prices are shown with one decimal, for example 25.5 as "￥ 25.5".
		assertEquals("￥ 25.5", text(detail, R.id.findcheap_detail_saleprice));
		assertEquals("￥ 36.0", text(detail, R.id.findcheap_detail_markedprice));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.findcheap_detail_point)).getChildCount());
		// The WebView must load the absolute goods page, built from the server host and the goods
		// id.
		assertEquals("http://shop.example:8001/mall/goods/401.html", shadowOf((android.webkit.WebView) detail.findViewById(R.id.findcheap_detail_webview)).getLastLoadedUrl());
		detail.findViewById(R.id.findcheap_detail_addcart).performClick();
		assertEquals("加入购物车", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.findcheap_detail_buy).performClick();
		FindCheapCartInfo info = (FindCheapCartInfo) next(detail, FindCheapPayActivity.class).getSerializableExtra("info");
		assertEquals("桂花糕礼盒", info.getName());
		// Buying from the detail screen sends quantity 1.
		assertEquals(1, info.getNumber());
	}

	@Test
	public void cartSumsCheckedRowsAndPaysForThem() {
		FindCheapListActivity list = start(FindCheapListActivity.class, new Intent().putExtra("id", "2").putExtra("title", "茶点"));
		ListView rows = (ListView) list.findViewById(R.id.findcheap_list_listview);
		waitFor(() -> rows.getAdapter().getCount() > 3);
		// Row 0 is added twice and row 1 once. In the totals below, row 0 is goods 401 at 25.50
		// and row 1 is goods 402 at 18.00, so the first total is 2*25.50 + 18.00 = 69.00.
		addToCart(rows, 0);
		addToCart(rows, 0);
		addToCart(rows, 1);
		FindCheapCartActivity cart = start(FindCheapCartActivity.class, new Intent());
		ListView cartRows = (ListView) cart.findViewById(R.id.findcheap_cart_listview);
		assertEquals("合计：￥69.00", text(cart, R.id.findcheap_cart_total));
		View first = cartRows.getAdapter().getView(0, null, cartRows), second = cartRows.getAdapter().getView(1, null, cartRows);
		assertEquals("2", text(first, R.id.findcheap_cart_item_number));
		// The second row goes to 2 (36.00). The first row is tapped down twice from 2 but stops at
		// 1 (25.50), which gives 61.50.
		second.findViewById(R.id.findcheap_cart_item_plus).performClick();
		first.findViewById(R.id.findcheap_cart_item_minus).performClick();
		first.findViewById(R.id.findcheap_cart_item_minus).performClick();
		assertEquals("合计：￥61.50", text(cart, R.id.findcheap_cart_total));
		// Unchecking the second row leaves only 25.50. The select-all box must then read
		// unchecked.
		second.findViewById(R.id.findcheap_cart_item_select).performClick();
		assertEquals("合计：￥25.50", text(cart, R.id.findcheap_cart_total));
		assertFalse(((android.widget.CheckBox) cart.findViewById(R.id.findcheap_cart_allselect)).isChecked());
		// Select-all checks both rows again, so the total returns to 61.50.
		cart.findViewById(R.id.findcheap_cart_allselect).performClick();
		assertEquals("合计：￥61.50", text(cart, R.id.findcheap_cart_total));
		// Deleting the first row leaves 2*18.00 = 36.00.
		first.findViewById(R.id.findcheap_cart_item_delete).performClick();
		assertEquals("合计：￥36.00", text(cart, R.id.findcheap_cart_total));
		// A new cart screen must show the same total, so the cart's state outlives the screen.
		FindCheapCartActivity again = start(FindCheapCartActivity.class, new Intent());
		assertEquals("合计：￥36.00", text(again, R.id.findcheap_cart_total));
		// Payment receives only the checked rows, as a list under "list".
		again.findViewById(R.id.findcheap_cart_2pay).performClick();
		@SuppressWarnings("unchecked")
		List<FindCheapCartInfo> goods = (List<FindCheapCartInfo>) next(again, FindCheapPayActivity.class).getSerializableExtra("list");
		assertEquals(1, goods.size());
		assertEquals("402", goods.get(0).getId());
		assertEquals(2, goods.get(0).getNumber());
	}

	@Test
	public void payOpensThePayPageAndTheOrderStaysUnpaid() throws Exception {
		login("payer");
		FindCheapDetailActivity detail = detail("402");
		detail.findViewById(R.id.findcheap_detail_buy).performClick();
		// The intent from the detail screen is used to start the pay screen itself, so "info"
		// reaches it as it would on a device.
		FindCheapPayActivity pay = start(FindCheapPayActivity.class, next(detail, FindCheapPayActivity.class));
		ListView rows = (ListView) pay.findViewById(R.id.findcheap_pay_listview);
		// Raising quantity 1 to 2 for goods 402 at 18.00 gives 2 items and ￥36.00.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.pay_item1_plus).performClick();
		assertEquals("共2件", text(pay, R.id.pay_footer0_totalcount));
		assertEquals("￥36.00", text(pay, R.id.pay_footer0_totalprice));
		((EditText) pay.findViewById(R.id.pay_footer1_name)).setText("小明");
		((EditText) pay.findViewById(R.id.pay_footer1_phone)).setText("13800000000");
		((EditText) pay.findViewById(R.id.pay_footer1_address)).setText("幸福路1号");
		// Confirming with all three fields filled opens PayWebViewActivity. Its extras carry the
		// order json, phone, address and the form's path.
		pay.findViewById(R.id.findcheap_pay_confirmpay).performClick();
		Intent page = next(pay, PayWebViewActivity.class);
		start(PayWebViewActivity.class, page);
		// What the page's WebView would post (Robolectric's WebView loads nothing).
		String body = "nickname=payer&json=" + page.getStringExtra("json") + "&phoneNum=" + page.getStringExtra("phoneNum")
				+ "&mailAddress=" + page.getStringExtra("mailAddress") + "&payFlag=1";
		// The reply must report the order as unpaid and must not give a callback address.
		String reply = post("http://api.infinite.example:8001" + page.getStringExtra("url"), body);
		assertTrue(reply.contains("未支付"));
		assertFalse(reply.contains("callback_url"));
		List<JsonObject> orders = ShopRoutes.orders("payer");
		// The newest order for the user is the last one in the list.
		JsonObject order = orders.get(orders.size() - 1);
		assertFalse(order.get("paid").getAsBoolean());
		assertEquals("36.00", order.get("price").getAsString());
		assertEquals("402", order.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
		assertEquals(2, order.getAsJsonArray("list").get(0).getAsJsonObject().get("number").getAsInt());
		assertEquals("幸福路1号", order.get("mailAddress").getAsString());
	}

	@Test
	public void chengQingFromMenuListsPagesAndKeepsRead() {
		// Row 10 of the left menu must open the city news screen.
		assertEquals(ChengQingMainActivity.class.getName(), fromMenu(10));
		// Stores a cached news document with three carousel entries and an empty list. The screen
		// can show this before the server replies.
		RuntimeEnvironment.getApplication().getSharedPreferences("chengqing", 0).edit()
				.putString("news", "{\"top\":[{\"id\":\"7\"},{\"id\":\"8\"},{\"id\":\"9\"}],\"list\":[]}").commit();
		// The home request is held back, so the cached carousel appears first.
		StubServer.held.add("/app/index.php");
		ChengQingMainActivity main = start(ChengQingMainActivity.class, new Intent());
		assertEquals(10, Contants.ItemPosition);
		// The news tab is a child activity that LocalActivityManager keeps under the id "news".
		ChengQingNewsActivity news = (ChengQingNewsActivity) main.getLocalActivityManager().getActivity("news");
		ListView rows = (ListView) news.findViewById(R.id.news_local_news_listview);
		AdapterView<?> gallery = (AdapterView<?>) news.findViewById(R.id.news_header_gallery);
		try {
			// The cached carousel goes to its third slide before the server's, of two, comes.
			waitFor(() -> gallery.getAdapter().getCount() == 3);
			// The third slide is selected before the server's two-entry carousel replaces the
			// cached one, so the selection points past the new data.
			gallery.setSelection(2);
			runFor(100);
		} finally {
			StubServer.held.clear();
		}
		waitFor(() -> rows.getAdapter().getCount() > 20);
		// Once released, the server's data has replaced the cache.
		assertEquals(2, gallery.getAdapter().getCount());
		more(rows, 25);
		int first = rows.getHeaderViewsCount();
		click(rows, first);
		// The first row opens its article, and that tap must also store the article id in the
		// cached news.
		Intent article = next(news, WebViewActivity.class);
		assertEquals("/infiniteYZ/news/38/3801.html", article.getStringExtra("url"));
		assertTrue(NetWorkTool.getContent("http://news.example:8001/infiniteYZ/news/38/3801.html").contains("城情资讯 1"));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("chengqing", 0).getString("news", "").contains("3801"));
		// Counts requests on the route keyed "38" to prove that the refresh below reached the
		// server.
		int loads = ShopRoutes.served("38");
		pull(rows);
		waitFor(() -> ShopRoutes.served("38") == loads + 1 && rows.getAdapter().getCount() > 20);
		// After the reload, the first row keeps its read mark ("1"), while the row never opened
		// stays "0".
		assertEquals("1", ((NewsInfo) rows.getAdapter().getItem(first)).getRead());
		assertEquals("0", ((NewsInfo) rows.getAdapter().getItem(first + 1)).getRead());
		// The second button switches to the tab kept under the id "topic". A footer count of 1
		// means its list has loaded.
		main.findViewById(R.id.chengqing_main_button1).performClick();
		ListView topics = (ListView) main.getLocalActivityManager().getActivity("topic").findViewById(R.id.news_local_news_listview);
		waitFor(() -> topics.getFooterViewsCount() == 1);
		assertEquals("热点话题 1", ((NewsInfo) topics.getAdapter().getItem(topics.getHeaderViewsCount())).getTitle());
		// The topic list's next page hangs. Neither a tap on the more button nor a tap on the
		// footer row may open a screen.
		StubServer.held.add("/portal/api.php");
		try {
			topics.getAdapter().getView(topics.getAdapter().getCount() - 1, null, topics).findViewById(R.id.layout_footer_more).performClick();
			click(topics, topics.getAdapter().getCount() - 1);
			assertEquals(null, shadowOf(main.getLocalActivityManager().getActivity("topic")).getNextStartedActivity());
		} finally {
			StubServer.held.clear();
		}
		click(topics, topics.getHeaderViewsCount());
		Intent topic = next(main.getLocalActivityManager().getActivity("topic"), WebViewActivity.class);
		assertTrue(NetWorkTool.getContent("http://news.example:8001" + topic.getStringExtra("url")).contains("热点话题 1"));
	}

	/** The live countdown timer threads, but those given. */
	private static Set<Thread> countdowns(Set<Thread> except) {
		// java.util.Timer names its threads "Timer-" followed by a number, so these are the live
		// timer threads not in except.
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.isAlive() && !except.contains(t)) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** Taps a row of the left menu on the home page and returns the screen it opens. */
	private static String fromMenu(int row) {
		// Starts a fresh home page each time, so its intent queue holds only what the menu tap
		// starts.
		HomePageActivity home = start(HomePageActivity.class, new Intent().putExtra("menuClick", "other"));
		click((ListView) home.findViewById(R.id.leftview_page_listview), row);
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	private static FindCheapDetailActivity detail(String id) {
		// Uses the image path shape the detail screen is given elsewhere, for example id 401 gives
		// "/mall/pic/g401s.jpg". The non-empty name shows that the detail data has arrived.
		FindCheapDetailActivity detail = start(FindCheapDetailActivity.class, new Intent().putExtra("id", id).putExtra("imgurl", "/mall/pic/g" + id + "s.jpg"));
		waitFor(() -> text(detail, R.id.findcheap_detail_name).length() > 0);
		return detail;
	}

	private static void addToCart(ListView rows, int i) {
		// i counts data rows, so the header count is added to reach the adapter position.
		rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows).findViewById(R.id.kaixingou_footer_item_addcart).performClick();
	}

	/** Taps the list's "more" footer and waits for the given number of rows. */
	private static void more(ListView rows, int count) {
		// The footer is the last adapter position.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.layout_footer_more).performClick();
		// Waits for an exact number of data rows, leaving out headers and footers. For example, 2
		// headers, 26 rows and 1 footer make 29 positions.
		waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == count);
	}

	/** Pulls the list down and lets go, as a user refreshes it. */
	private static void pull(ListView list) {
		// Touches down at y 5, drags to 900 and lets go there. That is an 895-pixel pull at x 10,
		// with the events 50 ms apart.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}

	private static void click(AdapterView<?> list, int position) {
		// The view is null and the id equals the position, so only listeners that use the position
		// work.
		list.performItemClick(null, position, position);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points the intent at the activity under test. setup() runs the activity through
		// create, start and resume until it is visible.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static Intent next(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// screen. If nothing was started, the null result fails at getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the body as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a failed post ends the test. The whole
		// reply is read as UTF-8.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
