/*
 * Robolectric tests drive the app's web screens (the notice board and news pages, the study tab
 * inside MainActivity, the article and reply pages) with the Backend rule running. Each test
 * builds a screen and checks the address its shadow WebView last loaded. It then calls the page's
 * JavaScript bridge by reflection through js, as the page's script would. Finally it follows the
 * Intent that the call started, using started or start, into the next screen. The user id reaches
 * the bridge either from the "user" preferences read by MainActivity or from GlobalData.UserID set
 * directly.
 */
package com.mirerio.yuanhe.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityGgjt;
import com.mirerio.yuanhe.activity.category.ActivityJxl;
import com.mirerio.yuanhe.activity.category.ActivityJyzn;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityZyhd;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.TabJokeActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.activity.web.WebViewReplyActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: web pages (LbymActivity, the study tab, WebViewContentActivity) and the page's OpenUrl bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * JUnit needs rule fields to be public; the reply test calls stop on it mid-test to make the
	 * next request fail.
	 */
	@Rule
	public Backend backend = new Backend();

	@Test
	public void noticeBoardPageRefreshesOpensArticleAndCloses() throws Exception {
		// The InnerID stored here is the id that later shows up as "&userID=U0001" on the article
		// address, so it must be written before MainActivity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("InnerID", "U0001").putString("UserName", "13800000000").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The chat icon opens the notice board; start below checks that the next started activity
		// really is LbymActivity.
		main.findViewById(R.id.iv_chat).performClick();
		LbymActivity page = start(LbymActivity.class, main);
		WebView web = page.findViewById(R.id.lbym_webview);
		assertEquals(WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl", shadowOf(web).getLastLoadedUrl());
		assertEquals("公告栏", text(page, R.id.tv_title));
		// This page has no search bar, unlike the news page in newsPageSearchesByKeyword.
		assertEquals(View.GONE, page.findViewById(R.id.search_layout).getVisibility());
		page.findViewById(R.id.iv_refresh).performClick();
		// One click on refresh must give exactly one reload, not a fresh loadUrl.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// the page's script opens an article with no title of its own: it takes the page's title and the user
		String article = WebUrlFactory.SERVER_IP + "client/article.aspx?articleId=A0001";
		// Arguments run title||url||picture||article title; the empty first part makes the page
		// fall back to its own title.
		js(web, "OpenUrl", "||" + article + "||upload/a.png||重阳敬老");
		// peek leaves the Intent queued, so start on the next line can still take and check it.
		Intent intent = shadowOf(page).peekNextStartedActivity();
		assertEquals("upload/a.png", intent.getStringExtra("cutPath"));
		assertEquals("重阳敬老", intent.getStringExtra("article_title"));
		WebViewContentActivity content = start(WebViewContentActivity.class, page);
		assertEquals(article + "&userID=U0001",
				shadowOf((WebView) content.findViewById(R.id.lbnr_webview)).getLastLoadedUrl());
		// The header title is the fallback taken from the notice board, not the article title.
		assertEquals("公告栏", text(content, R.id.lbnr_head_title));
		content.findViewById(R.id.lbnr_head_back).performClick();
		assertTrue(content.isFinishing());

		// Back must both destroy the WebView and finish the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertTrue(page.isFinishing());
	}

	@Test
	public void studyTabLoadsItsPageRefreshesAndOpensArticles() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_joke).performClick();
		// Running the queued main-thread work lets the tab's fragment be added before the
		// fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		// Only a visible TabJokeActivity counts; if none is found, tab stays null and the
		// findViewById below fails the test.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof TabJokeActivity && f.isVisible()) {
				tab = f.getView();
			}
		}
		WebView web = tab.findViewById(R.id.lbym_webview);
		assertEquals(WebUrlFactory.SERVER_IP + "client/ydjt.aspx", shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getAllowFileAccess()); // the page and its bridge reach no local files
		assertEquals("学习课堂", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
		// The tab is a top-level screen, so its back arrow is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.iv_back).getVisibility());
		tab.findViewById(R.id.iv_refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		String lesson = WebUrlFactory.SERVER_IP + "client/article.aspx?articleId=A0002";
		// The study tab passes this address through unchanged; no "&userID=" is expected here.
		js(web, "OpenUrl", "党课||" + lesson);
		WebViewContentActivity content = start(WebViewContentActivity.class, main);
		assertEquals(lesson, shadowOf((WebView) content.findViewById(R.id.lbnr_webview)).getLastLoadedUrl());
		assertEquals("党课", text(content, R.id.lbnr_head_title));
	}

	@Test
	public void bridgeOpensNativeScreensArticlesAndQrcode() throws Exception {
		// Bridge tests set the user id directly instead of going through MainActivity and its
		// preferences.
		GlobalData.UserID = "U0002";
		String pageUrl = WebUrlFactory.SERVER_IP + "client/category.aspx?tag=bmfw";
		// These are the same two extras, UrlsName and title, that the bridge puts on the
		// WebViewContentActivity Intents checked below.
		LbymActivity page = Robolectric.buildActivity(LbymActivity.class, new Intent()
				.putExtra("UrlsName", pageUrl).putExtra("title", "便民服务")).setup().get();
		WebView web = page.findViewById(R.id.lbym_webview);
		// Each "native|tag" address opens a native screen instead of a web page; the pairs map
		// each tag to the activity it must start.
		Object[][] screens = { { "jyzn", ActivityJyzn.class }, { "ggjt", ActivityGgjt.class },
				{ "msmk", ActivityMssk.class }, { "jxl", ActivityJxl.class }, { "zyhd", ActivityZyhd.class } };
		for (Object[] s : screens) {
			js(web, "OpenUrl", "栏目||native|" + s[0]);
			Activity screen = start((Class<?>) s[1], page);
			// The tag is used as the assertion message, so a failure names the screen that
			// finished at once.
			assertFalse(s[0].toString(), screen.isFinishing());
		}

		// a page that is not an article gets no user; a missing picture part leaves the extras empty
		String list = WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl";
		js(web, "OpenUrl", "公告||" + list);
		Intent intent = started(page, WebViewContentActivity.class);
		assertEquals(list, intent.getStringExtra("UrlsName"));
		assertEquals("公告", intent.getStringExtra("title"));
		// A missing picture part gives an empty string, not null.
		assertEquals("", intent.getStringExtra("cutPath"));
		js(web, "OpenUrl", "||" + WebUrlFactory.SERVER_IP + "client/vote_zw.aspx?id=V1");
		intent = started(page, WebViewContentActivity.class);
		// vote_zw pages get the user id just like article pages, and with an empty title they take
		// the page's "便民服务".
		assertEquals(WebUrlFactory.SERVER_IP + "client/vote_zw.aspx?id=V1&userID=U0002", intent.getStringExtra("UrlsName"));
		assertEquals("便民服务", intent.getStringExtra("title"));
		js(web, "OpenUrl", "苏州便民服务中心||" + list);
		// This one title makes the bridge open a fixed address and ignore the link it was given.
		assertEquals("http://weibo.com/suzhou12345", started(page, WebViewContentActivity.class).getStringExtra("UrlsName"));

		View qrcode = page.findViewById(R.id.iv_qrcode);
		js(web, "OpenQrcode");
		// The QR code view is checked only after the main looper has run its queued work, because
		// the bridge call may not change it directly.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, qrcode.getVisibility());
		// Clicking the shown QR code hides it again.
		qrcode.performClick();
		assertEquals(View.GONE, qrcode.getVisibility());
	}

	@Test
	public void bridgeOpensOnlyTheServersLinks() throws Exception {
		GlobalData.UserID = "U0002";
		LbymActivity page = Robolectric.buildActivity(LbymActivity.class, new Intent()
				.putExtra("UrlsName", WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl").putExtra("title", "公告栏")).setup().get();
		WebView web = page.findViewById(R.id.lbym_webview);
		assertFalse(web.getSettings().getAllowFileAccess());
		// a link to another site is not opened with the user's id
		js(web, "OpenUrl", "外站新闻||http://news.example.com/article.aspx?id=5");
		// Nothing at all is started, not even a page without the user id.
		assertNull(shadowOf(page).getNextStartedActivity());
		// A link built on URL_IP still counts as the server's and gets the user id.
		String article = GlobalData.URL_IP + "client/article.aspx?articleId=A0001";
		js(web, "OpenUrl", "重阳敬老||" + article);
		assertEquals(article + "&userID=U0002", started(page, WebViewContentActivity.class).getStringExtra("UrlsName"));
	}

	@Test
	public void replyPageOpensLinksAndKeepsAnUnsentComment() throws Exception {
		GlobalData.UserID = "U0001";
		WebViewReplyActivity reply = Robolectric.buildActivity(WebViewReplyActivity.class,
				new Intent().putExtra("articleId", "A0001")).setup().get();
		String article = WebUrlFactory.SERVER_IP + "client/article.aspx?articleId=A0002";
		// The reply page's WebView exposes its own "Android" object, and its OpenUrl opens the
		// address unchanged, without the user id.
		js(reply.findViewById(R.id.wv_reply), "OpenUrl", "环境整治||" + article);
		WebViewContentActivity content = start(WebViewContentActivity.class, reply);
		assertEquals(article, shadowOf((WebView) content.findViewById(R.id.lbnr_webview)).getLastLoadedUrl());
		assertEquals("环境整治", text(content, R.id.lbnr_head_title));

		EditText box = reply.findViewById(R.id.et_content);
		box.setText("好活动");
		send(reply);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// On success the box is emptied; after the backend stops, the failure toast leaves the
		// typed text in place.
		assertEquals("", box.getText().toString());
		box.setText("再顶一下");
		backend.stop();
		send(reply);
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertEquals("再顶一下", box.getText().toString());
	}

	/**
	 * Reset first, so the wait below sees only the toast from this send and not one left over from
	 * before.
	 */
	private static void send(WebViewReplyActivity reply) {
		ShadowToast.reset();
		reply.findViewById(R.id.btn_send_reply).performClick();
		// The send does not finish on the test thread, so the helper waits for a toast instead of
		// asserting at once.
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void newsPageSearchesByKeyword() {
		String news = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=AFC68E51-8301-4BD9-8AD1-62F9444982C1";
		LbymActivity page = Robolectric.buildActivity(LbymActivity.class, new Intent()
				.putExtra("UrlsName", news).putExtra("title", "新闻天地")).setup().get();
		WebView web = page.findViewById(R.id.lbym_webview);
		// Unlike the notice board, the news page shows a search bar.
		assertEquals(View.VISIBLE, page.findViewById(R.id.search_layout).getVisibility());
		((EditText) page.findViewById(R.id.search_edittext)).setText("重阳 敬老");
		page.findViewById(R.id.search_button).performClick();
		// The keyword is URL-encoded as UTF-8 with the space as "+", then appended as "&keyword="
		// to the news address.
		assertEquals(news + "&keyword=%E9%87%8D%E9%98%B3+%E6%95%AC%E8%80%81", shadowOf(web).getLastLoadedUrl());
		((EditText) page.findViewById(R.id.search_edittext)).setText("");
		page.findViewById(R.id.search_button).performClick();
		// An empty keyword reloads the bare page address, with no keyword parameter.
		assertEquals(news, shadowOf(web).getLastLoadedUrl());
	}

	/** Calls a method of the object the page got as "Android", as the page's script does. */
	private static void js(WebView web, String name, Object... args) throws Exception {
		// If the WebView has no interface named "Android", this is null and the loop below throws.
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		// getMethods lists only public methods, including inherited ones.
		for (Method m : bridge.getClass().getMethods()) {
			// A public method without @JavascriptInterface is skipped, because a page's script
			// could not reach it; the first matching name is called.
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				// args must match the method's parameters in count and type, or invoke throws and
				// the test fails.
				m.invoke(bridge, args);
				return;
			}
		}
		// Reached only when no annotated method has that name.
		fail("no @JavascriptInterface " + name);
	}

	private static Intent started(Activity from, Class<?> cls) {
		// This takes the Intent off the queue, so each started activity can be checked only once;
		// if none was started, getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Class<?> cls, Activity from) {
		// The activity is built from the very Intent that was started, so its extras reach the new
		// screen as they would on a phone.
		return Robolectric.buildActivity((Class<T>) cls, started(from, cls)).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
