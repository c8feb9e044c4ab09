/*
 * Robolectric tests of the road-condition screens. The main activity hosts three child activities
 * (broadcast, traffic and mailbox) through its LocalActivityManager, and the tests read the
 * children's fields directly. They also drive the publish, comment-detail, mailbox-submit and
 * my-letters screens, then check what the server stored in RoadRoutes. Network failures come from
 * StubServer.failing through fails, and delayed replies come from StubServer.held. pull fakes a
 * downward drag to refresh, and more taps the list footer. Gallery answers the media queries the
 * publish screen makes when a photo is picked.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.homepage.HomePageActivity;
import com.elnenix.infinite.leftview.MenuHorizontalScrollView;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcast;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastCommentDetail;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastInfo;
import com.elnenix.infinite.roadcondition.RoadConditionBroadcastPublish;
import com.elnenix.infinite.roadcondition.RoadConditionMainActivity;
import com.elnenix.infinite.roadcondition.RoadConditionTraffic;
import com.elnenix.infinite.roadcondition.RoadConditionZDZ;
import com.elnenix.infinite.roadcondition.RoadConditionZDZMine;
import com.elnenix.infinite.roadcondition.RoadConditionZDZSubmit;
import com.elnenix.infinite.server.HomeRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.server.RoadRoutes;
import com.elnenix.infinite.uc.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RoadTest extends AppTest {

	/**
	 * Content of a seeded post that the tests expect by author lihua, with at least six comments.
	 */
	private static final String JAM = "人民路高架早高峰排队到桥下";
	private static final String NEWS = "http://server.example:8001/infiniteYZ/interface_2.0/news_2.0.php";
	/**
	 * Bare path of the news route, as StubServer.failing and held are keyed by path.
	 */
	private static final String NEWS_PATH = "/infiniteYZ/interface_2.0/news_2.0.php";
	/**
	 * Mailbox URL used to post letters directly, without going through the submit screen.
	 */
	private static final String MINE = "http://service.example:8001/interface_2.0/mailbox_2.1.php";

	@Test
	public void mainTabsWriteButtonMenuAndBack() {
		// The broadcast tab is shown first. Each tab button swaps the current child activity and
		// moves the cursor underline.
		RoadConditionMainActivity main = main();
		View write = main.findViewById(R.id.roadconditon_write);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RoadConditionBroadcast);
		main.findViewById(R.id.roadcondition_main_layout_button1).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RoadConditionTraffic);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_cursor2).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_cursor1).getVisibility());
		// The write button shows only on the broadcast tab.
		assertEquals(View.GONE, write.getVisibility());
		main.findViewById(R.id.roadcondition_main_layout_button2).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof RoadConditionZDZ);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_cursor3).getVisibility());
		main.findViewById(R.id.roadcondition_main_layout_button0).performClick();
		assertEquals(View.VISIBLE, write.getVisibility());
		// Waits for the posts to load before writing, because the publish intent carries a "list"
		// extra of five items.
		broadcast(main);
		write.performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(RoadConditionBroadcastPublish.class.getName(), publish.getComponent().getClassName());
		assertEquals(5, ((java.util.List<?>) publish.getExtras().get("list")).size());
		main.findViewById(R.id.menuBtn).performClick();
		assertTrue(MenuHorizontalScrollView.menuOut);
		backAsksToExit(main);
	}

	@Test
	public void broadcastsShowCommentsOpenDetailPictureAndMore() {
		RoadConditionBroadcast bc = broadcast(main());
		// The JAM post is expected to start expanded.
		int g = group(bc, JAM);
		RoadConditionBroadcastInfo post = bc.list.get(g);
		assertTrue(bc.listView.isGroupExpanded(g));
		View row = bc.adapter.getGroupView(g, true, null, bc.listView);
		assertEquals("lihua", text(row, R.id.expandable_groupitem_nickname));
		assertEquals("拥堵", text(row, R.id.expandable_groupitem_themeName));
		// Six children are shown for the post. Child 5, the last one, carries the total comment
		// count, which covers every stored comment.
		assertEquals(6, bc.adapter.getChildrenCount(g));
		assertEquals("共" + post.getList().size() + "条评论", text(bc.adapter.getChildView(g, 5, true, null, bc.listView),
				R.id.road_broadcast_childitem_commentCount));
		assertTrue(post.getList().size() >= 6);
		// Both a group row tap and a tap on its last child open the detail screen with that post.
		row.performClick();
		assertEquals(JAM, detailPost(shadowOf(bc).getNextStartedActivity()).getContent());
		bc.listView.performItemClick(bc.listView, flat(bc, g, 5), 0);
		assertEquals(JAM, detailPost(shadowOf(bc).getNextStartedActivity()).getContent());
		// The picture opens a dialog with the larger image, and its close button dismisses the
		// dialog.
		row.findViewById(R.id.expandable_groupitem_pic).performClick();
		Dialog pic = ShadowDialog.getLatestDialog();
		assertTrue(pic.isShowing());
		assertNotNull(pic.findViewById(R.id.larger_pic));
		pic.findViewById(R.id.larger_close).performClick();
		assertFalse(pic.isShowing());
		// The first page holds 20 posts.
		assertEquals(20, bc.adapter.getGroupCount());
		// A failed "more" shows the network error and keeps the more button visible for a retry.
		fails(NEWS_PATH, netError(), () -> bc.layout_more.performClick());
		assertEquals(View.VISIBLE, bc.layout_more.getVisibility());
		fails(NEWS_PATH, netError(), () -> pull(bc.listView));
		// A successful refresh replaces the list object, so identity shows that new data has
		// arrived.
		java.util.List<RoadConditionBroadcastInfo> before = bc.list;
		pull(bc.listView);
		waitFor(() -> bc.list != before);
		// After the refresh, the footer loads every remaining post.
		bc.footerView.findViewById(R.id.layout_footer_more).performClick();
		waitFor(() -> bc.adapter.getGroupCount() > 20);
		assertEquals(RoadRoutes.posts.size(), bc.adapter.getGroupCount());
	}

	@Test
	public void commentAndReplyNeedLoginAreStoredAndShown() {
		login(null);
		RoadConditionBroadcast bc = broadcast(main());
		int g = group(bc, "东环路口两车剐蹭，占用左侧车道");
		// Logged out, the comment button sends the user to login.
		bc.adapter.getGroupView(g, true, null, bc.listView).findViewById(R.id.expandable_groupitem_btn_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(bc).getNextStartedActivity().getComponent().getClassName());
		login("road-c1");
		bc.adapter.getGroupView(g, true, null, bc.listView).findViewById(R.id.expandable_groupitem_btn_comment).performClick();
		send(bc, "前方慢行");
		// A new comment appears as child 0, shown as "nickname:text".
		waitFor(() -> "road-c1:前方慢行".equals(child(bc, "东环路口两车剐蹭，占用左侧车道", 0)));
		login("road-c2");
		// The first comment's reply_user is set to the text "null" in the shown copy before it is
		// tapped to reply.
		bc.list.get(group(bc, "东环路口两车剐蹭，占用左侧车道")).getList().get(0).setReply_user("null");
		bc.listView.performItemClick(bc.listView, flat(bc, group(bc, "东环路口两车剐蹭，占用左侧车道"), 0), 0);
		send(bc, "已经通了");
		// A reply is shown as replier(回复 replied-to):text.
		waitFor(() -> "road-c2(回复road-c1):已经通了".equals(child(bc, "东环路口两车剐蹭，占用左侧车道", 0)));
		// The stored comments are newest first. In a stored reply, "user" is the replied-to author
		// and "reply_user" is the one replying, the reverse of the order shown on screen. A plain
		// comment stores an empty reply_user.
		JsonArray stored = stored("东环路口两车剐蹭，占用左侧车道").getAsJsonArray("comments");
		assertEquals("", comment(stored, 1, "reply_user"));
		assertEquals("road-c1", comment(stored, 1, "user"));
		assertEquals("road-c1", comment(stored, 0, "user"));
		assertEquals("road-c2", comment(stored, 0, "reply_user"));
		assertEquals("已经通了", comment(stored, 0, "comment"));
	}

	@Test
	public void publishFromGalleryAndCameraAppearsOnTopWithPoints() throws Exception {
		login("road-pub");
		RoadConditionMainActivity main = main();
		RoadConditionBroadcast bc = broadcast(main);
		main.findViewById(R.id.roadconditon_write).performClick();
		Intent write = shadowOf(main).getNextStartedActivity();
		RoadConditionBroadcastPublish pub = Robolectric.buildActivity(RoadConditionBroadcastPublish.class, write).setup().get();
		pub.findViewById(R.id.btn_upload).performClick();
		// Uploading with an empty theme is refused with a toast.
		assertEquals("主题不能为空!", ShadowToast.getTextOfLatestToast());
		GridView tags = (GridView) pub.findViewById(R.id.road_broadcast_publish_gridview);
		// Tag 1 in the grid is 事故, and the themeName of the stored post is expected to match it.
		assertEquals("事故", text(tags.getAdapter().getView(1, null, tags), R.id.road_broadcast_publish_header_item_tag));
		tags.performItemClick(null, 1, 1);
		// Gallery returns this file's path for the picked content URI. The provider is registered
		// under the "media" authority that the URI uses.
		Gallery.path = jpeg("road_pick.jpg");
		Robolectric.setupContentProvider(Gallery.class, "media");
		pick(pub, 0, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// After the gallery pick and the crop, the chosen photo shows as a bitmap.
		assertTrue(((ImageButton) pub.findViewById(R.id.road_broadcast_publish_selece_photo)).getDrawable() instanceof BitmapDrawable);
		upload(pub, "南湖路积水严重");
		JsonObject post = stored("南湖路积水严重");
		assertEquals("road-pub", post.get("editor").getAsString());
		assertEquals("事故", post.get("themeName").getAsString());
		// The stored thumbnail path can be fetched from the server.
		assertTrue(NetWorkTool.getContent("http://wxyz.example:8001" + post.get("thumbnail").getAsString()).length() > 0);
		// Publishing awards 5 experience points, which are also shown in a custom toast view.
		assertEquals(5, HomeRoutes.experience("road-pub"));
		boolean points = false;
		for (Toast toast : shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts()) {
			points |= toast.getView() != null && toast.getView().findViewById(R.id.toast_layout_experience) != null
					&& "经验+5".equals(text(toast.getView(), R.id.toast_layout_experience));
		}
		assertTrue(points);

		// Writes the file the camera path reads. The camera result then carries no data intent.
		jpeg("road_temp.jpg");
		pick(pub, 1, null);
		upload(pub, "西站出口拍到的拥堵");
		assertFalse(stored("西站出口拍到的拥堵").get("img").getAsString().isEmpty());

		pull(bc.listView);
		// A refresh shows the newest post on top with its picture visible, and the earlier upload
		// second.
		waitFor(() -> "西站出口拍到的拥堵".equals(text(bc.adapter.getGroupView(0, true, null, bc.listView), R.id.expandable_groupitem_title)));
		assertEquals("南湖路积水严重", bc.list.get(1).getContent());
		assertEquals(View.VISIBLE, bc.adapter.getGroupView(0, true, null, bc.listView).findViewById(R.id.expandable_groupitem_pic).getVisibility());

		upload(pub, "西站出口已经疏通");
		// An upload without a new pick stores an empty img, so the photo does not carry over from
		// the previous upload.
		assertEquals("", stored("西站出口已经疏通").get("img").getAsString());
		// A fresh publish screen starts on the last chosen tag, because TAGID is static. The test
		// resets it so later tests start on tag 0.
		upload(Robolectric.buildActivity(RoadConditionBroadcastPublish.class, write).setup().get(), "东门路口车多");
		assertEquals("事故", stored("东门路口车多").get("themeName").getAsString());
		RoadConditionBroadcastPublish.TAGID = 0;
	}

	@Test
	public void detailShowsCopiesRepliesAndShares() {
		RoadConditionBroadcast bc = broadcast(main());
		int g = group(bc, JAM);
		bc.adapter.getGroupView(g, true, null, bc.listView).performClick();
		Intent open = shadowOf(bc).getNextStartedActivity();
		RoadConditionBroadcastInfo shown = detailPost(open);
		// The shown copy is edited and put back under "groupInfo" before the detail screen is
		// built from the intent.
		shown.getList().get(0).setReply_user("null");
		open.putExtra("groupInfo", shown);
		RoadConditionBroadcastCommentDetail detail = Robolectric.buildActivity(RoadConditionBroadcastCommentDetail.class, open).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.road_broadcast_commentdetail_listview);
		int count = comments.getAdapter().getCount();
		assertEquals(bc.list.get(g).getList().size(), count);
		assertEquals("lihua", text(detail.getWindow().getDecorView(), R.id.road_broadcast_commentdetail_nickname));
		detail.findViewById(R.id.road_broadcast_commentdetail_title).performClick();
		// Tapping the title copies the post's content to the clipboard.
		assertEquals(JAM, ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		login("road-d1");
		String to = shown.getList().get(0).getUser();
		// Tapping comment 0 replies to its author. The new reply is listed first and stored with
		// user as that author and reply_user as the replier.
		comments.performItemClick(comments, 0, 0);
		send(detail, "收到");
		waitFor(() -> comments.getAdapter().getCount() == count + 1);
		assertEquals("road-d1(回复" + to + "):收到", text(comments.getAdapter().getView(0, null, comments), R.id.road_broadcast_childitem_commentComent));
		assertEquals("road-d1", comment(stored(JAM).getAsJsonArray("comments"), 0, "reply_user"));
		assertEquals(to, comment(stored(JAM).getAsJsonArray("comments"), 0, "user"));

		// Share item 0 passes the title and typeID "10" to Share2WeiboActivity.
		detail.findViewById(R.id.road_broadcast_commentdetail_share).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0);
		Intent weibo = shadowOf(detail).getNextStartedActivity();
		assertEquals(Share2WeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(JAM, weibo.getStringExtra("title"));
		assertEquals("10", weibo.getStringExtra("typeID"));
		// Once the messaging package is installed, item 1 targets that package with the post's
		// content as text. A share then also awards 5 experience points.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(detail.getPackageManager()).installPackage(weixin);
		detail.findViewById(R.id.road_broadcast_commentdetail_share).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.tencent.mm", chat.getPackage());
		assertEquals(JAM, chat.getStringExtra("text"));
		waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
				&& ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_experience) != null);
		assertEquals("经验+5", text(ShadowToast.getLatestToast().getView(), R.id.toast_layout_experience));
	}

	@Test
	public void trafficShowsCacheThenServerRefreshesPagesAndMarksRead() {
		// A cached list is placed in prefs first, and the news path is held, so the traffic tab
		// has only the cache to show at first.
		app().getSharedPreferences("news", 0).edit().putString("road_condition_traffic",
				"[{\"id\":\"1\",\"title\":\"昨日通告\",\"html\":\"/x.html\"}]").commit();
		StubServer.held.add("/infiniteYZ/interface_2.0/news_2.0.php");
		RoadConditionTraffic traffic;
		try {
			RoadConditionMainActivity main = main();
			main.findViewById(R.id.roadcondition_main_layout_button1).performClick();
			traffic = (RoadConditionTraffic) main.getLocalActivityManager().getActivity("traffic");
			ListView list = (ListView) traffic.findViewById(R.id.road_condition_traffic_listview);
			waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
			assertEquals("昨日通告", trafficTitle(list, 0));
		} finally {
			// held is cleared in finally so the news reply can arrive and no later test stays
			// blocked.
			StubServer.held.clear();
		}
		ListView list = (ListView) traffic.findViewById(R.id.road_condition_traffic_listview);
		// The server's first page of 20 replaces the cache and is written back to the prefs.
		waitFor(() -> rows(list).getCount() == 20);
		assertEquals("五一期间景区周边交通管制", trafficTitle(list, 0));
		assertTrue(app().getSharedPreferences("news", 0).getString("road_condition_traffic", "").contains("五一期间"));
		ListAdapter before = rows(list);
		pull(list);
		waitFor(() -> rows(list) != before && rows(list).getCount() == 20);
		// Position header count + 20 is the footer, and tapping it starts nothing.
		list.performItemClick(null, list.getHeaderViewsCount() + 20, 0);
		assertNull(shadowOf(traffic).getNextStartedActivity());
		more(list);
		// "more" adds the last 5 items, for 25 in all.
		waitFor(() -> rows(list).getCount() == 25);
		// Position 1 is the first row after the single header. It opens WebViewActivity with
		// typeID "7" and that item's id.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(traffic).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("typeID"));
		assertEquals("701", open.getStringExtra("news_id"));
		assertTrue(NetWorkTool.getContent("http://news.example:8001" + open.getStringExtra("url")).contains("五一期间景区周边交通管制"));
		// An opened item is shown grey (0xffb2b2b2) and recorded in the read table of the local
		// database.
		assertEquals(0xffb2b2b2, ((TextView) rows(list).getView(0, null, list).findViewById(R.id.power_item_title)).getCurrentTextColor());
		Cursor read = new com.elnenix.infinite.db.DatabaseHelper(traffic, "infiniteYZ").getReadableDatabase()
				.query("road_condition_traffic_read", null, "id=?", new String[] { "701" }, null, null, null);
		assertEquals(1, read.getCount());
		read.close();
	}

	@Test
	public void trafficKeepsCacheAndMoreOnNetworkErrors() {
		app().getSharedPreferences("news", 0).edit().putString("road_condition_traffic",
				"[{\"id\":\"1\",\"title\":\"昨日通告\",\"html\":\"/x.html\"}]").commit();
		RoadConditionMainActivity main = main();
		// The broadcast tab's load is allowed to finish before the news path starts failing, so
		// only the traffic load fails.
		broadcast(main);
		fails(NEWS_PATH, netError(), () -> main.findViewById(R.id.roadcondition_main_layout_button1).performClick());
		RoadConditionTraffic traffic = (RoadConditionTraffic) main.getLocalActivityManager().getActivity("traffic");
		ListView list = (ListView) traffic.findViewById(R.id.road_condition_traffic_listview);
		// On failure, the cached list is still shown and kept in prefs.
		assertEquals("昨日通告", trafficTitle(list, 0));
		assertTrue(app().getSharedPreferences("news", 0).getString("road_condition_traffic", "").contains("昨日通告"));
		pull(list);
		waitFor(() -> rows(list).getCount() == 20);
		// A failed "more" leaves the 20 rows. Retrying then loads the last 5.
		fails(NEWS_PATH, netError(), () -> more(list));
		assertEquals(20, rows(list).getCount());
		more(list);
		waitFor(() -> rows(list).getCount() == 25);
	}

	@Test
	public void mailboxListsOpensPagesAndRefreshes() {
		RoadConditionZDZ zdz = mailbox(main());
		ListView list = (ListView) zdz.findViewById(R.id.zdz_listview);
		// The list appears only once loaded, so the wait checks visibility as well as the adapter.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		assertEquals(20, rows(list).getCount());
		// Row 1 opens the first letter as a web page with typeID "0" and its title. The page
		// content contains that title.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(zdz).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("0", open.getStringExtra("typeID"));
		String title = RoadRoutes.letters.get(0).get("title").getAsString();
		assertEquals(title, open.getStringExtra("title"));
		assertTrue(NetWorkTool.getContent("http://news.example:8001" + open.getStringExtra("url")).contains(title));
		list.performItemClick(null, list.getHeaderViewsCount() + 20, 0);
		assertNull(shadowOf(zdz).getNextStartedActivity());
		more(list);
		waitFor(() -> rows(list).getCount() > 20);
		// "more" loads a second page of up to 20 letters, e.g. 40 when the server has 40 or more.
		assertEquals(Math.min(40, RoadRoutes.letters.size()), rows(list).getCount());
		ListAdapter before = rows(list);
		pull(list);
		// A refresh goes back to one page of 20.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list) != before && rows(list).getCount() == 20);
	}

	@Test
	public void mailboxMineAndSubmitReportNetworkErrors() {
		RoadConditionZDZ zdz = mailbox(main());
		ListView list = (ListView) zdz.findViewById(R.id.zdz_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// On a failed refresh, the list stays visible and the progress bar is hidden.
		fails("/infiniteYZ/interface_2.0/mailbox_2.1.php", netError(), () -> pull(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, zdz.findViewById(R.id.zdz_pb).getVisibility());
		for (int i = 0; i < 20; i++) {
			// Twenty letters are posted for road-m3 through the mailbox URL, so that user's list
			// fills one page.
			Contants.postInfo(params("title", "来信" + i, "message", "路况", "nickname", "road-m3"), MINE);
		}
		login("road-m3");
		RoadConditionZDZMine mine = Robolectric.buildActivity(RoadConditionZDZMine.class).setup().get();
		ListView mineList = (ListView) mine.findViewById(R.id.zdz_listview);
		waitFor(() -> mineList.getAdapter() != null && rows(mineList).getCount() == 20);
		mineList.performItemClick(null, mineList.getHeaderViewsCount() + 20, 0);
		assertNull(shadowOf(mine).getNextStartedActivity());
		ActivityController<RoadConditionZDZMine> none = Robolectric.buildActivity(RoadConditionZDZMine.class);
		// This failing path has no /infiniteYZ prefix, matching the MINE URL. On failure, both the
		// hint and the progress bar end hidden.
		fails("/interface_2.0/mailbox_2.1.php", netError(), () -> none.setup());
		assertEquals(View.GONE, none.get().findViewById(R.id.zdz_txt_hint).getVisibility());
		assertEquals(View.GONE, none.get().findViewById(R.id.zdz_pb).getVisibility());
		RoadConditionZDZSubmit submit = Robolectric.buildActivity(RoadConditionZDZSubmit.class).setup().get();
		((EditText) submit.findViewById(R.id.zdz_submit_edt_title)).setText("雨天路口积水");
		// A submit that fails shows its own message instead of the general network error.
		fails("/interface_2.0/mailbox_2.1.php", "提交失败，网络不给力！", () -> submit.findViewById(R.id.zdz_submit_btn).performClick());
	}

	@Test
	public void submitStoresLetterRefusesRepeatAndMineListsIt() {
		login(null);
		RoadConditionZDZ zdz = mailbox(main());
		// Logged out, the submit button sends the user to login.
		zdz.findViewById(R.id.zdz_btn_ready_submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(zdz).getNextStartedActivity().getComponent().getClassName());
		login("road-m1");
		zdz.findViewById(R.id.zdz_btn_ready_submit).performClick();
		RoadConditionZDZSubmit submit = Robolectric.buildActivity(RoadConditionZDZSubmit.class,
				shadowOf(zdz).getNextStartedActivity()).setup().get();
		// The same title and content are sent twice. The first is accepted and the second is
		// refused as a repeat, so the server holds exactly one letter from road-m1.
		for (String toast : new String[] { "提交成功！", "问题已提交，不可重复提交！" }) {
			((EditText) submit.findViewById(R.id.zdz_submit_edt_title)).setText("夜市散场后路口拥堵");
			((EditText) submit.findViewById(R.id.zdz_submit_edt_content)).setText("希望增派交警。");
			submit.findViewById(R.id.zdz_submit_btn).performClick();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		int mine = 0;
		for (JsonObject letter : RoadRoutes.letters) {
			mine += letter.get("nickname").getAsString().equals("road-m1") ? 1 : 0;
		}
		assertEquals(1, mine);
		zdz.findViewById(R.id.msg_zdz_ib_my).performClick();
		RoadConditionZDZMine my = Robolectric.buildActivity(RoadConditionZDZMine.class,
				shadowOf(zdz).getNextStartedActivity()).setup().get();
		ListView list = (ListView) my.findViewById(R.id.zdz_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, rows(list).getCount());
		assertEquals("夜市散场后路口拥堵", text(rows(list).getView(0, null, list), R.id.zdz_item_txt));
		// With a letter listed, the empty hint stays hidden. A user with no letters sees it.
		assertEquals(View.GONE, my.findViewById(R.id.zdz_txt_hint).getVisibility());
		login("road-m2");
		RoadConditionZDZMine none = Robolectric.buildActivity(RoadConditionZDZMine.class).setup().get();
		waitFor(() -> none.findViewById(R.id.zdz_txt_hint).getVisibility() == View.VISIBLE);
	}

	@Test
	public void serverFiltersByTagPagesAndRefusesBadComments() {
		// tabID "2" returns only 事故 posts.
		JsonArray accidents = json(NetWorkTool.getContent2(params("typeID", "10", "sum", "0", "tabID", "2"), NEWS));
		assertTrue(accidents.size() > 0);
		for (JsonElement post : accidents) {
			assertEquals("事故", post.getAsJsonObject().get("themeName").getAsString());
		}
		int all = RoadRoutes.posts.size();
		// "sum" is the offset. Pages hold 20, so offset 20 returns the rest, e.g. 27 posts gives
		// 7.
		assertEquals(20, json(NetWorkTool.getContent2(params("typeID", "10", "sum", "0", "tabID", "0"), NEWS)).size());
		assertEquals(all - 20, json(NetWorkTool.getContent2(params("typeID", "10", "sum", "20", "tabID", "0"), NEWS)).size());
		// The traffic feed (typeID "7") has 5 items after offset 20, which matches the 25 rows in
		// the traffic tests.
		assertEquals(5, json(NetWorkTool.getContent2(params("typeID", "7", "sum", "20"), NEWS)).size());
		String comment = "http://server.example:8001/infiniteYZ/interface_2.0/comment.php";
		String cid = RoadRoutes.posts.get(0).get("id").getAsString();
		// A comment on an unknown post id, or one made only of a blank, gets the reply "1".
		assertEquals("1", NetWorkTool.getContent2(params("typeID", "10", "cid", "999999", "user", "u", "comment", "x"), comment));
		assertEquals("1", NetWorkTool.getContent2(params("typeID", "10", "cid", cid, "user", "u", "comment", " "), comment));
	}

	/** Opens the road screen from the left menu's row 4 on the home page. */
	private static RoadConditionMainActivity main() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(app(), HomePageActivity.class).putExtra("menuClick", "other")).setup().get();
		((ListView) home.findViewById(R.id.leftview_page_listview)).performItemClick(null, 4, 4);
		return Robolectric.buildActivity(RoadConditionMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static RoadConditionBroadcast broadcast(RoadConditionMainActivity main) {
		// The child activity is looked up by its id "broadcast", and the helper waits until its
		// first posts have loaded.
		RoadConditionBroadcast bc = (RoadConditionBroadcast) main.getLocalActivityManager().getActivity("broadcast");
		waitFor(() -> bc.adapter.getGroupCount() > 0);
		return bc;
	}

	private static RoadConditionZDZ mailbox(RoadConditionMainActivity main) {
		// The child is looked up after the tab tap, because the "zdz" id is looked up only once
		// the tab has been opened.
		main.findViewById(R.id.roadcondition_main_layout_button2).performClick();
		return (RoadConditionZDZ) main.getLocalActivityManager().getActivity("zdz");
	}

	private static int group(RoadConditionBroadcast bc, String content) {
		// Index into bc.list, which the tests use as the adapter's group position. A missing post
		// fails the test with its content as the message.
		for (int i = 0; i < bc.list.size(); i++) {
			if (bc.list.get(i).getContent().equals(content)) {
				return i;
			}
		}
		throw new AssertionError(content);
	}

	private static String child(RoadConditionBroadcast bc, String content, int child) {
		int g = group(bc, content);
		return text(bc.adapter.getChildView(g, child, false, null, bc.listView), R.id.road_broadcast_childitem_commentComent);
	}

	private static int flat(RoadConditionBroadcast bc, int group, int child) {
		// Converts a group/child pair to the list's flat position. This is valid only while the
		// group is expanded.
		return bc.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
	}

	private static RoadConditionBroadcastInfo detailPost(Intent intent) {
		assertEquals(RoadConditionBroadcastCommentDetail.class.getName(), intent.getComponent().getClassName());
		// The post travels as a Serializable extra under "groupInfo".
		return (RoadConditionBroadcastInfo) intent.getExtras().getSerializable("groupInfo");
	}

	/** Writes into the comment popup and sends it; the screen says 评论提交成功. */
	private static void send(Activity screen, String words) {
		// The comment box is the latest popup window shown in the application.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.univercity_comment_editcontents)).setText(words);
		// Resetting toasts stops an earlier success toast from satisfying the wait.
		ShadowToast.reset();
		popup.getContentView().findViewById(R.id.univercity_comment_ok).performClick();
		waitFor(() -> "评论提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a photo (0 gallery, 1 camera), answers the crop with a 240x160 picture. */
	private static void pick(RoadConditionBroadcastPublish pub, int choice, Intent data) {
		pub.findViewById(R.id.road_broadcast_publish_selece_photo).performClick();
		// Item 0 of the chooser is the gallery and item 1 is the camera. Either choice is expected
		// to be followed by a crop request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Intent source = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(choice == 0 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
		shadowOf(pub).receiveResult(source, Activity.RESULT_OK, data);
		Intent crop = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries the bitmap under "data", as a 240x160 picture.
		shadowOf(pub).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888)));
	}

	private static void upload(RoadConditionBroadcastPublish pub, String theme) {
		((EditText) pub.findViewById(R.id.road_broadcast_publish_input_theme)).setText(theme);
		// Resetting toasts means only this upload's success message ends the wait.
		ShadowToast.reset();
		pub.findViewById(R.id.btn_upload).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String netError() {
		return app().getString(R.string.net_error);
	}

	/** With the server's path failing, the action ends in the toast. */
	private static void fails(String path, String toast, Runnable action) {
		// failing is cleared entirely in finally, not just this path, so later tests are not
		// affected.
		StubServer.failing.add(path);
		try {
			ShadowToast.reset();
			action.run();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.failing.clear();
		}
	}

	private static JsonObject stored(String content) {
		// Walks the posts under the RoadRoutes class lock. A missing post fails the test with its
		// content as the message.
		synchronized (RoadRoutes.class) {
			for (JsonObject post : RoadRoutes.posts) {
				if (post.get("content").getAsString().equals(content)) {
					return post;
				}
			}
		}
		throw new AssertionError(content);
	}

	private static String comment(JsonArray comments, int i, String key) {
		// Reads one field of one comment as a string.
		return comments.get(i).getAsJsonObject().get(key).getAsString();
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String trafficTitle(ListView list, int i) {
		return text(rows(list).getView(i, null, list), R.id.power_item_title);
	}

	/** Taps the list's footer "more". */
	private static void more(ListView list) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last item of the wrapping adapter, so its view holds the more button.
		all.getView(all.getCount() - 1, null, list).findViewById(R.id.layout_footer_more).performClick();
	}

	/** A 400x300 JPEG on the card under infiniteYZ/; returns its path. */
	private static String jpeg(String name) throws Exception {
		File file = new File(Contants.SD_PATH + "infiniteYZ/" + name);
		// Creates the infiniteYZ directory on the card first, so opening the stream does not fail
		// on a missing folder.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static void pull(View list) {
		// A down at y=5, moves to 100, 150 and 900, then an up at 900, 50 ms apart at x=10: a long
		// downward drag, as a pull-to-refresh expects.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Takes key/value pairs in turn. An odd count runs past the end of the array.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static JsonArray json(String body) {
		return com.elnenix.infinite.server.StubServer.GSON.fromJson(body, JsonArray.class);
	}

	/** The phone's media store: the gallery's one picture (its file at path), and the scan a camera intent asks for. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because the provider instance is created by Robolectric, so the test sets the
		 * path before any query runs.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever the URI, returns one row whose DATA column is path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Any call returns the URI of image 8 under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
