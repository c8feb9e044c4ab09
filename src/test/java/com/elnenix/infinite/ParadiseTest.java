/*
 * Robolectric tests drive the paradise, security and convenience screens reached from the home
 * page's left menu, and also call the server's lottery and watering routes directly. Each UI test
 * starts an activity from the intent that a click records, then polls views that background loads
 * fill in. settled joins newly started worker threads and drains the main looper, so a failing
 * reply ends in a toast before the test asserts. Tests change shared server state
 * (ParadiseRoutes.replies, StubServer.held, securityFlag, the tree's level and energy), so the
 * @After hook and the finally blocks put it back. User names carry a nanoTime suffix so that daily
 * limits left by earlier runs never match.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elnenix.infinite.convenient.ConvenientWebActivity;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.gold.GoldStoreActivity;
import com.elnenix.infinite.gold.TaskRightActivity;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.paradise.InfiniteParadiseDes;
import com.elnenix.infinite.paradise.ParadiseGame;
import com.elnenix.infinite.paradise.TreeWatering;
import com.elnenix.infinite.paradise.TreeWateringDes;
import com.elnenix.infinite.paradise.Turntable;
import com.elnenix.infinite.paradise.TurntableAward;
import com.elnenix.infinite.server.ParadiseRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.uc.LoginActivity;
import com.elnenix.infinite.ui.HorizontalListView;
import com.elnenix.infinite.yunzhianju.SecurityHomePage;

public class ParadiseTest extends AppTest {

	/**
	 * Base URL used only by water. The constants below are bare server paths, because replies and
	 * held are keyed by path rather than by full URL.
	 */
	private static final String API = "http://app-server.example:8001/infiniteYZ/interface_3.0/";
	private static final String WHEEL = "/infiniteYZ/interface_3.0/award.json", DRAW = "/infiniteYZ/interface_3.0/lottery_3.0.php",
			TREE = "/infiniteYZ/interface_3.0/treeInfo_3.0.php", LINKS = "/infiniteYZ/interface_2.0/briefsLinkJson_2.0.php";

	@After
	public void serverAsSeeded() {
		// Drops any override reply a test put in, so the next test sees the server's own wheel,
		// draw and link replies even if this one failed midway.
		ParadiseRoutes.replies.clear();
		// Releases the tree-info path in case a test held it and failed before releasing it.
		StubServer.held.remove(TREE);
	}

	@Test
	public void paradiseButtonsOpenScreensIntroMenuAndBack() {
		// Left-menu row 7 leads to the paradise screen.
		Activity paradise = menu(7);
		int[] buttons = { R.id.infinite_paradise_layout_btn_game, R.id.infinite_paradise_layout_btn_tree,
				R.id.infinite_paradise_layout_btn_turntable, R.id.infinite_paradise_layout_btn_help };
		Class<?>[] screens = { ParadiseGame.class, TreeWatering.class, Turntable.class, InfiniteParadiseDes.class };
		Intent intent = null;
		// Each click only records an intent. getNextStartedActivity consumes it, so the loop
		// checks the four buttons in order and keeps the last one (help) for opening.
		for (int i = 0; i < buttons.length; i++) {
			paradise.findViewById(buttons[i]).performClick();
			intent = shadowOf(paradise).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		Activity des = open(intent);
		// The help text arrives asynchronously, so the test waits for its opening words instead of
		// reading the text at once.
		waitFor(() -> text(des, R.id.infinite_paradise_des_des).startsWith("无限乐园是大家的游乐场"));
		// menuOut is a static flag that earlier tests may have left either way, so the test only
		// asserts that the click flips it.
		boolean out = MenuHorizontalScrollView.menuOut;
		paradise.findViewById(R.id.menuBtn).performClick();
		assertNotEquals(out, MenuHorizontalScrollView.menuOut);
		back(paradise);
		// A second back is sent only when the menu is shut after the first one. The latest alert
		// is then expected to be the exit question.
		if (!MenuHorizontalScrollView.menuOut) {
			back(paradise);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(paradise.isFinishing());
	}

	@Test
	public void turntableDrawsOnceADayAndListsAwards() throws Exception {
		// The cached wheel image is deleted first so the first open has to download and write it,
		// which the isFile check then proves.
		File wheel = new File(Contants.SD_PATH + "infiniteYZ/turntable/wheel_v1");
		wheel.delete();
		// Logged out, both the award list and the draw are expected to send the user to the login
		// screen.
		login(null);
		Activity table = open(paradise(R.id.infinite_paradise_layout_btn_turntable));
		ImageView img = (ImageView) table.findViewById(R.id.turntable_img_zp);
		waitFor(() -> img.getDrawable() != null);
		assertTrue(wheel.isFile());
		table.findViewById(R.id.turntable_btn_award).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
		table.findViewById(R.id.turntable_btn_start).performClick();
		// The draw button reaches login only after some asynchronous work, so the test peeks
		// (without consuming) until an intent exists, then consumes it.
		waitFor(() -> shadowOf(table).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());

		// The fresh nickname has no draw today, so the next draw is allowed.
		login("lucky-" + System.nanoTime());
		// An unchanged lastModified after the second open shows the existing wheel file was reused
		// rather than written again.
		long saved = wheel.lastModified();
		Activity again = open(new Intent(table, Turntable.class));
		ImageView img2 = (ImageView) again.findViewById(R.id.turntable_img_zp);
		waitFor(() -> img2.getDrawable() != null);
		assertEquals(saved, wheel.lastModified());
		again.findViewById(R.id.turntable_btn_start).performClick();
		runUntil(() -> again.findViewById(R.id.toast_paradise_layout_ll).getVisibility() == View.VISIBLE);
		String award = text(again, R.id.toast_paradise_layout_txt_info);
		assertTrue(award, award.startsWith("恭喜您抽中"));
		// The spin animation is kept so the test can show that a failed draw does not start a new
		// one.
		Animation spun = img2.getAnimation();
		ParadiseRoutes.replies.put(DRAW, "error");
		// settled is needed here because the failure is reported from a worker thread. Without it
		// the toast might not exist yet when it is read.
		settled(() -> again.findViewById(R.id.turntable_btn_start).performClick());
		assertEquals(again.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertSame(spun, img2.getAnimation());
		assertEquals(award, text(again, R.id.toast_paradise_layout_txt_info));
		// A body that is not JSON ends in the same once-a-day message as a real refusal.
		ParadiseRoutes.replies.put(DRAW, "<html>busy</html>");
		again.findViewById(R.id.turntable_btn_start).performClick();
		waitFor(() -> text(again, R.id.toast_paradise_layout_txt_info).equals("亲，一天只有一次抽奖机会哦！明天再来吧！"));
		// With the override removed, the server itself refuses, because this user has already
		// drawn today.
		ParadiseRoutes.replies.remove(DRAW);
		again.findViewById(R.id.turntable_btn_start).performClick();
		waitFor(() -> text(again, R.id.toast_paradise_layout_txt_info).equals("亲，一天只有一次抽奖机会哦！明天再来吧！"));
		again.findViewById(R.id.turntable_btn_award).performClick();
		Activity awards = open(shadowOf(again).getNextStartedActivity());
		assertTrue(awards instanceof TurntableAward);
		ListView list = (ListView) awards.findViewById(R.id.turntable_award_listview);
		// Exactly one row is expected: the award won earlier, with the same text as the earlier
		// toast.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		assertEquals(award, text(rows(list).getView(0, null, list), R.id.turntable_award_item_txt_info));
	}

	@Test
	public void turntableWithoutAWheelSaysSoOrStaysEmpty() {
		// With the wheel route answering "error", opening the turntable ends in the network-error
		// toast.
		ParadiseRoutes.replies.put(WHEEL, "error");
		Activity table = settled(() -> open(new Intent(app(), Turntable.class)));
		assertEquals(table.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// With an HTML body, no toast is asserted. The test only requires the wheel image to stay
		// empty.
		ParadiseRoutes.replies.put(WHEEL, "<html>busy</html>");
		Activity again = settled(() -> open(new Intent(app(), Turntable.class)));
		assertNull(((ImageView) again.findViewById(R.id.turntable_img_zp)).getDrawable());
	}

	@Test
	public void treeWateringGrowsTheServerTree() {
		login("gardener-" + System.nanoTime());
		// grown() folds level and energy into one count that keeps rising across level-ups, e.g.
		// level 2 with energy 5 gives 65.
		int before = grown(), energy = ParadiseRoutes.treeEnergy();
		ActivityController<Activity> controller = start(paradise(R.id.infinite_paradise_layout_btn_tree));
		Activity tree = controller.get();
		String rate = energy + "/30";
		waitFor(() -> text(tree, R.id.tree_watering_loverate).equals(rate));
		// Progress is energy*100/30 in integer division, e.g. energy 14 gives 1400/30 = 46.
		assertEquals(ParadiseRoutes.treeEnergy() * 100 / 30, ((ProgressBar) tree.findViewById(R.id.tree_watering_loveprogress)).getProgress());
		// The tree image is expected to be tree0 + min(level, 8) - 1. Level 1 gives tree0, and
		// level 8 or above gives tree0+7. This relies on the tree drawables having consecutive
		// ids.
		assertEquals(R.drawable.tree0 + Math.min(ParadiseRoutes.treeLevel(), 8) - 1,
				shadowOf(((ImageView) tree.findViewById(R.id.tree_watering_lovetree)).getDrawable()).getCreatedFromResId());
		View water = tree.findViewById(R.id.tree_watering_button);
		// The animation shows right after each click. The button becomes visible again when that
		// watering ends, so the next click is accepted.
		for (int i = 1; i <= 10; i++) {
			water.performClick();
			assertEquals(View.VISIBLE, tree.findViewById(R.id.tree_watering_anim).getVisibility());
			runUntil(() -> water.getVisibility() == View.VISIBLE);
			// Pausing after the 3rd and 5th waterings is expected to send what has been counted so
			// far. The exact equality shows that nothing is sent twice across repeated pauses.
			if (i == 3 || i == 5) {
				controller.pause();
				int sent = before + i;
				waitFor(() -> grown() >= sent);
				assertEquals(sent, grown());
				controller.resume();
			}
		}
		// The label adds all ten waterings to the starting energy, e.g. 12 becomes "22/30".
		assertEquals((energy + 10) + "/30", text(tree, R.id.tree_watering_loverate));
		assertEquals("今天的十杯水浇完啦，谢谢你！", text(tree, R.id.toast_paradise_layout_txt_info));
		// An eleventh click is refused with a different message and starts no watering.
		water.performClick();
		assertEquals("亲，今日水已经浇完啦,明天再来吧！", text(tree, R.id.toast_paradise_layout_txt_info));
		controller.pause();
		// The final pause sends the remaining waterings, so the server total ends exactly ten
		// above where it started.
		waitFor(() -> grown() == before + 10);

		// The nameplate opens the description screen with the tree page URL in the "html" extra,
		// and the web view then loads that URL.
		tree.findViewById(R.id.tree_nameplate).performClick();
		Intent intent = shadowOf(tree).getNextStartedActivity();
		assertEquals("http://app-server.example:8001/infiniteYZ/html/tree.html", intent.getStringExtra("html"));
		Activity des = open(intent);
		assertTrue(des instanceof TreeWateringDes);
		assertEquals(intent.getStringExtra("html"), shadowOf((WebView) des.findViewById(R.id.webview_wv)).getLastLoadedUrl());
		des.findViewById(R.id.webview_share).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// The share dialog offers three targets. Item 0 leads to Share2WeiboActivity, with the
		// same page passed as "url".
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent share = shadowOf(des).getNextStartedActivity();
		assertEquals(Share2WeiboActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(intent.getStringExtra("html"), share.getStringExtra("url"));
	}

	@Test
	public void treeBeforeItsInfoComesTakesWaterAndKeepsTheNameplateShut() {
		login("early-" + System.nanoTime());
		// While the tree-info path is held, the screen has no tree data yet.
		StubServer.held.add(TREE);
		Activity tree = open(new Intent(app(), TreeWatering.class));
		tree.findViewById(R.id.tree_nameplate).performClick();
		// Before the info arrives, the nameplate starts nothing.
		assertNull(shadowOf(tree).getNextStartedActivity());
		View water = tree.findViewById(R.id.tree_watering_button);
		water.performClick();
		runUntil(() -> water.getVisibility() == View.VISIBLE);
		// A watering is still counted locally, so the label reads "1/0": one watering over a
		// maximum that is still 0.
		assertEquals("1/0", text(tree, R.id.tree_watering_loverate));
		StubServer.held.remove(TREE);
		// Once the path is released, the label shows the server's energy over 30.
		waitFor(() -> text(tree, R.id.tree_watering_loverate).equals(ParadiseRoutes.treeEnergy() + "/30"));
	}

	@Test
	public void gameShowsServerDataDownloadsOrOpensTheGame() throws Exception {
		Activity game = open(paradise(R.id.infinite_paradise_layout_btn_game));
		ListView list = (ListView) game.findViewById(R.id.paradise_game_listview);
		waitFor(() -> list.getAdapter() != null);
		// The first game row is expected to be the board game the server lists, and the horizontal
		// strip is expected to hold three pictures.
		assertEquals("黑白棋大作战", text(rows(list).getView(0, null, list), R.id.game_list_item_txt_name));
		assertEquals(3, ((HorizontalListView) game.findViewById(R.id.hro_listview)).getAdapter().getCount());
		File apk = new File(Contants.SD_PATH + "infiniteYZ/wxcy.apk");
		// The downloaded file is deleted first so the download button takes the download path
		// instead of treating the game as present.
		apk.delete();
		game.findViewById(R.id.game_btn_down).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		// After confirming the download, the screen asks the system to install the file:
		// ACTION_VIEW with the package-archive MIME type.
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file on the card holds exactly the body the server serves for the game.
		assertEquals("game apk", new String(Files.readAllBytes(apk.toPath())));
		// Once the game's package is installed, the same button launches it instead of
		// downloading.
		install("com.elnenix.blackwhite");
		game.findViewById(R.id.game_btn_down).performClick();
		assertEquals("com.elnenix.blackwhite", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void securityPageLoadsLogsInOrOffersTheAppAndPlaysVideos() {
		// Left-menu row 8 opens the security page. Its web view is expected to load the security
		// page, whose content calls alert with the video path.
		Activity page = menu(8);
		WebView web = (WebView) page.findViewById(R.id.security_home_page_webview);
		waitFor(() -> "http://api.example:8001/infiniteYZ/html/security.html".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(Contants.getContent(shadowOf(web).getLastLoadedUrl()).contains("alert('/infiniteYZ/video/security.mp4')"));
		// Without the security app installed, login offers it. The negative button leads to a
		// second question asking whether to download and install it.
		page.findViewById(R.id.security_home_page_btn_login).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先安装平安家居客户端", shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确定下载并安装该应用吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An alert raised by the page with a video path is answered by a dialog. Confirming it
		// plays that path on the API host in VideoViewActivity.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "", "/infiniteYZ/video/security.mp4", new JsResult(r -> {
		}));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://api.example:8001/infiniteYZ/video/security.mp4", video.getStringExtra("url"));

		// Once the security app is installed, login launches that package directly.
		install("com.elnenix.security");
		page.findViewById(R.id.security_home_page_btn_login).performClick();
		assertEquals("com.elnenix.security", shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void securityAppNotYetOpenShowsTheTips() {
		// Flag "0" on the server changes the reply to login into a tips dialog whose negative
		// button is hidden. The finally block restores "1" so later tests see the normal offer.
		ParadiseRoutes.securityFlag = "0";
		try {
			Activity page = open(new Intent(RuntimeEnvironment.getApplication(), SecurityHomePage.class));
			WebView web = (WebView) page.findViewById(R.id.security_home_page_webview);
			waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
			page.findViewById(R.id.security_home_page_btn_login).performClick();
			AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请先安装平安家居客户端", shadowOf(tips).getMessage().toString());
			assertEquals(View.GONE, tips.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		} finally {
			ParadiseRoutes.securityFlag = "1";
		}
	}

	@Test
	public void securityPageWithNoLinksAndNoCacheStaysUp() {
		// An empty link list and no cached copy is the edge case under test.
		ParadiseRoutes.replies.put(LINKS, "[]");
		Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		// The default uncaught-exception handler is swapped for one that records the exception, so
		// a crash on any thread shows up as a failed assertNull. The finally block restores the
		// host's handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			Activity page = settled(() -> open(new Intent(app(), SecurityHomePage.class)));
			assertNull(crash[0]);
			// With nothing to show, the web view is expected to load no URL.
			assertNull(shadowOf((WebView) page.findViewById(R.id.security_home_page_webview)).getLastLoadedUrl());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(host);
		}
	}

	@Test
	public void convenientTilesRouteBillsTasksAndGoldStore() {
		// Left-menu row 5 opens the convenience tiles: two rows of three named tiles.
		Activity tiles = menu(5);
		ListView list = (ListView) tiles.findViewById(R.id.convenient_main_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row1 = list.getAdapter().getView(0, null, list), row2 = list.getAdapter().getView(1, null, list);
		assertEquals("水费 煤气费 汽车违章 公积金 我的任务 金币商城", String.join(" ", text(row1, R.id.convenient_main_item_name1),
				text(row1, R.id.convenient_main_item_name2), text(row1, R.id.convenient_main_item_name3),
				text(row2, R.id.convenient_main_item_name1), text(row2, R.id.convenient_main_item_name2),
				text(row2, R.id.convenient_main_item_name3)));
		// The third tile of the first row starts no screen.
		row1.findViewById(R.id.convenient_main_item_img3).performClick();
		assertNull(shadowOf(tiles).getNextStartedActivity());
		row1.findViewById(R.id.convenient_main_item_img1).performClick();
		Intent bill = shadowOf(tiles).getNextStartedActivity();
		// The first tile opens ConvenientWebActivity on the water-bill page, and that page's
		// content carries its query title.
		Activity web = open(bill);
		assertTrue(web instanceof ConvenientWebActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.webview_wv)).getLastLoadedUrl();
		assertEquals("http://service.example:8001/infiniteYZ/bill/wbill.html", url);
		assertTrue(Contants.getContent(url).contains("水费查询"));
		boolean[] answered = { false };
		WebView page = (WebView) web.findViewById(R.id.webview_wv);
		// The test expects the chrome client to settle a page alert itself, with no dialog, so the
		// JsResult callback has already run when onJsAlert returns.
		shadowOf(page).getWebChromeClient().onJsAlert(page, url, "已提交", new JsResult(r -> answered[0] = true));
		assertTrue(answered[0]);
		// The second and third tiles of row two open the task screen and the gold store.
		row2.findViewById(R.id.convenient_main_item_img2).performClick();
		assertEquals(TaskRightActivity.class.getName(), shadowOf(tiles).getNextStartedActivity().getComponent().getClassName());
		row2.findViewById(R.id.convenient_main_item_img3).performClick();
		assertEquals(GoldStoreActivity.class.getName(), shadowOf(tiles).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneDrawPerUserADay() {
		String a = "draw-a-" + System.nanoTime(), b = "draw-b-" + System.nanoTime();
		// Per nickname, the first draw of the day succeeds and the second gets the exact refusal
		// body. A different user can still draw, and an empty nickname is always refused.
		assertTrue(lottery(a).contains("\"action\":\"true\""));
		assertEquals("{\"action\":\"false\"}", lottery(a));
		assertTrue(lottery(b).contains("\"action\":\"true\""));
		assertEquals("{\"action\":\"false\"}", lottery(""));
	}

	@Test
	public void tenWateringsADayCountAndAFullTreeLevelsUp() {
		int level = ParadiseRoutes.treeLevel(), energy = ParadiseRoutes.treeEnergy();
		String user = "rain-" + System.nanoTime();
		// Two requests of 7 add only 10, not 14, which shows the server caps each user at ten
		// waterings a day.
		water(user + 1, "7");
		water(user + 1, "7");
		// Level and energy are combined into one count here, so the check holds even if the tree
		// levels up.
		assertEquals(energy + 10, ParadiseRoutes.treeLevel() * 30 + ParadiseRoutes.treeEnergy() - level * 30);
		// Two more users add 10 each, 30 in all, which is exactly one level at 30 per level. For
		// example, level 3 with energy 12 ends at level 4 with energy 12.
		water(user + 2, "10");
		water(user + 3, "10");
		assertEquals(level + 1, ParadiseRoutes.treeLevel());
		assertEquals(energy, ParadiseRoutes.treeEnergy());
	}

	/** Opens the screen of a left-menu row from the home page, once that has loaded (no stray reply later). */
	private static Activity menu(int row) {
		// Builds the home page with the "menuClick" extra set to "other". setup runs the
		// activity's lifecycle through resume.
		Activity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("menuClick", "other")).setup().get();
		ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.home_page_activity_listview);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
		((ListView) home.findViewById(R.id.leftview_page_listview)).performItemClick(null, row, row);
		// The row click only records an intent, which open then builds into the screen.
		return open(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Returns the intent a paradise button records, without starting it.
	 */
	private static Intent paradise(int button) {
		Activity paradise = menu(7);
		paradise.findViewById(button).performClick();
		return shadowOf(paradise).getNextStartedActivity();
	}

	private static Activity open(Intent intent) {
		return start(intent).get();
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> start(Intent intent) {
		try {
			// The intent must name a component whose class is loadable. setup then creates, starts
			// and resumes the activity. A missing class becomes an IllegalStateException.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Does the step, waits until the worker threads it started have ended, and handles what they sent. */
	private static <T> T settled(Supplier<T> step) {
		// Snapshot of live threads, so the threads the step starts can be told apart afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		T result = step.get();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only new threads with default "Thread-" names are joined, each for up to 15 seconds.
			// Named threads and pool threads are not waited for.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				try {
					t.join(15000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Idling the main looper runs the callbacks those threads posted, such as toasts and list
		// updates.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static int grown() {
		// Same formula as the count the tests compare against: one level is 30 energy.
		return ParadiseRoutes.treeLevel() * 30 + ParadiseRoutes.treeEnergy();
	}

	private static ListAdapter rows(ListView list) {
		// A list that has header or footer views wraps its adapter in HeaderViewListAdapter. The
		// cast fails on a list without any.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's handler posted, such as the next dialog or an intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes a package installed with a launcher activity. */
	private static void install(String pkg) {
		// Registers the package and a launcher activity named pkg + ".Main", so a launch intent
		// for the package can be resolved.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private static String lottery(String user) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", user);
		// Posts a draw for the nickname directly to the lottery route and returns the raw reply
		// body.
		return NetWorkTool.getContent2(map, "http://lottery.example:8001/infiniteYZ/interface_3.0/lottery_3.0.php");
	}

	private static void water(String user, String times) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", user);
		// The fields of one watering request. "times" is how many waterings this request reports
		// for the user.
		map.put("typeID", "33");
		map.put("action", "water");
		map.put("actionID", "0");
		map.put("times", times);
		NetWorkTool.getContent2(map, API + "water_action_3.1.php");
	}

}
