/*
 * Drives the me tab and the screens it opens under Robolectric against the test server, checking
 * both the views and the server's customer record. The areas covered are profile, avatar, name,
 * password, phone binding, logout, deregistration, push, version update, about, feedback,
 * favourites and points. Tests start logged in, pick a row of the me tab through open, and follow
 * the started activities. Password and phone changes clear the saved user, so logInAgain walks
 * splash and login again. Tests that touch files first point external storage at DiskManager's
 * fixed folders. Dialog helpers click inside the latest dialog and then call idle, so the click's
 * effects have run before the next check.
 */
package pw.zalvitix.xftec.act.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.WorkerDetailAct;
import pw.zalvitix.xftec.act.home.WorkerListAct;
import pw.zalvitix.xftec.base.DiskManager;
import pw.zalvitix.xftec.base.LoginAct;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.utils.AESUtil;
import stubserver.Customer;
import stubserver.GasServer;

/** The me tab: profile, settings, password and phone, points, favourites, feedback, version check (A6-A9, B1-B7, G6, I1). */
public class MeTest extends AppTestCase {

	/**
	 * Phone of the seeded customer whose server record the tests read and change.
	 */
	private static final String PHONE = "13800000001";

	/** Selects the tab 我的 of the main screen and returns its fragment, shown. */
	private static MeFmt meTab(MainAct main) {
		// The tab is found by its label, clicked, and after idle only the fragment with a visible
		// hint is returned; if none is visible the test fails.
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_rg_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("我的".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
				tabs.getChildAt(i).performClick();
			}
		}
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFmt && f.getUserVisibleHint()) {
				return (MeFmt) f;
			}
		}
		throw new AssertionError("the tab 我的 is not shown");
	}

	private static <T extends Activity> T open(MainAct main, int row, Class<T> type) {
		// The tab is selected first so that the row being clicked belongs to the shown fragment.
		meTab(main);
		click(main, row);
		return next(main, type);
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the button with this id of the latest dialog (the builder dialogs of libs/dialog). */
	private static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog has already closed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Clicks the item of the latest sheet dialog with this text. */
	private static void clickSheetItem(String item) {
		// Only direct TextView children of the sheet are matched, by exact text; if none match,
		// the test fails.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sheet_items);
		for (int i = 0; i < items.getChildCount(); i++) {
			View v = items.getChildAt(i);
			if (v instanceof TextView && item.contentEquals(((TextView) v).getText())) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no sheet item " + item);
	}

	/** Back to act after the screen on top of it closed. */
	private static void backTo(Activity act) {
		// Pause then resume lets the screen reload what the closed screen changed.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(act);
		idle();
	}

	/**
	 * DiskManager fixed its folders on external storage when it was first loaded, in the test that ran first, and
	 * FileProvider keeps the roots it saw first: this test's storage is put where they are, as on one phone.
	 */
	private static void sameStorageAsDiskManager() {
		// External storage is set to the parent of DiskManager's root, and the package folder is
		// created so a download has somewhere to go.
		File root = new File(DiskManager.PATH_ROOT);
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		new File(DiskManager.PATH_APK).mkdirs();
	}

	/** After the app dropped the saved user: the start goes to log in, and logging in leads to the main screen. */
	private static MainAct logInAgain(Activity from, String phone, String pwd) {
		// After the saved user is gone, the start screen leads to login; a successful login passes
		// through the start screen again to the main screen.
		SplashAct splash = next(from, SplashAct.class);
		LoginAct login = next(splash, LoginAct.class);
		type(login, R.id.login_et_account, phone);
		type(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_tv_login);
		return awaitNext(next(login, SplashAct.class), MainAct.class);
	}

	@Test
	public void seeMyProfile() {
		MainAct main = startLoggedIn();
		// The name is changed on the server after login, so the tab must fetch it rather than show
		// the saved one.
		server.customer(PHONE).realname = "张三丰";
		MeFmt me = meTab(main);
		waitFor(() -> "张三丰".equals(text(me, R.id.me_tv_name)));
		assertEquals(PHONE, text(me, R.id.me_tv_phone));
	}

	@Test
	public void changeTheAvatarWithTheCameraOrFromTheGallery() throws Exception {
		sameStorageAsDiskManager();
		MainAct main = startLoggedIn();
		MyInfoAct info = open(main, R.id.me_rl_login, MyInfoAct.class);
		// Camera and storage permissions are granted so neither pick path stops at a permission
		// prompt.
		shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		click(info, R.id.my_info_rl_modifyIcon);
		clickSheetItem("拍照");
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to, then the crop app writes the cropped one
		Files.write(new File(DiskManager.PATH_HEAD1).toPath(), new byte[] { 1, 2, 3 });
		// No data is returned because the photo already sits where the camera was asked to write
		// it.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop reads the camera's output uri and must write to the provider uri of the head
		// file.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		assertEquals(FileProvider.getUriForFile(info, "pw.zalvitix.xftec.fileprovider", new File(DiskManager.PATH_HEAD)),
				crop.getParcelableExtra("output"));
		Files.write(new File(DiskManager.PATH_HEAD).toPath(), new byte[] { 4, 5, 6 });
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

		// Upload follows the crop result and reports success with a toast.
		waitForToast("头像上传成功！");
		String head = server.customer(PHONE).headPic;
		assertNotNull(head);
		// The stored avatar fetched from the server must equal the cropped file.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/app-api/api/public/download/" + head).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(DiskManager.PATH_HEAD).toPath()), in.readAllBytes());
		}
		// The uncropped camera file is removed after upload.
		assertFalse(new File(DiskManager.PATH_HEAD1).exists());

		click(info, R.id.my_info_rl_modifyIcon);
		clickSheetItem("从相册选取");
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked gallery uri must be passed on as the data of the next request for a result.
		assertEquals(picked, shadowOf(info).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void changeMyName() {
		MainAct main = startLoggedIn();
		MyInfoAct info = open(main, R.id.me_rl_login, MyInfoAct.class);
		assertEquals("张三", text(info, R.id.my_info_tv_name));
		click(info, R.id.my_info_rl_modifyName);
		ModifyNameAct modify = next(info, ModifyNameAct.class);
		// The edit field starts with the current name.
		assertEquals("张三", text(modify, R.id.modify_name_et_name));

		type(modify, R.id.modify_name_et_name, "张小三");
		click(modify, R.id.top_right_tv);
		waitFor(modify::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("张小三", server.customer(PHONE).realname);
		backTo(info);
		assertEquals("张小三", text(info, R.id.my_info_tv_name));
	}

	@Test
	public void changeThePasswordThenLogInWithIt() {
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		click(setting, R.id.setting_rl_modify_pwd);
		ModifyPwdAct modify = next(setting, ModifyPwdAct.class);

		// Mismatched new passwords are refused at once, before any request, so no wait is needed.
		type(modify, R.id.modify_pwd_et_old, "123456");
		type(modify, R.id.modify_pwd_et_new1, "abc789");
		type(modify, R.id.modify_pwd_et_new2, "abc788");
		click(modify, R.id.modify_pwd_tv_ok);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.modify_pwd_et_old, "111111");
		type(modify, R.id.modify_pwd_et_new2, "abc789");
		click(modify, R.id.modify_pwd_tv_ok);
		// A wrong old password is refused by the server, and the stored password remains the MD5
		// of the old one.
		waitForToast("原密码错误");
		assertEquals(AESUtil.md5("123456"), server.customer(PHONE).password);

		type(modify, R.id.modify_pwd_et_old, "123456");
		click(modify, R.id.modify_pwd_tv_ok);
		waitFor(modify::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// A successful change deletes the saved user, which forces a new login.
		assertNull(new Select().from(UserInfo.class).executeSingle());

		logInAgain(modify, PHONE, "abc789");
		// After logging in, the user record holds the MD5 of the new password.
		assertEquals(AESUtil.md5("abc789"), MyApp.mUser.password);
	}

	@Test
	public void changeTheBoundPhoneThenLogInWithTheNewOne() {
		String newPhone = "13900000077";
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		click(setting, R.id.setting_rl_modify_account);
		UnBindAccountAct unbind = next(setting, UnBindAccountAct.class);
		assertEquals("验证码将发送到：" + PHONE, text(unbind, R.id.unbind_account_tv_phone));

		click(unbind, R.id.unbind_account_tv_getCode);
		waitForToast("验证码发送成功！");
		// The code the server last sent to this phone is typed in.
		type(unbind, R.id.unbind_account_et_code, server.lastCode(PHONE));
		click(unbind, R.id.unbind_account_tv_next);
		BindNewAccountAct bind = awaitNext(unbind, BindNewAccountAct.class);

		type(bind, R.id.bind_new_account_et_phone, PHONE);
		click(bind, R.id.bind_new_account_tv_getCode);
		// Reusing the current phone is refused locally and no code is sent.
		assertEquals("新手机号不能与之前手机号码相同！", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode(PHONE));

		type(bind, R.id.bind_new_account_et_phone, newPhone);
		click(bind, R.id.bind_new_account_tv_getCode);
		waitForToast("验证码发送成功！");
		type(bind, R.id.bind_new_account_et_code, server.lastCode(newPhone));
		click(bind, R.id.bind_new_account_tv_ok);
		waitFor(bind::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// The customer moves to the new phone, so the old phone no longer finds a record.
		assertNull(server.customer(PHONE));

		logInAgain(bind, newPhone, "123456");
		assertEquals(newPhone, MyApp.mUser.phone);
		// Logging in with the new phone keeps the same password and name.
		assertEquals("张三", MyApp.mUser.realname);
		runOutCountdown(unbind, R.id.unbind_account_tv_getCode);
		runOutCountdown(bind, R.id.bind_new_account_tv_getCode);
		// Once the countdowns have run out, the bind screen's get-code button must be clickable
		// again.
		assertTrue(bind.findViewById(R.id.bind_new_account_tv_getCode).isClickable());
	}

	@Test
	public void logOut() {
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		assertEquals("退出登录", text(setting, R.id.setting_tv_logout));
		click(setting, R.id.setting_tv_logout);
		// The positive button of the confirmation dialog logs out.
		clickInDialog(R.id.dialog_alert_positive);
		waitFor(setting::isFinishing);
		// Logout clears both the in-memory user and the saved one.
		assertNull(MyApp.mUser);
		assertNull(new Select().from(UserInfo.class).executeSingle());
		next(next(setting, SplashAct.class), LoginAct.class);
		idle();
		// The main screen must also finish, so going back cannot return to it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void deregisterThenLogInIsRefused() {
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		assertEquals("注销账号", text(setting, R.id.setting_tv_cancel));
		click(setting, R.id.setting_tv_cancel);
		clickInDialog(R.id.dialog_alert_positive);
		LoginAct login = awaitNext(setting, LoginAct.class);
		// Deregistration marks the customer cancelled on the server and clears the saved user.
		assertEquals(Customer.CANCELLED, server.customer(PHONE).userStatus);
		assertNull(new Select().from(UserInfo.class).executeSingle());

		type(login, R.id.login_et_account, PHONE);
		type(login, R.id.login_et_pwd, "123456");
		click(login, R.id.login_tv_login);
		// A cancelled account is sent back to login through the start screen with a
		// session-expired toast.
		awaitNext(next(login, SplashAct.class), LoginAct.class);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turnPushOffAndOn() {
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		ImageView box = (ImageView) setting.findViewById(R.id.setting_iv_msg);
		// Toggling waits until the push flag has loaded, so the click flips a known state.
		waitFor(() -> MyApp.mUser.notReceivePush != null);

		click(setting, R.id.setting_rl_msg);
		waitFor(() -> R.drawable.icon_check_box_2 == shadowOf(box.getDrawable()).getCreatedFromResId());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// The first toggle shows the second check box icon and stores 1 on the server; the second
		// restores the first icon and 0.
		assertEquals(1, server.customer(PHONE).notReceivePush);

		click(setting, R.id.setting_rl_msg);
		waitFor(() -> R.drawable.icon_check_box_1 == shadowOf(box.getDrawable()).getCreatedFromResId());
		assertEquals(0, server.customer(PHONE).notReceivePush);
	}

	@Test
	public void checkForANewVersionThenDownloadAndInstallIt() throws Exception {
		sameStorageAsDiskManager();
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		assertEquals("V1.0", text(setting, R.id.setting_tv_version));
		click(setting, R.id.setting_rl_update_version);
		// With nothing published, the check only reports the latest-version toast.
		waitForToast("当前已是最新版本！");

		// The download must later match these bytes byte for byte.
		byte[] apk = new byte[5000];
		apk[0] = 'P';
		// Publishes version 1.2 with version code 3, so the next check finds an update.
		server.publishVersion(MyApp.PACKAGE_NAME, 3, "1.2", "修复问题", false, apk, null);
		// the download stands for a package signed like the installed one; the user allows installs from the app
		PackageManager pm = setting.getPackageManager();
		Signature[] ours = { new Signature("3082010a") };
		shadowOf(pm).getInternalMutablePackageInfo(MyApp.PACKAGE_NAME).signatures = ours;
		PackageInfo archive = new PackageInfo();
		archive.packageName = MyApp.PACKAGE_NAME;
		archive.signatures = ours;
		// The download is expected in the package folder, named after the version name.
		File downloaded = new File(DiskManager.PATH_APK, "1.2.apk");
		shadowOf(pm).setPackageArchiveInfo(downloaded.getAbsolutePath(), archive);
		shadowOf(pm).setCanRequestPackageInstalls(true);

		click(setting, R.id.setting_rl_update_version);
		// The update check is asynchronous, so the test waits until an alert with a title exists.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_title) != null);
		assertEquals("发现新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_title)).getText().toString());
		clickInDialog(R.id.dialog_alert_positive);

		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent views the package through the file provider uri of the downloaded
		// file.
		assertEquals(FileProvider.getUriForFile(setting, "pw.zalvitix.xftec.fileprovider", downloaded), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		// After the install starts, the dialog is closed and the settings screen finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void aboutUs() {
		MainAct main = startLoggedIn();
		SettingAct setting = open(main, R.id.me_rl_setting, SettingAct.class);
		click(setting, R.id.setting_rl_about_us);
		AboutUsAct about = next(setting, AboutUsAct.class);
		assertEquals("关于我们", text(about, R.id.top_tv_title));
	}

	@Test
	public void sendFeedback() throws Exception {
		MainAct main = startLoggedIn();
		SuggestAct suggest = open(main, R.id.me_rl_yj, SuggestAct.class);
		// Empty feedback is refused with a toast before any request.
		click(suggest, R.id.top_right_tv);
		assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());

		type(suggest, R.id.suggest_et, "燃气表读数不准");
		click(suggest, R.id.top_right_tv);
		waitFor(suggest::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The server must hold exactly the one submitted text for this customer.
		assertEquals(List.of("燃气表读数不准"), feedbackOf(PHONE));
	}

	@Test
	public void myFavouriteWorkers() {
		MainAct main = startLoggedIn();
		WorkerListAct.show(main);
		WorkerListAct workers = next(main, WorkerListAct.class);
		ListView lv = (ListView) workers.findViewById(R.id.worker_list_lv);
		// Rows are read from laid-out children, so the test waits until the list has drawn one.
		waitFor(() -> lv.getChildCount() > 0);
		String name = ((TextView) lv.getChildAt(0).findViewById(R.id.worker_list_item_tv_name)).getText().toString();
		shadowOf(lv).performItemClick(0);
		WorkerDetailAct detail = next(workers, WorkerDetailAct.class);
		waitFor(() -> name.equals(text(detail, R.id.worker_detail_tv_title)));
		click(detail, R.id.worker_detail_rl_soucang);
		waitForToast("收藏成功！");

		MyCollectListAct mine = open(main, R.id.me_rl_sc, MyCollectListAct.class);
		ListView favs = (ListView) mine.findViewById(R.id.my_collect_list_listview);
		waitFor(() -> favs.getChildCount() > 0);
		assertEquals(1, favs.getAdapter().getCount());
		assertEquals(name, ((TextView) favs.getChildAt(0).findViewById(R.id.worker_list_item_tv_name)).getText().toString());
		shadowOf(favs).performItemClick(0);
		WorkerDetailAct again = next(mine, WorkerDetailAct.class);
		// The detail screen is identified by its string_one extra; opening from favourites must
		// pass the same value.
		assertNotNull(detail.getIntent().getStringExtra("string_one"));
		assertEquals(detail.getIntent().getStringExtra("string_one"), again.getIntent().getStringExtra("string_one"));
	}

	@Test
	public void myPointsAndTheirHistory() {
		MainAct main = startLoggedIn();
		// The balance is set on the server before the screen opens, so the shown value must come
		// from the server.
		server.customer(PHONE).bonusPoints = "80";
		IntegralAct points = open(main, R.id.me_rl_jf, IntegralAct.class);
		ListView lv = (ListView) points.findViewById(R.id.integral_detail_list_lv);
		// Waits for three history rows and the new balance together, since they may load
		// separately.
		waitFor(() -> lv.getChildCount() == 3 && "80".equals(text(points, R.id.integral_tv_syjf)));
		View newest = lv.getChildAt(0);
		// The newest entry comes first and spending shows with a minus sign; earning shows with a
		// plus.
		assertEquals("燃气管道卡箍(2只)", ((TextView) newest.findViewById(R.id.account_detail_list_item_tv_title)).getText().toString());
		assertEquals("-20积分", ((TextView) newest.findViewById(R.id.account_detail_list_item_tv_money)).getText().toString());
		assertEquals("+50积分", ((TextView) lv.getChildAt(1).findViewById(R.id.account_detail_list_item_tv_money)).getText().toString());
	}

	/** The feedback the server stand-in keeps for this customer; GasServer has no public accessor for it. */
	private List<String> feedbackOf(String phone) throws Exception {
		// Reaches the server's private store, asks it for the feedback of the customer's id, and
		// reads each entry's description in the order returned.
		Method store = GasServer.class.getDeclaredMethod("store");
		store.setAccessible(true);
		Object s = store.invoke(server);
		Method feedback = s.getClass().getDeclaredMethod("feedback", long.class);
		feedback.setAccessible(true);
		List<String> out = new ArrayList<>();
		for (Object f : (List<?>) feedback.invoke(s, server.customer(phone).id)) {
			Method description = f.getClass().getDeclaredMethod("description");
			description.setAccessible(true);
			out.add((String) description.invoke(f));
		}
		return out;
	}
}
