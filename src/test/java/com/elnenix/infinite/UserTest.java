/*
 * Robolectric tests that drive the right-hand menu and every screen it opens against a stub HTTP
 * server, whose data is seeded through HomeRoutes and UserRoutes before the screens load. Each
 * test first sets the stored login with right or login, then builds activities, clicks views and
 * turns each started intent into a live activity through open and follow. It then checks list
 * rows, toasts, dialogs and the server's state afterwards. The list helpers index adapter
 * positions past header views, and pull fakes a pull-to-refresh gesture with raw touch events.
 */
package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.android.pushservice.PushManager;
import com.elnenix.infinite.entity.AccountKeeper;
import com.elnenix.infinite.entity.Contants;
import com.elnenix.infinite.entity.NetWorkTool;
import com.elnenix.infinite.gold.GoldStoreActivity;
import com.elnenix.infinite.gold.GoldStoreDetailActivity;
import com.elnenix.infinite.gold.GoldStoreHistory;
import com.elnenix.infinite.gold.GoldStoreMy;
import com.elnenix.infinite.gold.TaskRightActivity;
import com.elnenix.infinite.news.WebViewActivity;
import com.elnenix.infinite.rightpage.RightCommentActivity;
import com.elnenix.infinite.rightpage.RightCommentDetailActivity;
import com.elnenix.infinite.rightpage.RightMenuActivity;
import com.elnenix.infinite.rightpage.RightMyOrderActivity;
import com.elnenix.infinite.rightpage.RightPushActivity;
import com.elnenix.infinite.rightpage.SettingActivity;
import com.elnenix.infinite.rightpage.SettingAppActivity;
import com.elnenix.infinite.server.HomeRoutes;
import com.elnenix.infinite.server.StubServer;
import com.elnenix.infinite.server.UserRoutes;
import com.elnenix.infinite.uc.LoginActivity;
import com.google.gson.JsonObject;

public class UserTest extends AppTest {

	@Test
	public void loginChecksPasswordAndShowsNickname() {
		// Passing null clears the stored account, so the nickname shows the login prompt.
		RightMenuActivity right = right(null);
		assertEquals("点击登录", text(right, R.id.right_page_nickname));
		LoginActivity login = open(right, R.id.right_page_ll_top);
		login.findViewById(R.id.btn_login_login).performClick();
		// The empty-field toast is asserted right after the click with no waiting, so this check
		// runs without a server reply.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_login_name, "xiaoming");
		type(login, R.id.edit_login_password, "654321");
		login.findViewById(R.id.btn_login_login).performClick();
		// The wrong-password toast is awaited rather than asserted at once, and nothing may be
		// stored after it.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountKeeper.readUser(login));
		type(login, R.id.edit_login_password, "123456");
		login.findViewById(R.id.btn_login_login).performClick();
		waitFor(login::isFinishing);
		assertEquals("xiaoming", AccountKeeper.readUser(login));
		// A new right page is built rather than reusing the old one, so the stored name must be
		// read when the page is created.
		RightMenuActivity again = Robolectric.buildActivity(RightMenuActivity.class).setup().get();
		assertEquals("xiaoming", text(again, R.id.right_page_nickname));
	}

	@Test
	public void rightPageShowsUserUploadsAvatarOpensRowsAndLogsOut() throws Exception {
		// Seeds one award so the page has gold and experience to show; the expected gold is read
		// back from HomeRoutes, not hard-coded.
		HomeRoutes.award("wangfang", "hit", "right-1");
		RightMenuActivity right = right("wangfang");
		int gold = HomeRoutes.score("wangfang");
		// Both the gold count and the task text must have loaded before the remaining labels are
		// compared.
		waitFor(() -> text(right, R.id.right_page_goldcount).equals(String.valueOf(gold))
				&& text(right, R.id.right_page_task_description).length() > 0);
		assertEquals("您的经验值为" + HomeRoutes.experience("wangfang"), text(right, R.id.right_page_experience));
		assertEquals("新手", text(right, R.id.right_page_level));
		assertEquals("每天完成任务，轻松赚金币", text(right, R.id.right_page_task_description));
		assertEquals("金币可兑换精美礼品", text(right, R.id.right_page_goldstore_description));
		right.findViewById(R.id.right_page_avatar).performClick();
		// Item 1 of the avatar dialog is the gallery choice, shown by the ACTION_PICK check below;
		// item 0 is the camera, used in the next test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(right).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a picked image must start a crop, and the cropped Bitmap comes back in the
		// "data" extra.
		shadowOf(right).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(right).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(right).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(picture, ((BitmapDrawable) ((ImageView) right.findViewById(R.id.right_page_avatar)).getDrawable()).getBitmap());
		// Reads the user's profile back from the stub server and takes its "thumbnail" path, to
		// prove the upload reached the server.
		String info = get("http://api.infinite.example:8001/infiniteYZ/interface_3.0/personInfo_3.0.php?nickname=wangfang");
		String avatar = StubServer.GSON.fromJson(info, JsonObject.class).get("thumbnail").getAsString();
		byte[] sent = Files.readAllBytes(new File(Contants.SD_PATH + "infiniteYZ/avatar.jpg").toPath());
		// ISO-8859-1 maps each byte to exactly one char, so the two strings are equal only if the
		// served bytes match the local avatar file byte for byte.
		assertEquals(new String(sent, "ISO-8859-1"), get("http://api.infinite.example:8001" + avatar, "ISO-8859-1"));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i]; the
		// exchange row and the gold store row both lead to GoldStoreActivity.
		int[] rows = { R.id.right_page_comments, R.id.right_page_pushnews, R.id.right_page_myorder, R.id.right_page_setting,
				R.id.right_page_apprecommendation, R.id.right_page_2exchange, R.id.right_page_goldstore, R.id.right_page_task };
		Class<?>[] screens = { RightCommentActivity.class, RightPushActivity.class, RightMyOrderActivity.class, SettingActivity.class,
				SettingAppActivity.class, GoldStoreActivity.class, GoldStoreActivity.class, TaskRightActivity.class };
		for (int i = 0; i < rows.length; i++) {
			right.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass checks only the
			// intent started by its own click.
			assertEquals(screens[i].getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
		}
		right.findViewById(R.id.right_page_logout).performClick();
		assertNull(AccountKeeper.readUser(right));
		assertEquals("点击登录", text(right, R.id.right_page_nickname));
		// After logout these three rows and the avatar require a login, so each click must start
		// LoginActivity instead.
		for (int row : new int[] { R.id.right_page_comments, R.id.right_page_myorder, R.id.right_page_2exchange, R.id.right_page_avatar }) {
			right.findViewById(row).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cameraAvatarIsCroppedAfterTheScreenIsRecreated() {
		login("wangfang");
		// Registers RoadTest.Gallery under the "media" authority, so content URIs of that
		// authority resolve during the camera flow.
		Robolectric.setupContentProvider(RoadTest.Gallery.class, "media");
		ActivityController<RightMenuActivity> screen = Robolectric.buildActivity(RightMenuActivity.class).setup();
		screen.get().findViewById(R.id.right_page_avatar).performClick();
		// Item 0 of the avatar dialog is the camera choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
		// Recreating the activity, as on a configuration change, before the camera result arrives
		// checks that the crop still gets a path under SD_PATH/infiniteYZ/.
		screen.recreate();
		// The result is delivered with request code 1010 and an empty intent.
		shadowOf(screen.get()).callOnActivityResult(1010, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(crop.getData().getPath().startsWith(Contants.SD_PATH + "infiniteYZ/"));
	}

	@Test
	public void myCommentsListRefreshMoreAndDetail() {
		// Seeds 25 comments by mine-user, c0 to c24, on news u900 to u9024; the reply c-r below is
		// by another user on news u9024.
		for (int i = 0; i < 25; i++) {
			comment("c" + i, "mine-user", "u90" + i, "", "第" + i + "条评论");
		}
		comment("c-r", "other-user", "u9024", "c24", "同意");
		RightCommentActivity list = open(right("mine-user"), R.id.right_page_comments);
		ListView view = (ListView) list.findViewById(R.id.right_comment_news_listview);
		// The first page holds 20 of the 25 comments.
		waitFor(() -> rows(view) == 20);
		assertEquals("新闻u9024", text(row(view, 0), R.id.news_item_title));
		// Row 0 is news u9024, which carries two comments: c24 and the reply c-r, hence a count of
		// "2".
		assertEquals("2", text(row(view, 0), R.id.news_item_hot_count));
		// The last adapter position is the footer, so clicking it must start no activity.
		view.performItemClick(null, view.getAdapter().getCount() - 1, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		// The "more" footer loads the remaining 5 rows, ending with the oldest, news u900.
		list.findViewById(R.id.layout_footer_more).performClick();
		waitFor(() -> rows(view) == 25);
		assertEquals("新闻u900", text(row(view, 24), R.id.news_item_title));
		comment("c-new", "mine-user", "u9100", "", "新评论");
		// After a new comment, a pull resets the list to a first page of 20 with news u9100 on
		// top.
		pull(view);
		waitFor(() -> rows(view) == 20 && text(row(view, 0), R.id.news_item_title).equals("新闻u9100"));
		view.performItemClick(null, 2, 0);
		Activity detail = follow(list);
		ListView comments = (ListView) detail.findViewById(R.id.right_comment_listview);
		waitFor(() -> comments.getAdapter() != null && rows(comments) == 1);
		// The detail row joins the parent comment, a newline, the replier's name, a full-width
		// colon and the reply text.
		assertEquals("第24条评论\nother-user：同意", text(row(comments, 0), R.id.comment_detail_item_content));
	}

	@Test
	public void commentDetailMoreAddsTheNextPageAndAnEmptyRefreshEnds() {
		// Seeds 25 comments, all on news u9500.
		for (int i = 0; i < 25; i++) {
			comment("d" + i, "detail-user", "u9500", "", "评论" + i);
		}
		Activity detail = Robolectric.buildActivity(RightCommentDetailActivity.class,
				new Intent().putExtra("cid", "u9500").putExtra("user", "detail-user")).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.right_comment_listview);
		waitFor(() -> rows(comments) == 20);
		// The footer sits at the last adapter position; after the page of 5, no further rows
		// remain and the footer is removed.
		head(comments, comments.getAdapter().getCount() - 1).findViewById(R.id.layout_footer_more).performClick();
		waitFor(() -> rows(comments) == 25 && comments.getFooterViewsCount() == 0);
		assertEquals("评论24", text(row(comments, 24), R.id.comment_detail_item_content));
		// The toast count is taken before news u9501 is opened; u9501 has no comments, so
		// refreshesAgain counts toasts from here.
		int toasts = ShadowToast.shownToastCount();
		Activity none = Robolectric.buildActivity(RightCommentDetailActivity.class,
				new Intent().putExtra("cid", "u9501").putExtra("user", "detail-user")).setup().get();
		refreshesAgain((ListView) none.findViewById(R.id.right_comment_listview), toasts);
	}

	@Test
	public void pushedNewsOpenArticle() {
		RightPushActivity push = open(right(null), R.id.right_page_pushnews);
		ListView view = (ListView) push.findViewById(R.id.right_push_news_listview);
		waitFor(() -> view.getAdapter() != null && rows(view) == 2);
		assertEquals("明日起城区限行调整", text(row(view, 0), R.id.news_item_title));
		view.performItemClick(null, 0, 0);
		Intent article = shadowOf(push).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		// The article URL is passed on as the relative path, and the news id comes from the same
		// item.
		assertEquals("/infiniteYZ/news/701.html", article.getStringExtra("url"));
		assertEquals("701", article.getStringExtra("news_id"));
		// The page itself, fetched through NetWorkTool from the news host, must contain the
		// headline shown in the list.
		assertTrue(NetWorkTool.getContent("http://news.example:8001/infiniteYZ/news/701.html").contains("明日起城区限行调整"));
	}

	@Test
	public void myOrdersShowGoods() {
		// One order with a single good, bought once; the row shows the order number and a nested
		// goods list.
		JsonObject order = StubServer.GSON.fromJson("{\"out_trade_no\":\"T20240413001\",\"price\":\"25.0\",\"list\":"
				+ "[{\"id\":\"301\",\"name\":\"双人下午茶套餐\",\"number\":1,\"imgurl\":\"/infiniteYZ/pic/g301s.jpg\",\"price\":25.0}]}", JsonObject.class);
		UserRoutes.addOrder("order-user", order);
		RightMyOrderActivity orders = open(right("order-user"), R.id.right_page_myorder);
		ListView view = (ListView) orders.findViewById(R.id.right_myorder_listview);
		waitFor(() -> rows(view) == 1);
		View row = row(view, 0);
		assertEquals("订单号：T20240413001", text(row, R.id.myorder_item1_ordernum));
		ListView goods = (ListView) row.findViewById(R.id.myorder_item1_listview);
		assertEquals("双人下午茶套餐", text(goods.getAdapter().getView(0, null, goods), R.id.myorder_item2_name));
		// The number of a good is shown with an "x" prefix, so 1 becomes "x1".
		assertEquals("x1", text(goods.getAdapter().getView(0, null, goods), R.id.myorder_item2_number));
	}

	@Test
	public void settingsSwitchPushAndPicturesAndSendFeedback() {
		SettingActivity settings = open(right(null), R.id.right_page_setting);
		// Starting push first gives the toggle an enabled state to turn off.
		PushManager.startWork(settings, 0, "key");
		settings.findViewById(R.id.setting_push_message).performClick();
		assertFalse(settings.getSharedPreferences("pushMessage", 0).getBoolean("isPush", true));
		assertFalse(PushManager.isPushEnabled(settings));
		// The alarm receiver must leave push off once the user has switched it off.
		new AlarmReceiver().onReceive(settings, new Intent());
		assertFalse(PushManager.isPushEnabled(settings));
		settings.findViewById(R.id.setting_push_message).performClick();
		assertTrue(PushManager.isPushEnabled(settings));
		settings.findViewById(R.id.setting_loading_image).performClick();
		assertFalse(settings.getSharedPreferences("loadingImage", 0).getBoolean("isLoading", true));
		Activity feedback = open(settings, R.id.setting_feedback);
		feedback.findViewById(R.id.btn_submit).performClick();
		// An empty feedback text is checked before the email.
		assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.setting_feedback_layout_edit, "希望增加夜间模式");
		type(feedback, R.id.setting_feedback_layout_email, "not-an-email");
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.setting_feedback_layout_email, "reader@mail.example");
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(feedback::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已收到您的反馈"));
		synchronized (UserRoutes.feedback) {
			// The stub server kept the feedback, and its latest entry carries the email typed
			// here.
			assertEquals("reader@mail.example", UserRoutes.feedback.get(UserRoutes.feedback.size() - 1).get("email"));
		}
	}

	@Test
	public void appsCountHitsRefreshAndDownload() throws Exception {
		SettingAppActivity apps = open(right(null), R.id.right_page_apprecommendation);
		ListView view = (ListView) apps.findViewById(R.id.setting_app_listview);
		waitFor(() -> view.getAdapter() != null && rows(view) == 2);
		// The like count shown in row 0 must equal the server's hit count for ids "23" and "1".
		int hits = HomeRoutes.hits("23", "1");
		assertEquals(String.valueOf(hits), text(row(view, 0), R.id.setting_app_item_likeNum));
		view.performItemClick(null, 1, 0);
		// The click raises the count on the server, but the list shows the new value only after a
		// pull.
		waitFor(() -> HomeRoutes.hits("23", "1") == hits + 1);
		pull(view);
		waitFor(() -> text(row(view, 0), R.id.setting_app_item_likeNum).equals(String.valueOf(hits + 1)));
		File apk = new File(Contants.SD_PATH + "infiniteYZ/bus.apk");
		// The APK is deleted first, so the file read at the end must have been written by this
		// download.
		apk.delete();
		row(view, 0).findViewById(R.id.setting_app_item_download).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(apps).peekNextStartedActivity() != null);
		// Once the dialog is confirmed, the download finishes by starting an activity whose data
		// is the file URI of the saved APK.
		assertEquals(Uri.fromFile(apk), shadowOf(apps).getNextStartedActivity().getData());
		assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void goldStoreExchangesWithEnoughGoldOnly() {
		// Two awards give lihua gold; the expected amount is read back from HomeRoutes.
		HomeRoutes.award("lihua", "hit", "gold-1");
		HomeRoutes.award("lihua", "hit", "gold-2");
		int gold = HomeRoutes.score("lihua");
		GoldStoreActivity store = open(right("lihua"), R.id.right_page_goldstore);
		ListView view = (ListView) store.findViewById(R.id.goldstore_listview);
		waitFor(() -> view.getAdapter() != null && rows(view) == 2);
		// Adapter position 1 is the header holding the current gold and the links to prizes and
		// history; the last position is the footer.
		View head = head(view, 1), foot = head(view, view.getAdapter().getCount() - 1);
		assertEquals(String.valueOf(gold), text(head, R.id.goldstore_header_item_nowgold));
		View cells = row(view, 0);
		assertEquals("帆布购物袋", text(cells, R.id.goldstore_list_item_name1));
		cells.findViewById(R.id.goldstore_list_item_layout1).performClick();
		GoldStoreDetailActivity bag = follow(store);
		bag.findViewById(R.id.goldstore_detail_exchange).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("恭喜您，兑换成功"));
		// The bag costs 4 gold, so the server score drops by exactly 4.
		assertEquals(gold - 4, HomeRoutes.score("lihua"));
		row(view, 1).findViewById(R.id.goldstore_list_item_layout1).performClick();
		GoldStoreDetailActivity speaker = follow(store);
		// The speaker costs 5000, more than the user has, so the exchange must fail with a toast
		// and leave the score unchanged.
		assertEquals("5000", text(speaker, R.id.goldstore_detail_price));
		speaker.findViewById(R.id.goldstore_detail_exchange).performClick();
		waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(gold - 4, HomeRoutes.score("lihua"));
		Activity mine = open(store, head.findViewById(R.id.goldstore_header_item_myprize));
		ListView prizes = (ListView) mine.findViewById(R.id.goldstore_my_listview);
		waitFor(() -> prizes.getAdapter() != null && rows(prizes) == 1);
		assertEquals("帆布购物袋", text(row(prizes, 0), R.id.goldstore_my_item_name));
		// The prize code of the exchanged bag starts with "YZ".
		assertTrue(text(row(prizes, 0), R.id.goldstore_my_item_code).startsWith("YZ"));
		Activity history = open(store, head.findViewById(R.id.goldstore_header_item_goldhistory));
		ListView ledger = (ListView) history.findViewById(R.id.goldstore_history_listview);
		// The ledger holds at least the exchange and the two awards, newest first: the exchange in
		// row 0, an award for reading news below it.
		waitFor(() -> ledger.getAdapter() != null && rows(ledger) >= 3);
		assertEquals("兑换帆布购物袋 -4金币", text(row(ledger, 0), R.id.goldstore_history_item_title) + " " + text(row(ledger, 0), R.id.goldstore_history_item_gold));
		assertEquals("阅读新闻", text(row(ledger, 1), R.id.goldstore_history_item_title));
		Activity explanation = open(store, foot.findViewById(R.id.goldstore_foot_shuoming));
		// The explanation text loads after the screen opens, so it is awaited.
		waitFor(() -> text(explanation, R.id.goldstore_explanation_tv2).startsWith("金币可在金币商城兑换奖品"));
		foot.findViewById(R.id.goldstore_foot_phone).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(store).getNextStartedActivity().getAction());
	}

	@Test
	public void goldPagesEndTheirRefreshOnANetworkError() {
		for (String page : new String[] { "shop_3.0.php", "myGood_3.0.php", "score_history_3.0.php" }) {
			// For offline-user the three gold pages get handlers that return null, and each screen
			// must answer that with an error toast.
			StubServer.route("/infiniteYZ/interface_3.0/" + page, "nickname", "offline-user", req -> null);
		}
		login("offline-user");
		Class<?>[] screens = { GoldStoreActivity.class, GoldStoreMy.class, GoldStoreHistory.class };
		int[] lists = { R.id.goldstore_listview, R.id.goldstore_my_listview, R.id.goldstore_history_listview };
		for (int i = 0; i < screens.length; i++) {
			// The toast count is taken afresh before each screen, since refreshesAgain counts from
			// it.
			int toasts = ShadowToast.shownToastCount();
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
			refreshesAgain((ListView) screen.findViewById(lists[i]), toasts);
		}
	}

	@Test
	public void tasksShowTodaysDoneStateAndOpenPages() {
		// task-user has done only the share task today.
		HomeRoutes.award("task-user", "share", "task-1");
		TaskRightActivity tasks = open(right("task-user"), R.id.right_page_task);
		ListView view = (ListView) tasks.findViewById(R.id.task_right_layout_listview);
		waitFor(() -> view.getAdapter() != null && rows(view) == 4);
		// For a logged-in user the login banner in header 1 is hidden.
		assertEquals(View.GONE, head(view, 1).findViewById(R.id.task_top_layout).getVisibility());
		assertEquals("打开应用 2金币 未完成", task(view, 0));
		assertEquals("分享新闻 2金币 已完成", task(view, 2));
		// Position 2 opens a web page for the task; position 1 starts nothing.
		view.performItemClick(null, 2, 0);
		assertEquals("/infiniteYZ/job/open.html", shadowOf(tasks).getNextStartedActivity().getStringExtra("url"));
		view.performItemClick(null, 1, 0);
		assertNull(shadowOf(tasks).getNextStartedActivity());
		// With the account cleared, a new task screen must show the banner, and the banner leads
		// to LoginActivity.
		AccountKeeper.clearUserInfo(tasks);
		TaskRightActivity anonymous = Robolectric.buildActivity(TaskRightActivity.class).setup().get();
		ListView list = (ListView) anonymous.findViewById(R.id.task_right_layout_listview);
		waitFor(() -> list.getHeaderViewsCount() == 2);
		View banner = head(list, 1).findViewById(R.id.task_top_layout);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
	}

	/** The right page, with user logged in (null: nobody). */
	private static RightMenuActivity right(String user) {
		// Clearing uses the application context, so the account is cleared for every screen built
		// afterwards.
		if (user == null) {
			AccountKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		} else {
			login(user);
		}
		return Robolectric.buildActivity(RightMenuActivity.class).setup().get();
	}

	/** Clicks the view and starts the screen it opens. */
	private static <T extends Activity> T open(Activity from, int id) {
		return open(from, from.findViewById(id));
	}

	private static <T extends Activity> T open(Activity from, View clicked) {
		clicked.performClick();
		return follow(from);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from) {
		// Builds the activity named in the next started intent and passes it that intent, so the
		// new screen gets the extras it was started with; a missing class becomes an
		// IllegalStateException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void comment(String id, String user, String cid, String father, String text) {
		JsonObject c = new JsonObject();
		// Key and value pairs, read two at a time below; every comment gets the same date, and its
		// title is "新闻" plus the news id, so rows can be told apart by news id.
		String[] fields = { "id", id, "typeID", "1", "cid", cid, "father_id", father, "user", user, "comment", text,
				"datetime", "2024-04-13 10:00:00", "title", "新闻" + cid };
		for (int i = 0; i < fields.length; i += 2) {
			c.addProperty(fields[i], fields[i + 1]);
		}
		UserRoutes.addComment(c);
	}

	private static int rows(ListView view) {
		// Counts only data rows: for an adapter of 22 items with one header and one footer, this
		// gives 20.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	private static View row(ListView view, int i) {
		// Turns a data row index into an adapter position by skipping the headers.
		return head(view, view.getHeaderViewsCount() + i);
	}

	/** The view at this position of the list, counting its headers and footers. */
	private static View head(ListView view, int position) {
		// Passing no convertView makes the adapter build a fresh view from its current data on
		// each call.
		return view.getAdapter().getView(position, null, view);
	}

	private static String task(ListView view, int i) {
		View row = row(view, i);
		return text(row, R.id.task_listview_item_txt_name) + " " + text(row, R.id.task_listview_item_txt_reward) + " "
				+ text(row, R.id.task_listview_item_txt_statu);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Pulls the list down past its refresh header and lets go. */
	private static void pull(ListView list) {
		// One DOWN at y=5, MOVEs to 100, 150 and 900, and an UP at 900, each 50 ms after the last:
		// i=0 is DOWN, i=4 is UP and i=1 to 3 are MOVEs.
		int[] ys = { 5, 100, 150, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 10, ys[i], 0));
		}
	}

	/** The first load, begun after that many toasts, fails with a toast; each refresh does too, and ends, so a second pull loads again. */
	private static void refreshesAgain(ListView list, int toasts) {
		// The first load gives one toast; pulls 1 and 2 must then bring the count to toasts+2 and
		// toasts+3, and the second pull only brings a toast if the first refresh ended.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		for (int pulls = 1; pulls <= 2; pulls++) {
			int shown = toasts + 1 + pulls;
			pull(list);
			waitFor(() -> ShadowToast.shownToastCount() == shown);
		}
	}

	private static String get(String url) throws Exception {
		// The default charset here is UTF-8.
		return get(url, "UTF-8");
	}

	private static String get(String url, String charset) throws Exception {
		// The stream is closed by try-with-resources even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
