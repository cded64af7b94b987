/*
 * Drives the community screens end to end under Robolectric against the Backend rule's local
 * server: joining a community, the community home, district services and map, the chat room, the
 * forum, topic detail and the personal topic lists. Each test starts from the static GlobalData
 * fields cleared in reset() and a user written into the "user" preferences. It then clicks real
 * views, waits with Backend.waitFor for asynchronous replies to reach lists and toasts, and
 * asserts on the texts of laid-out rows. myCommunity() and forum() are shared starting paths that
 * most tests build on. The topic-list tests near the end hold the app's AsyncTask work in a queue
 * so they can run it step by step and inspect the list before a result reaches the UI thread.
 */
package com.mirerio.yuanhe.community;

import static com.mirerio.yuanhe.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.chat.ActivityChatRoom;
import com.mirerio.yuanhe.activity.main.ActivityDistrictLocation;
import com.mirerio.yuanhe.activity.main.ActivityDistrictService;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.SheQuListActivity;
import com.mirerio.yuanhe.activity.main.TabNeighborsActivity;
import com.mirerio.yuanhe.activity.topic.ActivityTopics;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsDetail;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsMyFavourite;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsMyReply;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsMySend;
import com.mirerio.yuanhe.activity.topic.SendHdActivity;
import com.mirerio.yuanhe.activity.topic.SendTopicActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityDistrictService;
import com.mirerio.yuanhe.entity.EntityYuGao;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import utils.HttpUtil;

/**
 * Fixes the screen size so list views lay out a predictable set of child rows, which rows() and
 * the getChildCount() waits read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CommunityTest {

	/**
	 * Its server answers the app's requests; calling stop() on it makes later requests fail, which
	 * the failure cases below rely on.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * GlobalData fields are static, so they keep values between tests unless reset here; the lists
	 * are cleared or replaced so an earlier test's messages, topics, forecasts or services do not
	 * turn up as extra rows.
	 */
	@Before
	public void reset() {
		GlobalData.UserID = "";
		GlobalData.DistrictID = "";
		GlobalData.DistrictName = "";
		GlobalData.curDistrict = null;
		GlobalData.listMsg.clear();
		GlobalData.listSheQuTopics.clear();
		GlobalData.listYuGao = new ArrayList<EntityYuGao>();
		GlobalData.listDistrictService = new ArrayList<EntityDistrictService>();
	}

	/**
	 * commit() writes synchronously, so the values are in place before the activity under test is
	 * built and reads them. An empty district ID is how the tests set up a user who has joined no
	 * community.
	 */
	private static void user(String id, String name, String districtId, String districtName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", id).putString("UserName", name).putString("DistrictID", districtId)
				.putString("DistrictName", districtName).putString("NavigationUrl", "").commit();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the texts of view id in the list's rows on screen */
	private static List<String> rows(AbsListView list, int id) {
		// Reads only the children currently laid out, not the adapter's items, so rows scrolled
		// off screen are left out; the childCount waits before each call make sure layout has
		// happened.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** the text of view id in the last row on screen (the chat list scrolls to the newest) */
	private static String last(AbsListView list, int id) {
		// Throws IndexOutOfBoundsException on an empty list, which is why the send checks below
		// test getChildCount() > 0 first.
		List<String> texts = rows(list, id);
		return texts.get(texts.size() - 1);
	}

	/** my community of a member of 元和花园, as MainActivity sets up the logged-in user */
	private static TabNeighborsActivity myCommunity() {
		user("U0001", "张明", "D0001", "元和花园");
		GlobalData.UserID = "U0001";
		GlobalData.UserName = "张明";
		GlobalData.DistrictID = "D0001";
		// setup() runs create, start and resume. The community is then loaded asynchronously, and
		// waiting for GlobalData.curDistrict, which reset() nulls, holds the test until that load
		// has set it.
		TabNeighborsActivity mine = Robolectric.buildActivity(TabNeighborsActivity.class).setup().get();
		Backend.waitFor(() -> GlobalData.curDistrict != null);
		return mine;
	}

	@Test
	public void joinFromPersonalTabOpensMyCommunity() {
		user("U0002", "李华", "", "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_me).performClick();
		// The personal tab's layout appears only after the click is handled, so the row is waited
		// for rather than found at once.
		Backend.waitFor(() -> main.findViewById(R.id.me_shequ_relativelayout) != null);
		main.findViewById(R.id.me_shequ_relativelayout).performClick();
		SheQuListActivity list = next(main, SheQuListActivity.class);
		AbsListView grid = list.findViewById(R.id.gv_shequ);
		Backend.waitFor(() -> grid.getChildCount() == 3);
		assertEquals(Arrays.asList("元和花园", "御窑新村", "阳光水岸"), rows(grid, R.id.tv_shequ_name));
		grid.getChildAt(0).findViewById(R.id.iv_shequ_join).performClick();
		TabNeighborsActivity mine = next(list, TabNeighborsActivity.class);
		Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The join is saved to preferences with the first row's district ID, the one later screens
		// read.
		assertEquals("D0001", list.getSharedPreferences("user", Context.MODE_PRIVATE).getString("DistrictID", ""));
		Backend.waitFor(() -> text(mine, R.id.zlys_title).equals("元和花园"));
		assertEquals("环境优美、邻里和睦的老小区", text(mine, R.id.zlys_title_content));
		AbsListView notices = mine.findViewById(R.id.zlys_sqgg);
		Backend.waitFor(() -> notices.getChildCount() == 2);
		assertEquals(Arrays.asList("关于小区停水的通知", "物业费缴纳提醒"), rows(notices, R.id.zlys_listview_title));
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		WebViewContentActivity page = next(mine, WebViewContentActivity.class);
		// The article page loads the URL built for the clicked notice, identified by its article
		// ID.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.lbnr_webview)).getLastLoadedUrl().endsWith("articleId=N0001"));
		// the list's "my community" icon leads there too
		list.findViewById(R.id.arrow_down_my_community).performClick();
		// next() fails unless the icon on the list also started the community home.
		next(list, TabNeighborsActivity.class);
	}

	@Test
	public void refusedJoinSaysSo() {
		user("U9999", "无名", "", "");
		GlobalData.UserID = "U9999";
		SheQuListActivity list = Robolectric.buildActivity(SheQuListActivity.class).setup().get();
		AbsListView grid = list.findViewById(R.id.gv_shequ);
		Backend.waitFor(() -> grid.getChildCount() == 3);
		grid.getChildAt(1).findViewById(R.id.iv_shequ_join).performClick();
		// Waits for any toast and then asserts its text, so a wrong message fails the assertion
		// instead of timing out.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", list.getSharedPreferences("user", Context.MODE_PRIVATE).getString("DistrictID", ""));
	}

	@Test
	public void joiningAnotherCommunityLeavesTheOldChatBehind() {
		TabNeighborsActivity mine = myCommunity();
		mine.findViewById(R.id.arrown_down_online_chat).performClick();
		AbsListView old = next(mine, ActivityChatRoom.class).findViewById(R.id.list_chat_content);
		Backend.waitFor(() -> old.getChildCount() == 2);
		// Built directly rather than through the UI; myCommunity() has already set
		// GlobalData.UserID, which the join uses.
		SheQuListActivity list = Robolectric.buildActivity(SheQuListActivity.class).setup().get();
		AbsListView grid = list.findViewById(R.id.gv_shequ);
		Backend.waitFor(() -> grid.getChildCount() == 3);
		grid.getChildAt(1).findViewById(R.id.iv_shequ_join).performClick();
		Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		TabNeighborsActivity other = next(list, TabNeighborsActivity.class);
		other.findViewById(R.id.arrown_down_online_chat).performClick();
		ActivityChatRoom chat = next(other, ActivityChatRoom.class);
		AbsListView messages = chat.findViewById(R.id.list_chat_content);
		((EditText) chat.findViewById(R.id.et_content)).setText("新邻居报到");
		chat.findViewById(R.id.topics_send_btn).performClick();
		// Checking getChildCount() first keeps last() from reading an empty list while the send is
		// still pending.
		Backend.waitFor(() -> messages.getChildCount() > 0 && last(messages, R.id.tvcontent).equals("新邻居报到"));
		assertEquals(1, messages.getAdapter().getCount());
	}

	@Test
	public void districtServiceShowsServicesForecastsMapAndAddsAnActivity() {
		TabNeighborsActivity mine = myCommunity();
		mine.findViewById(R.id.array_down_communtiy_service).performClick();
		ActivityDistrictService service = next(mine, ActivityDistrictService.class);
		assertEquals("地址:元和街道花园路1号", text(service, R.id.tv_district_address));
		// The first overlay on the map is the district's marker; its position must equal the
		// asserted latitude and longitude within 1e-6 degrees, and an info window must be open.
		BaiduMap map = ((MapView) service.findViewById(R.id.map_district)).getMap();
		LatLng at = ((MarkerOptions) map.getOverlays().get(0)).getPosition();
		assertEquals(31.375765, at.latitude, 1e-6);
		assertEquals(120.630762, at.longitude, 1e-6);
		assertNotNull(map.getInfoWindow());

		// Each tab loads its own list on click; each is waited for by its row count before its
		// texts are read.
		service.findViewById(R.id.tv_service).performClick();
		AbsListView services = service.findViewById(R.id.lv_district_service);
		Backend.waitFor(() -> services.getChildCount() == 2);
		assertEquals(Arrays.asList("社区卫生服务站开放时间", "家电义务维修"), rows(services, R.id.zlys_listview_title));
		service.findViewById(R.id.tv_yugao).performClick();
		AbsListView forecasts = service.findViewById(R.id.lv_yugao);
		Backend.waitFor(() -> forecasts.getChildCount() == 1);
		assertEquals("社区活动中心二楼", rows(forecasts, R.id.zlys_listview_address).get(0));

		service.findViewById(R.id.btn_add_hd).performClick();
		SendHdActivity send = next(service, SendHdActivity.class);
		((EditText) send.findViewById(R.id.et_hd_title)).setText("中秋赏月晚会");
		((EditText) send.findViewById(R.id.et_hd_address)).setText("中心广场");
		((EditText) send.findViewById(R.id.et_hd_content)).setText("欢迎全家参加");
		// Sending finishes the add screen, and the forecast list reloads from one row to two with
		// the new activity first.
		send.findViewById(R.id.hair_topic_head_send).performClick();
		Backend.waitFor(() -> forecasts.getChildCount() == 2);
		assertTrue(send.isFinishing());
		assertEquals("中秋赏月晚会", rows(forecasts, R.id.zlys_listview_title).get(0));
	}

	@Test
	public void locationMapIsReleasedWhenLeft() {
		// The controller is kept so the test can drive the remaining lifecycle itself after the
		// back click.
		var screen = Robolectric.buildActivity(ActivityDistrictLocation.class).setup();
		MapView map = screen.get().findViewById(R.id.map_district);
		assertNotNull(map.getMap());
		screen.get().findViewById(R.id.iv_back).performClick();
		// Pausing, stopping and destroying explicitly makes onDestroy run; afterwards the MapView
		// returns no map, meaning the screen released it.
		screen.pause().stop().destroy();
		assertNull(map.getMap());
	}

	@Test
	public void chatRoomLoadsSendsAndRefreshesOnPush() {
		TabNeighborsActivity mine = myCommunity();
		mine.findViewById(R.id.arrown_down_online_chat).performClick();
		ActivityChatRoom chat = next(mine, ActivityChatRoom.class);
		AbsListView messages = chat.findViewById(R.id.list_chat_content);
		Backend.waitFor(() -> messages.getChildCount() == 2);
		assertEquals(Arrays.asList("大家好！", "你好，欢迎！"), rows(messages, R.id.tvcontent));

		EditText input = chat.findViewById(R.id.et_content);
		chat.findViewById(R.id.topics_send_btn).performClick();
		// Read without a wait: the empty-message check runs on the click itself, before any
		// request.
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		input.setText("今晚有雨|记得收衣服"); // a "|" in a message keeps the reply's JSON whole
		chat.findViewById(R.id.topics_send_btn).performClick();
		Backend.waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("今晚有雨|记得收衣服", last(messages, R.id.tvcontent));
		// A successful send clears the input box.
		assertEquals("", input.getText().toString());

		// another member writes; the push service tells the app, whose receiver sends "msg"
		HttpUtil.getURLContent(WebserviceHandler.URL_SEND_CHAT_MESSAGE + "reqParam=U0003@@@@D0001@@@@hello@@@@android@@@@0", null, null);
		// The intent is limited to the app's package and carries the push service's message
		// action, so only the app's own receiver gets it.
		chat.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(chat.getPackageName()).putExtra("message", "1"));
		Backend.waitFor(() -> messages.getAdapter().getCount() == 4);
		assertEquals("hello", last(messages, R.id.tvcontent));

		// With the server stopped the send fails: the error toast shows and the typed text stays
		// in the box so it can be sent again.
		backend.stop();
		input.setText("发不出去");
		chat.findViewById(R.id.topics_send_btn).performClick();
		Backend.waitFor(() -> "信息发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发不出去", input.getText().toString());
	}

	/**
	 * Opens the forum from myCommunity() and waits until its two topics are laid out, the starting
	 * state the forum tests compare against.
	 */
	private static ActivityTopics forum() {
		TabNeighborsActivity mine = myCommunity();
		mine.findViewById(R.id.array_down_communtiy_talk).performClick();
		ActivityTopics forum = next(mine, ActivityTopics.class);
		AbsListView topics = forum.findViewById(R.id.lv_topics);
		Backend.waitFor(() -> topics.getChildCount() == 2);
		return forum;
	}

	@Test
	public void forumAddsTopicsShowsOnlyTheirOwnPicturesAndDeletesOwn() {
		ActivityTopics forum = forum();
		AbsListView topics = forum.findViewById(R.id.lv_topics);
		assertEquals(Arrays.asList("周末有人一起打羽毛球吗？", "今天小区里的桂花开了，好香！"), rows(topics, R.id.tv_content));
		forum.findViewById(R.id.iv_add_topic).performClick();
		SendTopicActivity send = next(forum, SendTopicActivity.class);
		((EditText) send.findViewById(R.id.hair_topic_edittext)).setText("谁家的猫走丢了？");
		send.findViewById(R.id.hair_topic_head_send).performClick();
		// Waits on the adapter count, which changes when the reload arrives, before reading the
		// rows.
		Backend.waitFor(() -> topics.getAdapter().getCount() == 3);
		assertTrue(send.isFinishing());
		assertEquals("谁家的猫走丢了？", rows(topics, R.id.tv_content).get(0));
		// the rows were rebound to other topics: each shows its own pictures only
		List<Integer> pictures = new ArrayList<Integer>();
		List<Integer> delete = new ArrayList<Integer>();
		// All three rows fit on screen after the post. The third row is the only one with a
		// picture, and the only one not written by this user, so its delete link is gone.
		for (int i = 0; i < 3; i++) {
			pictures.add(((ViewGroup) topics.getChildAt(i).findViewById(R.id.ll_pics1)).getChildCount());
			delete.add(topics.getChildAt(i).findViewById(R.id.tv_delete).getVisibility());
		}
		assertEquals(Arrays.asList(0, 0, 1), pictures);
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), delete);

		// Deleting the new top topic brings the list back to two rows, headed by the first
		// original topic.
		topics.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		Backend.waitFor(() -> topics.getChildCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周末有人一起打羽毛球吗？", rows(topics, R.id.tv_content).get(0));
	}

	@Test
	public void topicTheServerRefusesIsNotShownAsPublished() {
		ActivityTopics forum = forum();
		forum.findViewById(R.id.iv_add_topic).performClick();
		SendTopicActivity send = next(forum, SendTopicActivity.class);
		GlobalData.DistrictID = "D0404"; // the community is no longer on the server
		((EditText) send.findViewById(R.id.hair_topic_edittext)).setText("谁家的猫走丢了？");
		send.findViewById(R.id.hair_topic_head_send).performClick();
		Backend.waitFor(() -> "发表失败!".equals(ShadowToast.getTextOfLatestToast()));
		// The send screen stays open after the failure toast, so the text can be sent again.
		assertFalse(send.isFinishing());
	}

	@Test
	public void topicDetailCommentsLikesFavouritesAndDeletesOwnComment() {
		ActivityTopics forum = forum();
		AbsListView topics = forum.findViewById(R.id.lv_topics);
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		ActivityTopicsDetail detail = next(forum, ActivityTopicsDetail.class);
		Backend.waitFor(() -> text(detail, R.id.tv_content).equals("周末有人一起打羽毛球吗？"));
		assertEquals("赞(0)", text(detail, R.id.tv_applaud_count));

		EditText comment = detail.findViewById(R.id.topics_detail_edittext);
		detail.findViewById(R.id.topics_send_btn).performClick();
		// The empty-comment check runs on the click, so the toast is read without a wait.
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		comment.setText("算我一个！");
		detail.findViewById(R.id.topics_send_btn).performClick();
		AbsListView comments = detail.findViewById(R.id.topic_comtent_listview);
		Backend.waitFor(() -> comments.getChildCount() == 1);
		// The comment counter and the comment list both reflect the one new comment.
		assertEquals("评论(1)", text(detail, R.id.tv_comment_count));
		assertEquals("算我一个！", rows(comments, R.id.tv_content).get(0));

		detail.findViewById(R.id.tv_applaud_count).performClick();
		// A like raises the counter in the label from 0 to 1 once the reply arrives.
		Backend.waitFor(() -> text(detail, R.id.tv_applaud_count).equals("赞(1)"));
		detail.findViewById(R.id.tv_favourite).performClick();
		// The favourite label switches to its undo text after the request succeeds, and back again
		// on the second click.
		Backend.waitFor(() -> text(detail, R.id.tv_favourite).equals("取消收藏"));
		detail.findViewById(R.id.tv_favourite).performClick();
		Backend.waitFor(() -> text(detail, R.id.tv_favourite).equals("收藏"));

		comments.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// Deleting the user's own comment resets the counter to 0 and empties the list.
		Backend.waitFor(() -> text(detail, R.id.tv_comment_count).equals("评论(0)"));
		assertEquals(0, comments.getChildCount());
	}

	// ---- topic lists and topic detail

	/** the app's background work, held until the test runs it; its results reach the UI thread when the main looper runs */
	private final List<Runnable> held = new ArrayList<Runnable>();

	/**
	 * Runs held tasks in the order they were queued. Removing each task before running it lets a
	 * task queue more work, which this loop then also runs, until the queue is empty. What the
	 * tasks post to the main looper is not run here.
	 */
	private void background() {
		while (!held.isEmpty()) {
			held.remove(0).run();
		}
	}

	/** 李华 sees his topic (kept without pictures) on the screen and deletes it; while the list reloads, its rows keep their topics */
	private void showsAndDeletesTopicWithoutPictures(Class<? extends Activity> screen) {
		// A user of the second community, which has one topic of this user's own.
		user("U0002", "李华", "D0002", "御窑新村");
		GlobalData.UserID = "U0002";
		GlobalData.DistrictID = "D0002";
		// Every AsyncTask the screen starts goes into held instead of running, so the test decides
		// when the background work runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		AbsListView topics = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.lv_topics);
		// Runs the first load; without it the list would never fill.
		background();
		Backend.waitFor(() -> topics.getChildCount() == 1);
		assertEquals("谁家有梯子可以借用一下？", rows(topics, R.id.tv_content).get(0));
		topics.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		// Runs the delete request held by the click.
		background();
		Backend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		background(); // the reload's work, before its result reaches the UI thread
		// The reload's result has not reached the UI thread yet, so the rows laid out must still
		// match the adapter's count; the adapter's data must not change ahead of the list.
		assertEquals(topics.getChildCount(), topics.getAdapter().getCount());
		// Once the main looper delivers the reload, the deleted topic is gone.
		Backend.waitFor(() -> topics.getChildCount() == 0);
	}

	@Test
	public void forumShowsTopicWithoutPicturesAndKeepsRowsWhileReloading() {
		showsAndDeletesTopicWithoutPictures(ActivityTopics.class);
	}

	@Test
	public void myTopicsShowTopicWithoutPicturesAndKeepRowsWhileReloading() {
		showsAndDeletesTopicWithoutPictures(ActivityTopicsMySend.class);
	}

	@Test
	public void myRepliesShowTopicWithoutPicturesAndKeepRowsWhileReloading() {
		showsAndDeletesTopicWithoutPictures(ActivityTopicsMyReply.class);
	}

	@Test
	public void favouritesKeepRowsWhileReloadingAfterTheDetail() {
		user("U0001", "张明", "D0001", "元和花园");
		GlobalData.UserID = "U0001";
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityTopicsMyFavourite favourites = Robolectric.buildActivity(ActivityTopicsMyFavourite.class).setup().get();
		AbsListView topics = favourites.findViewById(R.id.lv_topics);
		background();
		Backend.waitFor(() -> topics.getChildCount() == 1);
		topics.performItemClick(topics.getChildAt(0), 0, 0);
		// The list opens the detail for a result. Robolectric does not start it, so the detail is
		// built from the captured intent.
		IntentForResult open = shadowOf(favourites).getNextStartedActivityForResult();
		ActivityTopicsDetail detail = Robolectric.buildActivity(ActivityTopicsDetail.class, open.intent).setup().get();
		background();
		Backend.waitFor(() -> text(detail, R.id.tv_favourite).equals("取消收藏"));
		detail.findViewById(R.id.tv_favourite).performClick();
		background();
		Backend.waitFor(() -> text(detail, R.id.tv_favourite).equals("收藏"));
		detail.finish();
		// Finishing the detail and handing the list RESULT_OK is what starts the reload.
		shadowOf(favourites).receiveResult(open.intent, Activity.RESULT_OK, null);
		background(); // the reload's work, before its result reaches the UI thread
		// Checked while the reload's result is still waiting for the main looper, as in the helper
		// above.
		assertEquals(topics.getChildCount(), topics.getAdapter().getCount());
		Backend.waitFor(() -> topics.getChildCount() == 0);
	}

	@Test
	public void topicDetailSaysSoWhenTheTopicIsGoneOrTheCommentIsNotSent() {
		ActivityTopics forum = forum();
		AbsListView topics = forum.findViewById(R.id.lv_topics);
		// 王芳 deletes her topic while 张明's list still shows it
		HttpUtil.getURLContent(WebUrlFactory.SERVER_IP + "handlers/district/DeleteDistrictTopicHandler.ashx?signature=x&reqParam=T0001@@@@android@@@@0", null, null);
		topics.performItemClick(topics.getChildAt(1), 1, 0);
		ActivityTopicsDetail gone = next(forum, ActivityTopicsDetail.class);
		Backend.waitFor(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
		// The detail screen stays on with empty content after the no-data toast.
		assertEquals("", text(gone, R.id.tv_content));

		topics.performItemClick(topics.getChildAt(0), 0, 0);
		ActivityTopicsDetail detail = next(forum, ActivityTopicsDetail.class);
		Backend.waitFor(() -> text(detail, R.id.tv_content).equals("周末有人一起打羽毛球吗？"));
		// the topic goes too, so the server refuses the comment
		HttpUtil.getURLContent(WebUrlFactory.SERVER_IP + "handlers/district/DeleteDistrictTopicHandler.ashx?signature=x&reqParam=T0002@@@@android@@@@0", null, null);
		EditText comment = detail.findViewById(R.id.topics_detail_edittext);
		comment.setText("算我一个！");
		detail.findViewById(R.id.topics_send_btn).performClick();
		Backend.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the comment stays in the box.
		assertEquals("算我一个！", comment.getText().toString());
	}
}
