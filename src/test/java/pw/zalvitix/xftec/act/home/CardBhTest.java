/*
 * Recharges IC cards through the BH Bluetooth reader, end to end, and checks the card memory and
 * the server's trades afterwards. Before each test readerAtHand creates BLEService_BH and makes
 * the app's bind go to it, and putAway destroys the service afterwards. A test inserts a card
 * built from the server's image for an account, then opens the card screen through screen(), which
 * waits until the reader listens. It then reads the card, pays or picks orders, and waits for the
 * result dialog. The checks decode the card with server.cardValue and look up the trade's state.
 */
package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import stubdevice.BhReader;
import stubdevice.CardSlot;
import stubdevice.Sle102Card;
import stubdevice.Sle4442Card;
import stubserver.GasAccount;
import stubserver.Trade;

/**
 * IC-card recharges with the BH Bluetooth reader (jobs F4-F9, F14, F18): the reader is stubdevice.BhReader on
 * Robolectric's GATT shadows, relaying what the server stand-in composes to the card in stubdevice.CardSlot (an
 * SLE4442, or a 102 card); WeChat payments are answered paid by its stand-in and confirmed to the server as
 * WeChat's payment notice would.
 */
public class CardBhTest extends CardTestCase {

	/**
	 * Base URL that post() puts in front of the API paths.
	 */
	private static final String API = "http://app.gaspay.example:8080/gas-api";
	private static final String MONEY_4442 = "0200000003"; // payMode 3, one 圈存 order of 100 yuan
	private static final String GAS_4442 = "0200000013"; // payMode 4
	private static final String MONEY_102 = "0200000015"; // payMode 3, two 圈存 orders of 80 and 20 yuan
	private static final String GAS_102 = "0200000016"; // payMode 4
	private static final String CIS = "0933000005"; // CIS, 150 yuan paid at the counter, its card shared by 0933000017

	private ServiceController<BLEService_BH> service;
	private BhReader reader;

	@Before
	public void readerAtHand() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created before the binding is registered, so the binder handed to the app
		// comes from a live service.
		service = Robolectric.buildService(BLEService_BH.class).create();
		// Any bindService for BLEService_BH then receives this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService_BH.class),
				service.get().onBind(null));
		reader = BhReader.at(app, "C8:FD:19:4A:33:21");
	}

	@Override
	public void putAway() {
		super.putAway();
		service.destroy();
		// LocalBroadcastManager keeps the first test's application: each test gets its own
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	@Test
	public void loadPrepaidOrdersOntoA4442CardFromHome() {
		MainAct main = startLoggedIn();
		// insert gives a card whose image comes from the server for the account with value "0".
		// issued keeps the memory as issued so that assertWritten can compare against it.
		Sle4442Card card = insert(MONEY_4442, "0");
		byte[] issued = card.memory();
		homeRow(main, MONEY_4442).performClick();
		Activity scan = screen(main, CongZiBTCardAct_BXD.class);
		// Reports the reader's device to the scan screen's LE scan callback with an RSSI of −60
		// and an empty record. The scan screen then opens the order-loading screen.
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(reader.device(), -60, new byte[0]);
		CongZiBTCardQuanCunAct_4442_BH load = screen(scan, CongZiBTCardQuanCunAct_4442_BH.class);
		waitFor(reader::isListening);
		waitFor(() -> "您有1笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));

		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("0.00元", text(load, R.id.cz_card_order_tv_card_money_value));
		click(load, R.id.cz_card_order_cbx_all);
		assertEquals("充值金额100.00元", text(load, R.id.cz_card_order_tv_order_money));
		click(load, R.id.cz_card_order_tv_cz);
		awaitDialog(WRITTEN);

		assertWritten(card, issued, "100.00");
		// The written prepay order is recorded with state 52, and the order count drops to 0.
		assertEquals(52, trade(MONEY_4442, Trade.PREPAY).state);
		waitFor(() -> "您有0笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		click(load, R.id.cz_card_order_cbx_all);
		assertEquals("充值金额0.00元", text(load, R.id.cz_card_order_tv_order_money));
		// read (hello, authenticate, power on, open), write under the PSC, then the card's new PSC
		assertEquals(Arrays.asList("70", "02", "04", "06", "12", "24"), reader.commands());
	}

	@Test
	public void refuseAnotherAccountsCardThenRechargeMoneyOntoA4442Card() {
		MainAct main = startLoggedIn();
		CongZiBTCardMoneyAct_4442_BH money = screen(main, MONEY_4442, CongZiBTCardMoneyAct_4442_BH.class);
		// A card of GAS_4442 in the slot makes the money screen refuse it and leave the card value
		// empty.
		insert(GAS_4442, "0");
		click(money, R.id.cz_cm_tv_dk);
		awaitDialog("非此账户的用户卡");
		assertEquals("", text(money, R.id.cz_cm_tv_card_money_value));

		Sle4442Card card = insert(MONEY_4442, "0");
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));
		click(money, R.id.cz_cm_tv_2);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		awaitDialog(WRITTEN);

		assertWritten(card, issued, "200.00");
		Trade paid = trade(MONEY_4442, Trade.IC_RECHARGE);
		// Amount and state are compared as one list: the 200 tile's amount and state 34 once the
		// paid recharge is written.
		assertEquals(Arrays.asList("200.00", 34), Arrays.asList(paid.amount, paid.state));
	}

	@Test
	public void buyGasOntoA4442CardAtTheCurrentPrice() {
		MainAct main = startLoggedIn();
		CongZiBTCardGasAct_4442_BH gas = screen(main, GAS_4442, CongZiBTCardGasAct_4442_BH.class);
		// Waits for the ladder amount so the price has arrived before anything is bought.
		// buyTwentyCubicMetres then costs 20 × 2.45 = 49.00.
		waitFor(() -> "150.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		assertEquals("2.45元/方", text(gas, R.id.cz_cg_tv_price_value));
		Sle4442Card card = insert(GAS_4442, "0");
		byte[] issued = card.memory();
		buyTwentyCubicMetres(gas);
		awaitDialog(WRITTEN);

		assertWritten(card, issued, "20.00");
		Trade paid = trade(GAS_4442, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("20", "49.00", 34), Arrays.asList(paid.gasAmount, paid.amount, paid.state));
	}

	@Test
	public void rechargeMoneyOntoA102Card() {
		MainAct main = startLoggedIn();
		CongZiBTCardMoneyAct_102_BH money = screen(main, MONEY_102, CongZiBTCardMoneyAct_102_BH.class);
		Sle102Card card = insert102(MONEY_102, "0");
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));
		click(money, R.id.cz_cm_tv_1);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		awaitDialog(WRITTEN);

		assertEquals("100.00", value102(card));
		Trade paid = trade(MONEY_102, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("100.00", 34), Arrays.asList(paid.amount, paid.state));
	}

	@Test
	public void buyGasOntoA102Card() {
		MainAct main = startLoggedIn();
		CongZiBTCardGasAct_102_BH gas = screen(main, GAS_102, CongZiBTCardGasAct_102_BH.class);
		waitFor(() -> "300.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		Sle102Card card = insert102(GAS_102, "0");
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("0.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
		type(gas, R.id.cz_cg_et_amount, "30");
		// 30 m³ at 2.45 yuan per m³ is 73.50. The card gets 30.00 written, counted in gas and not
		// in money.
		assertEquals("73.50元", text(gas, R.id.cz_cg_tv_money_value));
		click(gas, R.id.cz_cg_tv_cz);
		payByWeChat(gas);
		awaitDialog(WRITTEN);

		assertEquals("30.00", value102(card));
		Trade paid = trade(GAS_102, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("30", "73.50", 34), Arrays.asList(paid.gasAmount, paid.amount, paid.state));
	}

	@Test
	public void loadPrepaidOrdersOntoA102Card() {
		MainAct main = startLoggedIn();
		CongZiBTCardQuanCunAct_102_BH load = screen(main, MONEY_102, CongZiBTCardQuanCunAct_102_BH.class);
		waitFor(() -> "您有2笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		Sle102Card card = insert102(MONEY_102, "0");
		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("0.00元", text(load, R.id.cz_card_order_tv_card_money_value));
		ListView orders = load.findViewById(R.id.cz_order_list_listview);
		// Both orders, 80 and 20, are ticked one at a time: 80 + 20 = 100.00 to write, and both
		// prepay trades end at state 52.
		row(orders, 0).findViewById(R.id.cz_card_order_cbx).performClick();
		row(orders, 1).findViewById(R.id.cz_card_order_cbx).performClick();
		assertEquals("充值金额100.00元", text(load, R.id.cz_card_order_tv_order_money));
		click(load, R.id.cz_card_order_tv_cz);
		awaitDialog(WRITTEN);

		assertEquals("100.00", value102(card));
		assertTrue(server.trades(PHONE).stream().filter(t -> MONEY_102.equals(t.accountNo)
				&& Trade.PREPAY.equals(t.tradeType)).allMatch(t -> t.state == 52));
		waitFor(() -> "您有0笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		click(load, R.id.cz_card_order_cbx_all);
		assertEquals("充值金额0.00元", text(load, R.id.cz_card_order_tv_order_money));
	}

	@Test
	public void loadTheCisAmountOntoAGoldCardChoosingItsUser() {
		MainAct main = startLoggedIn();
		CongZiBTCardCISQuanCunAct_BH cis = screen(main, CIS, CongZiBTCardCISQuanCunAct_BH.class);
		// The CIS card starts holding 20. After the 90 load it reads 20 + 90 = 110.00, and the
		// account's unwritten CIS amount goes from 150 to 150 − 90 = 60.00.
		Sle102Card card = insert102(CIS, "20");
		click(cis, R.id.cz_card_order_tv_dk);

		// the card serves two users: the screen asks which
		CongZiBTCardCISQuanCunUserListAct users = screen(cis, CongZiBTCardCISQuanCunUserListAct.class);
		ListView list = users.findViewById(R.id.lv_user_info);
		assertEquals(Arrays.asList("0933000005", "0933000017"), Arrays.asList(
				text(list.getChildAt(0), R.id.cz_card_cis_order_list_item_tv1_value),
				text(list.getChildAt(1), R.id.cz_card_cis_order_list_item_tv1_value)));
		assertEquals("李四", text(list.getChildAt(1), R.id.cz_card_cis_order_list_item_tv2_value));
		list.getChildAt(0).findViewById(R.id.cz_card_cis_order_info_rb).performClick();
		click(users, R.id.cz_card_cis_order_tv_ok);
		assertTrue(users.isFinishing());
		// The user list finishes with a result, but the result is not delivered by itself, so the
		// test returns it to the CIS screen with RESULT_OK.
		shadowOf(cis).receiveResult(shadowOf(cis).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(users).getResultIntent());
		waitFor(() -> "读卡成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("150.00元", text(cis, R.id.cz_card_order_tv_card_money_value));

		type(cis, R.id.cz_card_order_et_amount, "90");
		click(cis, R.id.cz_card_order_tv_cz);
		awaitDialog("圈存成功！请关闭电源后再上表");

		assertEquals("110.00", value102(card));
		GasAccount account = server.gasAccounts(PHONE).stream().map(b -> b.account())
				.filter(a -> a.accountNo.equals(CIS)).findFirst().orElseThrow();
		assertEquals("60.00", account.cisAmtNoWrite);
		Trade loaded = trade(CIS, Trade.CIS_LOAD);
		assertEquals(Arrays.asList("90.00", 52), Arrays.asList(loaded.amount, loaded.state));
	}

	@Test
	public void writeAPaidButUnwrittenRecharge() {
		MainAct main = startLoggedIn();
		// The trade is already paid (state 32) before the screen opens. The money screen then
		// opens in its unwritten-record mode with the 写卡 button.
		String tradeNo = paidElsewhere(main, "50");
		Sle4442Card card = insert(MONEY_4442, "0");
		byte[] issued = card.memory();
		CongZiBTCardMoneyAct_4442_BH money = screen(main, MONEY_4442, CongZiBTCardMoneyAct_4442_BH.class);
		waitFor(() -> "写卡".equals(text(money, R.id.cz_cm_tv_cz)));
		assertEquals("未写卡充值记录", text(money, R.id.top_tv_title));
		assertEquals(View.VISIBLE, money.findViewById(R.id.lv_not_write).getVisibility());

		read(money, R.id.cz_cm_tv_dk);
		click(money, R.id.cz_cm_tv_cz);
		awaitDialog(WRITTEN);

		assertWritten(card, issued, "50.00");
		assertEquals(34, trade(MONEY_4442, Trade.IC_RECHARGE).state);
		assertEquals(tradeNo, trade(MONEY_4442, Trade.IC_RECHARGE).tradeNo);
	}

	@Test
	public void wrongPscLeavesTheCardUnwrittenAndReportsTheWriteFailed() {
		MainAct main = startLoggedIn();
		paidElsewhere(main, "50");
		Sle4442Card card = insertWithUnknownPsc(MONEY_4442);
		byte[] issued = card.memory();
		CongZiBTCardMoneyAct_4442_BH money = screen(main, MONEY_4442, CongZiBTCardMoneyAct_4442_BH.class);
		waitFor(() -> "写卡".equals(text(money, R.id.cz_cm_tv_cz)));
		read(money, R.id.cz_cm_tv_dk);
		click(money, R.id.cz_cm_tv_cz);
		// The first failed write keeps the trade at 32 and asks for another try. The second
		// failure moves it to 35 and tells the user to go to the counter.
		waitFor(() -> "写卡失败,请再次点击充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(32, trade(MONEY_4442, Trade.IC_RECHARGE).state);
		click(money, R.id.cz_cm_tv_cz);
		awaitDialog("写卡失败,请到营业厅处理");

		// The card memory is unchanged, and the card's error counter reads 1 at the end.
		assertArrayEquals(issued, card.memory());
		assertEquals(1, card.errorCounter());
		assertEquals(35, trade(MONEY_4442, Trade.IC_RECHARGE).state);
	}

	// ---- the way there ----

	/** A money recharge of MONEY_4442's card paid from the wallet on another phone, not written yet. */
	private String paidElsewhere(Activity act, String amount) {
		// Goes through the server directly as the customer: a wallet ("yue") IC recharge of money
		// only, with gas amount and price both 0.
		post(act, "/api/pay/meter/meterIcRecharge", "supplierId", "287002", "accountNo", MONEY_4442, "payway", "yue",
				"amount", amount, "gasamount", "0", "price", "0");
		Trade t = trade(MONEY_4442, Trade.IC_RECHARGE);
		assertEquals(32, t.state);
		return t.tradeNo;
	}

	/**
	 * The card screen opened with what the account's row on the home tab hands the reader scan (the account; the
	 * row also makes it the app's current one) and the BH reader, connected to the reader.
	 */
	private <T extends Activity> T screen(MainAct main, String accountNo, Class<T> type) {
		homeRow(main, accountNo).performClick();
		// The home row starts the scan screen. The test takes that intent and opens the card
		// screen itself, so it does not wait for a scan.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent scan = shadowOf(main).getNextStartedActivity();
		// The copy keeps the row's extras. setClass points it at the card screen, and "obj_two"
		// carries the reader's device, so the screen connects without scanning.
		T act = open(new Intent(scan).setClass(main, type).putExtra("obj_two", reader.device()), type).get();
		waitFor(reader::isListening);
		return act;
	}

	/** The screen that from started last. */
	private <T extends Activity> T screen(Activity from, Class<T> type) {
		return open(from, type).get();
	}

	/** A new 102 card of the account holding value, in the reader: the record in its application zone 1. */
	private Sle102Card insert102(String accountNo, String value) {
		// The 102 card keeps the image's first 8 bytes and its bytes 32 to 95 (64 bytes) as zone
		// 1.
		byte[] image = server.cardImage(accountNo, value);
		Sle102Card card = new Sle102Card(Arrays.copyOf(image, 8), Arrays.copyOfRange(image, 32, 96));
		CardSlot.insert(card);
		return card;
	}

	// ---- checks ----

	/** The card holds value now: the header untouched, its PSC changed, not locked. */
	private void assertWritten(Sle4442Card card, byte[] issued, String value) {
		assertWritten(card, issued);
		assertEquals(value, server.cardValue(card.memory()));
	}

	/** The value on a 102 card: its zone 1 is the record a 4442 card holds from byte 32. */
	private String value102(Sle102Card card) {
		// Rebuilds a 256-byte image filled with 0xFF and puts the 64 bytes of zone 1 at offset 32,
		// the layout that server.cardValue reads.
		byte[] image = new byte[256];
		Arrays.fill(image, (byte) 0xFF);
		System.arraycopy(card.zone1(), 0, image, 32, 64);
		return server.cardValue(image);
	}

	// ---- small helpers ----

	/** A call to the server from elsewhere, as the customer. */
	private static void post(Activity act, String path, String... params) {
		// A one-element array, so the anonymous callback can set the flag from inside.
		boolean[] done = {false};
		OkHttpHelper.getInstance().post(API + path, params(params), new LoadingCallback<BaseResult>(act, false, null) {
			@Override
			public void success(BaseResult result) {
				done[0] = true;
			}
		});
		// Only success() sets the flag, so the wait ends only when the server answers
		// successfully.
		waitFor(() -> done[0]);
	}

	private static Map<String, String> params(String... params) {
		Map<String, String> map = new HashMap<>();
		// Arguments come in key, value pairs. A repeated key keeps its later value, and an odd
		// count has no value for its last key and fails at params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return map;
	}
}
