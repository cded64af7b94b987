/*
 * Drives MainActivity under Robolectric against the local test server that the Backend rule runs,
 * and checks five things: the start screen, tab switching, the notice board, the double-Back exit,
 * and the update offer with its signature-checked install. Each test builds its own activity.
 * Server replies arrive off the test thread, so tests poll with Backend.waitFor and then drain the
 * main looper with idle() before asserting. The GlobalData update fields are static and shared by
 * every test in the run, so setUp resets them. The update test swaps in a server seeded with a
 * raised version, and the install helper fakes the download-complete broadcast and reads the
 * activity that broadcast starts.
 */
package com.mirerio.yuanhe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.TabJokeActivity;
import com.mirerio.yuanhe.activity.main.TabMainActivity;
import com.mirerio.yuanhe.activity.main.TabMeActivity;
import com.mirerio.yuanhe.activity.main.TabPicActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import utils.HttpUtil;

/** Issue 10 job 1: start, tab bar, notice board, double Back, update check and install. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs the local test server for each test;
	 * newerVersionOffersUpdateAndInstallsOnlyOwnSignature stops it and starts its own server on
	 * the same port.
	 */
	@Rule
	public Backend backend = new Backend();

	@Before
	public void setUp() {
		// These statics survive from one test to the next in the same run; without the reset, a
		// URL left by an earlier test would make the first wait in
		// opensOnHomeAndTabBarSwitchesTabs pass at once.
		GlobalData.IS_LATEST_VERSION = false;
		GlobalData.URL_NEW_VERSION = "";
	}

	/**
	 * Returns the class of the single visible fragment, or null when all are hidden; it fails the
	 * test if two are visible, so the tab bar must hide the old tab whenever it shows another.
	 */
	private static Class<?> shownTab(MainActivity activity) {
		Class<?> shown = null;
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("two tabs shown", shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	@Test
	public void opensOnHomeAndTabBarSwitchesTabs() {
		// setup() carries the activity through create, start, resume and visible, which starts the
		// version check and the install count.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(TabMainActivity.class, shownTab(main));
		// the server's version equals the installed one: no update dialog
		Backend.waitFor(() -> !GlobalData.URL_NEW_VERSION.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GlobalData.IS_LATEST_VERSION);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the start counts this install, also where the device has no id
		Backend.waitFor(() -> "true|2".equals(HttpUtil.getURLContent(WebUrlFactory.GetUrlInstallCount("other"), null, null)));

		// Each click is followed by idle() because the fragment switch is committed on the main
		// looper; without it, shownTab would still see the old tab.
		main.findViewById(R.id.iv_pic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabPicActivity.class, shownTab(main));
		main.findViewById(R.id.iv_joke).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabJokeActivity.class, shownTab(main));
		main.findViewById(R.id.iv_main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabMainActivity.class, shownTab(main));

		// notice board
		main.findViewById(R.id.iv_chat).performClick();
		// The chat icon starts LbymActivity instead of switching tabs; the captured intent is
		// built into a real activity to check its title and the URL its WebView loaded.
		Intent notice = shadowOf(main).getNextStartedActivity();
		assertEquals(LbymActivity.class.getName(), notice.getComponent().getClassName());
		LbymActivity board = Robolectric.buildActivity(LbymActivity.class, notice).setup().get();
		assertEquals("公告栏", ((TextView) board.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl",
				shadowOf((WebView) board.findViewById(R.id.lbym_webview)).getLastLoadedUrl());

		// a visitor's personal tab sends them to login
		main.findViewById(R.id.iv_me).performClick();
		// With no user saved in prefs, the activity treats the user as a visitor: the personal tab
		// shows a toast, starts LoginActivity and finishes MainActivity instead of showing
		// TabMeActivity.
		assertEquals("该功能仅对登录用户开放！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void personalTabShownToLoggedInUser() {
		// The user prefs are written before the activity is built, so the personal tab finds a
		// logged-in user; commit() makes the write synchronous.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", "U0001").putString("UserName", "张明").putString("DistrictID", "D0001")
				.putString("DistrictName", "元和花园").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabMeActivity.class, shownTab(main));
		assertEquals("张明", ((TextView) main.findViewById(R.id.me_name)).getText().toString());
		// Nothing is started and the activity is not finishing: a logged-in user stays on
		// MainActivity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The same key-down event is dispatched for all three presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Moving the looper clock 2.1 s puts the second press outside the two-second window, so it
		// only restarts the window and does not exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(back);
		assertFalse("the 2 s had passed", main.isFinishing());
		// 1.5 s after that restarted press is inside the window, so the third press finishes the
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateAndInstallsOnlyOwnSignature() throws Exception {
		// The rule's server is stopped so a new one can take its port; the temporary seed copy
		// differs only in the Version field, 1.0 becoming 1.1.
		backend.stop();
		Path seed = Files.createTempFile("seed", ".json");
		String json = new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8);
		Files.write(seed, json.replace("\"Version\": \"1.0\"", "\"Version\": \"1.1\"").getBytes(StandardCharsets.UTF_8));
		// The property and the temp file are needed only while the server starts, so both are
		// removed right after BackendServer.start returns.
		System.setProperty("backend.seed", seed.toString());
		BackendServer newer = BackendServer.start(Backend.port());
		System.clearProperty("backend.seed");
		Files.delete(seed);
		// The finally block stops this test's own server even when an assertion fails.
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The dialog appears only after the version reply arrives, so the test polls for it
			// rather than asserting at once.
			Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
			// Confirming the dialog enqueues exactly one DownloadManager request, fetching
			// /upload/yuanhe.apk from the server into Constant.SAVE_PATH.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(dm).getRequestCount());
			File apk = new File(Constant.SAVE_PATH + "yuanhe.apk");
			assertEquals("http://127.0.0.1:" + Backend.port() + "/upload/yuanhe.apk",
					shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
			assertEquals(Uri.fromFile(apk), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
			// Request 0 is marked successful so the completion broadcast sent by install refers to
			// a finished download.
			shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

			// A file must exist at the download path; the first install call sets no archive info
			// for it, so there is no package to compare.
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), "not an apk".getBytes(StandardCharsets.UTF_8));
			// The app's own installed signature is set to a fixed value, and the archives below
			// are compared against it.
			Signature own = new Signature("0a0b0c");
			shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
					new Signature[] { own };
			// Four cases run in turn: no archive info, own package with another signer, another
			// package with the own signer, and a full match; only the match starts an activity, a
			// VIEW intent for the file with the package-archive MIME type.
			assertNull("non-APK", install(main));
			assertNull("other signer", install(main, archive(main.getPackageName(), new Signature("0d0e0f"))));
			assertNull("other package", install(main, archive("com.example.other", own)));
			Intent intent = install(main, archive(main.getPackageName(), own));
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.fromFile(apk), intent.getData());
			assertEquals("application/vnd.android.package-archive", intent.getType());
		} finally {
			newer.stop();
		}
	}

	/**
	 * Builds the PackageInfo that the shadow package manager reports for the downloaded file, with
	 * one package name and a single signature.
	 */
	private static PackageInfo archive(String packageName, Signature signature) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.signatures = new Signature[] { signature };
		return info;
	}

	/** the download-complete broadcast of the update (request 0) with that archive at the download path; the activity it starts */
	private static Intent install(MainActivity main, PackageInfo... archive) {
		// With no archive passed, archive info set by an earlier call stays in place; the first
		// call in the test relies on none having been set yet.
		if (archive.length > 0) {
			shadowOf(main.getPackageManager()).setPackageArchiveInfo(Constant.SAVE_PATH + "yuanhe.apk", archive[0]);
		}
		// Download id 0 is sent, the id of the single request enqueued above; idle() then lets the
		// receiver run on the main looper.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the receiver started nothing, which is how the three rejected cases
		// show.
		return shadowOf(main).getNextStartedActivity();
	}
}
