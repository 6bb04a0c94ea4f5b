package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubdevice.CardSlot;
import stubdevice.Sle4442Card;
import stubserver.Trade;

/**
 * IC-card recharges with the Broadstar Bluetooth reader and the phone's NFC (jobs F1-F3, F15-F18): the card is the
 * simulated SLE4442 in stubdevice.CardSlot, issued by the server stand-in; WeChat payments are answered paid by
 * the WeChat stand-in and confirmed to the server as WeChat's payment notice would.
 */
public class CardBxdTest extends CardTestCase {

	private static final String BT_MONEY = "0200000003"; // payMode 3, Bluetooth 4442, one 圈存 order of 100 yuan
	private static final String BT_GAS = "0200000013"; // payMode 4, Bluetooth 4442
	private static final String NFC_MONEY = "0200000014"; // payMode 3, NFC
	private static final String NFC_GAS = "0510000004"; // payMode 4, NFC, one 圈存 order of 40 m³

	/**
	 * Shared by the setup and the tests: reader devices come from it through getRemoteDevice, and
	 * its LE scan callbacks are where a test plays a reader's advertisement.
	 */
	private BluetoothAdapter bluetooth;

	@Before
	public void phoneWithBluetoothAndNfc() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the runtime permissions the scan and connect calls are checked against, so the
		// screens do not stop to ask for them.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(bluetooth).setEnabled(true);
		// NFC hardware is declared present before the next line fetches the default adapter, which
		// that lookup relies on.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	@Test
	public void loadPrepaidOrderOntoBluetoothCard() {
		// Goes through the account fragment and the scanner screen rather than btScreen, so the
		// reader's name as advertised is what picks the load screen.
		GasPayFmt account = account(BT_MONEY);
		click(account, R.id.gas_pay_type3_rl_cz);
		Activity scanner = open(account.getActivity(), CongZiBTCardAct_BXD.class).get();
		BluetoothDevice reader = bluetooth.getRemoteDevice("C8:FD:19:4A:33:01");
		shadowOf(reader).setName("BroadStar");
		// Hands one advertisement from the named reader to the scan the scanner started; the name
		// alone decides which screen opens next.
		shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(reader, -48, new byte[0]);
		CongZiBTCardQuanCunAct_4442_BXD load = open(scanner, CongZiBTCardQuanCunAct_4442_BXD.class).get();
		connect(load);
		// The order list arrives from the server asynchronously, so the count is polled until it
		// shows the single 100-yuan order.
		waitFor(() -> "您有1笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		ListView orders = load.findViewById(R.id.cz_order_list_listview);
		assertEquals("100.00", text(row(orders, 0), R.id.cz_card_order_list_item_tv1_value));
		assertEquals("2023-11-28 09:30:00", text(row(orders, 0), R.id.cz_card_order_list_item_tv2_value));

		// another company's card is refused and leaves the screen unread
		insert(NFC_GAS, "0");
		refusedRead(load, "卡号不正确！");
		// Replaces the refused card with the account's own card, starting from an empty balance
		// ("0").
		Sle4442Card card = insert(BT_MONEY, "0");
		// Snapshot taken before any write, so assertWritten can compare the card with its issued
		// state.
		byte[] issued = card.memory();
		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("0.00元", text(load, R.id.cz_card_order_tv_card_money_value));
		// Ticking the only row makes the order total 100.00, the sum of the checked orders.
		row(orders, 0).findViewById(R.id.cz_card_order_cbx).performClick();
		assertEquals("充值金额100.00元", text(load, R.id.cz_card_order_tv_order_money));
		click(load, R.id.cz_card_order_tv_cz);
		awaitDialog("写卡成功！");

		waitFor(() -> "您有0笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		assertWritten(card, issued);
		// Besides the memory change, the prepaid trade on the server must reach state 52 once the
		// write is reported.
		assertEquals(52, trade(BT_MONEY, Trade.PREPAY).state);
		// with no order left, select-all picks none of the written ones
		click(load, R.id.cz_card_order_cbx_all);
		assertEquals("充值金额0.00元", text(load, R.id.cz_card_order_tv_order_money));
		read(load, R.id.cz_card_order_tv_dk);
		// Re-reading shows 0 + 100 = 100.00 yuan now on the card.
		assertEquals("100.00元", text(load, R.id.cz_card_order_tv_card_money_value));
	}

	@Test
	public void refuseAnotherAccountsCardThenRechargeMoneyByBluetooth() {
		// btScreen skips the scanner screen and returns the money screen already connected to the
		// reader.
		CongZiBTCardMoneyAct_4442_BXD money = btScreen(BT_MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_BXD.class).get();
		// The BT_GAS card is another account's card; reading it raises a dialog, and the balance
		// field stays empty.
		insert(BT_GAS, "0");
		click(money, R.id.cz_cm_tv_dk);
		awaitDialog("非此账户的用户卡");
		assertEquals("", text(money, R.id.cz_cm_tv_card_money_value));

		Sle4442Card card = insert(BT_MONEY, "0");
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));
		// The trade later records 200.00, so this preset button picks 200 yuan.
		click(money, R.id.cz_cm_tv_2);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		awaitDialog("写卡成功！");

		assertWritten(card, issued);
		Trade paid = trade(BT_MONEY, Trade.IC_RECHARGE);
		assertEquals("200.00", paid.amount);
		assertEquals(34, paid.state);
		read(money, R.id.cz_cm_tv_dk);
		// Read back: 0 + 200 = 200.00 yuan on the card.
		assertEquals("200.00元", text(money, R.id.cz_cm_tv_card_money_value));
	}

	@Test
	public void buyGasOntoBluetoothCardAtTheCurrentPrice() {
		GasPayFmt account = account(BT_GAS);
		click(account, R.id.gas_pay_type4_rl_cz);
		Activity scanner = open(account.getActivity(), CongZiBTCardAct_BXD.class).get();
		BluetoothDevice reader = bluetooth.getRemoteDevice("C8:FD:19:4A:33:02");
		shadowOf(reader).setName("Gas B-card01 (Innover)");
		// This reader name also opens the same Bluetooth gas screen.
		shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(reader, -52, new byte[0]);
		CongZiBTCardGasAct_4442_BXD gas = open(scanner, CongZiBTCardGasAct_4442_BXD.class).get();
		connect(gas);
		// The ladder data loads asynchronously; 150 m³ left in the ladder at 2.45 yuan/m³ is what
		// the purchase below is priced from.
		waitFor(() -> "150.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		assertEquals("2.45元/方", text(gas, R.id.cz_cg_tv_price_value));
		assertEquals("150.00方", text(gas, R.id.cz_cg_tv_ladder_total_amount_value));

		Sle4442Card card = insert(BT_GAS, "0");
		byte[] issued = card.memory();
		// 20 m³ at 2.45 gives the 49.00 yuan the trade is checked for.
		buyTwentyCubicMetres(gas);
		awaitDialog("写卡成功！");

		assertWritten(card, issued);
		Trade paid = trade(BT_GAS, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("20", "2.45", "49.00", 34),
				Arrays.asList(paid.gasAmount, paid.price, paid.amount, paid.state));
		// After the write, the ladder remainder drops from 150 to 130, while the total shows 150 +
		// 20 = 170.
		waitFor(() -> "130.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		assertEquals("170.00方", text(gas, R.id.cz_cg_tv_ladder_total_amount_value));
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("20.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
	}

	@Test
	public void finishAPaidButUnwrittenRecharge() {
		// The controller is kept so this first screen can be closed before the screen is opened
		// again.
		ActivityController<CongZiBTCardMoneyAct_4442_BXD> first = btScreen(BT_MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_BXD.class);
		CongZiBTCardMoneyAct_4442_BXD money = first.get();
		Sle4442Card card = insert(BT_MONEY, "0");
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		click(money, R.id.cz_cm_tv_1);
		click(money, R.id.cz_cm_tv_cz);
		confirmDialog(WECHAT_HINT);
		// WeChat comes back without a confirmation (its stand-in answers unpaid); the user leaves the screen
		open(money, WXPayEntryActivity.class);
		close(first);
		Trade trade = trade(BT_MONEY, Trade.IC_RECHARGE);
		// State 31, and the card is byte for byte as issued: nothing was written without payment.
		assertEquals(31, trade.state);
		assertArrayEquals(issued, card.memory());
		// the payment comes through later
		assertTrue(server.providerPaid(trade.tradeNo));

		CongZiBTCardMoneyAct_4442_BXD again = btScreen(BT_MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_BXD.class).get();
		// On reopening, the screen loads the paid trade and relabels its button as a write; the
		// unwritten list holds that one 100-yuan trade.
		waitFor(() -> "写卡".equals(text(again, R.id.cz_cm_tv_cz)));
		assertEquals("未写卡充值记录", text(again, R.id.top_tv_title));
		ListView unwritten = again.findViewById(R.id.lv_not_write);
		assertEquals(View.VISIBLE, unwritten.getVisibility());
		assertEquals("未写卡金额：100.0元", text(row(unwritten, 0), R.id.tv_value));
		assertEquals("IC充值完成,未写卡", text(row(unwritten, 0), R.id.tv_state));
		read(again, R.id.cz_cm_tv_dk);
		// Writes the paid trade with no new payment; the hint dialog still has to be confirmed.
		click(again, R.id.cz_cm_tv_cz);
		confirmDialog(WECHAT_HINT);
		awaitDialog("写卡成功！");

		assertEquals("充值", text(again, R.id.cz_cm_tv_cz));
		// Once written, the button returns to recharge and the unwritten list is hidden.
		assertEquals(View.GONE, unwritten.getVisibility());
		assertWritten(card, issued);
		assertEquals(34, trade(BT_MONEY, Trade.IC_RECHARGE).state);
		read(again, R.id.cz_cm_tv_dk);
		// Read back: 0 + 100 = 100.00 yuan.
		assertEquals("100.00元", text(again, R.id.cz_cm_tv_card_money_value));
	}

	@Test
	public void wrongPscLeavesTheCardUnwrittenAndReportsTheWriteFailed() {
		ActivityController<CongZiBTCardMoneyAct_4442_BXD> screen = btScreen(BT_MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_BXD.class);
		CongZiBTCardMoneyAct_4442_BXD money = screen.get();
		// The card is locked with a PSC the app does not hold, so each write attempt fails when
		// the key is checked.
		Sle4442Card card = insertWithUnknownPsc(BT_MONEY);
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		click(money, R.id.cz_cm_tv_1);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		// The first failure is a toast inviting another try, with the trade at state 32; the
		// second attempt ends in a dialog and state 35.
		waitFor(() -> "核对卡片密钥错误,请再次点击充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(32, trade(BT_MONEY, Trade.IC_RECHARGE).state);
		click(money, R.id.cz_cm_tv_cz);
		confirmDialog(WECHAT_HINT);
		awaitDialog("核对卡片密钥错误,请到营业厅处理");

		assertArrayEquals(issued, card.memory());
		// The card stays as issued, and its error counter holds the 1 asserted here.
		assertEquals(1, card.errorCounter());
		assertEquals(35, trade(BT_MONEY, Trade.IC_RECHARGE).state);
		// still paid and not on the card: offered for writing next time
		close(screen);
		CongZiBTCardMoneyAct_4442_BXD again = btScreen(BT_MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_BXD.class).get();
		waitFor(() -> "写卡".equals(text(again, R.id.cz_cm_tv_cz)));
		// The failed trade is still listed as paid and not written.
		assertEquals("已支付，未写卡", text(row(again.findViewById(R.id.lv_not_write), 0), R.id.tv_state));
	}

	@Test
	public void rechargeMoneyByNfc() {
		GasPayFmt account = account(NFC_MONEY);
		click(account, R.id.gas_pay_type3_rl_cz);
		ActivityController<CongZiNFCCardMoneyAct_4442_BXD> screen = open(account.getActivity(),
				CongZiNFCCardMoneyAct_4442_BXD.class);
		CongZiNFCCardMoneyAct_4442_BXD money = screen.get();
		Sle4442Card card = insert(NFC_MONEY, "0");
		byte[] issued = card.memory();
		// An NFC screen reads nothing until a tag intent reaches it, so the card is presented
		// before the first read.
		holdCardTo(screen);
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));
		// The third preset button; the trade records 300.00.
		click(money, R.id.cz_cm_tv_3);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChatFrom(screen);
		// written, reported, then read back by the screen, which compares the value
		confirmDialog("写卡成功！请关闭电源后再上表");

		// After the confirmation the screen finishes itself.
		assertTrue(money.isFinishing());
		assertWritten(card, issued);
		Trade paid = trade(NFC_MONEY, Trade.IC_RECHARGE);
		assertEquals("300.00", paid.amount);
		assertEquals(34, paid.state);
	}

	@Test
	public void aCardStillHoldingMoneyMustGoIntoTheMeterFirst() {
		GasPayFmt account = account(NFC_MONEY);
		click(account, R.id.gas_pay_type3_rl_cz);
		ActivityController<CongZiNFCCardMoneyAct_4442_BXD> screen = open(account.getActivity(),
				CongZiNFCCardMoneyAct_4442_BXD.class);
		CongZiNFCCardMoneyAct_4442_BXD money = screen.get();
		// Issued with 35.5 yuan still on it, which the screen shows as 35.50.
		insert(NFC_MONEY, "35.5");
		holdCardTo(screen);
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("35.50元", text(money, R.id.cz_cm_tv_card_money_value));
		click(money, R.id.cz_cm_tv_cz);
		awaitDialog("卡上有金额,请先插表再充值！");
		// Refused before any payment: the server holds no trade at all for this account.
		assertTrue(server.trades(PHONE).stream().noneMatch(t -> NFC_MONEY.equals(t.accountNo)));
	}

	@Test
	public void buyGasByNfcAtTheCurrentPrice() {
		GasPayFmt account = account(NFC_GAS);
		click(account, R.id.gas_pay_type4_rl_cz);
		// the account has a 圈存 order, so GasPayFmt opens that screen: the purchase starts from its account data
		Intent opened = shadowOf(account.getActivity()).getNextStartedActivity();
		assertEquals(CongZiNFCCardQuanCunAct_4442_BXD.class.getName(), opened.getComponent().getClassName());
		// The same extras are reused with the class swapped to the gas screen.
		ActivityController<CongZiNFCCardGasAct_4442_BXD> screen = open(new Intent(opened)
				.setClass(account.getActivity(), CongZiNFCCardGasAct_4442_BXD.class), CongZiNFCCardGasAct_4442_BXD.class);
		CongZiNFCCardGasAct_4442_BXD gas = screen.get();
		waitFor(() -> "200.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		assertEquals("2.40元/方", text(gas, R.id.cz_cg_tv_price_value));
		Sle4442Card card = insert(NFC_GAS, "0");
		byte[] issued = card.memory();
		holdCardTo(screen);
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("0.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
		type(gas, R.id.cz_cg_et_amount, "15");
		// 15 m³ at 2.40 = 36.00 yuan, recomputed as the amount is typed.
		assertEquals("36.00元", text(gas, R.id.cz_cg_tv_money_value));
		click(gas, R.id.cz_cg_tv_cz);
		payByWeChatFrom(screen);
		confirmDialog("写卡成功！请关闭电源后再上表");

		assertWritten(card, issued);
		Trade paid = trade(NFC_GAS, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("15", "36.00", 34), Arrays.asList(paid.gasAmount, paid.amount, paid.state));
	}

	@Test
	public void theNfcCountdownHandsOverToTheGasScreenOnce() {
		// The account's GasFeeInfo is read from the fragment's "obj_one" argument and handed to
		// the countdown under the same key.
		GasFeeInfo info = (GasFeeInfo) account(NFC_GAS).getArguments().getSerializable("obj_one");
		CongZiNFCCardAct countdown = open(new Intent(RuntimeEnvironment.getApplication(), CongZiNFCCardAct.class)
				.putExtra("obj_one", info), CongZiNFCCardAct.class).get();
		// Opening the gas screen is what the countdown must respond to by finishing.
		open(countdown, CongZiNFCCardGasAct_4442_BXD.class);
		// going back from the gas screen leads past the countdown, which would open it again
		assertTrue(countdown.isFinishing());
	}

	@Test
	public void loadPrepaidGasOntoNfcCard() {
		GasPayFmt account = account(NFC_GAS);
		click(account, R.id.gas_pay_type4_rl_cz);
		ActivityController<CongZiNFCCardQuanCunAct_4442_BXD> screen = open(account.getActivity(),
				CongZiNFCCardQuanCunAct_4442_BXD.class);
		CongZiNFCCardQuanCunAct_4442_BXD load = screen.get();
		waitFor(() -> "您有1笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		ListView orders = load.findViewById(R.id.cz_order_list_listview);
		// One prepaid order: 40 m³ at 2.40 yuan, 40 × 2.40 = 96.00 yuan, and its date.
		assertEquals(Arrays.asList("40", "2.40", "96.00", "2023-12-01 10:00:00"),
				Arrays.asList(text(row(orders, 0), R.id.cz_card_order_list_item_tv1_value),
						text(row(orders, 0), R.id.cz_card_order_list_item_tv2_value),
						text(row(orders, 0), R.id.cz_card_order_list_item_tv3_value),
						text(row(orders, 0), R.id.cz_card_order_list_item_tv4_value)));
		Sle4442Card card = insert(NFC_GAS, "0");
		byte[] issued = card.memory();
		holdCardTo(screen);
		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("0.00方", text(load, R.id.cz_card_order_tv_card_money_value));
		click(load, R.id.cz_card_order_cbx_all);
		// With one order, select-all totals its 40 m³.
		assertEquals("充值气量40.00方", text(load, R.id.cz_card_order_tv_order_money));
		click(load, R.id.cz_card_order_tv_cz);
		awaitDialog("写卡成功！");

		waitFor(() -> "您有0笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		assertWritten(card, issued);
		assertEquals(52, trade(NFC_GAS, Trade.PREPAY).state);
		click(load, R.id.cz_card_order_cbx_all);
		// After the write, select-all finds no pending order to add.
		assertEquals("充值气量0.00方", text(load, R.id.cz_card_order_tv_order_money));
		read(load, R.id.cz_card_order_tv_dk);
		// Read back: 0 + 40 = 40.00 m³ on the card.
		assertEquals("40.00方", text(load, R.id.cz_card_order_tv_card_money_value));
	}

	// ---- the way there ----

	/**
	 * A Bluetooth card screen opened with what GasPayFmt's button hands the reader scan (the account) and the
	 * BroadStar reader, connected.
	 */
	private <T extends Activity> ActivityController<T> btScreen(String accountNo, int button, Class<T> type) {
		GasPayFmt account = account(accountNo);
		click(account, button);
		// The intent GasPayFmt started for the scanner carries the account extras; it must target
		// the scanner class before it is reused.
		Intent scan = shadowOf(account.getActivity()).getNextStartedActivity();
		assertEquals(CongZiBTCardAct_BXD.class.getName(), scan.getComponent().getClassName());
		BluetoothDevice reader = bluetooth.getRemoteDevice("C8:FD:19:4A:33:01");
		shadowOf(reader).setName("BroadStar");
		// The scan intent is reused with the target class replaced and the reader added under
		// "obj_two", the extra the scanner would pass on.
		ActivityController<T> screen = open(new Intent(scan).setClass(account.getActivity(), type)
				.putExtra("obj_two", reader), type);
		// Connected before returning, so callers can read the card at once.
		connect(screen.get());
		return screen;
	}

	/** The reader answers the screen's GATT connection. */
	private static void connect(Activity screen) {
		// Takes the device instance the screen itself is using, so the connection change below
		// reaches that screen's GATT callback.
		BluetoothDevice reader = ReflectionHelpers.getField(screen, "mBluetoothDevice");
		shadowOf(reader).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
		// mConnect being true shows the screen handled the connected state, not only that the
		// shadow changed it.
		assertTrue(ReflectionHelpers.<Boolean>getField(screen, "mConnect"));
	}

	/** The phone finds the card: the NFC tag intent the screen handles. */
	private static void holdCardTo(ActivityController<?> screen) {
		// Mock tag with an ISO-DEP and an NFC-A technology; the extras array needs one bundle per
		// technology.
		Tag tag = Tag.createMockTag(new byte[] {0x04, 0x5A, 0x21, 0x7F},
				new int[] {TagTechnology.ISO_DEP, TagTechnology.NFC_A}, new Bundle[] {new Bundle(), new Bundle()}, 0L);
		// newIntent delivers the discovery to the screen already running, as the foreground screen
		// would receive it.
		screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		idle();
	}

	/** payByWeChat for an NFC screen, which goes on when it is resumed after WeChat. */
	private void payByWeChatFrom(ActivityController<?> screen) {
		payInWeChat(screen.get());
		// Pausing before WeChat and resuming after matches the order the screen sees on a phone;
		// the write only starts when the screen is resumed.
		screen.pause();
		open(screen.get(), WXPayEntryActivity.class);
		screen.resume();
	}
}
