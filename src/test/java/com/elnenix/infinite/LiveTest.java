/*
 * Checks the live-program screens through Robolectric: the tab host that swaps a TV and a radio
 * child activity, the channel and station lists, and the road-camera list with its play counts.
 * Each screen is reached as a user would reach it, from a row of the home page's left menu, and
 * the intent that row started is then built as the real activity. Background loads are awaited
 * with waitFor. Refreshes and reported plays are proven by comparing the requests the stub routes
 * have served before and after an action. Paths put in StubServer.held get no reply until removed,
 * so each test that uses them clears the set in a finally block to keep later tests from stalling.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elnenix.infinite.db.RoadHelper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.programlive.LiveBCActivity;
import com.elnenix.infinite.programlive.LiveMainActivity;
import com.elnenix.infinite.programlive.LiveTVActivity;
import com.elnenix.infinite.roadlive.RoadConditionLive;
import com.elnenix.infinite.server.HomeRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.server.LiveRoutes;

import io.vov.vitamio.VitamioVideoActivity;

/**
 * waitFor, runFor, runUntil, text and backAsksToExit are inherited from AppTest.
 */
public class LiveTest extends AppTest {

	/**
	 * Stub paths of the road-camera list and the TV channel list; they are the keys passed to
	 * LiveRoutes.served when counting loads.
	 */
	private static final String CAMERAS = "/json/crossing_img.json";
	private static final String TV = "/json/liveVideo_json_Andriod.json";

	@Test
	public void liveSwitchesTabsAndHasMenuAndBack() {
		LiveMainActivity live = fromMenu(2, LiveMainActivity.class);
		// The tab host's container, which shows the selected child activity's window as its child.
		ViewGroup body = (ViewGroup) live.findViewById(R.id.program_live_body);
		// The TV tab is the default: its button is checked and its child activity exists before
		// any click.
		assertTrue(((RadioButton) live.findViewById(R.id.program_live_broadcast_radio_button0)).isChecked());
		assertTrue(live.getLocalActivityManager().getActivity("tv") instanceof LiveTVActivity);
		live.findViewById(R.id.program_live_broadcast_radio_button1).performClick();
		// Clicking the second button creates the "broadcast" child under the tab host's local
		// activity manager.
		Activity radio = live.getLocalActivityManager().getActivity("broadcast");
		assertTrue(radio instanceof LiveBCActivity);
		assertEquals(radio.getWindow().getDecorView(), body.getChildAt(0));
		// The cursor bar follows the selection, so only the second tab's cursor is visible now.
		assertEquals(View.INVISIBLE, live.findViewById(R.id.tab_cursor1).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.tab_cursor2).getVisibility());
		live.findViewById(R.id.program_live_broadcast_radio_button0).performClick();
		// Going back to TV leaves a single child, so the radio view is replaced rather than
		// stacked under it.
		assertEquals(1, body.getChildCount());
		assertEquals(live.getLocalActivityManager().getActivity("tv").getWindow().getDecorView(), body.getChildAt(0));
		menuAndBack(live);
	}

	@Test
	public void tvListsChannelsRefreshesAndWatches() {
		LiveMainActivity live = fromMenu(2, LiveMainActivity.class);
		ListView list = (ListView) live.getLocalActivityManager().getActivity("tv").findViewById(R.id.program_live_broadcast_tv_listview);
		// The stub serves three channels, and the list is filled by a background load, hence the
		// wait.
		waitFor(() -> rows(list) == 3);
		View row = row(list, 0);
		assertEquals("综合频道", text(row, R.id.programlive_listview_item_tv));
		assertEquals("生活频道", text(row(list, 2), R.id.programlive_listview_item_tv));
		// Channel images arrive after the rows, so the test waits until the first row's image view
		// has a drawable.
		waitFor(() -> ((ImageView) row.findViewById(R.id.programlive_listview_item_img)).getDrawable() != null);
		// The count is taken before pulling, so exactly one further request proves that the pull
		// reloaded the list.
		int loads = LiveRoutes.served("/json/liveVideo_json_Andriod.json");
		pull(list);
		waitFor(() -> LiveRoutes.served("/json/liveVideo_json_Andriod.json") == loads + 1 && rows(list) == 3);
		row(list, 0).findViewById(R.id.programlive_watch_program).performClick();
		Intent play = shadowOf(live).getNextStartedActivity();
		// The expected player depends on the CPU name from Contants: a name containing ARM expects
		// VitamioVideoActivity, and any other name expects VideoViewActivity.
		Class<? extends Activity> player = Contants.getCpuName().contains("ARM") ? VitamioVideoActivity.class : VideoViewActivity.class;
		assertEquals(player.getName(), play.getComponent().getClassName());
		assertEquals("http://media.example:8001/live/tv1.mp4", playing(player, play));
	}

	@Test
	public void tvListThatFailsIsAskedAgainAfterAPause() {
		// A list holding only null replaces the real channel reply. It is reset in finally so that
		// a failed assertion cannot leak it into other tests.
		LiveRoutes.tvList = "[null]";
		ListView list;
		try {
			int loads = LiveRoutes.served(TV);
			LiveMainActivity live = fromMenu(2, LiveMainActivity.class);
			list = (ListView) live.getLocalActivityManager().getActivity("tv").findViewById(R.id.program_live_broadcast_tv_listview);
			waitFor(() -> LiveRoutes.served(TV) > loads);
			// A further second of running must not bring a second request, so the retry waits
			// longer than that.
			runFor(1000);
			assertEquals(loads + 1, LiveRoutes.served(TV));
		} finally {
			// Reset before running on, so the retried request receives the normal three-channel
			// list.
			LiveRoutes.tvList = null;
		}
		// The adapter check guards rows, which would fail on a list that has no adapter yet.
		runUntil(() -> list.getAdapter() != null && rows(list) == 3);
	}

	@Test
	public void radioPlaysStopsAndSwitchesStations() {
		ListView list = radioList();
		assertEquals("交通广播", text(row(list, 0), R.id.eventlive_item_title));
		int loads = LiveRoutes.served("/json/live_audio_list.json");
		pull(list);
		waitFor(() -> LiveRoutes.served("/json/live_audio_list.json") == loads + 1 && rows(list) == 3);
		// Starting station 0 shows a loading dialog that closes once the stream is open.
		tap(list, 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		// The pause icon marks the playing station, and the other station keeps the watch icon.
		assertIcons(list, R.drawable.btn_program_live_broadcast_pause, R.drawable.btn_program_live_broadcast_watch);
		// Starting station 1 stops station 0, so at most one station plays at a time.
		tap(list, 1);
		waitFor(() -> icon(list, 1) == R.drawable.btn_program_live_broadcast_pause);
		assertIcons(list, R.drawable.btn_program_live_broadcast_watch, R.drawable.btn_program_live_broadcast_pause);
		// Tapping the playing station stops it at once, with no wait, leaving both icons on watch.
		tap(list, 1);
		assertIcons(list, R.drawable.btn_program_live_broadcast_watch, R.drawable.btn_program_live_broadcast_watch);
	}

	@Test
	public void stationThatCannotOpenShowsError() {
		ListView list = radioList();
		// The stub's third station cannot be opened: the error toast appears, the loading dialog
		// is closed and the icon stays on watch.
		tap(list, 2);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "无法打开流".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		assertEquals(R.drawable.btn_program_live_broadcast_watch, icon(list, 2));
	}

	@Test
	public void camerasShowCacheThenServerAndPlay() {
		// Seeds the cached camera list with one crossing under the "news" preferences, the same
		// key the screen writes back to below.
		RuntimeEnvironment.getApplication().getSharedPreferences("news", 0).edit()
				.putString("road_condition_content", "[{\"id\":\"9\",\"name\":\"缓存路口\",\"media_url\":\"/live/road501.m3u8\"}]").commit();
		// Holding the camera path keeps the server reply back, so the cached row must be what is
		// shown first.
		StubServer.held.add("/json/crossing_img.json");
		RoadConditionLive road;
		ListView list;
		try {
			road = fromMenu(3, RoadConditionLive.class);
			list = (ListView) road.findViewById(R.id.road_condition_live_listview);
			waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.road_condition_live_listview_item_tv1).equals("缓存路口"));
		} finally {
			StubServer.held.clear();
		}
		// Once the path is released, the server's cameras replace the cache and are written back
		// to the preferences.
		waitFor(() -> rows(list) == 3);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("news", 0).getString("road_condition_content", "").contains("高新区隧道"));
		// cells joins the two camera names of a row. Three rows, with the second cell of row 2
		// hidden, mean the server sends five cameras.
		assertEquals("人民路口 解放桥", cells(list, 0));
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.road_condition_live_listview_item2).getVisibility());
		// The server's hit count for this camera before it is played, so the play can be shown to
		// be reported exactly once.
		int hits = HomeRoutes.hits("11", "502");
		row(list, 0).findViewById(R.id.road_condition_live_listview_item_play2).performClick();
		Intent play = shadowOf(road).getNextStartedActivity();
		assertEquals(VitamioVideoActivity.class.getName(), play.getComponent().getClassName());
		// The screen joins the camera's relative media path onto its media host.
		assertEquals("http://roadlive.example:8001/live/road502.m3u8", playing(VitamioVideoActivity.class, play));
		// The played camera moves to the front of its row as its local play count rises.
		assertEquals("解放桥 人民路口", cells(list, 0));
		waitFor(() -> HomeRoutes.hits("11", "502") == hits + 1);
		int loads = LiveRoutes.served(CAMERAS);
		pull(list);
		waitFor(() -> LiveRoutes.served(CAMERAS) == loads + 1);
		// The refresh header's progress bar hiding shows the refresh is done, and the order set by
		// local counts survives it.
		waitFor(() -> !list.findViewById(R.id.head_progressBar).isShown());
		assertEquals("解放桥 人民路口", cells(list, 0));
		menuAndBack(road);
	}

	@Test
	public void camerasSortByLocalPlayCount() {
		// Seeds local play counts of 3 and 1 for two cameras before the screen opens.
		SQLiteDatabase db = new RoadHelper(RuntimeEnvironment.getApplication(), "road_heat.db", null, 1).getWritableDatabase();
		db.execSQL("INSERT INTO road_heat (road_name, road_count) VALUES (?, 3), (?, 1)", new Object[] { "滨江大道", "火车站广场" });
		db.close();
		RoadConditionLive road = Robolectric.buildActivity(RoadConditionLive.class).setup().get();
		ListView list = (ListView) road.findViewById(R.id.road_condition_live_listview);
		waitFor(() -> rows(list) == 3);
		// Cameras with counts come first, in descending order of count (3, then 1).
		assertEquals("滨江大道 火车站广场", cells(list, 0));
		assertEquals("人民路口 解放桥", cells(list, 1));
		// Playing the fifth camera gives it a count of 1, equal to the second camera's, and it
		// lands just after that camera, at the start of row 1.
		row(list, 2).findViewById(R.id.road_condition_live_listview_item_play1).performClick();
		assertEquals("高新区隧道 人民路口", cells(list, 1));
		// A second play lifts its count to 2, above the camera with 1 and just behind the one with
		// 3.
		row(list, 1).findViewById(R.id.road_condition_live_listview_item_play1).performClick();
		assertEquals("滨江大道 高新区隧道", cells(list, 0));
	}

	/** Opens a screen from its row of the home page's left menu. */
	private static <T extends Activity> T fromMenu(int row, Class<T> screen) {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("menuClick", "other")).setup().get();
		((ListView) home.findViewById(R.id.leftview_page_listview)).performItemClick(null, row, row);
		// The intent the menu row started is checked against the requested class and then used to
		// build that screen, so the screen receives whatever extras the home page put in it.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the player the screen asked for and returns what its VideoView plays. */
	private static String playing(Class<? extends Activity> player, Intent intent) {
		Activity shown = Robolectric.buildActivity(player, intent).setup().get();
		// Players lay out differently: the content's first child is either the VideoView itself or
		// a layout holding one under video_video.
		View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		VideoView video = content instanceof VideoView ? (VideoView) content : (VideoView) content.findViewById(R.id.video_video);
		return shadowOf(video).getVideoURIString();
	}

	/**
	 * Opens the live screen, switches to the radio tab and waits for the stub's three stations.
	 */
	private static ListView radioList() {
		LiveMainActivity live = fromMenu(2, LiveMainActivity.class);
		live.findViewById(R.id.program_live_broadcast_radio_button1).performClick();
		ListView list = (ListView) live.getLocalActivityManager().getActivity("broadcast").findViewById(R.id.program_live_broadcast_broadcast_listview);
		waitFor(() -> rows(list) == 3);
		return list;
	}

	/** Menu button slides the menu out and back; Back slides it out, then asks before finishing. */
	private static void menuAndBack(Activity screen) {
		// MenuHorizontalScrollView.menuOut is a static flag, so it reflects whichever screen last
		// moved the menu.
		screen.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		screen.findViewById(R.id.menuBtn).performClick();
		assertFalse(MenuHorizontalScrollView.menuOut);
		// With the menu hidden, Back slides it out instead of leaving, and backAsksToExit then
		// checks the exit prompt.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(MenuHorizontalScrollView.menuOut);
		backAsksToExit(screen);
	}

	private static int rows(ListView list) {
		// Header rows such as the pull-to-refresh header are counted by the adapter and subtracted
		// here; footers are not.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** A fresh view of a row, as the list would draw it now. */
	private static View row(ListView list, int position) {
		// A null convert view makes the adapter build a new row, so the result reflects current
		// data even for rows off screen. Positions are shifted past the header rows.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String cells(ListView list, int position) {
		View row = row(list, position);
		return text(row, R.id.road_condition_live_listview_item_tv1) + " " + text(row, R.id.road_condition_live_listview_item_tv2);
	}

	private static void tap(ListView list, int position) {
		// The row's watch button starts or stops that station.
		row(list, position).findViewById(R.id.eventlive_item_btnwatch).performClick();
	}

	private static int icon(ListView list, int position) {
		// The resource id the button's drawable was loaded from, which is compared with the pause
		// and watch icons.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.eventlive_item_btnwatch)).getDrawable()).getCreatedFromResId();
	}

	private static void assertIcons(ListView list, int first, int second) {
		assertEquals(first, icon(list, 0));
		assertEquals(second, icon(list, 1));
	}

	/** Pulls the list down past its header and lets go. */
	private static void pull(ListView list) {
		// Y positions for a down, three moves and an up, sent 50 ms apart at x 10. The drop from 5
		// to 900 carries the list well past its header before release.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}
}
