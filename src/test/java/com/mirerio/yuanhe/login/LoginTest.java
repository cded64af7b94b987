/*
 * Tests a visitor's way into the app under Robolectric against the Backend rule's server: logging
 * in from the personal tab, being sent on by whether the user has a community, failures that keep
 * the visitor out, password recovery, registration and the time stamp at the end of request URLs.
 * login() and tap() clear the last toast, click and wait for a new toast, so each assertion after
 * them reads the reply to that click only. setUp() clears the static GlobalData fields login sets,
 * so one test's login does not carry into the next.
 */
package com.mirerio.yuanhe.login;

import static com.mirerio.yuanhe.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirerio.yuanhe.Backend;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.login.ActivityFindPassword;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.login.RegistrationActivity;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.SheQuListActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: login, find password and registration, reached from the personal tab as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * stop() on this rule makes later requests fail, used by the server-down cases.
	 */
	@Rule
	public Backend backend = new Backend();

	@Before
	public void setUp() {
		GlobalData.UserID = "";
		GlobalData.DistrictID = "";
		GlobalData.DistrictName = "";
		GlobalData.PUSH_USERID = "";
		GlobalData.PUSH_CHANNELID = "";
	}

	/**
	 * The preferences the app keeps the logged-in user in, read after a login to check what was
	 * saved.
	 */
	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** fills the phone and password, taps 登录 and waits for the reply's toast */
	private static void login(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_userpwd)).setText(password);
		tap(login, R.id.login_btn);
	}

	/** taps the button and waits for the toast it leads to */
	private static void tap(Activity a, int button) {
		// Resetting first makes the wait see only the toast this click causes; otherwise the
		// previous toast would end the wait at once.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void visitorLogsInFromPersonalTabAndSeesIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_me).performClick();
		assertEquals("该功能仅对登录用户开放！", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		LoginActivity login = next(main, LoginActivity.class);

		login(login, "13800000000", "123456");
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("U0001", user().getString("InnerID", ""));
		assertEquals("张明", user().getString("UserName", ""));
		assertEquals("元和花园", user().getString("DistrictName", ""));
		assertEquals("U0001", GlobalData.UserID);
		// A successful login saves the user in preferences and GlobalData and finishes the login
		// screen.
		assertTrue(login.isFinishing());

		main = next(login, MainActivity.class);
		main.findViewById(R.id.iv_me).performClick();
		// Runs the main looper's pending work so the personal tab's card is filled before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = main.findViewById(R.id.me_card_name);
		assertTrue(name.isShown());
		assertEquals("张明", name.getText().toString());
	}

	@Test
	public void userWithoutCommunityIsSentToTheCommunityList() {
		LoginActivity login = loginScreen();
		login(login, "13900000000", "654321");
		assertEquals("U0002", user().getString("InnerID", ""));
		next(login, SheQuListActivity.class);
	}

	@Test
	public void wrongPasswordEmptyFieldAndServerDownKeepTheVisitorOut() {
		LoginActivity login = loginScreen();
		login(login, "13800000000", "000000");
		assertEquals("手机号或密码错误,请重试！", ShadowToast.getTextOfLatestToast());
		login(login, "13800000000", "");
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		login(login, "", "123456");
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());
		backend.stop();
		login(login, "13800000000", "123456");
		assertEquals("手机号或密码错误,请重试！", ShadowToast.getTextOfLatestToast()); // HttpUtil gave ""
		assertFalse(user().contains("InnerID"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void findPasswordForKnownAndUnknownPhone() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.tv_find_password).performClick();
		ActivityFindPassword find = next(login, ActivityFindPassword.class);
		EditText phone = find.findViewById(R.id.et_phonenum);
		tap(find, R.id.btn_find_password);
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000000");
		tap(find, R.id.btn_find_password);
		assertEquals("帐号与密码已经发送短信到所填的手机上,请查收!", ShadowToast.getTextOfLatestToast());
		phone.setText("13500000000");
		tap(find, R.id.btn_find_password);
		assertEquals("操作失败!手机号码不存在!", ShadowToast.getTextOfLatestToast());
		backend.stop();
		phone.setText("13800000000");
		tap(find, R.id.btn_find_password);
		assertEquals("操作失败!手机号码不存在!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerThenLogInAsTheNewUser() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_reg_btn).performClick();
		RegistrationActivity reg = next(login, RegistrationActivity.class);
		EditText phone = reg.findViewById(R.id.reg_usename);
		EditText password = reg.findViewById(R.id.reg_password);
		tap(reg, R.id.reg_regbtn);
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000000");
		tap(reg, R.id.reg_regbtn);
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		password.setText("888888");
		tap(reg, R.id.reg_regbtn);
		// The first login test's phone is already registered on the server.
		assertEquals("注册失败!该手机号已注册", ShadowToast.getTextOfLatestToast());
		phone.setText("13600000000");
		tap(reg, R.id.reg_regbtn);
		assertEquals("注册成功,请登录!", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());

		login(login, "13600000000", "888888");
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13600000000", user().getString("UserName", ""));
		next(login, SheQuListActivity.class);

		backend.stop();
		reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.reg_usename)).setText("13500000000");
		((EditText) reg.findViewById(R.id.reg_password)).setText("888888");
		tap(reg, R.id.reg_regbtn);
		// Unlike login and password recovery, registration reports a stopped server with a network
		// error toast.
		assertEquals("网络连接错误,请稍后再试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneWithCountryCodeRegistersAndLogsInAsTyped() {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.reg_usename)).setText("+8613600000000");
		((EditText) reg.findViewById(R.id.reg_password)).setText("888888");
		tap(reg, R.id.reg_regbtn);
		assertEquals("注册成功,请登录!", ShadowToast.getTextOfLatestToast());
		login(loginScreen(), "+8613600000000", "888888");
		assertEquals("登陆成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("+8613600000000", user().getString("UserName", ""));
	}

	@Test
	public void requestsCarryTheTimeTheyAreMadeAt() throws InterruptedException {
		WebUrlFactory.GetUrlFindPassword("13800000000");
		Thread.sleep(1100);
		String before = WebUrlFactory.Date();
		String url = WebUrlFactory.GetUrlFindPassword("13800000000");
		assertTrue(url.substring(url.lastIndexOf("@@@@") + 4).compareTo(before) >= 0);
	}
}
