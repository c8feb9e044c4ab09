/*
 * Checks the news screens against the stub server through Robolectric. It covers the four-tab
 * host, each tab's list (cache first, then server, with paging, pull refresh and read marks), and
 * subject details. It also covers the article page with hits, font size, sharing and video alerts,
 * comment lists and posting, and the server's paging rules called directly. Lists are read through
 * rows and count, which unwrap the HeaderViewListAdapter so that positions leave out header and
 * footer rows, while positions given to performItemClick must add getHeaderViewsCount. Paths put
 * in StubServer.held get no reply until removed, which lets a test act while a load is pending;
 * each such test clears the set in finally.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.elnenix.infinite.db.DatabaseHelper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.news.CommentsInfo;
import com.elnenix.infinite.news.NewsCommentDetail;
import com.elnenix.infinite.news.NewsCurrentNews;
import com.elnenix.infinite.news.NewsInfo;
import com.elnenix.infinite.news.NewsLocalNews;
import com.elnenix.infinite.news.NewsMainActivity;
import com.elnenix.infinite.news.NewsNetNews;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.NewsSubjectNews;
import com.elnenix.infinite.news.ParseNewsComment;
import com.elnenix.infinite.news.ParseNewsInfo2_0;
import com.elnenix.infinite.news.SubjectInfo;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.server.HomeRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.server.NewsRoutes;
import com.elnenix.infinite.uc.LoginActivity;

import io.vov.vitamio.VitamioVideoActivity;

/**
 * login, waitFor, app, text, back and backAsksToExit come from AppTest.
 */
public class NewsTest extends AppTest {

	/**
	 * Base of the direct calls to the server scripts made in post.
	 */
	private static final String HOST = "http://api.example:8001/infiniteYZ/interface_2.0/";
	/**
	 * Path of the news list script, held to keep list loads pending.
	 */
	private static final String PAGE = "/infiniteYZ/interface_2.0/news_2.0.php";
	/**
	 * Title colours of a read row and of an unread row.
	 */
	private static final int GREY = Color.rgb(178, 178, 178), BLACK_ROW = Color.rgb(7, 7, 7);

	@Test
	public void newsRowOpensTabsWithMenuAndBack() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app(), HomePageActivity.class).putExtra("menuClick", "other")).setup().get();
		((ListView) home.findViewById(R.id.leftview_page_listview)).performItemClick(null, 1, 1);
		// Builds the news screen from the intent that the menu row started.
		NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class, started(home)).setup().get();
		// Contants.ItemPosition records the menu row that was chosen.
		assertEquals(1, Contants.ItemPosition);
		assertEquals(NewsLocalNews.class, tab(main).getClass());
		Class<?>[] tabs = { NewsLocalNews.class, NewsCurrentNews.class, NewsNetNews.class, NewsSubjectNews.class };
		int[] buttons = { R.id.news_main_layout_button0, R.id.news_main_layout_button1, R.id.news_main_layout_button2, R.id.news_main_layout_button3 };
		int[] cursors = { R.id.tab_cursor1, R.id.tab_cursor2, R.id.tab_cursor3, R.id.tab_cursor4 };
		// Walking from the last tab down to the first enters every tab from another one and ends
		// on the default tab. After each click only that tab's cursor is visible.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], tab(main).getClass());
			for (int c = 0; c < 4; c++) {
				assertEquals(c == i ? View.VISIBLE : View.INVISIBLE, main.findViewById(cursors[c]).getVisibility());
			}
		}
		main.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		main.findViewById(R.id.menuBtn).performClick();
		assertFalse(MenuHorizontalScrollView.menuOut);
		// Back with the menu hidden slides the menu out first, and backAsksToExit then checks the
		// exit prompt.
		back(main);
		assertTrue(MenuHorizontalScrollView.menuOut);
		backAsksToExit(main);
	}

	@Test
	public void localNewsShowsCacheThenServerPagesOpensAndMarksRead() {
		// The cached reply has no "top" key, while its text holds the word.
		app().getSharedPreferences("news", 0).edit().putString("local_news_content", "{\"list\":[{\"id\":\"9\",\"title\":\"昨日缓存\",\"subtitle\":\"bus stop\"}]}").commit();
		// The list script is held, so the cached row is all the tab can show.
		StubServer.held.add("/infiniteYZ/interface_2.0/news_2.0.php");
		NewsMainActivity main;
		ListView list;
		try {
			main = main();
			list = (ListView) tab(main).findViewById(R.id.news_local_news_listview);
			ListView shown = list;
			waitFor(() -> count(shown) == 1);
			assertEquals("昨日缓存", news(list, 0).getTitle());
		} finally {
			StubServer.held.clear();
		}
		ListView rows = list;
		// The server's first page has 20 rows and replaces the cache, which now holds the server's
		// text.
		waitFor(() -> count(rows) == 20);
		assertEquals("社区图书馆延长开放时间", news(list, 0).getTitle());
		assertTrue(app().getSharedPreferences("news", 0).getString("local_news_content", "").contains("本地简讯"));
		Gallery gallery = (Gallery) tab(main).findViewById(R.id.news_header_gallery);
		// The carousel shows the reply's single top story, and tapping it opens that story's id.
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		assertEquals("101", started(main).getStringExtra("news_id"));
		// Holding the script again keeps the next page pending while the footer is tapped.
		StubServer.held.add(PAGE);
		try {
			tab(main).findViewById(R.id.layout_footer_more).performClick();
			// Position 20 past the headers is the footer row, and tapping it while the page is
			// loading starts nothing.
			list.performItemClick(null, list.getHeaderViewsCount() + 20, 0);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			StubServer.held.clear();
		}
		// The second page adds 5 rows, so 20 + 5 = 25. A page shorter than 20 removes the footer.
		waitFor(() -> count(rows) == 25);
		assertEquals(0, list.getFooterViewsCount());
		// Opening the first row passes its type, its relative page path and its title to
		// WebViewActivity.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = started(main);
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("typeID"));
		assertEquals("/infiniteYZ/news/104.html", open.getStringExtra("url"));
		assertEquals("社区图书馆延长开放时间", open.getStringExtra("title"));
		// The opened row turns grey, while the others keep the unread colour.
		assertEquals(GREY, title(list, 0, R.id.news_item_title));
		assertEquals(BLACK_ROW, title(list, 1, R.id.news_item_title));
		pull(list);
		// A pull reloads only the first page of 20 and restores the footer. The read mark survives
		// the reload, and the opened id is stored in the local_news_read table.
		waitFor(() -> count(rows) == 20 && rows.getFooterViewsCount() == 1);
		assertEquals("1", news(list, 0).getRead());
		assertEquals("0", news(list, 1).getRead());
		assertEquals(1, new DatabaseHelper(app(), "infiniteYZ").getReadableDatabase()
				.query("local_news_read", new String[] { "id" }, "id=?", new String[] { "104" }, null, null, null).getCount());
	}

	@Test
	public void currentAndNetTabsOpenTheirArticles() {
		NewsMainActivity main = main();
		int[] buttons = { R.id.news_main_layout_button1, R.id.news_main_layout_button2 };
		int[] lists = { R.id.news_current_news_listview, R.id.news_net_news_listview };
		// For each tab: the typeID passed, the id opened from the first row and the id opened from
		// the carousel.
		String[][] expect = { { "2", "105", "102" }, { "4", "106", "103" } };
		for (int i = 0; i < 2; i++) {
			main.findViewById(buttons[i]).performClick();
			ListView list = (ListView) tab(main).findViewById(lists[i]);
			// The current tab's stub has one row, and the net tab's stub has a full page of 20.
			int size = i == 0 ? 1 : 20;
			waitFor(() -> count(list) == size);
			list.performItemClick(null, list.getHeaderViewsCount(), 0);
			Intent open = started(main);
			assertEquals(expect[i][0], open.getStringExtra("typeID"));
			assertEquals(expect[i][1], open.getStringExtra("news_id"));
			((Gallery) tab(main).findViewById(R.id.news_header_gallery)).performItemClick(null, 0, 0);
			assertEquals(expect[i][2], started(main).getStringExtra("news_id"));
		}
		ListView net = (ListView) tab(main).findViewById(R.id.news_net_news_listview);
		// The net tab's first row carries a response count of 20 from the reply.
		assertEquals("20", ((NewsInfo) rows(net).getItem(0)).getResponseCount());
		// Tapping the footer position opens nothing.
		net.performItemClick(null, net.getHeaderViewsCount() + 20, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A cached row is tapped while the server's page is on its way, after the cached carousel went to its third slide. */
	@Test
	public void tabsKeepTheCachedRowsUntilTheServerPageIsShownAndRestartTheirDots() {
		// Each tab's cache gets three top items and one row with id 5.
		String[] keys = { "local_news_content", "current_news_content", "net_news_content" };
		for (String key : keys) {
			app().getSharedPreferences("news", 0).edit().putString(key, "{\"top\":[{\"id\":\"7\"},{\"id\":\"8\"},{\"id\":\"9\"}],"
					+ "\"list\":[{\"id\":\"5\",\"title\":\"昨日缓存\"}]}").commit();
		}
		// Held before the host is built, so the first tab's initial load stays pending too.
		StubServer.held.add(PAGE);
		try {
			NewsMainActivity main = main();
			int[] buttons = { R.id.news_main_layout_button0, R.id.news_main_layout_button1, R.id.news_main_layout_button2 };
			int[] lists = { R.id.news_local_news_listview, R.id.news_current_news_listview, R.id.news_net_news_listview };
			for (int i = 0; i < 3; i++) {
				// Re-added for each tab, so that tab's own load is pending while its cache is
				// shown.
				StubServer.held.add(PAGE);
				main.findViewById(buttons[i]).performClick();
				Activity tab = tab(main);
				ListView list = (ListView) tab.findViewById(lists[i]);
				Gallery gallery = (Gallery) tab.findViewById(R.id.news_header_gallery);
				waitFor(() -> count(list) == 1 && gallery.getAdapter().getCount() == 3);
				// Moves the carousel to its third slide, and idling runs the work posted for it.
				gallery.setSelection(2);
				shadowOf(Looper.getMainLooper()).idle();
				StubServer.held.remove(PAGE);
				// Releases the reply and waits until the tab's handler has message 100 queued. The
				// main looper is not run, so the server page has arrived but is not shown.
				posted(tab, 100);
				// The tap still opens the cached row's id 5.
				list.performItemClick(null, list.getHeaderViewsCount(), 0);
				assertEquals("5", started(main).getStringExtra("news_id"));
				// Once the queued message is handled, the rows change and the carousel drops to
				// the reply's single top item.
				waitFor(() -> !"5".equals(news(list, 0).getId()));
				assertEquals(1, gallery.getAdapter().getCount());
			}
		} finally {
			StubServer.held.clear();
		}
	}

	@Test
	public void subjectsPageAndOpenTheirArticles() {
		// A logged-in user is needed for the user-specific article link checked below.
		login("xiaoming");
		NewsMainActivity main = main();
		main.findViewById(R.id.news_main_layout_button3).performClick();
		ListView list = (ListView) tab(main).findViewById(R.id.news_subject_news_listview);
		// Ten subjects come first. "More" adds one and removes the footer because the page was
		// short, and a pull returns to ten with the footer back.
		waitFor(() -> count(list) == 10);
		tab(main).findViewById(R.id.layout_footer_more).performClick();
		waitFor(() -> count(list) == 11);
		assertEquals(0, list.getFooterViewsCount());
		pull(list);
		waitFor(() -> count(list) == 10 && list.getFooterViewsCount() == 1);
		// The first image of the first subject row opens subject 31.
		rows(list).getView(0, null, list).findViewById(R.id.news_subject_item_img1).performClick();
		Intent subject = started(main);
		assertEquals("31", subject.getStringExtra("id"));
		NewsSubjectDetail detail = Robolectric.buildActivity(NewsSubjectDetail.class, subject).setup().get();
		ListView articles = (ListView) detail.findViewById(R.id.news_subject_detail_listview);
		waitFor(() -> count(articles) == 2);
		// Position 1 is the first article, as the grey title of row 0 afterwards shows.
		articles.performItemClick(null, 1, 0);
		Intent open = started(detail);
		assertEquals("3", open.getStringExtra("typeID"));
		assertEquals("/infiniteYZ/news/3101.html", open.getStringExtra("url"));
		assertEquals(GREY, title(articles, 0, R.id.news_subject_detail_item_title));
		articles.performItemClick(null, 2, 0);
		// The second article's link carries the logged-in user's nickname, and the server page
		// built from it contains that name.
		assertEquals("/infiniteYZ/App/showHtml.php?id=3102&nickname=xiaoming", started(detail).getStringExtra("url"));
		assertTrue(NetWorkTool.getContent("http://news.example:8001/infiniteYZ/App/showHtml.php?id=3102&nickname=xiaoming").contains("xiaoming"));
		BaseAdapter before = rows(articles);
		pull(articles);
		// A pull swaps in a new adapter, and the wait ends when the new adapter marks the second
		// article as read.
		waitFor(() -> rows(articles) != before && "1".equals(((SubjectInfo) rows(articles).getItem(1)).getRead()));
		detail.findViewById(R.id.news_subject_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void articleLoadsCountsHitsKeepsFontSizeAndOpensComments() {
		WebViewActivity page = article("1002", "本地简讯 2");
		WebView web = (WebView) page.findViewById(R.id.webview_wv);
		// The article's relative path is joined onto the news host.
		assertEquals("http://news.example:8001/infiniteYZ/news/1002.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(NetWorkTool.getContent("http://news.example:8001/infiniteYZ/news/1002.html").contains("本地简讯 2"));
		int hits = HomeRoutes.hits("1", "1002");
		// The page-finished callback is invoked by hand, and each call is expected to report one
		// hit.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitFor(() -> HomeRoutes.hits("1", "1002") == hits + 1);
		// With a user logged in, finishing the page also earns points, shown by the experience
		// toast.
		login("lihua");
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitFor(NewsTest::pointsToast);
		page.findViewById(R.id.webview_fontsize).performClick();
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		// The first size in the dialog, confirmed with OK, is stored as LARGEST under Font_Size.
		sizes.getListView().performItemClick(null, 0, 0);
		sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LARGEST", app().getSharedPreferences("Font_Size", 0).getString("textSize", null));
		// A newly opened article applies the stored size to its WebView.
		WebView again = (WebView) article("1002", "本地简讯 2").findViewById(R.id.webview_wv);
		assertEquals(TextSize.LARGEST, again.getSettings().getTextSize());
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview_comment).getVisibility());
		page.findViewById(R.id.webview_comment).performClick();
		Intent comments = started(page);
		assertEquals(NewsCommentDetail.class.getName(), comments.getComponent().getClassName());
		assertEquals("1002", comments.getStringExtra("cid"));
		// Return first loads a blank page into the WebView, then finishes the activity.
		page.findViewById(R.id.webview_return).performClick();
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		assertTrue(page.isFinishing());
	}

	@Test
	public void articleSharesToWeiboAndWeChat() {
		WebViewActivity page = article("1004", "本地简讯 4");
		// The first share item opens Share2WeiboActivity with the article's full address and id.
		share(page, 0);
		Intent weibo = started(page);
		assertEquals(Share2WeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("http://news.example:8001/infiniteYZ/news/1004.html", weibo.getStringExtra("url"));
		assertEquals("1004", weibo.getStringExtra("actionID"));
		// The second item only shows a not-installed toast until a package with the messaging
		// app's name exists.
		share(page, 1);
		assertEquals("抱歉，您未安装微信客户端，无法进行分享", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package with that name on the shadow package manager lets the third item
		// send to it.
		shadowOf(app().getPackageManager()).installPackage(wechat);
		login("wangfang");
		share(page, 2);
		Intent sent = started(page);
		assertEquals("com.tencent.mm", sent.getPackage());
		// The third item sends scene 1 and the share link built from the article id.
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertEquals("http://news.example:8001/infiniteYZ/news/1004/share/1", sent.getStringExtra("url"));
		waitFor(NewsTest::pointsToast);
	}

	@Test
	public void pageAlertPlaysVideoAskingOnMobileNetwork() {
		WebViewActivity page = article("101", "老城区新开三条公交线路");
		WebView web = (WebView) page.findViewById(R.id.webview_wv);
		// The article page raises a JavaScript alert with its video path, which the chrome client
		// turns into playback.
		assertTrue(NetWorkTool.getContent("http://news.example:8001/infiniteYZ/news/101.html").contains("alert('/infiniteYZ/video/101.mp4')"));
		// On a mobile network, the player starts only after the confirm dialog is accepted.
		network(ConnectivityManager.TYPE_MOBILE);
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "/infiniteYZ/video/101.mp4", new JsResult(r -> {
		}));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频播放", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = started(page);
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		// A relative path is joined onto the news host and played in VideoViewActivity.
		assertEquals("http://news.example:8001/infiniteYZ/video/101.mp4", video.getStringExtra("url"));
		network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi an absolute address is started at once in VitamioVideoActivity, with no dialog.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "http://media.example:8001/live.mp4", new JsResult(r -> {
		}));
		Intent full = started(page);
		assertEquals(VitamioVideoActivity.class.getName(), full.getComponent().getClassName());
		assertEquals("http://media.example:8001/live.mp4", full.getStringExtra("url"));
	}

	@Test
	public void videoScreensPlayTheirUrl() {
		String url = "http://news.example:8001/infiniteYZ/video/101.mp4";
		Activity player = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("url", url)).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_video);
		assertEquals(url, shadowOf(video).getVideoURIString());
		// Preparing the video hides the loading bar.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.video_bar).getVisibility());
		Activity vitamio = Robolectric.buildActivity(VitamioVideoActivity.class, new Intent().putExtra("url", url)).setup().get();
		// The Vitamio player's content child is the VideoView itself.
		View view = ((ViewGroup) vitamio.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf((VideoView) view).getVideoURIString());
	}

	@Test
	public void commentsListRepliesEndEmptyAndCopy() {
		ListView list = (ListView) comments("4", "106").findViewById(R.id.comment_listview);
		// This article's comments load 20 at a time, and the first row shown is floor 20.
		waitFor(() -> count(list) == 20);
		assertEquals("第20楼", comment(list, 0).getCommentInfo().getComment());
		// Holding the comment script keeps the second page pending, and tapping the footer
		// position meanwhile copies nothing.
		StubServer.held.add("/infiniteYZ/interface_2.0/getComment.php");
		try {
			((View) list.getParent()).findViewById(R.id.layout_footer_more).performClick();
			list.performItemClick(null, list.getHeaderViewsCount() + 20, 0);
			assertFalse(ShadowToast.showedToast("文本已复制到粘贴板"));
		} finally {
			StubServer.held.clear();
		}
		// The second request gets -1 from the server, which the screen reports as no more comments
		// before removing the footer.
		waitFor(() -> "没有更多的评论".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getFooterViewsCount());
		// Tapping a comment copies its text to the clipboard.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("文本已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("第20楼", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		ListView replies = (ListView) comments("1", "101").findViewById(R.id.comment_listview);
		waitFor(() -> count(replies) == 1);
		// A reply is added under its comment on a new line, prefixed by the replying user.
		assertEquals("终于不用绕路了\nwangfang：同感", ((TextView) rows(replies).getView(0, null, replies).findViewById(R.id.comment_detail_item_content)).getText().toString());
		NewsCommentDetail none = comments("1", "1003");
		// An article with no comments shows a prompt toast, and a pull shows it once more and
		// resets the header tip.
		waitFor(() -> "暂无评论,赶快写一个吧!".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		pull((ListView) none.findViewById(R.id.comment_listview));
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("下拉刷新", text(none, R.id.head_tipsTextView));
	}

	@Test
	public void writtenCommentIsStoredAndListed() {
		NewsCommentDetail page = comments("2", "105");
		// Without a login, the bottom bar opens LoginActivity instead of the comment window.
		page.findViewById(R.id.comment_detail_bottom_bar).performClick();
		assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());
		login("wangfang");
		// The server's response count for the article before posting.
		int before = NewsRoutes.article("105").get("responseCount").getAsInt();
		page.findViewById(R.id.comment_detail_bottom_bar).performClick();
		// The popup is read from the private commentWindow field.
		View popup = ((PopupWindow) ReflectionHelpers.getField(page, "commentWindow")).getContentView();
		View ok = popup.findViewById(R.id.news_comment_btn_ok);
		// OK stays disabled until the text box has content.
		assertFalse(ok.isEnabled());
		((EditText) popup.findViewById(R.id.news_comment_editcontents)).setText("校车路线很方便");
		assertTrue(ok.isEnabled());
		ok.performClick();
		ListView list = (ListView) page.findViewById(R.id.comment_listview);
		// After posting, the new comment is listed first under the logged-in user, the footer is
		// kept and the server's count rises by one.
		waitFor(() -> ShadowToast.showedToast("评论成功") && count(list) > 0 && comment(list, 0).getCommentInfo().getComment().equals("校车路线很方便"));
		assertEquals("wangfang", comment(list, 0).getCommentInfo().getUser());
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(before + 1, NewsRoutes.article("105").get("responseCount").getAsInt());
		waitFor(NewsTest::pointsToast);
	}

	@Test
	public void shareToWeiboAuthorisesThenSendsStatusAndPicture() {
		login("xiaoming");
		Share2WeiboActivity share = Robolectric.buildActivity(Share2WeiboActivity.class, new Intent().putExtra("title", "本地简讯 3")
				.putExtra("url", "http://news.example:8001/infiniteYZ/news/1003.html").putExtra("typeID", "1").putExtra("actionID", "1003")).setup().get();
		// The status is prefilled with the title, the share link and a trailing mention.
		String status = ((EditText) share.findViewById(R.id.shareweibo_editcontent)).getText().toString();
		assertTrue(status.contains(":本地简讯 3http://news.example:8001/infiniteYZ/news/1003/share/1 @"));
		// The counter shows how many of 140 characters are left.
		assertEquals("还可输入" + (140 - status.length()) + "字", ((TextView) share.findViewById(R.id.shareweibo_textcount)).getText().toString());
		// The first send runs the authorisation, shown by the success toast and a user name
		// starting with weibo_.
		share.findViewById(R.id.shareweibo_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新浪微博认证成功", ShadowToast.getTextOfLatestToast());
		assertTrue(((TextView) share.findViewById(R.id.shareweibo_username)).getText().toString().startsWith("weibo_"));
		// The second send posts the status and the picture, then finishes the activity.
		share.findViewById(R.id.shareweibo_send).performClick();
		waitFor(() -> share.isFinishing() && pointsToast());
		assertTrue(ShadowToast.showedToast("分享成功"));
		assertEquals(status, NewsRoutes.weiboStatus);
		assertEquals((byte) 0xFF, NewsRoutes.weiboPic[0]);
	}

	@Test
	public void serverPagesBySumAndRefusesBadComments() {
		// sum is the number of items already shown. With 20 taken, the local list returns 5 items,
		// the first titled with 20; with 40 taken it returns none.
		Map<String, ArrayList<NewsInfo>> page = ParseNewsInfo2_0.parseNewsInfo(post("news_2.0.php", "typeID", "1", "sum", "20"));
		assertEquals(5, page.get("list").size());
		assertEquals("本地简讯 20", page.get("list").get(0).getTitle());
		assertEquals(0, ParseNewsInfo2_0.parseNewsInfo(post("news_2.0.php", "typeID", "1", "sum", "40")).get("list").size());
		assertEquals(2, ParseNewsInfo2_0.parseNewsSubject(post("news_2.0.php", "typeID", "3", "sum", "20")).size());
		// Comments come 10 per page, and asking past the end returns -1 instead of a list.
		assertEquals(10, ParseNewsComment.PareseCommentInfo(post("getComment.php", "typeID", "4", "cid", "106", "sum", "10")).size());
		assertEquals("-1", post("getComment.php", "typeID", "4", "cid", "106", "sum", "20"));
		int stored = NewsRoutes.comments.size();
		// Posting as an unknown user or with a blank comment still answers 1, but nothing is
		// stored.
		assertEquals("1", post("comment.php", "typeID", "4", "cid", "106", "user", "nobody", "comment", "hi"));
		assertEquals("1", post("comment.php", "typeID", "4", "cid", "106", "user", "xiaoming", "comment", " "));
		assertEquals(stored, NewsRoutes.comments.size());
	}

	/** Waits, with the main looper still, until the screen's worker has posted this message to its handler. */
	private static void posted(Activity screen, int what) {
		Handler handler = ReflectionHelpers.getField(screen, "handler");
		// Polls every 20 ms for up to 15 seconds. The looper is not run, so the message that is
		// found stays queued until the caller lets it run.
		long end = System.currentTimeMillis() + 15000;
		while (!handler.hasMessages(what)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static String post(String php, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are key and value pairs; an odd count makes params[i + 1] throw.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return NetWorkTool.getContent2(map, HOST + php);
	}

	private static NewsMainActivity main() {
		return Robolectric.buildActivity(NewsMainActivity.class).setup().get();
	}

	private static Activity tab(NewsMainActivity main) {
		// The child activity of the selected tab.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static WebViewActivity article(String id, String title) {
		// Builds the article page directly with the extras a list row passes, using a response
		// count of 0.
		return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("typeID", "1").putExtra("news_id", id)
				.putExtra("title", title).putExtra("url", "/infiniteYZ/news/" + id + ".html").putExtra("responseCount", "0")).setup().get();
	}

	private static NewsCommentDetail comments(String typeID, String cid) {
		return Robolectric.buildActivity(NewsCommentDetail.class, new Intent().putExtra("typeID", typeID).putExtra("cid", cid)).setup().get();
	}

	private static void share(WebViewActivity page, int item) {
		page.findViewById(R.id.webview_share).performClick();
		// The share dialog's grid, where the item index picks the share target.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		grid.performItemClick(null, item, item);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected network of the given type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Whether an experience toast (Contants.showToastView) has been shown. */
	private static boolean pointsToast() {
		// Plain text toasts have no custom view, while the experience toast's view holds
		// toast_layout_experience.
		for (Toast toast : shadowOf(app()).getShownToasts()) {
			if (toast.getView() != null && toast.getView().findViewById(R.id.toast_layout_experience) != null) {
				return true;
			}
		}
		return false;
	}

	/** The list's own adapter (inside the header/footer wrapper). */
	private static BaseAdapter rows(ListView list) {
		// Returns null before an adapter is set. The cast relies on the list having header or
		// footer views, which makes ListView wrap its adapter.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView list) {
		// Gives 0 while no adapter is set, so a wait can poll before the first load.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static NewsInfo news(ListView list, int i) {
		return (NewsInfo) rows(list).getItem(i);
	}

	private static CommentsInfo comment(ListView list, int i) {
		return (CommentsInfo) rows(list).getItem(i);
	}

	private static int title(ListView list, int i, int id) {
		// The colour of a title in a freshly built row.
		return ((TextView) rows(list).getView(i, null, list).findViewById(id)).getCurrentTextColor();
	}

	/** Pulls the list down past its refresh header and lets go. */
	private static void pull(ListView list) {
		// A down at y 5, moves down to 900 and an up, sent 50 ms apart.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}

	private static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees only the next
		// start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

}
