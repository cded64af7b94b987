/*
 * Drives the category tile screens under Robolectric. One test walks from the home screen through
 * the government menu to a tile and checks the loaded web page and its title. The other opens each
 * tile screen directly and checks every tile's intent. Navigation is verified by taking the next
 * started intent from the shadow of the current activity and, where needed, building the target
 * activity from it.
 */
package com.mirerio.yuanhe.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityGgjt;
import com.mirerio.yuanhe.activity.category.ActivityJxl;
import com.mirerio.yuanhe.activity.category.ActivityJxl_2016;
import com.mirerio.yuanhe.activity.category.ActivityJyzn;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityZyhd;
import com.mirerio.yuanhe.activity.category.MenuZjyhActivity;
import com.mirerio.yuanhe.activity.main.ActivityZyfw;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the tile screens; each tile opens LbymActivity on its server page. */
@RunWith(RobolectricTestRunner.class)
public class TileScreensTest {

	/**
	 * A fresh local server for each test, started before it and stopped after it.
	 */
	@Rule
	public Backend backend = new Backend();

	@Test
	public void homeTileReachesGovernmentScreenWhoseTileOpensItsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs pending main-thread work, such as posted callbacks, before the home screen is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.iv_zjyh).performClick();
		Activity menu = start(main, MenuZjyhActivity.class);
		menu.findViewById(R.id.iv_zwgk).performClick();
		Activity screen = start(menu, ActivityZyfw.class);
		screen.findViewById(R.id.img_zyfw_mzcl).performClick();
		Activity page = start(screen, LbymActivity.class);
		// LbymActivity loads the category URL for tag mzcl into its WebView and shows that tile's
		// title.
		assertEquals(WebUrlFactory.SERVER_IP + "client/category.aspx?tag=mzcl",
				shadowOf((WebView) page.findViewById(R.id.lbym_webview)).getLastLoadedUrl());
		assertEquals("民政残联", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void everyTileOpensItsCategoryPageAndBackCloses() {
		int[] jxl = { R.id.img_jxl_axbfg, R.id.img_jxl_llhzg, R.id.img_jxl_mdtjg, R.id.img_jxl_czgag,
				R.id.img_jxl_jzbjg, R.id.img_jxl_wtfdg, R.id.img_jxl_zawhg, R.id.img_jxl_hjmhg, R.id.img_jxl_yjjzg,
				R.id.img_jxl_sxyjpjg, R.id.img_jxl_sqtsg, R.id.img_jxl_zxfwhd, R.id.img_jxl_sqfwg };
		String jxlTags = "axbfg llhzg mdtjg czgag jzbjg wtfdg zawhg hjmhg yjjzg sxyjpjg sqtsg zxfwhd sqfwg";
		// Each row holds a screen class, its space-separated tags and its tile ids in matching
		// order; ActivityJxl and ActivityJxl_2016 share one tag list and one id list.
		Object[][] screens = {
				{ ActivityZyfw.class, "mzcl ldbz jhsy hjbl qygt whjy rmwz gsgd qt", new int[] { R.id.img_zyfw_mzcl,
						R.id.img_zyfw_ldbz, R.id.img_zyfw_jhsy, R.id.img_zyfw_hjbl, R.id.img_zyfw_qygt,
						R.id.img_zyfw_whjy, R.id.img_zyfw_rmwz, R.id.img_zyfw_gsgd, R.id.img_zyfw_qt } },
				{ ActivityMssk.class, "xsgc fhzx zhbh xcsyj yxxtd ofsyj 88bgsygc qtms", new int[] { R.id.img_mssk_xsgc,
						R.id.img_mssk_fhzx, R.id.img_mssk_zhbh, R.id.img_mssk_xcsyj, R.id.img_mssk_yxxtd,
						R.id.img_mssk_ofsyj, R.id.img_mssk_88bgsygc, R.id.img_mssk_qt } },
				{ ActivityJyzn.class, "yhwsy ghfw sjyy qjyy jzyz", new int[] { R.id.img_jyzn_yhwsy, R.id.img_jyzn_ghfw,
						R.id.img_jyzn_sjyy, R.id.img_jyzn_qjyy, R.id.img_jyzn_jzyz } },
				{ ActivityZyhd.class, "zyhd", new int[] { R.id.img_zyhd_zyhd } },
				{ ActivityJxl.class, jxlTags, jxl },
				{ ActivityJxl_2016.class, jxlTags, jxl },
				{ ActivityGgjt.class, "ggzxc gdjt gjc", new int[] { R.id.img_ggjt_ggzxc, R.id.img_ggjt_gdjt,
						R.id.img_ggjt_gjc } } };
		for (Object[] s : screens) {
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			String[] tags = ((String) s[1]).split(" ");
			int[] ids = (int[]) s[2];
			// Guards the table itself: a missing tag or id would shift every later pairing.
			assertEquals(tags.length, ids.length);
			for (int i = 0; i < ids.length; i++) {
				View tile = screen.findViewById(ids[i]);
				// isShown requires the tile and every ancestor to be visible, not merely present
				// in the layout.
				assertTrue(tags[i], tile.isShown());
				tile.performClick();
				// getNextStartedActivity removes the intent it returns, so each click's intent is
				// checked once, in order.
				Intent intent = started(screen, LbymActivity.class);
				assertEquals(WebUrlFactory.SERVER_IP + "client/category.aspx?tag=" + tags[i],
						intent.getStringExtra("UrlsName"));
				// Only the URL is compared exactly; the title just has to be non-empty.
				assertTrue(tags[i], intent.getStringExtra("title").length() > 0);
			}
			// ActivityZyhd has one extra tile that opens ActivityJxl instead of a web page.
			if (screen instanceof ActivityZyhd) {
				screen.findViewById(R.id.img_zyhd_jxl).performClick();
				started(screen, ActivityJxl.class);
			}
			screen.findViewById(R.id.zjyh_head_back).performClick();
			// The back control must finish the screen itself.
			assertTrue(screen.isFinishing());
		}
	}

	/**
	 * Returns the next started intent after asserting that it targets cls; the intent is consumed
	 * from the queue.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Also builds and sets up the target activity from that intent, so its extras reach it as they
	 * would on a device.
	 */
	private static Activity start(Activity from, Class<? extends Activity> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}
}
