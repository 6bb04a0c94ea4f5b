package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.ble.service.BLEService_HY;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubdevice.BhReader;
import stubdevice.CardSlot;
import stubdevice.HyReader;
import stubdevice.Sle4442Card;
import stubdevice.XfReader;
import stubserver.Binding;
import stubserver.GasAccount;
import stubserver.Trade;

/**
 * Picking the card reader, the VCC 提气 with each of the three readers and the HY reader's recharges (jobs F0,
 * F13, F20): the readers are the simulated devices in stubdevice, on Robolectric's Bluetooth shadows, over the
 * simulated card in CardSlot, issued by the server stand-in.
 */
public class CardReaderTest extends CardTestCase {

	/** The VCC (港华) company's account: a Bluetooth 4442 gas card, 40 m³ bought and not yet on the card. */
	private static final String VCC = "0931000006";

	private final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void bluetoothOn() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		bindable(BLEService_HY.class, Robolectric.buildService(BLEService_HY.class).create());
		bindable(BLEService_BH.class, Robolectric.buildService(BLEService_BH.class).create());
	}

	@Override
	public void putAway() {
		super.putAway();
		services.forEach(ServiceController::destroy);
	}

	@Test
	public void pickTheReaderByNameOrByHand() {
		CongZiBTCardAct_BXD scan = openFromHome(startLoggedIn(), "0200000003", CongZiBTCardAct_BXD.class);
		assertEquals("扫描中", text(scan, R.id.gas_cz_sm_1));

		// a reader of another name is only listed, a nameless one as 未知设备
		advertise(device("00:11:22:33:44:01", "CardReader-7"));
		advertise(device("00:11:22:33:44:02", null));
		ListView list = scan.findViewById(R.id.bt_list_listview);
		assertEquals(List.of("CardReader-7", "未知设备"), rows(list));
		assertNull(shadowOf(scan).peekNextStartedActivity());

		// a known name opens its reader's screen at once (the account has a 圈存 order waiting) and ends the scan
		assertOpens(scan, "BroadStar", CongZiBTCardQuanCunAct_4442_BXD.class);
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
		backTo(scan);
		assertEquals("点击重新扫描......", text(scan, R.id.gas_cz_sm_1));
		assertEquals(0, list.getCount());
		assertOpens(scan, "Gas B-card01 (Innover)", CongZiBTCardQuanCunAct_4442_BXD.class);
		assertOpens(scan, "Gas B-card02 (Innover)", CongZiBTCardQuanCunAct_4442_BH.class);
		assertOpens(scan, "Innover Card", CongZiBTCardQuanCunAct_4442_XF.class);

		// by hand: the reader tapped, by its name, else the Broadstar screen
		click(scan, R.id.gas_cz_bt_ll_scan_panel);
		assertEquals("扫描中", text(scan, R.id.gas_cz_sm_1));
		BluetoothDevice other = device("00:11:22:33:44:01", "CardReader-7");
		advertise(other);
		shadowOf(list).clickFirstItemContainingText("CardReader-7");
		assertStarted(scan, CongZiBTCardQuanCunAct_4442_BXD.class, other);
	}

	@Test
	public void drawVccGasWithTheBroadstarReaderUntilNoneIsLeft() {
		Sle4442Card card = insert(VCC, "0");
		byte[] issued = card.memory();
		MainAct main = startLoggedIn();
		BluetoothDevice reader = device("00:11:22:33:44:10", "BroadStar");
		CongZiBTCardVCCQuanCunAct_4442_BXD draw = vccScreen(main, reader, CongZiBTCardVCCQuanCunAct_4442_BXD.class);
		shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		readToDraw(draw, "0.00方", "可提气量40.00m³");
		// another company's card is refused, and what was read before it no longer counts
		insert("0200000003", "0");
		refusedRead(draw, "卡号不正确！");
		CardSlot.insert(card);
		readToDraw(draw, "0.00方", "可提气量40.00m³");
		click(draw, R.id.cz_card_order_tv_cz);
		assertDrawn(draw, card, issued, true);

		CongZiBTCardVCCQuanCunAct_4442_BXD again = vccScreen(main, reader, CongZiBTCardVCCQuanCunAct_4442_BXD.class);
		shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		readToDraw(again, "40.00方", "可提气量0.00m³");
		click(again, R.id.cz_card_order_tv_cz);
		awaitDialog("无可提气量\ufe0f！");
		assertEquals(1, vccTransfers().size());
	}

	@Test
	public void drawVccGasWithTheBhReader() {
		BhReader reader = BhReader.at(RuntimeEnvironment.getApplication(), "00:11:22:33:44:20");
		Sle4442Card card = insert(VCC, "0");
		byte[] issued = card.memory();
		CongZiBTCardVCCQuanCunAct_4442_BH draw = vccScreen(startLoggedIn(), reader.device(),
				CongZiBTCardVCCQuanCunAct_4442_BH.class);
		waitFor(reader::isListening);
		readToDraw(draw, "0.00方", "可提气量40.00m³");
		click(draw, R.id.cz_card_order_tv_cz);
		assertDrawn(draw, card, issued, false); // the BH 提气 keeps the card's PSC
	}

	@Test
	public void drawVccGasWithTheXfReaderPickedByHand() {
		XfReader reader = XfReader.switchOn("00:11:22:33:44:30", "XF230517");
		Sle4442Card card = insert(VCC, "0");
		byte[] issued = card.memory();
		CongZiBTVCCCardAct scan = openFromHome(startLoggedIn(), VCC, CongZiBTVCCCardAct.class);
		advertise(reader.device());
		assertFalse(scan.isFinishing()); // this name is only listed
		shadowOf((ListView) scan.findViewById(R.id.bt_list_listview)).clickFirstItemContainingText(XfReader.NAME);
		CongZiBTCardVCCQuanCunAct_4442_XF draw = open(scan, CongZiBTCardVCCQuanCunAct_4442_XF.class).get();
		waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
		readToDraw(draw, "0.00方", "可提气量40.00m³");
		click(draw, R.id.cz_card_order_tv_cz);
		assertDrawn(draw, card, issued, true);
	}

	@Test
	public void rechargeMoneyThroughTheHyReader() {
		Sle4442Card card = insert("0200000003", "0");
		byte[] issued = card.memory();
		CongZiBTCardMoneyAct_4442_HY money = hyScreen("0200000003", CongZiBTCardMoneyAct_4442_HY.class);
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));

		click(money, R.id.cz_cm_tv_1);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		awaitDialog("写卡成功！");

		assertWritten(card, issued, true);
		Trade paid = server.trades(PHONE).get(0);
		assertEquals(List.of("0200000003", "100.00", 34), List.of(paid.accountNo, paid.amount, paid.state));
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("100.00元", text(money, R.id.cz_cm_tv_card_money_value));
	}

	@Test
	public void buyGasThroughTheHyReader() {
		Sle4442Card card = insert("0200000013", "0");
		byte[] issued = card.memory();
		CongZiBTCardGasAct_4442_HY gas = hyScreen("0200000013", CongZiBTCardGasAct_4442_HY.class);
		waitFor(() -> "2.45元/方".equals(text(gas, R.id.cz_cg_tv_price_value)));
		buyTwentyCubicMetres(gas);
		awaitDialog("写卡成功！");

		assertWritten(card, issued, true);
		Trade paid = server.trades(PHONE).get(0);
		assertEquals(List.of("0200000013", "20", "49.00", 34),
				List.of(paid.accountNo, paid.gasAmount, paid.amount, paid.state));
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("20.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
	}

	// ---- the way there ----

	/** Clicks the account's row in the home tab and returns the screen it opens. */
	private <T extends Activity> T openFromHome(MainAct main, String accountNo, Class<T> screen) {
		homeRow(main, accountNo).performClick();
		return open(main, screen).get();
	}

	/** The VCC account's scan (from the home tab) finds reader, whose name opens screen at once. */
	private <T extends Activity> T vccScreen(MainAct main, BluetoothDevice reader, Class<T> screen) {
		CongZiBTVCCCardAct scan = openFromHome(main, VCC, CongZiBTVCCCardAct.class);
		advertise(reader);
		assertTrue(scan.isFinishing());
		return open(scan, screen).get();
	}

	/**
	 * The HY reader's screen for the account. Nothing in the app opens CongZiBTCardAct_HY, so the test opens it
	 * from the main screen with its own show(), after setting what a home row sets first (Config.GASFEEINFO).
	 * Its scan lists only readers that advertise the HY service: not a Broadstar one, the HY one, which is
	 * tapped.
	 */
	private <T extends Activity> T hyScreen(String accountNo, Class<T> screen) {
		HyReader reader = new HyReader("00:11:22:33:44:55", "HY-BLE");
		MainAct main = startLoggedIn();
		GasFeeInfo info = (GasFeeInfo) homeRow(main, accountNo).getTag();
		Config.GASFEEINFO = info;
		CongZiBTCardAct_HY.show(main, info);
		CongZiBTCardAct_HY scan = open(main, CongZiBTCardAct_HY.class).get();
		advertise(device("00:11:22:33:44:01", "BroadStar"));
		reader.advertise();
		idle();
		ListView list = scan.findViewById(R.id.bt_list_listview);
		assertEquals(List.of("HY-BLE"), rows(list));
		shadowOf(list).clickFirstItemContainingText("HY-BLE");
		return open(scan, screen).get();
	}

	/** What binding to the service type gets: service (Robolectric starts no service by itself). */
	private <S extends Service> void bindable(Class<S> type, ServiceController<S> service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(null));
		services.add(service);
	}

	// ---- the readers and the card ----

	/** A Bluetooth device near the phone with this name (null: none). */
	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** The device advertises once to the LE scans running (an empty scan record). */
	private static void advertise(BluetoothDevice device) {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
		idle();
	}

	// ---- steps ----

	/** Rescans, lets a reader of this name advertise and checks that it opened screen. */
	private static void assertOpens(CongZiBTCardAct_BXD scan, String name, Class<? extends Activity> screen) {
		click(scan, R.id.gas_cz_bt_ll_scan_panel);
		BluetoothDevice device = device("00:11:22:33:45:" + String.format("%02X", name.length()), name);
		advertise(device);
		assertStarted(scan, screen, device);
	}

	private static void assertStarted(Activity from, Class<? extends Activity> screen, BluetoothDevice device) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened for " + device.getName(), started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals("0200000003", ((GasFeeInfo) started.getSerializableExtra("obj_one")).accountNo);
		assertSame(device, started.getParcelableExtra("obj_two"));
	}

	/** Reads the card on a 提气 screen: what it holds and what may be drawn. */
	private static void readToDraw(Activity draw, String onCard, String drawable) {
		read(draw, R.id.cz_card_order_tv_dk);
		assertEquals(onCard, text(draw, R.id.cz_card_order_tv_card_money_value));
		assertEquals(drawable, text(draw, R.id.cz_card_order_tv_order_money));
	}

	/** The same, the screen paused while WeChat is in front and resumed after. */
	@Override
	protected void payByWeChat(Activity screen) {
		payInWeChat(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		open(screen, WXPayEntryActivity.class);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}

	/** Back to act after the screen on top of it closed. */
	private static void backTo(Activity act) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(act);
		idle();
	}

	// ---- checks ----

	/**
	 * The 提气 went through: 提气成功！, the card written (with a new PSC or not), the transfer of the 40 m³ done,
	 * nothing left to draw; the screen closes.
	 */
	private void assertDrawn(Activity draw, Sle4442Card card, byte[] issued, boolean newPsc) {
		awaitDialog("提气成功！");
		assertWritten(card, issued, newPsc);
		List<Trade> transfers = vccTransfers();
		assertEquals(1, transfers.size());
		assertEquals(List.of("40", 52), List.of(transfers.get(0).gasAmount, transfers.get(0).state));
		GasAccount account = server.gasAccounts(PHONE).stream().map(Binding::account)
				.filter(a -> a.accountNo.equals(VCC)).findFirst().get();
		assertEquals(List.of("0", 4), List.of(account.vccLimitAmount, account.cardBuyCount));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
		assertTrue(draw.isFinishing());
	}

	private List<Trade> vccTransfers() {
		return server.trades(PHONE).stream().filter(t -> t.tradeType.equals(Trade.VCC_TRANSFER)).toList();
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.bt_list_item_name)).getText().toString());
		}
		return names;
	}

}
