/*
 * Robolectric tests that drive the logged-in main screen's home tab through its views: the banner,
 * the six-cell grid, the account rows built from the stub server's bindings, the message bell and
 * message screen, the city switch, the two web pages and the permission prompts. Each test starts
 * the main screen logged in, selects the tab with homeTab, taps views with the helpers below,
 * which idle the main looper afterwards, and reads the screens it started from the activity's
 * shadow. The queue of started intents is popped by each assertStarted call, so taps and checks
 * must alternate in order. Config.CITY_DEFAULT is static state that the grid's sixth cell reads,
 * and it is reset after every test.
 */
package pw.zalvitix.xftec.act.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.ccb.companybank.CCBMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.HomeMsgListAdapter;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.utils.AESUtil;
import stubserver.Binding;

/** The home tab: the home page, the city, messages and push, the partner pages, and what each entry opens (jobs C1-C8). */
public class HomeTest extends AppTestCase {

	/**
	 * Titles the stub server returns for the logged-in user, in list order; the first one doubles
	 * as the summary of the simulated push notification.
	 */
	private static final String[] MESSAGES = { "您的户号0100000001充值成功，金额50.00元。",
			"燃气安全提示：用气后请关好阀门，闻到异味请开窗通风并拨打抢修电话。", "您的维修订单已完成，欢迎评价。" };
	/** The five permissions the home tab asks for when it opens (HomeFmt.checkMyPermission). */
	private static final String[] HOME_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.NFC };

	@After
	public void forgetTheCity() {
		// pickCity writes this static, and the sixth grid cell depends on it, so a city left over
		// from one test would change the grid in the next.
		Config.CITY_DEFAULT = "";
	}

	@Test
	public void seeTheHomePage() {
		MainAct main = startLoggedIn();
		View home = homeTab(main);

		ViewPager banner = home.findViewById(R.id.home_viewpager);
		assertEquals(4, banner.getAdapter().getCount());
		// cellNames yields "" for a hidden label, so the sixth entry is the add placeholder whose
		// label is not shown.
		assertEquals(asList("燃气缴费", "售后维修", "服务价格", "智慧厨房", "信用卡申请", ""), cellNames(home));
		assertFalse(cell(home, 5).findViewById(R.id.home_adapter_item_tv).isShown());
		assertEquals(R.drawable.icon_home_grid_add, icon(cell(home, 5), R.id.home_adapter_item_iv));

		// the accounts bound on the server, in the order bound; a bills-only account (payMode 5) offers 账单查询
		List<String> bound = new ArrayList<>();
		// Builds the expected rows from the server's bindings as tag, account number and action;
		// payMode 5 gives 账单查询 and every other mode gives 充值, and assertEquals below also checks
		// the on-screen order.
		for (Binding b : server.gasAccounts("13800000001")) {
			bound.add(b.tag() + " 户号：" + b.account().accountNo + " " + (b.account().payMode == 5 ? "账单查询" : "充值"));
		}
		assertTrue(bound.contains("出租屋 户号：0200000007 账单查询"));
		accountsShown(home);
		assertEquals(bound, accountRows(home));
		// The unread icon appears only after the messages arrive in the background, so the check
		// polls rather than asserting once.
		waitFor(() -> bell(home) == R.drawable.icon_home_ling2);
	}

	@Test
	public void withoutAccountsTheGasCellOffersToAddOne() {
		// This user has no bindings on the stub server; the splash screen logs in with the saved
		// user and leads on to the main screen.
		new UserInfo("13800000002", AESUtil.md5("654321")).save();
		MainAct main = awaitNext(Robolectric.buildActivity(SplashAct.class).setup().get(), MainAct.class);
		View home = homeTab(main);
		// accountsShown can't be used here because it waits for a non-empty list; a fixed half
		// second lets the load finish, so an empty list means no accounts rather than a load still
		// pending.
		idleFor(500);
		assertTrue(accountRows(home).isEmpty());

		// With no accounts, the gas cell shows a dialog instead of starting the payment screen,
		// and the dialog's positive button leads to adding one.
		tapCell(home, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("新增户号", ((TextView) dialog.findViewById(R.id.dialog_alert_title)).getText().toString());
		dialog.findViewById(R.id.dialog_alert_positive).performClick();
		assertStarted(main, AddressAddAct.class);
	}

	@Test
	public void eachGridCellOpensItsScreen() {
		MainAct main = startLoggedIn();
		View home = homeTab(main);
		// The gas cell's behaviour depends on whether accounts are listed, so the rows must be
		// loaded before it is tapped.
		accountsShown(home);
		tapCell(home, 0);
		assertStarted(main, GasPayAct.class);
		tapCell(home, 1);
		assertStarted(main, WorkerListAct.class);
		tapCell(home, 2);
		assertStarted(main, ServicePriceAct.class);
		tapCell(home, 3);
		assertEquals("http://203.0.113.10:9092/#/homepage/home?tel=13800000001&name=张三",
				assertStarted(main, SmartKitchenAct.class).getStringExtra("URL"));
		tapCell(home, 4);
		assertEquals("https://c.pingan.com/ca/applyIndex?data=YOUR_PINGAN_DATA&sign=YOUR_PINGAN_SIGN",
				assertStarted(main, PingAnBankAct.class).getStringExtra("URI"));
		// With no city chosen, the placeholder cell starts nothing.
		tapCell(home, 5);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void eachAccountRowOpensItsScreen() {
		MainAct main = startLoggedIn();
		View home = homeTab(main);
		accountsShown(home);
		// Both rows open the same screen and differ only in the int_one extra: 1 for 家 and 3 for
		// 老房子.
		assertEquals(1, assertRowOpens(main, home, "家", CongZiAct.class).getIntExtra("int_one", 0));
		assertEquals(3, assertRowOpens(main, home, "老房子", CongZiAct.class).getIntExtra("int_one", 0));
		assertRowOpens(main, home, "父母家", CongZiBTCardAct_BXD.class);
		// NFC cards: a load (圈存) waiting goes first, else the money card's recharge
		assertRowOpens(main, home, "秦州店铺", CongZiNFCCardQuanCunAct_4442_BXD.class);
		assertRowOpens(main, home, "秦州门面", CongZiNFCCardMoneyAct_4442_BXD.class);
		assertRowOpens(main, home, "平凉老家", CongZiBTVCCCardAct.class);
		assertRowOpens(main, home, "兰州公寓", CongZiBTVCCCardAct.class);
		assertRowOpens(main, home, "出租屋", BillListAct.class);
		// Tapping the bills-only row also stores that account in the static Config.GASFEEINFO.
		assertEquals("0200000007", Config.GASFEEINFO.accountNo);
		// This row carries no obj_one extra, so it is checked only by the screen it opens.
		tapRow(home, "兰州新家");
		assertStarted(main, GasPayAct.class);
	}

	@Test
	public void switchTheCityThenOpenCcbDirectSales() {
		MainAct main = startLoggedIn();
		View home = homeTab(main);
		// The city reaches the home tab through the main screen's result handling, which also
		// writes Config.CITY_DEFAULT.
		pickCity(main, "天水");
		assertEquals("天水", ((TextView) home.findViewById(R.id.home_tv_city)).getText().toString());
		assertEquals("天水", Config.CITY_DEFAULT);
		assertEquals("建行直销", cellNames(home).get(5));
		assertEquals(R.drawable.icon_cz_ccb, icon(cell(home, 5), R.id.home_adapter_item_iv));

		tapCell(home, 5);
		// The direct-sales screen is started asynchronously, so the test peeks until an intent is
		// queued before taking it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		CCBMainActivity ccb = next(main, CCBMainActivity.class);
		// The first text in the screen's content is the address it was given, built with the
		// user's phone number.
		assertEquals("https://companybank.ccb.example/face/index?phone=13800000001",
				texts(ccb.findViewById(android.R.id.content)).get(0));

		pickCity(main, "兰州");
		assertEquals("兰州", Config.CITY_DEFAULT);
		// Switching to 兰州 hides the sixth label again, and the cell then starts nothing.
		assertEquals("", cellNames(home).get(5));
		tapCell(home, 5);
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void readTheMessagesFromTheBell() {
		MainAct main = startLoggedIn();
		View home = homeTab(main);
		waitFor(() -> bell(home) == R.drawable.icon_home_ling2);
		click(main, R.id.home_rl_msg);
		HomeMsgAct msgs = next(main, HomeMsgAct.class);
		assertEquals("消息", ((TextView) msgs.findViewById(R.id.top_tv_title)).getText().toString());
		// The list fills in the background; it is compared only once all three rows are present.
		waitFor(() -> messages(msgs).size() == 3);
		assertEquals(asList(MESSAGES), messages(msgs));
		int black = msgs.getResources().getColor(R.color.text_color_black);
		int gray = msgs.getResources().getColor(R.color.text_color_gray);
		// The first two rows are drawn in black and the last one in gray.
		assertEquals(asList(black, black, gray), messageColors(msgs));

		// shown once, they are read: back on the home page the bell no longer rings
		msgs.finish();
		// Pausing and resuming the main screen stands in for coming back to it, which lets the
		// home tab query the unread state again.
		returnTo(main);
		waitFor(() -> bell(home) == R.drawable.icon_home_ling);
	}

	@Test
	public void clearTheMessages() {
		MainAct main = startLoggedIn();
		homeTab(main);
		click(main, R.id.home_rl_msg);
		HomeMsgAct msgs = next(main, HomeMsgAct.class);
		waitFor(() -> messages(msgs).size() == 3);

		click(msgs, R.id.top_right_tv);
		assertEquals("是否确定清空消息？", dialogText(R.id.dialog_alert_msg));
		// Declining the dialog leaves all three messages in place.
		clickInDialog(R.id.dialog_alert_negative);
		assertEquals(3, messages(msgs).size());

		click(msgs, R.id.top_right_tv);
		clickInDialog(R.id.dialog_alert_positive);
		waitFor(() -> messages(msgs).isEmpty());
		// the list came again from the server, which has none left
		assertTrue(messages(reopen(msgs)).isEmpty());
	}

	@Test
	public void openingAPushNotificationShowsTheMessages() {
		MainAct main = startLoggedIn();
		homeTab(main);
		Context app = RuntimeEnvironment.getApplication();
		// Mimics the push library's notification-opened broadcast, limited to this package, with
		// the extras its receiver reads; opening it starts the message screen.
		app.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
				.putExtra("title", "燃气服务").putExtra("summary", MESSAGES[0]).putExtra("extraMap", "{}"));
		idle();
		HomeMsgAct msgs = next(main, HomeMsgAct.class);
		waitFor(() -> messages(msgs).size() == 3);
		assertEquals(MESSAGES[0], messages(msgs).get(0));
	}

	@Test
	public void theSmartKitchenPageShowsItsSiteOrAnErrorPage() {
		MainAct main = startLoggedIn();
		tapCell(homeTab(main), 3);
		SmartKitchenAct kitchen = next(main, SmartKitchenAct.class);
		// The WebView is the first child of l_layout, not a view with an id of its own.
		WebView web = (WebView) ((ViewGroup) kitchen.findViewById(R.id.l_layout)).getChildAt(0);
		assertEquals("http://203.0.113.10:9092/#/homepage/home?tel=13800000001&name=张三", shadowOf(web).getLastLoadedUrl());
		// the site's own exit button calls AndroidClient.appWebExit()
		ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("AndroidClient"), "appWebExit");
		// appWebExit finishes the screen.
		assertTrue(kitchen.isFinishing());

		// the site's host can't be reached here: the page fails, and the error page's 返回 closes the screen
		SmartKitchenAct failed = Robolectric.buildActivity(SmartKitchenAct.class, kitchen.getIntent()).setup().get();
		ViewGroup page = failed.findViewById(R.id.l_layout);
		WebView view = (WebView) page.getChildAt(0);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error is followed by onPageFinished, and
		// after both the WebView is detached and an error page with a 返回 button takes its place.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_ADDRESS_UNREACHABLE", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertFalse(view.isAttachedToWindow());
		assertTrue(texts(page).contains("页面加载失败，请检查网络后重试"));
		click(failed, R.id.web_rl_left);
		assertTrue(failed.isFinishing());
	}

	@Test
	public void theCreditCardCellOpensPingAnsApplicationPage() {
		MainAct main = startLoggedIn();
		tapCell(homeTab(main), 4);
		PingAnBankAct bank = next(main, PingAnBankAct.class);
		assertEquals("https://c.pingan.com/ca/applyIndex?data=YOUR_PINGAN_DATA&sign=YOUR_PINGAN_SIGN",
				shadowOf((WebView) bank.findViewById(R.id.web_page_webview)).getLastLoadedUrl());
	}

	@Test
	public void theHomeTabAsksForLocationAndBluetoothThenForGps() {
		MainAct main = startLoggedIn();
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// The five permissions are requested together, in this order.
		assertEquals(asList(HOME_PERMISSIONS), asList(asked.requestedPermissions));
		// A value of 0 is PERMISSION_GRANTED, so only location is denied, and that single denial
		// is enough for the warning toast.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {
				PackageManager.PERMISSION_DENIED, 0, 0, 0, 0 });
		assertEquals("权限未授予无法执行后续操作！可能导致蓝牙读卡失败！", ShadowToast.getTextOfLatestToast());

		// next time they are held: the tab locates at once, and with GPS off it offers the location settings
		shadowOf(main.getApplication()).grantPermissions(HOME_PERMISSIONS);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainAct again = startLoggedIn();
		// Nothing is requested when every permission is already held.
		assertNull(shadowOf(again).getLastRequestedPermission());
		assertEquals("GPS未打开，可能无法连接蓝牙设备", dialogText(R.id.dialog_alert_title));
		clickInDialog(R.id.dialog_alert_positive);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(again).getNextStartedActivityForResult().intent.getAction());
	}

	// ---- shared steps ----

	private static void idleFor(long ms) {
		// Polls through waitFor until the wall clock passes the deadline, giving background work
		// that much time; for example, 500 ms ends at now + 500.
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Selects the tab 首页 of the main screen and returns its view. */
	private static View homeTab(MainAct main) {
		// Clicks every radio button labelled 首页, then finds the HomeFmt whose user-visible hint is
		// set; if no fragment qualifies, the test fails.
		RadioGroup tabs = main.findViewById(R.id.main_rg_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("首页".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
				tabs.getChildAt(i).performClick();
			}
		}
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFmt && f.getUserVisibleHint()) {
				View home = f.getView();
				// the permission prompt the tab opens with is answered in its own test
				shadowOf(main).clearNextStartedActivities();
				return home;
			}
		}
		throw new AssertionError("the tab 首页 is not shown");
	}

	/** Waits for the account rows to be listed. */
	private static void accountsShown(View home) {
		waitFor(() -> !accountRows(home).isEmpty());
	}

	private static View cell(View home, int i) {
		GridView grid = home.findViewById(R.id.home_grid_view);
		// getView with a null convertView builds a fresh cell from the adapter on each call, so it
		// reflects the adapter's current data rather than the view on screen.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static List<String> cellNames(View home) {
		GridView grid = home.findViewById(R.id.home_grid_view);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView tv = cell(home, i).findViewById(R.id.home_adapter_item_tv);
			out.add(tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "");
		}
		return out;
	}

	private static void tapCell(View home, int i) {
		GridView grid = home.findViewById(R.id.home_grid_view);
		// The position is passed as the id too; the idle lets the click's work finish before the
		// caller checks what started.
		grid.performItemClick(cell(home, i), i, i);
		idle();
	}

	private static int icon(View root, int id) {
		// Returns the resource id the drawable was created from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int bell(View home) {
		return icon(home, R.id.home_iv_msg);
	}

	/** Each account row as "tag 户号：… action". */
	private static List<String> accountRows(View home) {
		ViewGroup list = home.findViewById(R.id.home_ll_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without the tag view are skipped, so only account rows are listed.
			if (row.findViewById(R.id.home_list_item_tv1) != null) {
				out.add(text(row, R.id.home_list_item_tv1) + " " + text(row, R.id.home_list_item_tv2) + " "
						+ text(row, R.id.home_list_item_tv_txt));
			}
		}
		return out;
	}

	private static void tapRow(View home, String tag) {
		ViewGroup list = home.findViewById(R.id.home_ll_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The first row whose tag matches is clicked; if none matches, the test fails with the
			// missing tag.
			if (row.findViewById(R.id.home_list_item_tv1) != null && tag.equals(text(row, R.id.home_list_item_tv1))) {
				row.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no account row " + tag);
	}

	/** Taps the account row and checks that it opened type for that account. */
	private static Intent assertRowOpens(MainAct main, View home, String tag, Class<? extends Activity> type) {
		tapRow(home, tag);
		Intent started = assertStarted(main, type);
		// The account travels as the serializable extra obj_one, and its tag must equal the tapped
		// row's tag.
		GasFeeInfo account = (GasFeeInfo) started.getSerializableExtra("obj_one");
		assertEquals(tag, account.tag);
		return started;
	}

	/** The screen started last from main is type (not shown: other tests drive it). */
	private static Intent assertStarted(Activity main, Class<? extends Activity> type) {
		Intent started = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue; when nothing was started the
		// class name is compared with null, so the message names the expected screen.
		assertEquals(type.getName(), started == null ? null : started.getComponent().getClassName());
		return started;
	}

	/** Taps the city label, picks city in the city list and hands its result to the main screen. */
	private static void pickCity(MainAct main, String city) {
		click(main, R.id.home_ll_switch_city);
		// Peeking leaves the intent queued; it is kept so the result can be handed back with it,
		// and the request code must be 1000.
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(1000, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		CityListAct cities = next(main, CityListAct.class);
		ListView lv = cities.findViewById(R.id.listview);
		// The city list fills in the background, so the loop waits for at least one entry.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (city.equals(text(lv.getAdapter().getView(i, null, lv), R.id.cityName))) {
				// Only the first matching city is clicked; if the city is absent nothing is
				// clicked, and the isFinishing check fails.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				break;
			}
		}
		assertTrue(cities.isFinishing());
		// The city list's result code and intent are delivered to the main screen by hand, paired
		// with the intent it was started with.
		shadowOf(main).receiveResult(started, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		idle();
	}

	/** The messages screen opened afresh, once its list has come from the server (the adapter then shows the screen's list). */
	private static HomeMsgAct reopen(HomeMsgAct msgs) {
		HomeMsgAct again = Robolectric.buildActivity(HomeMsgAct.class, msgs.getIntent()).setup().get();
		ListView lv = again.findViewById(R.id.home_msg_list_lv);
		// An identity comparison: the adapter is ready once it holds the very list object in the
		// activity's mMsgInfoList field.
		waitFor(() -> ((HomeMsgListAdapter) lv.getAdapter()).mBeanList == ReflectionHelpers.getField(again, "mMsgInfoList"));
		return again;
	}

	private static List<String> messages(HomeMsgAct msgs) {
		ListView lv = msgs.findViewById(R.id.home_msg_list_lv);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter, so the titles follow the adapter's
			// current list.
			out.add(text(lv.getAdapter().getView(i, null, lv), R.id.home_msg_item_tv_title));
		}
		return out;
	}

	private static List<Integer> messageColors(HomeMsgAct msgs) {
		ListView lv = msgs.findViewById(R.id.home_msg_list_lv);
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.home_msg_item_tv_title)).getCurrentTextColor());
		}
		return out;
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must still be showing, so the click goes to a live dialog and not to one
		// already closed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		idle();
	}

	private static void returnTo(Activity act) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(act);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(act);
		idle();
	}

	/**
	 * Collects the text of every TextView, buttons included, depth-first with each parent before
	 * its children.
	 */
	private static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}
}
