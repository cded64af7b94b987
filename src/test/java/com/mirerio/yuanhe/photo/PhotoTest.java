/*
 * Exercises the photo tab of a logged-in user: the album classes and album grid, an album's detail
 * with likes and comments, the picture viewer, sending a new album, and the toasts shown when the
 * server is down. reset replaces the static GlobalData picture state and writes the user prefs,
 * and each test then opens the tab through photoTab. The tests count the laid-out child views of
 * grids and lists rather than adapter items, on a fixed w360dp-h800dp screen. Backend.next gets
 * the detail activity that a grid tap opens.
 */
package com.mirerio.yuanhe.photo;

import static com.mirerio.yuanhe.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.main.ActivityPhotoDetail;
import com.mirerio.yuanhe.activity.main.ActivityPhotoSend;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityPic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.sample.ViewPagerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PhotoTest {

	@Rule
	public Backend backend = new Backend();

	@Before
	public void reset() {
		// New objects replace whatever picture list or current picture an earlier test left in the
		// static fields.
		GlobalData.listPic = new ArrayList<EntityPic>();
		GlobalData.curPic = new EntityPic();
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", "U0001").putString("UserName", "张明").putString("DistrictID", "D0001")
				.putString("DistrictName", "元和花园").putString("NavigationUrl", "").commit();
	}

	/** MainActivity of a logged-in user, on the photo tab */
	private static MainActivity photoTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_pic).performClick();
		// The grid exists only after the tab's fragment view is created, so the wait covers the
		// tab switch.
		Backend.waitFor(() -> main.findViewById(R.id.gv_pic) != null);
		return main;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<String>();
		// Collects the text of every laid-out child, in on-screen order.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}

	@Test
	public void albumsByClassOpenWithTheirOwnTitlePicturesAndComments() throws Exception {
		MainActivity main = photoTab();
		AbsListView grid = main.findViewById(R.id.gv_pic);
		ViewGroup classes = main.findViewById(R.id.layout_scroll);
		// The class bar holds three entries and the grid two albums; tapping class 1 narrows the
		// grid to one album, and class 0 brings both back.
		Backend.waitFor(() -> classes.getChildCount() == 3 && grid.getChildCount() == 2);
		assertEquals(Arrays.asList("全部", "社区风景", "邻里活动"), texts(classes, R.id.tv_menu_name));
		assertEquals(Arrays.asList("重阳节包饺子", "春天的花园"), texts(grid, R.id.tv_pic_name));
		classes.getChildAt(1).performClick();
		Backend.waitFor(() -> grid.getChildCount() == 1);
		assertEquals("春天的花园", texts(grid, R.id.tv_pic_name).get(0));
		classes.getChildAt(0).performClick();
		Backend.waitFor(() -> grid.getChildCount() == 2);

		// each album opened from the grid shows its own title, not the one opened before
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityPhotoDetail first = next(main, ActivityPhotoDetail.class);
		AbsListView firstPics = first.findViewById(R.id.gv_pics);
		Backend.waitFor(() -> firstPics.getChildCount() == 1);
		assertEquals("重阳节包饺子", text(first.getWindow().getDecorView(), R.id.tv_content));
		// The second album is expected to show two pictures and one like.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityPhotoDetail detail = next(main, ActivityPhotoDetail.class);
		View screen = detail.getWindow().getDecorView();
		AbsListView pics = detail.findViewById(R.id.gv_pics);
		Backend.waitFor(() -> pics.getChildCount() == 2);
		assertEquals("春天的花园", text(screen, R.id.tv_content));
		assertEquals("赞(1)", text(screen, R.id.tv_applaud_count));

		// Tapping the like count sends a like; the count text changes only once the server
		// replies.
		detail.findViewById(R.id.tv_applaud_count).performClick();
		Backend.waitFor(() -> text(screen, R.id.tv_applaud_count).equals("赞(2)"));
		// Sending with an empty box shows its toast at once, without any wait.
		detail.findViewById(R.id.topics_send_btn).performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.topics_detail_edittext)).setText("真美");
		detail.findViewById(R.id.topics_send_btn).performClick();
		AbsListView comments = detail.findViewById(R.id.topic_comtent_listview);
		// The new comment is added after the existing one; the existing comment shows no delete
		// control, and deleting the new comment brings the count back to one.
		Backend.waitFor(() -> comments.getChildCount() == 2);
		assertEquals("评论(2)", text(screen, R.id.tv_comment_count));
		assertEquals(Arrays.asList("花开得真好！", "真美"), texts(comments, R.id.tv_content));
		assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.tv_delete).getVisibility());
		comments.getChildAt(1).findViewById(R.id.tv_delete).performClick();
		Backend.waitFor(() -> text(screen, R.id.tv_comment_count).equals("评论(1)"));

		// the picture viewer opens on the picture tapped
		pics.getChildAt(1).findViewById(R.id.iv_pic).performClick();
		// The viewer receives the tapped index as a string and the album's pictures as a JSON
		// array whose entries hold the big picture URL under pic.
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("1", viewer.getStringExtra("index"));
		assertTrue(new JSONArray(viewer.getStringExtra("pics")).getJSONObject(1).getString("pic").endsWith("/upload/photo_p0002_big.png"));
	}

	@Test
	public void albumSaysSoWhenTheServerGoesDown() {
		MainActivity main = photoTab();
		AbsListView grid = main.findViewById(R.id.gv_pic);
		Backend.waitFor(() -> grid.getChildCount() == 2);
		// Stopping the server after the grid has loaded makes only the detail request fail, and
		// the detail screen shows its no-data toast.
		backend.stop();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		next(main, ActivityPhotoDetail.class);
		Backend.waitFor(() -> "暂时没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sentPhotoAppearsAsANewAlbum() throws Exception {
		MainActivity main = photoTab();
		AbsListView grid = main.findViewById(R.id.gv_pic);
		Backend.waitFor(() -> grid.getChildCount() == 2);
		// The picture icon is looked up inside foot_framelayout because iv_pic is also the id of
		// the tab-bar icon; it starts ActivityPhotoSend.
		main.findViewById(R.id.foot_framelayout).findViewById(R.id.iv_pic).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		ActivityPhotoSend send = Robolectric.buildActivity(ActivityPhotoSend.class, camera).setup().get();

		// it asks for a picture at once; the gallery hands one back
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 16x16 PNG is registered as the content of a media URI, so the send screen can read the
		// chosen picture through the content resolver.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(send.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((EditText) send.findViewById(R.id.et_hd_title)).setText("雨后彩虹");
		// Waits for the class spinner to fill from the server before sending.
		Backend.waitFor(() -> ((Spinner) send.findViewById(R.id.spinner_pics)).getCount() == 2);
		send.findViewById(R.id.hair_topic_head_send).performClick();
		// A successful send finishes the screen with a toast.
		Backend.waitFor(send::isFinishing);
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());

		// The send screen's result is passed back to MainActivity by hand, and the grid then
		// reloads with the new album first.
		shadowOf(main).receiveResult(camera, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		Backend.waitFor(() -> grid.getChildCount() == 3);
		assertEquals("雨后彩虹", texts(grid, R.id.tv_pic_name).get(0));
	}

	@Test
	public void photoTabSaysSoWhenTheServerIsDown() {
		// With the server stopped before the tab opens, an error toast appears and the class bar
		// stays empty.
		backend.stop();
		MainActivity main = photoTab();
		Backend.waitFor(() -> "加载出错".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.layout_scroll)).getChildCount());
	}
}
