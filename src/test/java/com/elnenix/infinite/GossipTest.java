/*
 * Robolectric tests for the gossip screens: the tabbed main screen, the show list and its detail,
 * the prize list, the user's own list and the posting screen. Each test builds real activities
 * against StubServer, clicks through them, and then waits on the main looper until replies from
 * worker threads arrive. It checks what the screen shows and also the JSON records held in
 * GossipRoutes. Logging in only writes the user into shared preferences, so a screen reads it when
 * it next asks. The helpers at the end reach private fields by reflection, fake a pull gesture and
 * fetch uploaded media.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.gossip.GossipMy;
import com.elnenix.infinite.gossip.GossipMyAdapter;
import com.elnenix.infinite.gossip.GossipShow;
import com.elnenix.infinite.gossip.GossipShowDetail;
import com.elnenix.infinite.gossip.InteractGossip;
import com.elnenix.infinite.gossip.InteractiGossipMain;
import com.elnenix.infinite.gossip.RecorderActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import com.elnenix.infinite.server.GossipRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.uc.LoginActivity;

public class GossipTest extends AppTest {

	@Test
	public void mainShowsTabsDisclosesAndHandlesMenuAndBack() {
		InteractiGossipMain main = main();
		// Building the main screen is expected to leave the shared static Contants.ItemPosition at
		// 6.
		assertEquals(6, Contants.ItemPosition);
		assertNotNull(tab(main, "show").findViewById(R.id.gossip_show_listview));
		// The second tab button moves the cursor: tab_cursor2 is shown and tab_cursor1 is hidden.
		main.findViewById(R.id.interact_gossip_main_button1).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_cursor2).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_cursor1).getVisibility());
		assertNotNull(tab(main, "prize").findViewById(R.id.interact_gossip_prize_listview));
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		assertNotNull(tab(main, "my").findViewById(R.id.gossip_my_listview));
		main.findViewById(R.id.gossip_main_2disclose).performClick();
		assertEquals(InteractGossip.class.getName(), next().getComponent().getClassName());
		// The first click opens the side menu. The second click and the back press still leave
		// menuOut true, which is the state backAsksToExit needs for its exit prompt.
		main.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		main.findViewById(R.id.menuBtn).performClick();
		back(main);
		assertTrue(MenuHorizontalScrollView.menuOut);
		backAsksToExit(main);
	}

	@Test
	public void showListsPostsWithFiveCommentsPagesOpensDetailAndPicture() {
		GossipShow show = show(main());
		ExpandableListView list = (ExpandableListView) show.findViewById(R.id.gossip_show_listview);
		// Groups are looked up by post id rather than position, because the order of the list
		// comes from the server's data.
		int g = index(show.listYouth, "3403");
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The post should show six children: five comment rows plus a last row with the count.
		assertEquals(6, adapter.getChildrenCount(g));
		// The count row at index 5 counts every stored comment, not only the five that are shown.
		assertEquals("共" + GossipRoutes.find("3403").getAsJsonArray("comments").size() + "条评论",
				text(adapter.getChildView(g, 5, true, null, list), R.id.road_broadcast_childitem_commentCount));
		View group = adapter.getGroupView(g, true, null, list);
		assertEquals("xiaoming", text(group, R.id.expandable_groupitem_nickname));
		// Tapping the picture opens a dialog with the large image, and its close button hides the
		// dialog again.
		group.findViewById(R.id.expandable_groupitem_pic).performClick();
		Dialog pic = ShadowDialog.getLatestDialog();
		assertTrue(pic.isShowing());
		assertNotNull(pic.findViewById(R.id.larger_pic));
		pic.findViewById(R.id.larger_close).performClick();
		assertFalse(pic.isShowing());
		// Tapping the group row starts the detail screen and passes the whole post as the
		// serializable extra "groupInfo".
		group.performClick();
		Intent detail = next();
		assertEquals(GossipShowDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3403", ((RoadConditionBroadcastInfo) detail.getSerializableExtra("groupInfo")).getId());
		((View) ReflectionHelpers.getField(show, "layout_more")).performClick();
		// layout_more is private and was read by reflection and clicked just before this; loading
		// goes on until listYouth holds as many posts as GossipRoutes has.
		waitFor(() -> show.listYouth.size() == GossipRoutes.posts.size());
	}

	@Test
	public void showCommentsAndRepliesAfterLoginAndRefreshes() {
		GossipShow show = show(main());
		ExpandableListView list = (ExpandableListView) show.findViewById(R.id.gossip_show_listview);
		int g = index(show.listYouth, "3402");
		View comment = list.getExpandableListAdapter().getGroupView(g, true, null, list).findViewById(R.id.expandable_groupitem_btn_comment);
		// While logged out, tapping comment opens LoginActivity. After login the same button opens
		// the comment popup that submit fills in.
		comment.performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login("xiaoming");
		comment.performClick();
		submit(show, "周六一起去");
		// Both conditions are needed: the toast confirms the send, and the first child row shows
		// the new comment as "user:text".
		waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()) && childText(show, "3402", 0).equals("xiaoming:周六一起去"));
		login("lihua");
		// The first comment's reply_user is set to the text "null" before it is tapped. The
		// expected row then names xiaoming as the one being replied to.
		show.listYouth.get(index(show.listYouth, "3402")).getList().get(0).setReply_user("null");
		// This taps child 0 of the post through its flat list position, as a finger on that
		// comment row would.
		list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(index(show.listYouth, "3402"), 0)), 0);
		submit(show, "好的");
		waitFor(() -> childText(show, "3402", 0).equals("lihua(回复xiaoming):好的"));
		// The stored reply reverses the displayed order: "user" holds the author being answered
		// (xiaoming) and "reply_user" holds the one replying (lihua).
		JsonObject reply = GossipRoutes.find("3402").getAsJsonArray("comments").get(0).getAsJsonObject();
		assertEquals(Arrays.asList("xiaoming", "lihua", "好的"), Arrays.asList(reply.get("user").getAsString(),
				reply.get("reply_user").getAsString(), reply.get("comment").getAsString()));
	}

	@Test
	public void detailShowsAllCommentsCopiesAndStoresReply() {
		GossipShow show = show(main());
		RoadConditionBroadcastInfo info = show.listYouth.get(index(show.listYouth, "3403"));
		info.getList().get(0).setReply_user("null");
		// The detail screen is built straight from the post, so it does not depend on the show
		// screen's tap.
		GossipShowDetail detail = Robolectric.buildActivity(GossipShowDetail.class,
				new Intent(app(), GossipShowDetail.class).putExtra("groupInfo", info)).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.road_broadcast_commentdetail_listview);
		int count = info.getList().size();
		// The post needs more than five comments to show that the detail screen lists all of them,
		// where the show list shows only five.
		assertTrue(count >= 6);
		assertEquals(count, comments.getAdapter().getCount());
		assertEquals("xiaoming", text(detail.getWindow().getDecorView(), R.id.road_broadcast_commentdetail_nickname));
		// Clicking the title copies the post's content to the system clipboard.
		detail.findViewById(R.id.road_broadcast_commentdetail_title).performClick();
		assertEquals(info.getContent(), ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		comments.performItemClick(comments, 0, 0);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login("lihua");
		// The target is read before replying, because the new reply goes in at row 0 and pushes
		// this comment down.
		String target = info.getList().get(0).getUser();
		comments.performItemClick(comments, 0, 0);
		submit(detail, "谢谢提醒");
		waitFor(() -> comments.getAdapter().getCount() == count + 1);
		// The new reply shows at the top of the list, in the form "replier(回复target):text".
		assertEquals("lihua(回复" + target + "):谢谢提醒", text(comments.getAdapter().getView(0, null, comments), R.id.road_broadcast_childitem_commentComent));
		// The server stores the reply with the same swapped fields as in the show screen test.
		JsonObject stored = GossipRoutes.find("3403").getAsJsonArray("comments").get(0).getAsJsonObject();
		assertEquals(Arrays.asList(target, "lihua", "谢谢提醒"), Arrays.asList(stored.get("user").getAsString(),
				stored.get("reply_user").getAsString(), stored.get("comment").getAsString()));
	}

	@Test
	public void prizeShowsTotalsRowsMoreAndRefresh() {
		InteractiGossipMain main = main();
		main.findViewById(R.id.interact_gossip_main_button1).performClick();
		Activity prize = tab(main, "prize");
		ListView list = (ListView) prize.findViewById(R.id.interact_gossip_prize_listview);
		// The list has a header or footer, so rows counts only the data rows. The first page holds
		// 20.
		waitFor(() -> rows(list) == 20);
		// The header totals (23 posts, 130 coins) come from the prize data GossipRoutes holds.
		assertEquals("有23条网友爆料，累计发放金币130枚", text(prize.getWindow().getDecorView(), R.id.goldprize_top_title));
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("xiaoming", "20", "2014-05-10 09:30"), Arrays.asList(text(row, R.id.gossip_prize_nickname),
				text(row, R.id.gossip_prize_gold), text(row, R.id.gossip_prize__datetime)));
		((View) ReflectionHelpers.getField(prize, "layout_more")).performClick();
		// layout_more (clicked just above) loads the last 3 rows. A pull then reloads only the
		// first page, which brings the count back to 20.
		waitFor(() -> rows(list) == 23);
		pull(list);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void myAsksLoginThenListsOnlyOwnPostsWithMoreAndRefresh() {
		InteractiGossipMain main = main();
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		Activity my = tab(main, "my");
		// While logged out, the tab shows only its login prompt.
		assertEquals(View.VISIBLE, my.findViewById(R.id.gossip_my_2login).getVisibility());
		my.findViewById(R.id.gossip_my_2login).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login("wangfang");
		// The main screen is built again after login, so the "my" tab starts up with the stored
		// user.
		main = main();
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		my = tab(main, "my");
		ExpandableListView list = (ExpandableListView) my.findViewById(R.id.gossip_my_listview);
		assertEquals(View.GONE, my.findViewById(R.id.gossip_my_2login).getVisibility());
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 20);
		GossipMy mine = (GossipMy) my;
		GossipMyAdapter first = mine.adapter;
		// Leaving the tab and coming back reloads it, which the new adapter object proves.
		main.findViewById(R.id.interact_gossip_main_button0).performClick();
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		waitFor(() -> mine.adapter != first);
		// Exactly one footer is expected, so reloading does not stack a second "more" footer.
		assertEquals(1, list.getFooterViewsCount());
		((View) ReflectionHelpers.getField(my, "layout_more")).performClick();
		// After "more", all 22 groups still belong to wangfang, so only that user's posts are
		// listed.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 22);
		for (int i = 0; i < 22; i++) {
			assertEquals("wangfang", text(list.getExpandableListAdapter().getGroupView(i, true, null, list), R.id.expandable_groupitem_nickname));
		}
		pull(list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 20);
	}

	@Test
	public void showPrizeAndMyReportNetworkErrorsAndStayUsable() {
		login("wangfang");
		InteractiGossipMain main = main();
		GossipShow show = show(main);
		main.findViewById(R.id.interact_gossip_main_button1).performClick();
		Activity prize = tab(main, "prize");
		ListView prizeList = (ListView) prize.findViewById(R.id.interact_gossip_prize_listview);
		waitFor(() -> rows(prizeList) == 20);
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		GossipMy my = (GossipMy) tab(main, "my");
		waitFor(() -> my.adapter != null && my.adapter.getGroupCount() == 20);
		// failing is a static set, so the finally block clears it even when an assertion fails;
		// otherwise later tests would run against failing routes.
		try {
			failing();
			moreFails(my);
			pullFails(my.listView);
			StubServer.failing.clear();
			// A refresh replaces the list object, so the wait checks identity as well as the count
			// of 20. The count alone would already match before the reload.
			List<RoadConditionBroadcastInfo> mine = my.listYouth;
			pull(my.listView);
			waitFor(() -> my.listYouth != mine && my.adapter.getGroupCount() == 20);
			main.findViewById(R.id.interact_gossip_main_button1).performClick();
			failing();
			moreFails(prize);
			StubServer.failing.clear();
			((View) ReflectionHelpers.getField(prize, "layout_more")).performClick();
			// After the failed "more", the same button still works once the routes answer, and the
			// list reaches all 23 rows.
			waitFor(() -> rows(prizeList) == 23);
			main.findViewById(R.id.interact_gossip_main_button0).performClick();
			failing();
			moreFails(show);
			pullFails(show.listView);
		} finally {
			StubServer.failing.clear();
		}
		// Once the failures are cleared, the show screen must still refresh and page normally.
		List<RoadConditionBroadcastInfo> shown = show.listYouth;
		pull(show.listView);
		waitFor(() -> show.listYouth != shown && show.listYouth.size() == 20);
		((View) ReflectionHelpers.getField(show, "layout_more")).performClick();
		waitFor(() -> show.listYouth.size() > 20);
	}

	@Test
	public void postSendsTextPictureRecordingVideoAndPlaceThenShows() throws Exception {
		login("xiaoming");
		InteractiGossipMain main = main();
		GossipShow show = show(main);
		InteractGossip post = Robolectric.buildActivity(InteractGossip.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The picture is copied into the app's storage folder, so the gallery answer can point at
		// a real file.
		File png = new File(Contants.SD_PATH + "gossip-test.png");
		Files.copy(new File("stubs/server/files/placeholder.png").toPath(), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Choice 1 answers with a file Uri. Choice 0 for the recording passes no data here,
		// because the result comes from the separate RecorderActivity below.
		choose(post, R.id.complaint_page_select_picture, 1, new Intent().setData(Uri.fromFile(png)));
		choose(post, R.id.complaint_page_select_recording, 0, null);
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		recorder.findViewById(R.id.recorder_page_start).performClick();
		recorder.findViewById(R.id.recorder_page_stop).performClick();
		recorder.findViewById(R.id.recoder_page_return).performClick();
		Intent sound = shadowOf(recorder).getResultIntent();
		assertTrue(new File(sound.getStringExtra("RESULT")).isFile());
		// The recorder's result intent goes to the posting screen as the answer to the activity it
		// started for that result.
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, sound);
		File video = new File(Contants.SD_PATH + "gossip-test.mp4");
		// The video holds five known bytes, so the uploaded copy can be compared word for word.
		Files.write(video.toPath(), "video".getBytes());
		choose(post, R.id.complaint_page_select_video, 0, new Intent().setData(Uri.fromFile(video)));
		((EditText) post.findViewById(R.id.complaint_page_edittext)).setText("北街新开了一家书店");
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		waitFor(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful upload the text box is cleared.
		assertEquals("", text(post.getWindow().getDecorView(), R.id.complaint_page_edittext));
		// Index 0 is expected to hold the newest post.
		JsonObject stored = GossipRoutes.posts.get(0);
		assertEquals("北街新开了一家书店", stored.get("content").getAsString());
		assertFalse(stored.get("place").getAsString().isEmpty());
		// The served thumbnail must match DisclosePath/1.jpg byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Contants.DisclosePath + "/1.jpg").toPath()), fetch(stored.get("thumbnail").getAsString())));
		assertEquals("video", new String(fetch(stored.get("video").getAsString())));
		assertNotNull(stored.get("audio"));
		// A pull on the show list reloads it, and the new post should come first.
		pull(show.findViewById(R.id.gossip_show_listview));
		waitFor(() -> show.listYouth.size() > 0 && show.listYouth.get(0).getId().equals(stored.get("id").getAsString()));
		main.findViewById(R.id.interact_gossip_main_button2).performClick();
		ExpandableListView my = (ExpandableListView) tab(main, "my").findViewById(R.id.gossip_my_listview);
		waitFor(() -> my.getExpandableListAdapter() != null && my.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("北街新开了一家书店", text(my.getExpandableListAdapter().getGroupView(0, true, null, my), R.id.expandable_groupitem_title));
		((EditText) post.findViewById(R.id.complaint_page_edittext)).setText("书店周末有活动");
		// The toast is reset so that the wait needs a new success toast, not the one from the
		// first upload.
		ShadowToast.reset();
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		waitFor(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second post sends no picture, so after an upload the chosen media is not kept for
		// the next post.
		assertEquals("", GossipRoutes.posts.get(0).get("thumbnail").getAsString());
	}

	@Test
	public void postKeepsCameraPictureWhenScreenIsRecreated() throws Exception {
		login("xiaoming");
		// A content provider is registered under the "media" authority for the picture step.
		Robolectric.setupContentProvider(RoadTest.Gallery.class, "media");
		ActivityController<InteractGossip> screen = Robolectric.buildActivity(InteractGossip.class).setup();
		// Choice 0 starts the camera with no data. The photo goes to the private capturefile,
		// which is filled before the screen is recreated.
		choose(screen.get(), R.id.complaint_page_select_picture, 0, null);
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		File photo = ReflectionHelpers.getField(screen.get(), "capturefile");
		Files.copy(new File("stubs/server/files/placeholder.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		InteractGossip post = screen.recreate().get();
		// The camera result arrives only after recreation, with null data. The thumbnail is only
		// non-empty if the capture file survived.
		shadowOf(post).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		((EditText) post.findViewById(R.id.complaint_page_edittext)).setText("路口的井盖松了");
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		waitFor(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(GossipRoutes.posts.get(0).get("thumbnail").getAsString().isEmpty());
	}

	@Test
	public void recorderWithoutItsFolderRecordsNothingAndThePostStillGoes() throws Exception {
		File sounds = new File(Environment.getExternalStorageDirectory() + "/Sounds");
		for (File old : sounds.isDirectory() ? sounds.listFiles() : new File[0]) {
			old.delete();
		}
		sounds.delete();
		// A plain file replaces the Sounds folder, so the recorder cannot save there and returns
		// the text "null" as its result.
		Files.write(sounds.toPath(), new byte[0]);
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		recorder.findViewById(R.id.recorder_page_start).performClick();
		recorder.findViewById(R.id.recorder_page_stop).performClick();
		recorder.findViewById(R.id.recoder_page_return).performClick();
		assertEquals("null", shadowOf(recorder).getResultIntent().getStringExtra("RESULT"));
		// The blocking file is removed so it does not affect other tests.
		sounds.delete();
		login("xiaoming");
		InteractGossip post = Robolectric.buildActivity(InteractGossip.class).setup().get();
		choose(post, R.id.complaint_page_select_recording, 0, null);
		shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(recorder).getResultIntent());
		((EditText) post.findViewById(R.id.complaint_page_edittext)).setText("没录上音也能发");
		// The post must still go through when the recording result is that "null" text.
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		waitFor(() -> "恭喜您，上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void postRefusesLoggedOutEmptyTextAndUnknownUser() {
		InteractGossip post = Robolectric.buildActivity(InteractGossip.class).setup().get();
		int before = GossipRoutes.posts.size();
		// With no user stored, uploading opens LoginActivity first.
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		login("nobody");
		// With a user but empty text, the upload is refused at once with a toast.
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		assertEquals("请输入你要爆料的内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.complaint_page_edittext)).setText("无名爆料");
		// An unknown user gets the failure toast, and the server's post count stays as it was.
		post.findViewById(R.id.complaint_page_upload_btn).performClick();
		waitFor(() -> "对不起，上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, GossipRoutes.posts.size());
	}

	/** The lists' and the rewards' pages fail until StubServer.failing is cleared. */
	private static void failing() {
		StubServer.failing.add("/infiniteYZ/interface_2.0/news_2.0.php");
		StubServer.failing.add("/infiniteYZ/interface_3.0/disclose_award_3.0.php");
	}

	/** "More" fails: the screen says so and offers "more" again. */
	private static void moreFails(Activity screen) {
		// The toast is reset, so an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		((View) ReflectionHelpers.getField(screen, "layout_more")).performClick();
		waitFor(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the more button is visible again and layout_bar is gone, so the user
		// can retry.
		assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(screen, "layout_more")).getVisibility());
		assertEquals(View.GONE, ((View) ReflectionHelpers.getField(screen, "layout_bar")).getVisibility());
	}

	private static void pullFails(View list) {
		ShadowToast.reset();
		pull(list);
		waitFor(() -> app().getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Activity tab(InteractiGossipMain main, String id) {
		// Tabs are embedded activities looked up by their ids "show", "prize" and "my".
		return main.getLocalActivityManager().getActivity(id);
	}

	private static InteractiGossipMain main() {
		return Robolectric.buildActivity(InteractiGossipMain.class).setup().get();
	}

	/** The show tab, once its first page has come. */
	private static GossipShow show(InteractiGossipMain main) {
		GossipShow show = (GossipShow) tab(main, "show");
		// The tab is usable once its first page of 20 posts has arrived.
		waitFor(() -> show.listYouth.size() == 20);
		return show;
	}

	private static int index(List<RoadConditionBroadcastInfo> posts, String id) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).getId().equals(id)) {
				return i;
			}
		}
		// A missing post fails the test with its id as the message.
		throw new AssertionError(id);
	}

	private static String childText(GossipShow show, String id, int child) {
		ExpandableListView list = (ExpandableListView) show.findViewById(R.id.gossip_show_listview);
		// A fresh child view is built with no convertView, so it shows the adapter's current data.
		return text(list.getExpandableListAdapter().getChildView(index(show.listYouth, id), child, false, null, list),
				R.id.road_broadcast_childitem_commentComent);
	}

	/** Types into the screen's comment popup and sends it. */
	private static void submit(Activity activity, String words) {
		// commentWindow is the private comment popup; its content view is filled and sent
		// directly.
		View popup = ((PopupWindow) ReflectionHelpers.getField(activity, "commentWindow")).getContentView();
		((EditText) popup.findViewById(R.id.univercity_comment_editcontents)).setText(words);
		popup.findViewById(R.id.univercity_comment_ok).performClick();
	}

	/** Taps a media button, picks a choice, and answers the started activity with data (if given). */
	private static void choose(Activity post, int button, int choice, Intent data) {
		post.findViewById(button).performClick();
		// The latest dialog is the choice list that the media button opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		if (data != null) {
			// The answer is sent for the activity the choice just started, using that activity's
			// request code.
			shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		}
	}

	private static void pull(View list) {
		// A drag down: ACTION_DOWN at y 5, moves to 100, 150 and 900, then ACTION_UP at 900, 50 ms
		// apart, with x fixed at 10.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}

	private static int rows(ListView list) {
		// Unwrapping the header and footer adapter counts only the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static byte[] fetch(String path) throws Exception {
		// Stored media paths are relative, so they are joined to this host before the bytes are
		// read.
		try (InputStream in = new URL("http://img.example:8001" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static Intent next() {
		// Each call takes the next started activity off the queue, so each call sees a different
		// start.
		return shadowOf(app()).getNextStartedActivity();
	}

}
