/*
 * Tests the home tab that MainActivity shows first, under Robolectric against the Backend rule's
 * server: the banner gallery, weather, the expandable news list, tiles that open web pages or
 * native screens, and stopping the tab's timer and thread when the app is left. Each test builds
 * MainActivity, reaches the tab through home(), clicks views and checks started intents with
 * opened() and assertPage(), which compare the target class and the "UrlsName" and "title" extras.
 * setUp() stores a logged-in user, clears the cached weather and deletes the banner image files,
 * so banners are not taken from an earlier test's files.
 */
package com.mirerio.yuanhe.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityJxl_2016;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.MenuZjyhActivity;
import com.mirerio.yuanhe.activity.main.ActivityYuanHeJuJiao;
import com.mirerio.yuanhe.activity.main.ActivityZyfw;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.TabMainActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityClass;
import com.mirerio.yuanhe.entity.EntityNews;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 10 job 2: the home tab (TabMainActivity): banners, weather, news and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Local address of the Backend rule's server, the prefix of page URLs built from what the
	 * server sends, as in the banner and grid checks.
	 */
	private static final String SERVER = "http://127.0.0.1:" + Backend.port();

	@Before
	public void setUp() {
		// commit() writes synchronously, so the user is stored before any activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", "U0001").putString("UserName", "张明").putString("DistrictID", "D0001")
				.putString("DistrictName", "元和花园").commit();
		GlobalData.IS_LATEST_VERSION = true;
		GlobalData.curWeather = null;
		// banner images not downloaded yet
		new File(Constant.SDCARD_IMAGE_DIR, "ad_top1.png").delete();
		new File(Constant.SDCARD_IMAGE_DIR, "ad_top2.png").delete();
	}

	private static TabMainActivity home(MainActivity main) {
		// The home tab is the first fragment in MainActivity's fragment manager; the cast fails if
		// another fragment comes first.
		return (TabMainActivity) main.getFragmentManager().getFragments().get(0);
	}

	/** the activity just started from there, which must be of that class */
	private static Intent opened(Activity from, Class<?> cls) {
		// getNextStartedActivity() takes the intent off the shadow's queue, so each call checks a
		// new start and returns null once nothing more was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened for " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void assertPage(Intent intent, String url, String title) {
		assertEquals(url, intent.getStringExtra("UrlsName"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	private static BitmapDrawable banner(TabMainActivity home) {
		// Returns null while the gallery has no selected view or its image has no drawable yet,
		// which the first test's wait retries through; a drawable that is not a BitmapDrawable
		// fails the cast.
		View shown = home.images_ga.getSelectedView();
		return shown == null ? null : (BitmapDrawable) ((ImageView) shown.findViewById(R.id.gallery_image)).getDrawable();
	}

	@Test
	public void homeShowsBannersWeatherAndNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabMainActivity home = home(main);
		home.timeTask.cancel(); // no auto-scroll: the banner must show without the gallery moving on
		ListView news = (ListView) main.findViewById(R.id.listview_news);
		TextView weather = (TextView) main.findViewById(R.id.tv_weather);
		Backend.waitFor(() -> banner(home) != null && news.getAdapter() != null);
		assertNotNull(banner(home).getBitmap());

		// The banner page URL carries the article ID and the stored user ID.
		home.images_ga.performItemClick(home.images_ga.getSelectedView(), 0, 0);
		assertPage(opened(main, LbymActivity.class), SERVER + "/client/article.aspx?articleId=A0001&userID=U0001",
				"重阳敬老活动");

		assertEquals("18℃~26℃\n东南风3-4级", weather.getText().toString());
		assertNotNull(((ImageView) main.findViewById(R.id.iv_weather)).getDrawable());
		// The weather text and icon both open the same forecast page.
		for (int id : new int[] { R.id.tv_weather, R.id.iv_weather }) {
			main.findViewById(id).performClick();
			assertPage(opened(main, LbymActivity.class), WebUrlFactory.SERVER_IP + "client/tqyb.aspx", "天气预报");
		}

		TextView more = (TextView) main.findViewById(R.id.tv_more);
		// The news list starts with two items; the more link expands it to three and collapses it
		// back, switching its label each time.
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("元和街道举办重阳敬老活动", ((EntityNews) news.getAdapter().getItem(0)).Title);
		more.performClick();
		assertEquals(3, news.getAdapter().getCount());
		assertEquals("垃圾分类知识进社区", ((EntityNews) news.getAdapter().getItem(2)).Title);
		assertEquals("点击收起", more.getText().toString());
		more.performClick();
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("点击展开", more.getText().toString());

		// A null view with position 1 is enough to open the second news item.
		news.performItemClick(null, 1, 1);
		Intent article = opened(main, WebViewContentActivity.class);
		assertEquals("社区志愿者开展环境整治", article.getStringExtra("article_title"));
		WebViewContentActivity page = Robolectric.buildActivity(WebViewContentActivity.class, article).setup().get();
		assertEquals("动态新闻", ((TextView) page.findViewById(R.id.lbnr_head_title)).getText().toString());
		assertEquals(WebUrlFactory.SERVER_IP + "/client/article.aspx?articleId=A0002&userID=U0001",
				shadowOf((WebView) page.findViewById(R.id.lbnr_webview)).getLastLoadedUrl());
	}

	/** whether a thread of the tab's own (one that holds the tab as its outer object) still runs */
	private static boolean runs(TabMainActivity home) {
		// Finds threads whose class is nested in TabMainActivity, then reads this$0, the field in
		// which an inner class instance holds its outer object, to tell this tab's threads from
		// those of tabs built in earlier tests. A nested thread class without that field makes
		// getDeclaredField throw, turned into IllegalStateException.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == TabMainActivity.class) {
				try {
					Field outer = t.getClass().getDeclaredField("this$0");
					outer.setAccessible(true);
					if (outer.get(t) == home) {
						return true;
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return false;
	}

	@Test
	public void leavingTheAppStopsTheBannerTimerAndItsWatcher() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TabMainActivity home = home(controller.get());
		assertTrue(runs(home));
		controller.pause().stop().destroy();
		assertFalse(home.timeTask.cancel()); // cancelled already
		// The thread ends on its own schedule, so it is waited for rather than checked at once.
		Backend.waitFor(() -> !runs(home));
	}

	@Test
	public void serverDownHidesBannersAndShowsNoNews() {
		backend.stop();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView news = (ListView) main.findViewById(R.id.listview_news);
		Backend.waitFor(() -> home(main).images_ga.getVisibility() == View.GONE && news.getAdapter() != null);
		assertEquals(0, news.getAdapter().getCount());
		assertEquals("天气预报", ((TextView) main.findViewById(R.id.tv_weather)).getText().toString());
	}

	@Test
	public void tilesOpenTheirScreensOrSayTheyAreBeingBuilt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object[][] pages = {
				{ R.id.iv_gfwb, "http://m.weibo.cn/u/1000000000?jumpfrom=weibocom", "官方微博" },
				{ R.id.iv_mlzj, WebUrlFactory.SERVER_IP + "client/dyjy.aspx", "睦邻之家" },
				{ R.id.iv_hdyg, WebUrlFactory.SERVER_IP + "client/category.aspx?tag=hdyg", "活动预告" },
				{ R.id.iv_zytz, WebUrlFactory.SERVER_IP + "client/category.aspx?tag=tz", "通知" } };
		for (Object[] tile : pages) {
			main.findViewById((Integer) tile[0]).performClick();
			assertPage(opened(main, LbymActivity.class), (String) tile[1], (String) tile[2]);
		}
		main.findViewById(R.id.iv_zyfw).performClick();
		// The started intent is used to build the screen, which must show its window.
		Activity jxl = Robolectric.buildActivity(ActivityJxl_2016.class, opened(main, ActivityJxl_2016.class)).setup().get();
		assertTrue(jxl.getWindow().getDecorView().isShown());

		for (int id : new int[] { R.id.iv_dtdh, R.id.iv_jygh, R.id.iv_gjcx }) {
			// Reset before each click so the toast read belongs to this tile only.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals("此功能正在建设中!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void zjyhOpensItsTiles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_zjyh).performClick();
		MenuZjyhActivity zjyh = Robolectric.buildActivity(MenuZjyhActivity.class, opened(main, MenuZjyhActivity.class))
				.setup().get();
		Object[][] pages = {
				{ R.id.iv_yhgs, WebUrlFactory.SERVER_IP + "client/yhgs.aspx", "元和概述" },
				{ R.id.iv_syzx, WebUrlFactory.SERVER_IP + "client/ljyh.aspx", " 商业中心" },
				{ R.id.iv_ztxy, WebUrlFactory.SERVER_IP + "client/category.aspx?classId=26DF4544-685C-4BEC-83FC-D8B1845D1968",
						"直通校园" } };
		for (Object[] tile : pages) {
			zjyh.findViewById((Integer) tile[0]).performClick();
			assertPage(opened(zjyh, LbymActivity.class), (String) tile[1], (String) tile[2]);
		}
		zjyh.findViewById(R.id.iv_msdt).performClick();
		opened(zjyh, ActivityMssk.class);
		zjyh.findViewById(R.id.iv_zwgk).performClick();
		opened(zjyh, ActivityZyfw.class);
		zjyh.findViewById(R.id.zjyh_head_back).performClick();
		assertTrue(zjyh.isFinishing());
	}

	@Test
	public void xwtdSwitchesBetweenItsFourTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_xwtd).performClick();
		Intent intent = opened(main, LbymActivity.class);
		String yh = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=AFC68E51-8301-4BD9-8AD1-62F9444982C1";
		assertPage(intent, yh, "新闻天地");
		LbymActivity xwtd = Robolectric.buildActivity(LbymActivity.class, intent).setup().get();
		WebView web = (WebView) xwtd.findViewById(R.id.lbym_webview);
		assertEquals(yh, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, xwtd.findViewById(R.id.search_layout).getVisibility());
		int[] buttons = { R.id.btn_xw_sz, R.id.btn_xw_gn, R.id.btn_xw_gj, R.id.btn_xw_yh };
		int[] marks = { R.id.iv_xw_sz, R.id.iv_xw_gn, R.id.iv_xw_gj, R.id.iv_xw_yh };
		String[] classes = { "40B6AEB9-3486-4D4E-8473-EE5011ED84BF", "256221C0-3FD5-4801-B31D-AF2BF0C71740",
				"CF45144A-E6E4-46C0-9798-84E48CD3CE44", "AFC68E51-8301-4BD9-8AD1-62F9444982C1" };
		for (int i = 0; i < buttons.length; i++) {
			xwtd.findViewById(buttons[i]).performClick();
			assertEquals(WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=" + classes[i], shadowOf(web).getLastLoadedUrl());
			for (int mark : marks) {
				assertEquals(mark == marks[i] ? View.VISIBLE : View.INVISIBLE, xwtd.findViewById(mark).getVisibility());
			}
		}
	}

	@Test
	public void ztbdAndXfhdShowTheServersGrid() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object[][] tiles = { { R.id.iv_ztbd, "专题报道", "垃圾分类专题", "文明城市创建", "TC02" },
				{ R.id.iv_xfhd, "幸福活动", "邻里节", "亲子运动会", "TC04" } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			ActivityYuanHeJuJiao grid = Robolectric
					.buildActivity(ActivityYuanHeJuJiao.class, opened(main, ActivityYuanHeJuJiao.class)).setup().get();
			assertEquals(tile[1], ((TextView) grid.findViewById(R.id.tv_title)).getText().toString());
			GridView gv = (GridView) grid.findViewById(R.id.gv_zxhd);
			// The grid's adapter is set only after the server answers, so it is waited for before
			// counting.
			Backend.waitFor(() -> gv.getAdapter() != null);
			assertEquals(2, gv.getAdapter().getCount());
			assertEquals(tile[2], ((EntityClass) gv.getAdapter().getItem(0)).ClassName);
			assertEquals(tile[3], ((EntityClass) gv.getAdapter().getItem(1)).ClassName);
			gv.performItemClick(null, 1, 1);
			assertPage(opened(grid, LbymActivity.class), SERVER + "/client/category.aspx?classId=" + tile[4], (String) tile[1]);
		}
	}
}
