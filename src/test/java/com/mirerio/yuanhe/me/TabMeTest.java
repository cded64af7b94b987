/*
 * Covers the personal tab of a logged-in user inside MainActivity: profile display, editing fields
 * through ChangeInFoActivity, avatar upload from the gallery, the lists of own posts, replies and
 * favourites, the push switch, changing community, and logout. setUp clears the static GlobalData
 * topic lists and push flag, seeds the user prefs, builds MainActivity through a kept controller,
 * and switches to the personal tab, so every test begins there. Server calls run asynchronously,
 * so the helpers tap a view and poll with Backend.waitFor for the resulting toast or list content.
 * After a child screen finishes, the controller pauses and resumes MainActivity so the tab shows
 * the saved values.
 */
package com.mirerio.yuanhe.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.SheQuListActivity;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsDetail;
import com.mirerio.yuanhe.activity.user.ChangeInFoActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.widget.WiperSwitch;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the personal tab (TabMeActivity in MainActivity) of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class TabMeTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * The controller is kept so tests can pause and resume MainActivity after a child screen
	 * finishes, as a real return to it would.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// The static topic lists and push flag outlive a test; left uncleared, topics from an
		// earlier test would change the list counts that the tests wait on.
		GlobalData.receivePush = 1;
		GlobalData.listTopicSend.clear();
		GlobalData.listTopicReply.clear();
		GlobalData.listTopicFav.clear();
		// what LoginActivity saves for 13800000000
		user().edit().putString("InnerID", "U0001").putString("UserName", "张明").putString("Description", "热爱社区生活")
				.putString("DistrictID", "D0001").putString("DistrictName", "元和花园")
				.putString("NavigationUrl", "http://127.0.0.1:" + Backend.port() + "/upload/avatar_u0001.png").commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Every test starts on the personal tab; idle() commits the fragment switch before any
		// view of the tab is looked up.
		main.findViewById(R.id.iv_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** taps a view of the tab and waits for the toast its task shows */
	private static void tapForToast(View v) {
		// Clearing toasts first means the wait is satisfied only by the toast from this tap, not
		// one left by an earlier step.
		ShadowToast.reset();
		v.performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** taps a field of the tab, writes the new value in ChangeInFoActivity, confirms and comes back */
	private void edit(int field, String key, String before, String after) {
		main.findViewById(field).performClick();
		// The key extra names the pref field being edited, for example Description for the
		// signature, and it must match what the caller expects.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(key, next.getStringExtra("key"));
		ChangeInFoActivity change = Robolectric.buildActivity(ChangeInFoActivity.class, next).setup().get();
		EditText box = change.findViewById(R.id.change_info_edtext);
		// The edit box must be prefilled with the current value before the new one is typed.
		assertEquals(before, box.getText().toString());
		box.setText(after);
		tapForToast(change.findViewById(R.id.change_info_sure));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// On success the edit screen finishes; pausing and resuming MainActivity then plays the
		// return from it, after which the tab is read.
		assertTrue(change.isFinishing());
		controller.pause().resume();
	}

	/** waits until the view shows the picture at url, as loaded from the server into the image cache */
	private void waitForPicture(int view, String url) {
		ImageView v = main.findViewById(view);
		// The cache file name is the last path segment of the URL, so …/upload/avatar_u0001.png
		// maps to SDCARD_IMAGE_DIR + avatar_u0001.png; the wait passes only when the shown bitmap
		// was decoded from that file.
		String path = Constant.SDCARD_IMAGE_DIR + url.substring(url.lastIndexOf('/') + 1);
		Backend.waitFor(() -> v.getDrawable() instanceof BitmapDrawable
				&& path.equals(shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromPath()));
	}

	/** the rows the list shows, after it loads from the server */
	private ListView list(int tab, int rows) {
		// Posts, replies and favourites all use this one ListView, so the row count is what shows
		// which load has finished.
		ListView lv = main.findViewById(R.id.lv_topics);
		main.findViewById(tab).performClick();
		Backend.waitFor(() -> lv.getAdapter().getCount() == rows);
		assertTrue(lv.isShown());
		return lv;
	}

	@Test
	public void profileShownAndSignatureEditedFromTheCardShows() {
		assertEquals("张明", text(R.id.me_card_name));
		assertEquals("张明", text(R.id.me_name));
		assertEquals("热爱社区生活", text(R.id.me_card_sign));
		assertEquals("热爱社区生活", text(R.id.me_sign));
		assertEquals("元和花园", text(R.id.me_shequ));
		// The avatar is fetched from the server using the NavigationUrl saved in prefs.
		waitForPicture(R.id.me_card_img, user().getString("NavigationUrl", ""));

		// An edit made from the card must update both the card and the profile row.
		edit(R.id.me_card_sign, "Description", "热爱社区生活", "每天跑步");
		assertEquals("每天跑步", text(R.id.me_card_sign));
		assertEquals("每天跑步", text(R.id.me_sign));
	}

	@Test
	public void nicknameChangeReachesTheServer() {
		edit(R.id.me_name_relativelayout, "UserName", "张明", "明明");
		assertEquals("明明", text(R.id.me_card_name));
		// The own-posts list is reloaded from the server, so seeing the new name on the post shows
		// the server stored it.
		ListView lv = list(R.id.btn_me_topic, 1);
		assertEquals("明明", ((SheQuTopicEntity) lv.getAdapter().getItem(0)).UserName);
	}

	@Test
	public void failedEditShowsFailureAndKeepsTheOldValue() {
		// With the server down the edit fails: the edit screen stays open and the stored signature
		// keeps its old value.
		backend.stop();
		main.findViewById(R.id.me_card_sign).performClick();
		ChangeInFoActivity change = Robolectric.buildActivity(ChangeInFoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.change_info_edtext)).setText("每天跑步");
		tapForToast(change.findViewById(R.id.change_info_sure));
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals("热爱社区生活", user().getString("Description", ""));
	}

	/** Robolectric's ImageDecoder shadow misses SDK 35's nCreate(fd, length, ...), which setImageURI(file) calls */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class FdImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			// Decodes through the shadow's input-stream path by wrapping the descriptor in a
			// FileInputStream, with a 4096-byte read buffer.
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
		}
	}

	/** taps the avatar and chooses the gallery; the gallery's request */
	private IntentForResult pickFromGallery() {
		// Tapping the avatar opens a choice dialog; its negative button picks the gallery.
		main.findViewById(R.id.me_card_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The gallery is started for a result, so it is read from the for-result queue rather than
		// from getNextStartedActivity.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		return pick;
	}

	@Test
	@Config(shadows = FdImageDecoder.class)
	public void avatarFromTheGalleryIsUploaded() throws Exception {
		IntentForResult pick = pickFromGallery();
		// the gallery crops the chosen picture into the file the tab asked for
		File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 100x100 solid bitmap saved as JPEG is the cropped picture written into the tab's
		// output file.
		Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF336699);
		try (FileOutputStream f = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result intent is empty, so the tab has to take the picture from the output file it
		// named, not from the result data.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		Backend.waitFor(() -> user().getString("NavigationUrl", "").matches("http://127.0.0.1:\\d+/upload/up\\d+\\.jpg"));
		String url = user().getString("NavigationUrl", "");
		assertEquals(url, GlobalData.NavigationUrl);
		waitForPicture(R.id.me_card_img, url);
		waitForPicture(R.id.me_touxiang, url);
	}

	@Test
	@Config(shadows = FdImageDecoder.class)
	public void cancelledPictureKeepsTheAvatar() {
		String avatar = user().getString("NavigationUrl", "");
		waitForPicture(R.id.me_card_img, avatar);
		// A cancelled result carries no intent; the original avatar must still be shown and the
		// stored URL left unchanged.
		shadowOf(main).receiveResult(pickFromGallery().intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		waitForPicture(R.id.me_card_img, avatar);
		assertEquals(avatar, user().getString("NavigationUrl", ""));
	}

	@Test
	public void myPostsRepliesAndFavouritesWithDelete() {
		// Own posts show a delete control; after a successful delete the list reloads empty, and a
		// second delete of the same row gets a failure reply.
		ListView lv = list(R.id.btn_me_topic, 1);
		SheQuTopicEntity mine = (SheQuTopicEntity) lv.getAdapter().getItem(0);
		assertEquals("T0002", mine.InnerID);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("周末有人一起打羽毛球吗？", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		View delete = row.findViewById(R.id.tv_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		tapForToast(delete);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> lv.getAdapter().getCount() == 0);
		tapForToast(delete); // gone already: the server refuses
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());

		// In the replies list, a row written by someone else has no delete control, and tapping it
		// opens the topic detail with that topic's id.
		list(R.id.btn_me_reply, 1);
		row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.tv_writer)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_delete).getVisibility());
		lv.performItemClick(row, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityTopicsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("T0001", detail.getStringExtra("topicID"));

		// The favourites list loads the same topic from the server.
		list(R.id.btn_me_fav, 1);
		assertEquals("T0001", ((SheQuTopicEntity) lv.getAdapter().getItem(0)).InnerID);

		// The info button shows the profile layout again, hiding the list.
		main.findViewById(R.id.btn_me_info).performClick();
		assertTrue(main.findViewById(R.id.layout_info).isShown());
	}

	@Test
	public void listsKeepTheirOwnTopicsWhileTheyLoad() {
		// Pausing the AsyncTask executor lets the test order the loads by hand: both list requests
		// are queued before either runs.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ListView lv = main.findViewById(R.id.lv_topics);
		main.findViewById(R.id.btn_me_topic).performClick();
		main.findViewById(R.id.btn_me_reply).performClick(); // before my posts have come
		// After both loads run, the replies list is the one shown, even though the posts request
		// was queued first.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("T0001", ((SheQuTopicEntity) lv.getAdapter().getItem(0)).InnerID);
		main.findViewById(R.id.btn_me_topic).performClick(); // shows the posts loaded before, then reloads
		// Switching back to my posts shows the earlier loaded posts at once, before the queued
		// reload runs.
		assertEquals("T0002", ((SheQuTopicEntity) lv.getAdapter().getItem(0)).InnerID);
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		// deleting reloads the list behind the rows shown: they stay until the new ones are handed over
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_delete).performClick();
		// The first run performs the delete, and idle() delivers its result, which queues the
		// reload.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		tasks.runAll();
		// The reload has run in the background but its result has not been posted yet, so the old
		// row is still shown; only idle() hands over the empty list.
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void pushSwitchIsSavedOnTheServer() {
		WiperSwitch push = main.findViewById(R.id.switch_receive);
		// The toggle starts from receivePush 1 as set in setUp, and the server saves the change.
		tapForToast(push);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// the next start asks the server again (its task runs after the update: AsyncTasks run in turn)
		GlobalData.receivePush = 1;
		// The local flag is set back to 1 first, so it can reach 0 only by being read back from
		// the server on this new start.
		Robolectric.buildActivity(MainActivity.class).setup();
		Backend.waitFor(() -> GlobalData.receivePush == 0);

		// With the server down, the same toggle reports failure.
		backend.stop();
		tapForToast(push);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeCommunityShowsTheNewOne() {
		// The community list comes from the server as a grid of three entries; picking the second
		// is saved on the server, and resuming MainActivity shows its name.
		main.findViewById(R.id.me_shequ_relativelayout).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SheQuListActivity.class.getName(), next.getComponent().getClassName());
		SheQuListActivity list = Robolectric.buildActivity(SheQuListActivity.class, next).setup().get();
		GridView grid = list.findViewById(R.id.gv_shequ);
		// The adapter is null until the list arrives, so it is checked before its count.
		Backend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		ShadowToast.reset();
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		controller.pause().resume();
		assertEquals("御窑新村", text(R.id.me_shequ));
	}

	@Test
	public void logoutClearsTheUserAndGoesToLogin() {
		main.findViewById(R.id.me_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming logout empties the whole user prefs file, finishes MainActivity and starts
		// LoginActivity.
		assertTrue(user().getAll().isEmpty());
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
