/*
 * Walks the start of the app in Robolectric: the splash screen decides between the login and the
 * main screen, and the tests drive logging in, registering, finding the password, session expiry
 * and exit from there. startToLogin and logIn hold the common path, where a login passes through a
 * new splash before the main screen appears. Results are checked through toasts and finishing
 * activities, in MyApp.mUser, in the locally saved UserInfo row, and in the server's customer and
 * code records.
 */
package pw.zalvitix.xftec.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.utils.AESUtil;
import stubserver.Customer;

/** The start, logging in, registering, finding the password, session expiry and exit (jobs A1-A5). */
public class StartTest extends AppTestCase {

	private static final String PHONE = "13800000001";

	/**
	 * With no saved user the splash goes on to the login screen.
	 */
	private LoginAct startToLogin() {
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		return next(splash, LoginAct.class);
	}

	private MainAct logIn(LoginAct login, String phone, String pwd) {
		type(login, R.id.login_et_account, phone);
		type(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_tv_login);
		// A login starts a new splash, which loads the user and opens the next screen
		// asynchronously, hence awaitNext.
		SplashAct splash = next(login, SplashAct.class);
		return awaitNext(splash, MainAct.class);
	}

	@Test
	public void logInFromTheStartReachesTheMainScreen() {
		LoginAct login = startToLogin();
		MainAct main = logIn(login, PHONE, "123456");

		assertTrue(login.isFinishing());
		assertEquals("张三", MyApp.mUser.realname);
		// The saved UserInfo row holds the MD5 of the password, not the password itself.
		UserInfo saved = new Select().from(UserInfo.class).executeSingle();
		assertEquals(AESUtil.md5("123456"), saved.password);
		assertFalse(main.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		LoginAct login = startToLogin();
		click(login, R.id.login_tv_login);
		assertEquals("用户名密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Empty fields are refused before any request, so no activity is started.
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, R.id.login_et_account, PHONE);
		type(login, R.id.login_et_pwd, "wrong");
		click(login, R.id.login_tv_login);
		// A wrong password still passes through the splash, which toasts the server's error,
		// returns to login and finishes.
		SplashAct splash = next(login, SplashAct.class);
		awaitNext(splash, LoginAct.class);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aSavedUserGoesStraightToTheMainScreen() {
		// A saved user row lets the splash log in by itself, skipping the login screen.
		new UserInfo(PHONE, AESUtil.md5("123456")).save();
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		awaitNext(splash, MainAct.class);
		assertEquals("张三", MyApp.mUser.realname);
	}

	@Test
	public void anExpiredSessionGoesBackToLogIn() {
		// A cancelled account makes the saved-user login fail, so the splash goes back to login
		// with the expiry toast.
		server.customer(PHONE).userStatus = Customer.CANCELLED;
		new UserInfo(PHONE, AESUtil.md5("123456")).save();
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		awaitNext(splash, LoginAct.class);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerThenLogIn() {
		String phone = "13900000009";
		LoginAct login = startToLogin();
		click(login, R.id.login_tv_reg);
		// The intent is kept so the login screen can later be handed the registration result for
		// this exact request.
		Intent started = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegAct reg = next(login, RegAct.class);

		type(reg, R.id.reg_et_phone, phone);
		click(reg, R.id.reg_tv_getCode);
		waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.reg_et_code, server.lastCode(phone));
		type(reg, R.id.reg_et_pwd1, "abc123");
		// Mismatched passwords are refused on the screen before anything is registered.
		type(reg, R.id.reg_et_pwd2, "abc124");
		click(reg, R.id.reg_tv_ok);
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.reg_et_pwd2, "abc123");
		click(reg, R.id.reg_tv_ok);
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Robolectric does not deliver the result by itself; handing reg's result to login fills
		// its account field with the new phone.
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals(phone, ((android.widget.EditText) login.findViewById(R.id.login_et_account)).getText().toString());

		logIn(login, phone, "abc123");
		assertEquals(phone, MyApp.mUser.phone);
	}

	@Test
	public void findThePasswordThenLogInWithIt() {
		LoginAct login = startToLogin();
		click(login, R.id.login_tv_find_pwd);
		FindPwdAct find = next(login, FindPwdAct.class);

		type(find, R.id.find_pwd_et_phone, PHONE);
		click(find, R.id.find_pwd_tv_getCode);
		waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Picks a code that surely differs from the one sent, to provoke the wrong-code reply.
		type(find, R.id.find_pwd_et_code, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
		type(find, R.id.find_pwd_et_pwd1, "new789");
		type(find, R.id.find_pwd_et_pwd2, "new789");
		click(find, R.id.find_pwd_tv_ok);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.find_pwd_et_code, server.lastCode(PHONE));
		click(find, R.id.find_pwd_tv_ok);
		waitFor(find::isFinishing);
		assertEquals(PHONE, shadowOf(find).getResultIntent().getStringExtra("phone"));

		logIn(login, PHONE, "new789");
		assertEquals(AESUtil.md5("new789"), MyApp.mUser.password);
		// The countdown of the get-code button on the finished find screen is run out at the very
		// end.
		runOutCountdown(find, R.id.find_pwd_tv_getCode);
	}

	@Test
	public void backTwiceExits() {
		LoginAct login = startToLogin();
		// The first back press only warns; the second one finishes the screen and sends the
		// kill-all broadcast.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// the kill-all broadcast ends the process half a second later: the test stops before that
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		// The kill-all broadcast is the second one sent, at index 1, and carries the finisheAll
		// flag set.
		Intent kill = shadowOf(login.getApplication()).getBroadcastIntents().get(1);
		assertEquals(KillReceiver.ACTION, kill.getAction());
		assertTrue(kill.getBooleanExtra("finisheAll", false));
	}
}
