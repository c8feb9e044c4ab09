/*
 * Robolectric tests that walk the app's start path and main screens against a stub server: the
 * splash and its logo download, the old-package prompt, home page cache and server loading, update
 * checks, left menu, weather screen, alarm, boot and push handling. Tests read server-side
 * counters from HomeRoutes, and steer replies through the static StubServer.failing and
 * StubServer.held sets and HomeRoutes fields. Each of these is restored in a finally block, so
 * later tests start from the same state. Private helpers build activities, send push broadcasts
 * and count logo broadcasts.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.android.pushservice.PushManager;
import com.elnenix.infinite.convenient.ConvenientMainActivity;
import com.elnenix.infinite.entity.BaiduPushKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.findcheap.FindCheapDetailActivity;
import com.elnenix.infinite.gossip.InteractiGossipMain;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.news.NewsMainActivity;
import com.elnenix.infinite.news.NewsSubjectDetail;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.paradise.InfiniteParadiseActivity;
import com.elnenix.infinite.programlive.LiveMainActivity;
import com.elnenix.infinite.rightpage.RightMenuActivity;
import com.elnenix.infinite.roadcondition.RoadConditionMainActivity;
import com.elnenix.infinite.roadlive.RoadConditionLive;
import com.elnenix.infinite.server.HomeRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.weather.WeatherActivity;
import com.elnenix.infinite.yunzhianju.SecurityHomePage;
import com.google.gson.JsonElement;

public class StartTest extends AppTest {

	@Test
	public void splashShowsItsLayout() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertNotNull(logo.findViewById(R.id.logo_img));
		assertNotNull(logo.findViewById(R.id.logo_liantong));
	}

	@Test
	public void splashStoresWeatherShowsPictureAndOpensHome() {
		login("splash-user");
		// Removes any logo2 left on the card by an earlier run, so the isFile check below proves
		// this splash wrote it.
		new File(Contants.SD_PATH + "infiniteYZ/logo2").delete();
		LogoActivity logo = splash();
		// The splash is expected to start home with menuClick set to logo and to finish itself.
		Intent home = shadowOf(logo).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("logo", home.getStringExtra("menuClick"));
		assertTrue(logo.isFinishing());
		assertEquals("8℃~15℃", app().getSharedPreferences("wxyz_weather", 0).getString("temperature", null));
		assertEquals("1", app().getSharedPreferences("wxyz_weather", 0).getString("img", null));
		assertNotNull(((ImageView) logo.findViewById(R.id.logo_img)).getDrawable());
		assertTrue(new File(Contants.SD_PATH + "infiniteYZ/logo2").isFile());
		// The experience toast may come after the home intent, so the test runs on until one
		// exists.
		runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("经验+5", text(ShadowToast.getLatestToast().getView(), R.id.toast_layout_experience));
		String channel = BaiduPushKeeper.readChannelId(app());
		// Device registration lands under the channel id that BaiduPushKeeper stored; the test
		// waits for that key before reading the reported Appversion.
		runUntil(() -> HomeRoutes.devices.containsKey(channel));
		assertEquals("1.0", HomeRoutes.devices.get(channel).get("Appversion"));
	}

	@Test
	public void splashAgainTakesPictureFromCardAndNoSecondPoints() {
		login("again-user");
		new File(Contants.SD_PATH + "infiniteYZ/logo2").delete();
		splash();
		runUntil(() -> ShadowToast.getLatestToast() != null);
		// Download count after the first run; equality after the second splash shows the picture
		// was not fetched again.
		int downloads = HomeRoutes.served("/infiniteYZ/pic/logo2.png");
		assertEquals(5, HomeRoutes.experience("again-user"));
		// Clears the first run's toast so the final null check only sees toasts from the second
		// splash.
		ShadowToast.reset();
		splash();
		assertEquals(downloads, HomeRoutes.served("/infiniteYZ/pic/logo2.png"));
		// Asking for the open award again for the same user is expected to grant nothing: action
		// false, zero experience and zero score.
		assertEquals("{\"action\":\"false\",\"experience\":\"0\",\"score\":\"0\",\"message\":\"\"}",
				HomeRoutes.award("again-user", "open", "0"));
		assertEquals(2, HomeRoutes.score("again-user"));
		// Gives the second splash a second to show any toast before asserting that none appeared.
		runFor(1000);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void splashGoesOnWithoutCardOrLogoInfo() {
		// With no card mounted the splash must still reach home; the state is set back to mounted
		// before the next case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(HomePageActivity.class.getName(), shadowOf(splash()).getNextStartedActivity().getComponent().getClassName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A failing logo info request must not stop the splash either; the static set is cleared
		// in finally so other tests are unaffected.
		StubServer.failing.add("/infiniteYZ/json.json");
		try {
			assertEquals(HomePageActivity.class.getName(), shadowOf(splash()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			StubServer.failing.clear();
		}
	}

	@Test
	public void logoServiceRecordsOnlyADownloadedPicture() {
		LogoDownLoadService service = Robolectric.setupService(LogoDownLoadService.class);
		// A null intent must be handled without throwing; nothing else is checked for it.
		service.onStartCommand(null, 0, 1);
		new File(Contants.SD_PATH + "infiniteYZ/logo9").delete();
		service.onStartCommand(new Intent().putExtra("imgUrl", "/infiniteYZ/pic/logo9.txt").putExtra("fileName", "logo9").putExtra("imgSize", "9"), 0, 2);
		// logoBroadcasts counts every such broadcast so far, so the expected totals rise from 1 to
		// 2 across the two requests.
		waitFor(() -> logoBroadcasts() == 1);
		// The .txt request still broadcasts but leaves imgUrl unset; only the .png request below
		// records logo9 and leaves the file on the card.
		assertNull(app().getSharedPreferences("LogoActivity", 0).getString("imgUrl", null));
		service.onStartCommand(new Intent().putExtra("imgUrl", "/infiniteYZ/pic/logo9.png").putExtra("fileName", "logo9").putExtra("imgSize", "9"), 0, 3);
		waitFor(() -> logoBroadcasts() == 2);
		assertEquals("logo9", app().getSharedPreferences("LogoActivity", 0).getString("imgUrl", null));
		assertTrue(new File(Contants.SD_PATH + "infiniteYZ/logo9").isFile());
	}

	@Test
	public void oldPackageAsksToUninstall() {
		PackageInfo old = new PackageInfo();
		old.packageName = "com.elnenix.zhyz";
		shadowOf(app().getPackageManager()).installPackage(old);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("请先卸载"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so whatever the click posted has run before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf(logo).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.elnenix.zhyz", delete.getDataString());
	}

	@Test
	public void homePageShowsCacheThenServer() {
		// Seeds cached content with one slider item and a single named group whose top and list
		// are null, so the first render comes from this cache.
		app().getSharedPreferences("homepage", 0).edit()
				.putString("content", "[{\"list\":[{\"id\":\"101\",\"typeID\":\"1\",\"html\":\"/infiniteYZ/news/101.html\"}]},"
						+ "{\"name\":\"昨日栏目\",\"top\":null,\"list\":null}]").commit();
		// While wxyz.php is held the test expects only cached data; held is cleared in finally,
		// after which the server reply replaces it.
		StubServer.held.add("/infiniteYZ/wxyz.php");
		HomePageActivity home;
		try {
			home = home("other");
			waitFor(() -> groups(home).getGroupCount() > 0);
			assertEquals("昨日栏目", groupName(home, 0));
			((ViewGroup) ((ViewGroup) home.findViewById(R.id.ad_header_pager)).getChildAt(0)).getChildAt(0).performClick();
			assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		} finally {
			StubServer.held.clear();
		}
		// After release the list grows to the server's three groups, and the saved cache is
		// rewritten with them.
		waitFor(() -> groups(home).getGroupCount() == 3);
		assertEquals("城市要闻", groupName(home, 0));
		assertTrue(app().getSharedPreferences("homepage", 0).getString("content", "").contains("城市要闻"));
	}

	@Test
	public void homePageOpensItemsAndRefreshes() {
		HomePageActivity home = home("other");
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.home_page_activity_listview);
		waitFor(() -> groups(home).getGroupCount() == 3);
		assertTrue(list.isGroupExpanded(2));
		TextView row = (TextView) groups(home).getChildView(0, 0, false, null, list).findViewById(R.id.homepage_child_item2_title);
		assertEquals("时事 春季运动会周末开幕", row.getText().toString());
		// Two colour spans are expected inside the child title text.
		assertEquals(2, ((Spanned) row.getText()).getSpans(0, row.length(), ForegroundColorSpan.class).length);
		android.view.ViewGroup pager = (android.view.ViewGroup) home.findViewById(R.id.ad_header_pager);
		((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		Intent slider = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), slider.getComponent().getClassName());
		assertEquals("/infiniteYZ/news/101.html", slider.getStringExtra("url"));
		// After ten seconds of main looper time the same pager position opens a goods detail
		// instead of the article, showing the header moves on with time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		Intent sliderGoods = shadowOf(home).getNextStartedActivity();
		assertEquals(FindCheapDetailActivity.class.getName(), sliderGoods.getComponent().getClassName());
		assertEquals("/infiniteYZ/pic/g301s.jpg", sliderGoods.getStringExtra("imgurl"));
		// Group 1 carries a gallery; its first item opens the subject with id 31.
		Gallery gallery = (Gallery) groups(home).getGroupView(1, true, null, list).findViewById(R.id.homepage_group_item2_gallery);
		gallery.getAdapter().getView(0, null, gallery).performClick();
		Intent subject = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsSubjectDetail.class.getName(), subject.getComponent().getClassName());
		assertEquals("31", subject.getStringExtra("id"));
		groups(home).getChildView(2, 0, false, null, list).performClick();
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(FindCheapDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("302", goods.getStringExtra("id"));
		assertEquals("/infiniteYZ/pic/g302s.jpg", goods.getStringExtra("imgurl"));
		home.findViewById(R.id.menuBtnRight).performClick();
		assertEquals(RightMenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Counts home data loads before a synthetic pull-down on the list.
		int loads = HomeRoutes.served("/infiniteYZ/wxyz.php");
		// Gesture trace: i=0 is ACTION_DOWN at y=5, i=1..3 are ACTION_MOVE to y=100, 150, 900, and
		// i=4 is ACTION_UP at y=900. Event times are 0, 50, 100, 150, 200 ms with x fixed at 10.
		// Exactly one extra wxyz.php load is expected.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
		waitFor(() -> HomeRoutes.served("/infiniteYZ/wxyz.php") == loads + 1);
	}

	@Test
	public void fromSplashChecksUpdateAndOpensMenu() {
		HomePageActivity home = home("logo");
		// Both the static menuOut flag and an update dialog are needed before the message is
		// checked.
		runUntil(() -> MenuHorizontalScrollView.menuOut && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本"));
	}

	@Test
	public void sameVersionShowsNoUpdate() {
		// With the served version code set to 1, no update prompt is expected; it goes back to 2
		// in finally because the field is static.
		HomeRoutes.versionCode = "1";
		try {
			int checks = HomeRoutes.served("/infiniteYZ/interface_3.0/version_3.0.php");
			home("logo");
			// Waits for the version check to be served, then allows another second for a dialog
			// that must not appear.
			runUntil(() -> HomeRoutes.served("/infiniteYZ/interface_3.0/version_3.0.php") > checks);
			runFor(1000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			HomeRoutes.versionCode = "2";
		}
	}

	@Test
	public void leftMenuSlidesShowsWeatherAndOpensScreens() {
		// Seeds the stored weather so the left menu header can show it without a fetch.
		app().getSharedPreferences("wxyz_weather", 0).edit().putString("img", "7").putString("temperature", "9℃~14℃").commit();
		HomePageActivity home = home("other");
		assertEquals("9℃~14℃", text(home.getWindow().getDecorView(), R.id.leftview_page_top_weather_temperature));
		assertNotNull(home.findViewById(R.id.leftview_page_top_weather_img).getBackground());
		ListView rows = (ListView) home.findViewById(R.id.leftview_page_listview);
		assertEquals("首页", rows.getAdapter().getItem(0));
		home.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		// Row 0 is the home row: it closes the menu and starts nothing.
		rows.performItemClick(null, 0, 0);
		assertFalse(MenuHorizontalScrollView.menuOut);
		assertNull(shadowOf(home).getNextStartedActivity());
		Class<?>[] screens = { NewsMainActivity.class, LiveMainActivity.class, RoadConditionLive.class,
				RoadConditionMainActivity.class, ConvenientMainActivity.class, InteractiGossipMain.class,
				InfiniteParadiseActivity.class, SecurityHomePage.class };
		// Row i opens screens[i - 1]; for example, row 3 opens RoadConditionLive and row 8 opens
		// SecurityHomePage.
		for (int i = 1; i <= 8; i++) {
			rows.performItemClick(null, i, i);
			assertEquals(screens[i - 1].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Opening those screens leaves home finishing.
		assertTrue(home.isFinishing());
		home.findViewById(R.id.leftview_page_top_weather_img).performClick();
		assertEquals(WeatherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuStateFollowsButtonFooterAndBack() {
		HomePageActivity home = home("other");
		View footer = home.findViewById(R.id.layout_footer_more);
		// The footer button opens the menu, but a second press keeps it open; only menuBtn closes
		// it, and back with the menu closed opens it again.
		footer.performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		footer.performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		home.findViewById(R.id.menuBtn).performClick();
		assertFalse(MenuHorizontalScrollView.menuOut);
		back(home);
		assertTrue(MenuHorizontalScrollView.menuOut);
		backAsksToExit(home);
	}

	@Test
	public void weatherShowsTodayDaysSuggestionAndSms() {
		WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		View screen = weather.getWindow().getDecorView();
		// Waits for the fetched weather to reach the screen before checking today's values.
		waitFor(() -> text(screen, R.id.weatherlayout_weather).equals("多云"));
		assertEquals("8℃~15℃", text(screen, R.id.weatherlayout_temp));
		assertEquals("湿度65%", text(screen, R.id.weatherlayout_humidity));
		assertEquals("75", text(screen, R.id.weatherlayout_pm25));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.temp_pic_n2).getVisibility());
		Gallery gallery = (Gallery) screen.findViewById(R.id.weatherlayout_gallery);
		View days = gallery.getAdapter().getView(0, null, gallery);
		assertEquals("周六 周日 周一", text(days, R.id.firstday_week) + " " + text(days, R.id.secondday_week) + " " + text(days, R.id.thirdday_week));
		View suggest = screen.findViewById(R.id.layout_suggest);
		// The tip button shows the suggestion panel and the up button hides it again.
		screen.findViewById(R.id.btn_tip_down).performClick();
		assertEquals(View.VISIBLE, suggest.getVisibility());
		assertEquals("出行、会友、读书", text(screen, R.id.calitem_yi));
		screen.findViewById(R.id.btn_suggest_up).performClick();
		assertEquals(View.GONE, suggest.getVisibility());
		// The message button starts an SMS compose intent whose body includes the current weather
		// text.
		screen.findViewById(R.id.weatherlayout_message).performClick();
		Intent sms = shadowOf(weather).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("多云"));
		int loads = HomeRoutes.served("/weather_json.php");
		// Removes PM from the served day so the refresh shows 无; it is put back in finally because
		// HomeRoutes.today is shared.
		JsonElement pm = HomeRoutes.today.remove("PM");
		try {
			screen.findViewById(R.id.weather_main_refresh).performClick();
			// Done once the server has seen one more request and the refresh button is visible
			// again.
			waitFor(() -> HomeRoutes.served("/weather_json.php") == loads + 1 && screen.findViewById(R.id.weather_main_refresh).isShown());
		} finally {
			HomeRoutes.today.add("PM", pm);
		}
		assertEquals("无", text(screen, R.id.weatherlayout_pm25));
		// A failed refresh must keep the weather that was shown before it.
		StubServer.failing.add("/weather_json.php");
		try {
			screen.findViewById(R.id.weather_main_refresh).performClick();
			waitFor(() -> screen.findViewById(R.id.weather_main_refresh).isShown());
		} finally {
			StubServer.failing.clear();
		}
		assertEquals("多云", text(screen, R.id.weatherlayout_weather));
	}

	@Test
	public void alarmRestartsPushAndBootRemindsUntilOpened() throws Exception {
		home("other");
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Home schedules an alarm; firing its PendingIntent after stopping push is expected to
		// turn push back on.
		waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		PushManager.stopWork(app());
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		waitFor(() -> PushManager.isPushEnabled(app()));
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A boot broadcast posts a reminder with id 256 that opens the splash.
		waitFor(() -> shadowOf(notifications).getNotification(256) != null);
		assertEquals(LogoActivity.class.getName(),
				shadowOf(shadowOf(notifications).getNotification(256).contentIntent).getSavedIntent().getComponent().getClassName());
		// Clears the first reminder so the size check counts only what the second boot posts.
		notifications.cancelAll();
		// With the boot flag set, the next boot is expected to post nothing.
		app().getSharedPreferences("boot", 0).edit().putBoolean("boot", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushKeepsFirstBindAndOpensPushedArticles() {
		// The second bind is ignored: the stored user and channel ids stay u1 and c1.
		push(PushManager.ACTION_RECEIVE, "method", "method_bind", "user_id", "u1", "channel_id", "c1");
		push(PushManager.ACTION_RECEIVE, "method", "method_bind", "user_id", "u2", "channel_id", "c2");
		assertEquals("u1", BaiduPushKeeper.readUserId(app()));
		assertEquals("c1", BaiduPushKeeper.readChannelId(app()));
		assertEquals(NewsSubjectDetail.class.getName(), pushed("{\"typeID\":\"3\",\"theme_id\":\"31\",\"title\":\"专题\"}").getComponent().getClassName());
		Intent article = pushed("{\"typeID\":\"1\",\"news_id\":\"101\",\"title\":\"新线路\",\"url\":\"/infiniteYZ/news/101.html\"}");
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("/infiniteYZ/news/101.html", article.getStringExtra("url"));
		// Posted without cancelling first, so article 101's notification remains beside 102, and
		// the collected news ids are exactly 101 and 102. The earlier typeID 3 subject was cleared
		// by the later pushed call.
		push(PushManager.ACTION_MESSAGE, "message_string", "{\"typeID\":\"2\",\"news_id\":\"102\",\"title\":\"运动会\",\"url\":\"/infiniteYZ/news/102.html\"}");
		Set<String> opened = new HashSet<String>();
		for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("news_id"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("101", "102")), opened);
	}

	/**
	 * Counts every broadcast with the logo action that the app has sent in this test, so the count
	 * only grows; callers compare it against running totals.
	 */
	private static int logoBroadcasts() {
		int n = 0;
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			n += "elnenix.wxyz.broadcast".equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Sends a push message and returns what its notification opens. */
	private static Intent pushed(String message) {
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels earlier notifications so get(0) is the one for this message; if none was posted,
		// get(0) throws.
		notifications.cancelAll();
		push(PushManager.ACTION_MESSAGE, "message_string", message);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/**
	 * Extras are key, value pairs in order; an odd count makes the last key read past the array
	 * and throw. Idling the main looper lets the receiver run before the method returns.
	 */
	private static void push(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the splash until it starts the next screen. */
	private static LogoActivity splash() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Returns once the splash has recorded a start request, leaving that request for the
		// caller to read.
		runUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
		return logo;
	}

	/**
	 * menuClick is logo when acting as if opened from the splash, which tests expect to check for
	 * updates and open the menu; other is used for the plain path.
	 */
	private static HomePageActivity home(String menuClick) {
		return Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app(), HomePageActivity.class).putExtra("menuClick", menuClick)).setup().get();
	}

	private static ExpandableListAdapter groups(Activity home) {
		return ((ExpandableListView) home.findViewById(R.id.home_page_activity_listview)).getExpandableListAdapter();
	}

	private static String groupName(Activity home, int group) {
		// Builds the group row with no convert view and no parent, and reads its name label.
		return text(groups(home).getGroupView(group, true, null, null), R.id.homepage_group_item2_name);
	}

}
