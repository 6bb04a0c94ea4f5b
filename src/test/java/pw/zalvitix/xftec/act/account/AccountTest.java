/*
 * Runs the account tab and the cardless recharge screens on a logged-in app against the test
 * server, then checks what the screens show and what the server recorded. Each test starts from
 * startLoggedIn() and, where it needs something already done, calls fromAnotherDevice first so the
 * server holds it before the screens load. The helpers below move through the UI the way a user
 * does: tab and accountTab switch tabs, homeRow and gasPay open screens from the home tab, and
 * gasPayPage picks an account's page. assertTrade and account read the server's records for the
 * customer PHONE.
 */
package pw.zalvitix.xftec.act.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ui.card.TRCardScan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.act.home.CongZiAct;
import pw.zalvitix.xftec.act.home.CongZiBTCardAct_BXD;
import pw.zalvitix.xftec.act.home.GasCongZiAct;
import pw.zalvitix.xftec.act.home.GasPayAct;
import pw.zalvitix.xftec.act.home.HomeFmt;
import pw.zalvitix.xftec.act.home.PingAnBankAct;
import pw.zalvitix.xftec.act.home.PingAnCasherAct;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubserver.Binding;
import stubserver.GasAccount;
import stubserver.Trade;

/** The account tab and the recharges without a card: wallet, remote and account meters, gas volume, Ping An (E1-E5, D10). */
public class AccountTest extends AppTestCase {

	/**
	 * The logged-in customer's phone: it keys server.trades, server.customer and
	 * server.gasAccounts, and the wallet top-up shows it as the account being recharged.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void bluetoothOn() {
		// GasPayAct asks to switch Bluetooth on when it is off; the phone here has it on
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void seeTheWalletBalanceAndItsMovementsPaged() {
		MainAct main = startLoggedIn();
		// seven wallet payments for the account meter from another device: 11 movements, two pages
		for (int i = 0; i < 7; i++) {
			// A wallet ("yue") payment for account meter 0100000002, made through the server
			// without this screen, so the tab has to fetch it.
			fromAnotherDevice(main, "/api/pay/meter/meterRecharge", "supplierId", "287001", "accountNo", "0100000002",
					"payway", "yue", "amount", "1");
		}
		View tab = accountTab(main).getView();
		ListView list = (ListView) tab.findViewById(R.id.account_detail_list_lv);
		waitFor(() -> list.getCount() == 10 && text(tab, R.id.account_tv_money).equals("93.00"));
		assertEquals("燃气费预存(0100000002)", text(row(list, 0), R.id.account_detail_list_item_tv_title));
		assertEquals("1.00", text(row(list, 0), R.id.account_detail_list_item_tv_money));
		// Rows 0–6 are the seven new payments, newest first, so row 7 is the newest of the 4
		// movements that were there before.
		assertEquals("+44.20", text(row(list, 7), R.id.account_detail_list_item_tv_money));
		assertEquals("维修费", text(row(list, 8), R.id.account_detail_list_item_tv_title));

		// Building the last row of the first page makes the list ask for its next page, which
		// holds the 11th movement.
		row(list, 9);
		waitFor(() -> list.getCount() == 11);
		View oldest = row(list, 10);
		assertEquals("账户余额充值", text(oldest, R.id.account_detail_list_item_tv_title));
		assertEquals("+200.00", text(oldest, R.id.account_detail_list_item_tv_money));
		assertTrue(text(oldest, R.id.account_detail_list_item_tv_time).startsWith("2023-11-01 "));

		// back on the tab later, the list is shown afresh from its first page (scrolled up first: at the end
		// the list would ask for its next page again)
		row(list, 0);
		// Leaving for 首页 and coming back reloads the list, so the count drops from 11 back to one
		// page of 10.
		tab(main, "首页");
		accountTab(main);
		waitFor(() -> list.getCount() == 10 && titles(list).get(0).equals("燃气费预存(0100000002)"));
	}

	@Test
	public void topUpTheWalletByWeChatOrAlipay() {
		MainAct main = startLoggedIn();
		// The wallet top-up opens with a fee notice, and the notice has to be confirmed before the
		// screen can be used.
		click(accountTab(main).getView(), R.id.account_tv_cz);
		CongZiAct top = next(main, CongZiAct.class);
		assertTrue(dialogText().startsWith("注意:您当前是对账户余额充值,手续费是由用户个人承担(微信千分之一,支付宝千分之五)。"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
		assertEquals("充值账号", text(top, R.id.cz_tv_no_text));
		assertEquals(PHONE, text(top, R.id.cz_tv_no_value));
		assertEquals(List.of("微信支付", "支付宝支付"), payways(top, R.id.cz_ll_pay_type_content));

		// WeChat answers unpaid: the screen stays, the order stays unpaid, the balance is what it was
		click(top, R.id.cz_tv_2);
		click(top, R.id.cz_tv_cz);
		assertTrue(awaitNext(top, WXPayEntryActivity.class).isFinishing());
		assertFalse(top.isFinishing());
		// Server trades are read newest first through get(0). assertTrade also requires the trade
		// to stay unpaid, so the app's own result is what shows the payment outcome.
		assertTrade(server.trades(PHONE).get(0), Trade.ACCOUNT_RECHARGE, null, "200.00", "wxpay");
		assertEquals("100.00", server.customer(PHONE).balance);
		assertEquals(4, server.walletLines(PHONE).size());

		// an amount typed in, then a tile tapped and another amount typed into the box that kept its focus;
		// Alipay answers paid
		choosePayway(top, R.id.cz_ll_pay_type_content, "支付宝支付");
		enterAmount(top, "30");
		click(top, R.id.cz_tv_2);
		((EditText) top.findViewById(R.id.cz_et_money)).setText("50.5");
		PayTask.answerNextPayment(true);
		click(top, R.id.cz_tv_cz);
		waitFor(top::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrade(server.trades(PHONE).get(0), Trade.ACCOUNT_RECHARGE, null, "50.50", "alipay");

		// after a card account's recharge was opened, WeChat answers paid: the top-up closes as well
		GasPayAct gasPay = gasPay(main);
		click(gasPayPage(gasPay, "父母家"), R.id.gas_pay_type3_rl_cz);
		assertEquals(CongZiBTCardAct_BXD.class.getName(),
				shadowOf(gasPay).getNextStartedActivity().getComponent().getClassName());
		click(accountTab(main).getView(), R.id.account_tv_cz);
		CongZiAct again = next(main, CongZiAct.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
		WXAPIFactory.answerNextPayment(true);
		click(again, R.id.cz_tv_cz);
		assertTrue(awaitNext(again, WXPayEntryActivity.class).isFinishing());
		assertTrue(again.isFinishing());
	}

	@Test
	public void rechargeARemoteMoneyMeterFromHomeOrTheGasFeePage() {
		MainAct main = startLoggedIn();
		// The home row of meter "家" opens CongZiAct for money meter 0100000001. That screen hides
		// the account-balance row, which only the account-meter recharge shows.
		CongZiAct recharge = homeRow(main, "家", CongZiAct.class);
		assertEquals("充值", text(recharge, R.id.top_tv_title));
		assertEquals("充值户号", text(recharge, R.id.cz_tv_no_text));
		assertEquals("0100000001", text(recharge, R.id.cz_tv_no_value));
		assertEquals(View.GONE, recharge.findViewById(R.id.cz_rl_account_balance).getVisibility());
		// Tile cz_tv_3 gives 300.00. The unpaid trade leaves the meter's surplusMoney at 81.00 and
		// the wallet at 100.00, as the second half checks.
		click(recharge, R.id.cz_tv_3);
		choosePayway(recharge, R.id.cz_ll_pay_type_content, "支付宝支付");
		PayTask.answerNextPayment(true);
		click(recharge, R.id.cz_tv_cz);
		waitFor(recharge::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrade(server.trades(PHONE).get(0), Trade.MONEY_RECHARGE, "0100000001", "300.00", "alipay");

		// the same from 燃气缴费: WeChat answers unpaid, the meter keeps its money
		GasPayAct gasPay = gasPay(main);
		click(gasPayPage(gasPay, "家"), R.id.gas_pay_type1_rl_cz);
		CongZiAct again = next(gasPay, CongZiAct.class);
		assertEquals("0100000001", text(again, R.id.cz_tv_no_value));
		// No tile and no payway are chosen here, so the screen's defaults make the trade: 100.00
		// by wxpay.
		click(again, R.id.cz_tv_cz);
		assertTrue(awaitNext(again, WXPayEntryActivity.class).isFinishing());
		assertFalse(again.isFinishing());
		assertTrade(server.trades(PHONE).get(0), Trade.MONEY_RECHARGE, "0100000001", "100.00", "wxpay");
		assertEquals("81.00", account("0100000001").surplusMoney);
		assertEquals("100.00", server.customer(PHONE).balance);
	}

	@Test
	public void aFourthRechargeOnOneDayIsRefused() {
		MainAct main = startLoggedIn();
		// Three 10-yuan wallet recharges of meter 0100000001 in one day: surplusMoney goes from 81
		// to 81 + 30 = 111.00, and the wallet from 100 to 100 − 30 = 70.00.
		for (int i = 0; i < 3; i++) {
			fromAnotherDevice(main, "/api/pay/meter/money/recharge", "supplierId", "287001", "accountNo", "0100000001",
					"payway", "yue", "amount", "10");
		}
		assertEquals("111.00", account("0100000001").surplusMoney);
		assertEquals("70.00", server.customer(PHONE).balance);

		GasPayAct gasPay = gasPay(main);
		// GasPayAct checks the day's count before leaving the page: it shows the refusal dialog
		// and starts no activity.
		click(gasPayPage(gasPay, "家"), R.id.gas_pay_type1_rl_cz);
		assertEquals("对不起！该户号今天已充值三次，请明天再继续充值！", dialogText());
		assertNull(shadowOf(gasPay).getNextStartedActivity());

		// the home row does not look: the server refuses
		CongZiAct recharge = homeRow(main, "家", CongZiAct.class);
		// Counting trades before the attempt proves the server refused without recording a trade.
		int trades = server.trades(PHONE).size();
		click(recharge, R.id.cz_tv_cz);
		waitFor(() -> "对不起！该户号今天已充值三次，请明天再继续充值！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(recharge).getNextStartedActivity());
		assertEquals(trades, server.trades(PHONE).size());
	}

	@Test
	public void rechargeAnAccountMeterSeeingItsBalanceAndBillsNotBelowTheMinimum() {
		MainAct main = startLoggedIn();
		GasPayAct gasPay = gasPay(main);
		click(gasPayPage(gasPay, "老房子"), R.id.gas_pay_type2_rl_cz);
		// The account meter's recharge button on 燃气缴费 passes TYPE_BACKGROUND_ACCOUNT in the
		// "int_one" extra. The test then carries on through the home row's screen.
		assertEquals(CongZiAct.TYPE_BACKGROUND_ACCOUNT, next(gasPay, CongZiAct.class).getIntent().getIntExtra("int_one", 0));

		CongZiAct recharge = homeRow(main, "老房子", CongZiAct.class);
		ListView bills = (ListView) recharge.findViewById(R.id.lv_bill);
		// The recharge waits for both the bill list and the balance to load, since the minimum
		// amount is derived from both.
		waitFor(() -> bills.getCount() == 1 && text(recharge, R.id.cz_tv_account_balance_value).equals("9.56元"));
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.cz_rl_account_balance).getVisibility());
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.tv_bill_tip).getVisibility());
		View bill = bills.getAdapter().getView(0, null, bills);
		assertEquals("12月燃气费", text(bill, R.id.bill_list_item_tv1));
		assertEquals("户号：0100000002", text(bill, R.id.bill_list_item_tv2));
		assertEquals("欠费85.68元", text(bill, R.id.bill_list_item_tv3));
		// Tapping a bill opens a detail dialog with the bill's number and amount. Its OK button
		// has to close it.
		bills.performItemClick(bill, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		String content = ((TextView) detail.findViewById(R.id.dialog_bill_content)).getText().toString();
		assertTrue(content, content.contains("2023120100000002") && content.contains("85.68"));
		detail.findViewById(R.id.dialog_bill_ok).performClick();
		assertFalse(detail.isShowing());

		// the last bill less the balance: 76.12 at least
		int trades = server.trades(PHONE).size();
		// The minimum is the bill's 85.68 less the balance of 9.56, which is 76.12. 50 is refused
		// in a dialog before any trade is made.
		enterAmount(recharge, "50");
		click(recharge, R.id.cz_tv_cz);
		assertEquals("充值金额不能小于76.12元", dialogText());
		assertEquals(trades, server.trades(PHONE).size());

		enterAmount(recharge, "76.12");
		click(recharge, R.id.cz_tv_cz);
		assertTrue(awaitNext(recharge, WXPayEntryActivity.class).isFinishing());
		assertTrade(server.trades(PHONE).get(0), Trade.METER_RECHARGE, "0100000002", "76.12", "wxpay");
		// The 76.12 trade stays unpaid, so the meter keeps its balance of 9.56 and its one unpaid
		// bill.
		GasAccount meter = account("0100000002");
		assertEquals("9.56", meter.balance);
		assertEquals(1, meter.unpaidBills().size());
	}

	@Test
	public void buyGasForAGasVolumeMeterAtTheCurrentPriceUpToTheAllowedAmount() {
		MainAct main = startLoggedIn();
		// its home row opens 燃气缴费
		GasPayAct gasPay = loaded(homeRow(main, "兰州新家", GasPayAct.class));
		click(gasPayPage(gasPay, "兰州新家"), R.id.gas_pay_type7_rl_cz_1);
		GasCongZiAct buy = next(gasPay, GasCongZiAct.class);
		assertEquals("远程充值", text(buy, R.id.top_tv_title));
		assertEquals("0931000008", text(buy, R.id.cz_tv_no_value));
		// The price 1.89 arrives from the server after the screen opens. The ladder limit of 60.00
		// shows both as a label and as the count field's hint.
		waitFor(() -> text(buy, R.id.gas_yu_e_tv_money).equals("1.89"));
		assertEquals("当前阶梯可购量60.00方", text(buy, R.id.cz_cg_tv_ladder_amount_value));
		EditText count = (EditText) buy.findViewById(R.id.gas_cz_et_count);
		assertEquals("本次限购60.00方", count.getHint().toString());
		assertEquals(List.of("微信支付", "支付宝支付"), payways(buy, R.id.cz_cg_ll_pay_type_content));

		click(buy, R.id.gas_cz_tv_cz);
		assertEquals("请输入充值气量", ShadowToast.getTextOfLatestToast());
		// 80 is above the 60.00 limit, so the field rewrites itself to 60.00. The total is 60 ×
		// 1.89 = 113.40.
		count.setText("80");
		assertEquals("60.00", count.getText().toString());
		assertEquals("合计：￥113.40", text(buy, R.id.gas_cz_tv_money));

		choosePayway(buy, R.id.cz_cg_ll_pay_type_content, "支付宝支付");
		PayTask.answerNextPayment(true);
		click(buy, R.id.gas_cz_tv_cz);
		waitFor(buy::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Trade t = server.trades(PHONE).get(0);
		assertTrade(t, Trade.AMOUNT_RECHARGE, "0931000008", "113.40", "alipay");
		// The trade keeps the gas amount and the unit price as well as the money, so the price can
		// be checked against 113.40 / 60 = 1.89.
		assertEquals("60", t.gasAmount);
		assertEquals("1.89", t.price);
		assertEquals("64.00", account("0931000008").surplusAmount);
	}

	@Test
	public void pingAnCashierCompletesTheIdCardThenOpensThePingAnPage() {
		MainAct main = startLoggedIn();
		GasPayAct gasPay = gasPay(main);
		// The cashier of account "老房子" is refused for its region, while that of "秦州店铺" asks for
		// the ID card to be completed first.
		click(gasPayPage(gasPay, "老房子"), R.id.gas_pay_type2_rl_casher);
		assertEquals("对不起，您所在地区未开放此活动！", dialogText());

		click(gasPayPage(gasPay, "秦州店铺"), R.id.gas_pay_type4_rl_casher);
		assertEquals("参加此活动需补全身份证信息,是否继续补全？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
		PingAnCasherAct casher = next(gasPay, PingAnCasherAct.class);
		assertEquals("身份证信息", text(casher, R.id.top_tv_title));

		// the scan reads no card: nothing is filled in
		click(casher, R.id.casher_iv_camera);
		Intent scan = shadowOf(casher).getNextStartedActivity();
		assertEquals(TRCardScan.class.getName(), scan.getComponent().getClassName());
		// A cancelled scan with no data leaves the name field empty.
		shadowOf(casher).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("", text(casher, R.id.casher_et_name));

		// The form checks the name first. Once name, ID and address are filled, it reports the
		// missing bank phone next.
		click(casher, R.id.casher_btn_ok);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(casher, R.id.casher_et_name, "张三");
		type(casher, R.id.casher_et_id, "62050219900101123X");
		type(casher, R.id.casher_et_address, "甘肃省天水市秦州区自由路5号");
		click(casher, R.id.casher_btn_ok);
		assertEquals("请输入银行预留手机号", ShadowToast.getTextOfLatestToast());
		type(casher, R.id.casher_et_tel, "13900001111");
		click(casher, R.id.casher_btn_ok);
		// The deposit page carries the account's supplier and number together with the server's id
		// for the customer.
		String deposit = "http://app.gaspay.example:8080/app-api/api/pingan/deposit?supplierId=051001&accountNo=0510000004"
				+ "&customerId=" + server.customer(PHONE).id;
		assertEquals(deposit, loadedUrl(awaitNext(casher, PingAnBankAct.class)));
		assertEquals("张三", server.customer(PHONE).idcardName);
		assertEquals("62050219900101123X", server.customer(PHONE).idcard);

		// back on the main screen the profile now has the ID card: the cashier goes straight to the page
		accountTab(main);
		waitFor(() -> "62050219900101123X".equals(MyApp.mUser.idcard));
		GasPayAct later = gasPay(main);
		click(gasPayPage(later, "秦州店铺"), R.id.gas_pay_type4_rl_casher);
		assertEquals(deposit, loadedUrl(awaitNext(later, PingAnBankAct.class)));
	}

	@Test
	public void rechargeARemoteMeterThroughPingAn() {
		MainAct main = startLoggedIn();
		// Tags account 0510000010 as "解放路" so that 燃气缴费 shows a page under that tag.
		fromAnotherDevice(main, "/api/customer/gasfee/modify", "supplierId", "051001", "accountNo", "0510000010",
				"tag", "解放路", "city", "天水");
		GasPayAct gasPay = gasPay(main);
		click(gasPayPage(gasPay, "解放路"), R.id.gas_pay_type1_rl_cz);
		CongZiAct recharge = next(gasPay, CongZiAct.class);
		// This supplier's recharge offers only one payway. Paying opens PingAnBankAct on the
		// cashier page for the new trade's number, and the meter stays at 0.00 while the trade is
		// unpaid.
		assertEquals(List.of("平安银行"), payways(recharge, R.id.cz_ll_pay_type_content));
		click(recharge, R.id.cz_tv_cz);
		PingAnBankAct bank = awaitNext(recharge, PingAnBankAct.class);
		Trade t = server.trades(PHONE).get(0);
		assertTrade(t, Trade.MONEY_RECHARGE, "0510000010", "100.00", "pingan");
		assertEquals("http://app.gaspay.example:8080/app-api/api/pingan/cashier?tradeNo=" + t.tradeNo, loadedUrl(bank));
		assertEquals("0.00", account("0510000010").surplusMoney);
	}

	/** Selects the tab 账户 of the main screen and returns its fragment. */
	private static AccountFmt accountTab(MainAct main) {
		tab(main, "账户");
		return fragment(main, AccountFmt.class);
	}

	private static void tab(MainAct main, String title) {
		// Tab titles are matched by their text within main_rg_tabs. idle() then runs the posted
		// work so the tab's fragment is on screen.
		findText((ViewGroup) main.findViewById(R.id.main_rg_tabs), title).performClick();
		idle();
	}

	private static List<String> titles(ListView list) {
		// Builds each row through the adapter, so rows that are off screen are read too.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list), R.id.account_detail_list_item_tv_title));
		}
		return out;
	}

	/**
	 * Returns the first attached support fragment of that type and fails the test when there is
	 * none.
	 */
	private static <T extends Fragment> T fragment(MainAct main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the home tab's row of the account with this tag, once the list has come, and shows what it opens. */
	private static <T extends Activity> T homeRow(MainAct main, String tag, Class<T> type) {
		ViewGroup rows = (ViewGroup) fragment(main, HomeFmt.class).getView().findViewById(R.id.home_ll_list);
		// The rows come from the server, so the search waits until at least one exists. Children
		// without home_list_item_tv1 are not account rows and are skipped.
		waitFor(() -> rows.getChildCount() > 0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (row.findViewById(R.id.home_list_item_tv1) != null && tag.equals(text(row, R.id.home_list_item_tv1))) {
				// Only rows whose action reads 充值 are tapped, so a row with another action fails
				// here rather than opening something else.
				assertEquals("充值", text(row, R.id.home_list_item_tv_txt));
				row.performClick();
				idle();
				return next(main, type);
			}
		}
		throw new AssertionError("no row " + tag);
	}

	/** 燃气缴费 on the home grid, once its accounts have come. */
	private static GasPayAct gasPay(MainAct main) {
		View home = fragment(main, HomeFmt.class).getView();
		// The accounts have to be loaded before 燃气缴费 is opened. The grid's first cell is 燃气缴费.
		waitFor(() -> ((ViewGroup) home.findViewById(R.id.home_ll_list)).getChildCount() > 0);
		GridView grid = (GridView) home.findViewById(R.id.home_grid_view);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return loaded(next(main, GasPayAct.class));
	}

	/** 燃气缴费 once it shows a page per account. */
	private static GasPayAct loaded(GasPayAct gasPay) {
		ViewPager pages = (ViewPager) gasPay.findViewById(R.id.gas_pay_viewpager);
		// The pager gets its adapter once the accounts arrive. idle() lets its page fragments
		// create their views before they are read.
		waitFor(() -> pages.getAdapter() != null);
		idle();
		return gasPay;
	}

	/** The page of the account with this tag on 燃气缴费, chosen on its indicator. */
	private static View gasPayPage(GasPayAct gasPay, String tag) {
		// Tapping the tag on the indicator moves the pager to that page. The current item's
		// fragment then gives the page's view.
		clickText((ViewGroup) gasPay.findViewById(R.id.gas_pay_indicator), tag);
		ViewPager pages = (ViewPager) gasPay.findViewById(R.id.gas_pay_viewpager);
		return ((BaseFmtAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
	}

	/** Types an amount as the user does: the field takes the focus first (which clears the preset choice). */
	private static void enterAmount(CongZiAct act, String amount) {
		EditText money = (EditText) act.findViewById(R.id.cz_et_money);
		// Clearing the focus first makes requestFocus a real gain even when the field already had
		// the focus, so the screen's focus handling runs every time.
		money.clearFocus();
		money.requestFocus();
		money.setText(amount);
	}

	private static List<String> payways(Activity act, int contentId) {
		ViewGroup content = (ViewGroup) act.findViewById(contentId);
		List<String> names = new ArrayList<>();
		// Children without cz_type_item_tv_name are skipped, so only payway rows are listed, in
		// screen order.
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView name = (TextView) content.getChildAt(i).findViewById(R.id.cz_type_item_tv_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static void choosePayway(Activity act, int contentId, String name) {
		clickText((ViewGroup) act.findViewById(contentId), name);
	}

	private void assertTrade(Trade t, String type, String accountNo, String amount, String payway) {
		// A wallet top-up has no meter, so callers pass null as accountNo. Every call also
		// requires the trade to be unpaid on the server.
		assertEquals(type, t.tradeType);
		assertEquals(accountNo, t.accountNo);
		assertEquals(amount, t.amount);
		assertEquals(payway, t.payway);
		assertFalse("stays unpaid", t.paid());
	}

	private GasAccount account(String accountNo) {
		// Looks through the customer's bindings for the account and fails the test when it is not
		// bound.
		for (Binding b : server.gasAccounts(PHONE)) {
			if (b.account().accountNo.equals(accountNo)) {
				return b.account();
			}
		}
		throw new AssertionError("no account " + accountNo);
	}

	private static String loadedUrl(PingAnBankAct bank) {
		// The URL last loaded into the page's WebView, as Robolectric's shadow records it.
		return shadowOf((WebView) bank.findViewById(R.id.web_page_webview)).getLastLoadedUrl();
	}

	private static String dialogText() {
		// Reads the message of the most recent dialog, so it has to be called right after the step
		// that shows the dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_msg)).getText().toString();
	}
}
