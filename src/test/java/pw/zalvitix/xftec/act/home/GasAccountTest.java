/*
 * Robolectric tests that drive the app's gas-account screens and check both what they show and
 * what the stub `server` now holds. Most tests reach the accounts' page through `gasPay`, which
 * goes through `shown`, then pick an account with `page` (tap its tab, get that fragment's view)
 * and tap its buttons. `opened` and several checks read the next started intent without launching
 * the screen. Server state is shared with the app, so tests change `GasAccount` objects in place
 * to simulate what happens on the server side. `shown` must run right after each new `GasPayAct`,
 * because it takes the Bluetooth request from the started-intent queue that later checks read.
 */
package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.base.WebViewActivity;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.utils.AESUtil;
import stubserver.Binding;
import stubserver.GasAccount;
import stubserver.Trade;

/**
 * Gas accounts: add, browse, manage, balance, meter and price data, bills, invoices, records, insurance, and where
 * each recharge button leads (jobs D1-D10, E6).
 */
public class GasAccountTest extends AppTestCase {

	/**
	 * The customer whose bindings, trades and wallet the server checks read; the tests compare
	 * these with what `startLoggedIn` shows, so they rely on it logging in as this customer.
	 */
	private static final String PHONE = "13800000001";
	/**
	 * A customer with no bound accounts: the first test asserts that the server still lists none
	 * after a refused save.
	 */
	private static final String NEW_PHONE = "13800000002";
	/** The seed's first eight accounts of customer 1, as its tabs show them. */
	private static final List<String> MY_TAGS = List.of("家", "老房子", "父母家", "秦州店铺", "平凉老家", "兰州公寓", "出租屋", "兰州新家");

	@Test
	public void addAnAccountFromTheHomeGridWhenThereIsNone() {
		// The user is saved with the MD5 of the password before the splash screen starts, so the
		// splash goes straight on to the main screen as this customer.
		MainAct main = startAs(NEW_PHONE, "654321");
		tapGasPay(main);
		// With no bindings, the grid tap shows a dialog instead of the accounts' page; answering 是
		// opens the add flow.
		assertEquals("您当前没有绑定任何户号，是否新增？", answer("是"));
		AddressAddAct add = next(main, AddressAddAct.class);
		assertEquals("新增家庭", text(add, R.id.top_tv_title));
		// 下一步 checks the tag first and the city second, so each empty field is reported by its own
		// toast in that order.
		click(add, R.id.address_add_tv_next);
		assertEquals("请输入标签！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.address_add_et_mark, "家");
		click(add, R.id.address_add_tv_next);
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());
		// The city comes back from CityListAct as an activity result, which `pickFrom` hands back
		// by hand.
		pickFrom(add, R.id.address_add_rl_city, CityListAct.class, cities -> tapRow(cities, R.id.listview, R.id.cityName, "天水"));
		click(add, R.id.address_add_tv_next);
		PayAccountAddAct account = next(add, PayAccountAddAct.class);
		assertEquals("家", text(account, R.id.pay_account_add_tv_mark));

		// 保存 checks the company before the account number.
		click(account, R.id.pay_account_add_tv_save);
		assertEquals("请选择缴费单位！", ShadowToast.getTextOfLatestToast());
		pickCompany(account, "天水市", "天水市燃气有限公司");
		click(account, R.id.pay_account_add_tv_save);
		assertEquals("请输入户号！", ShadowToast.getTextOfLatestToast());
		type(account, R.id.pay_account_add_et_accountNo, "0100009999");
		click(account, R.id.pay_account_add_tv_save);
		// The server refuses an account number the company does not supply; the wait is needed
		// because the reply comes back asynchronously.
		waitFor(() -> "该燃气公司与客户关系不存在供气关系".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.gasAccounts(NEW_PHONE).isEmpty());

		// A number the company supplies. Saving it closes the whole add flow (the address screen
		// too) and opens the accounts' page with the single new tab.
		type(account, R.id.pay_account_add_et_accountNo, "0100000009");
		GasPayAct pay = save(account);
		assertTrue(add.isFinishing());
		assertEquals(List.of("家"), tabs(pay));
		assertEquals("王芳", text(page(pay, "家"), R.id.gas_pay_tv_userName));
		// The binding stores the tag, the city and the company's supplier id together with the
		// account number.
		assertEquals(List.of("家 天水 287001/0100000009"), bindings(NEW_PHONE));
	}

	@Test
	public void addCisAndVccAccountsFromThePlusIcon() {
		GasPayAct pay = gasPay(startLoggedIn());
		// The tabs before adding; the new tags are expected to be appended after them in the order
		// they were added.
		List<String> tags = tabs(pay);
		// Each add opens a fresh accounts' page and finishes the one it started from, so the
		// second add starts from `again`.
		GasPayAct again = addAccount(pay, "华润新家", "平凉", "华润", "平凉华润燃气有限公司", "0933000012");
		assertTrue(pay.isFinishing());
		GasPayAct last = addAccount(again, "港华新家", "兰州", "港华", "兰州港华燃气有限公司", "0931000011");
		assertTrue(again.isFinishing());
		tags.addAll(List.of("华润新家", "港华新家"));
		assertEquals(tags, tabs(last));
		// Only the last two bindings are compared, so this check holds whatever the seed binds
		// first.
		List<String> bound = bindings(PHONE);
		assertEquals(List.of("华润新家 平凉 933001/0933000012", "港华新家 兰州 931002/0931000011"),
				bound.subList(bound.size() - 2, bound.size()));
	}

	@Test
	public void browseMyAccountsOneTabEachWithTheirHistory() {
		GasPayAct pay = gasPay(startLoggedIn());
		List<String> tags = new ArrayList<>();
		// The tabs follow the server's binding order exactly, not only the seed's first eight.
		server.gasAccounts(PHONE).forEach(b -> tags.add(b.tag()));
		assertEquals(tags, tabs(pay));
		assertEquals(MY_TAGS, tags.subList(0, 8));
		View page = page(pay, "家");
		assertEquals("张三", text(page, R.id.gas_pay_tv_userName));
		assertEquals("0100000001", text(page, R.id.gas_pay_tv_accountNo));
		assertEquals("天水市燃气有限公司", text(page, R.id.gas_pay_tv_supplierName));
		assertEquals("天水市秦州区民主西路12号3单元501", text(page, R.id.gas_pay_tv_address));
		ViewGroup records = page.findViewById(R.id.gas_pay_fmt_ll_record_content);
		waitFor(() -> records.getChildCount() > 0);
		// The history lists the newest month first.
		assertEquals(List.of("2023年11月充值", "2023年10月充值"), texts(records, R.id.gas_pay_record_tv_title));
		assertEquals(List.of("燃气充值", "燃气充值"), texts(records, R.id.gas_pay_record_list_tv_desc));
		assertEquals(List.of("+100.00", "+100.00"), texts(records, R.id.gas_pay_record_list_tv_money));
		assertEquals(List.of("充值完成", "充值完成"), texts(records, R.id.gas_pay_record_list_tv_status));
		// pulled down, the page asks for the account again
		account(PHONE, "0100000001").userName = "张三丰";
		// The reply comes back asynchronously, so the test waits for the new name instead of
		// reading it straight away.
		pullToRefresh(page);
		waitFor(() -> "张三丰".equals(text(page, R.id.gas_pay_tv_userName)));

		View gas = page(pay, "兰州新家");
		assertEquals("0931000008", text(gas, R.id.gas_pay_tv_accountNo));
		ViewGroup gasRecords = gas.findViewById(R.id.gas_pay_fmt_ll_record_content);
		// The gas-volume account lists its purchases as 购气, giving two records with their own
		// amounts.
		waitFor(() -> gasRecords.getChildCount() == 2);
		assertEquals(List.of("2023年11月充值", "2023年09月充值"), texts(gasRecords, R.id.gas_pay_record_tv_title));
		assertEquals(List.of("购气", "购气"), texts(gasRecords, R.id.gas_pay_record_list_tv_desc));
		assertEquals(List.of("+189.00", "+378.00"), texts(gasRecords, R.id.gas_pay_record_list_tv_money));
	}

	@Test
	public void manageAndDeleteAnAccount() {
		MainAct main = startLoggedIn();
		GasPayAct pay = gasPay(main);
		AccountManagerAct manage = manage(pay, "兰州公寓");
		assertEquals("管理", text(manage, R.id.top_tv_title));
		assertEquals("兰州公寓", text(manage, R.id.account_manager_tv_tag));
		assertEquals("兰州", text(manage, R.id.account_manager_tv_city));
		assertEquals("兰州港华燃气有限公司", text(manage, R.id.account_manager_tv_unit));
		assertEquals("0931000006", text(manage, R.id.account_manager_tv_huHao));
		// For this account the meter-data row is hidden and only the price-system row is offered.
		assertEquals(View.GONE, manage.findViewById(R.id.account_manager_ll_1).getVisibility());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.account_manager_ll_2).getVisibility());

		int count = server.gasAccounts(PHONE).size();
		click(manage, R.id.account_manager_tv_delete);
		// Answering 否 changes nothing: the screen stays open and the server keeps every binding.
		assertEquals("是否确认删除此户号？", answer("否"));
		assertFalse(manage.isFinishing());
		assertEquals(count, server.gasAccounts(PHONE).size());

		click(manage, R.id.account_manager_tv_delete);
		// After 是, the manager finishes, the accounts' page behind it finishes as well, and a
		// fresh one is started, which `shown` has to take in turn.
		answer("是");
		waitFor(manage::isFinishing);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		GasPayAct left = shown(next(manage, GasPayAct.class));
		assertEquals(count - 1, tabs(left).size());
		assertFalse(tabs(left).contains("兰州公寓"));
		assertFalse(bindings(PHONE).contains("兰州公寓 兰州 931002/0931000006"));

		// A second delete from the fresh page shows that deleting works on any account, whatever
		// its meter type.
		AccountManagerAct plain = manage(left, "老房子");
		click(plain, R.id.account_manager_tv_delete);
		answer("是");
		waitFor(plain::isFinishing);
		assertEquals(count - 2, server.gasAccounts(PHONE).size());
	}

	@Test
	public void checkTheMeterBalanceAndAskForTheLatest() {
		GasPayAct pay = gasPay(startLoggedIn());
		View page = page(pay, "家");
		tap(page, R.id.gas_pay_type1_rl_yy);
		GasYueAct balance = awaitNext(pay, GasYueAct.class);
		assertEquals("表具余额", text(balance, R.id.top_tv_title));
		assertEquals("81.00", text(balance, R.id.gas_yu_e_tv_money));
		// `minute` formats the seed's timestamp in the device's time zone, so this check does not
		// depend on where the test runs.
		assertEquals("最后更新时间：" + minute(1701381600000L), text(balance, R.id.gas_yu_e_tv_meterInfoUpdateTime));
		assertEquals("查询最新", text(balance, R.id.gas_yu_e_btn_query));

		click(balance, R.id.gas_yu_e_btn_query);
		assertEquals("确定是否查询表具余额？", answer("确定"));
		// While the query is pending, the button says 查询中 and is disabled, so the query cannot be
		// sent twice.
		assertEquals("查询中", text(balance, R.id.gas_yu_e_btn_query));
		assertFalse(balance.findViewById(R.id.gas_yu_e_btn_query).isEnabled());
		GasAccount meter = account(PHONE, "0100000001");
		// The request has reached the server once the stub's `meterInfoState` reads 0.
		waitFor(() -> meter.meterInfoState == 0);

		// asked again before the meter reported: still waiting
		tap(page, R.id.gas_pay_type1_rl_yy);
		// A balance screen opened while the server still holds the query shows it as pending too.
		GasYueAct waiting = awaitNext(pay, GasYueAct.class);
		assertEquals("查询中", text(waiting, R.id.gas_yu_e_btn_query));
		// the meter reports
		meter.meterInfoDue = 0;
		// Taken before the report, so the stored update time must fall at or after it, which
		// proves the time was set by this report.
		long before = System.currentTimeMillis();
		tap(page, R.id.gas_pay_type1_rl_yy);
		GasYueAct latest = awaitNext(pay, GasYueAct.class);
		assertEquals("查询最新", text(latest, R.id.gas_yu_e_btn_query));
		assertTrue(meter.meterInfoUpdateTime >= before);
		assertEquals("最后更新时间：" + minute(meter.meterInfoUpdateTime), text(latest, R.id.gas_yu_e_tv_meterInfoUpdateTime));
	}

	@Test
	public void seeTheMeterDataAndThePriceSystemAndAskForTheLatest() {
		GasPayAct pay = gasPay(startLoggedIn());
		AccountManagerAct manage = manage(pay, "家");
		// This account's manager shows the red point icon beside the meter-data row.
		assertEquals(R.drawable.icon_p_red, drawable(manage, R.id.account_manager_iv_point1));

		click(manage, R.id.account_manager_rl_table_info);
		TableInfoAct table = awaitNext(manage, TableInfoAct.class);
		assertEquals("表内信息", text(table, R.id.top_tv_title));
		assertEquals("开", text(table, R.id.table_info_tv_status));
		assertEquals("2.38元/立方", text(table, R.id.table_info_tv_curPrice));
		assertEquals("81.00元", text(table, R.id.table_info_tv_surplusMoney));
		assertEquals("119.00元", text(table, R.id.table_info_tv_sumUseMoney));
		assertEquals("50.00立方", text(table, R.id.table_info_tv_ladderUseAmount));
		assertEquals("50.00立方", text(table, R.id.table_info_tv_sumUseAmount));
		click(table, R.id.table_info_btn_query);
		assertEquals("确定是否查询表内信息？", answer("确定"));
		assertEquals("查询中", text(table, R.id.table_info_btn_query));
		GasAccount meter = account(PHONE, "0100000001");
		// The meter-data query reaches the server the same way as the balance query.
		waitFor(() -> meter.meterInfoState == 0);

		click(manage, R.id.account_manager_rl_prise_info);
		PriceInfoAct price = awaitNext(manage, PriceInfoAct.class);
		assertEquals("价格体系", text(price, R.id.top_tv_title));
		assertEquals("2023-01-01 00:00:00", text(price, R.id.price_info_tv_priceStartDatetime));
		assertEquals("V3", text(price, R.id.price_info_tv_priceVer));
		assertEquals("12个月", text(price, R.id.price_info_tv_priceCycle));
		assertEquals("2023-01-01", text(price, R.id.price_info_tv_cycleStartDatetime));
		assertEquals("2.38元/立方", text(price, R.id.price_info_tv_laddPrice1));
		assertEquals("350.00立方", text(price, R.id.price_info_tv_laddValue1));
		assertEquals("2.86元/立方", text(price, R.id.price_info_tv_laddPrice2));
		assertEquals("500.00立方", text(price, R.id.price_info_tv_laddValue2));
		assertEquals("3.57元/立方", text(price, R.id.price_info_tv_laddPrice3));
		assertEquals("1000.00立方", text(price, R.id.price_info_tv_laddValue3));
		click(price, R.id.price_info_btn_query);
		assertEquals("确定是否查询价格体系？", answer("确定"));
		assertEquals("查询中", text(price, R.id.price_info_btn_query));
		// The price query has a state of its own on the server, `priceInfoState`.
		waitFor(() -> meter.priceInfoState == 0);

		// an account without meter data offers only the price system
		AccountManagerAct other = manage(pay, "老房子");
		assertEquals(View.GONE, other.findViewById(R.id.account_manager_ll_1).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.account_manager_ll_2).getVisibility());
	}

	@Test
	public void seeRechargeRecordsAndDeductionHistory() {
		MainAct main = startLoggedIn();
		// ten wallet payments for the account meter from another device: 11 records, two pages
		for (int i = 0; i < 10; i++) {
			fromAnotherDevice(main, "/api/pay/meter/meterRecharge", "supplierId", "287001", "accountNo", "0100000002",
					"payway", "yue", "amount", "1");
		}
		GasPayAct pay = gasPay(main);
		View page = page(pay, "老房子");
		tap(page, R.id.gas_pay_type2_rl_yy);
		RecordAct payments = next(pay, RecordAct.class);
		assertEquals("充值记录", text(payments, R.id.top_tv_title));
		// The first page holds ten rows, and the "no data" text stays hidden.
		waitFor(() -> rows(payments, R.id.account_detail_list_item_tv_title).size() == 10);
		assertEquals(View.GONE, payments.findViewById(R.id.record_tv_noDatas).getVisibility());
		// scrolled to the last row, the next page follows
		ListView list = payments.findViewById(R.id.record_listview);
		// Getting the view of the last row is what makes the list load its next page.
		row(list, 9);
		waitFor(() -> list.getCount() == 11);
		// The eleventh row is the oldest record: the seed's 100.0 payment, not one of the ten
		// payments of 1.
		View oldest = row(list, 10);
		assertEquals("充值", text(oldest, R.id.account_detail_list_item_tv_title));
		assertEquals("100.0", text(oldest, R.id.account_detail_list_item_tv_money));
		assertEquals("2023-10-15 09:13:00", text(oldest, R.id.account_detail_list_item_tv_time));

		// The same record screen, opened from the bill button, lists the meter's deductions
		// instead.
		tap(page, R.id.gas_pay_type2_rl_bill);
		RecordAct deducts = next(pay, RecordAct.class);
		assertEquals("历史账单", text(deducts, R.id.top_tv_title));
		waitFor(() -> rows(deducts, R.id.bill_list_item_tv1).size() == 2);
		assertEquals(List.of("2023-12-01 08:00:00", "2023-11-01 08:00:00"), rows(deducts, R.id.bill_list_item_tv1));
		assertEquals(List.of("流水号：D2023110100000002", "流水号：D2023100100000002"), rows(deducts, R.id.bill_list_item_tv2));
		assertEquals(List.of("金额：42.84元", "金额：47.6元"), rows(deducts, R.id.bill_list_item_tv3));

		// a gas-volume meter's
		tap(page(pay, "兰州新家"), R.id.gas_pay_type7_rl_cz);
		RecordAct gas = next(pay, RecordAct.class);
		waitFor(() -> rows(gas, R.id.account_detail_list_item_tv_money).size() == 2);
		// The gas-volume account's recharge button lists its two purchases.
		assertEquals(List.of("189.0", "378.0"), rows(gas, R.id.account_detail_list_item_tv_money));
	}

	@Test
	public void queryAndPayAGasBillFromTheBalance() throws Exception {
		GasPayAct pay = gasPay(startLoggedIn());
		View page = page(pay, "出租屋");
		// This account's page shows 燃气费 as a bill row, with its account number in the row's
		// header.
		assertEquals("户号：0200000007", text(page, R.id.home_list_item_tv2));
		find(page, "燃气费").performClick();
		BillListAct bills = next(pay, BillListAct.class);
		waitFor(() -> rows(bills, R.id.bill_list_item_tv1).size() == 2);
		assertEquals(List.of("11月燃气费", "12月燃气费"), rows(bills, R.id.bill_list_item_tv1));
		// Two unpaid months, oldest first; the test goes on to pay the November bill.
		assertEquals(List.of("欠费44.10元", "欠费51.45元"), rows(bills, R.id.bill_list_item_tv3));

		ListView list = bills.findViewById(R.id.bill_list_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		BillQueryAct bill = next(bills, BillQueryAct.class);
		assertEquals("2023年11月", text(bill, R.id.bill_query_tv_date));
		assertEquals("44.10", text(bill, R.id.bill_query_tv_money));
		assertEquals("天水中燃城市燃气发展有限公司", text(bill, R.id.bill_query_unit));
		assertEquals("0200000007", text(bill, R.id.bill_query_tv_accountNo));

		click(bill, R.id.bill_query_xy);
		WebPageAct agreement = next(bill, WebPageAct.class);
		assertEquals("缴费协议", text(agreement, R.id.top_tv_title));
		String url = shadowOf((WebView) agreement.findViewById(R.id.web_page_webview)).getLastLoadedUrl();
		// The agreement page is a path on the server's public props.
		assertTrue(url, url.endsWith("/api/public/basic/props/PAYP.html"));
		// The same path is fetched from the stub server on localhost, which checks that the page
		// the WebView was pointed at really serves the agreement.
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + new URL(url).getPath()).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>缴费协议</h3>"));
		}
		// The agreement checkbox switches 缴费 off when unticked and back on when ticked again.
		click(bill, R.id.bill_query_ll_xy);
		assertFalse(bill.findViewById(R.id.bill_query_tv_jiaoFei).isEnabled());
		click(bill, R.id.bill_query_ll_xy);
		assertTrue(bill.findViewById(R.id.bill_query_tv_jiaoFei).isEnabled());

		click(bill, R.id.bill_query_tv_jiaoFei);
		PayAct payment = next(bill, PayAct.class);
		assertEquals("44.10", text(payment, R.id.pay_tv_money));
		ViewGroup ways = payment.findViewById(R.id.pay_pay_type_content);
		assertEquals(List.of("微信支付", "支付宝支付", "余额支付"), texts(ways, R.id.cz_type_item_tv_name));
		// The add-bank row opens BankAddAct; the test then carries on with the payment screen that
		// is still open.
		click(payment, R.id.pay_ll_add_bank);
		next(payment, BankAddAct.class);

		find(ways, "余额支付").performClick();
		idle();
		// On PayAct the pay button has the id `bill_query_tv_jiaoFei`.
		click(payment, R.id.bill_query_tv_jiaoFei);
		waitFor(payment::isFinishing);
		assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
		waitFor(bill::isFinishing);
		// 44.10 was taken from the wallet: 55.90 + 44.10 = 100.00 before the payment.
		assertEquals("55.90", server.customer(PHONE).balance);
		// The newest wallet line records the paid bill and its month.
		assertEquals("2 44.10 燃气费(202311)", server.walletLines(PHONE).get(0));

		// Pausing and resuming the bill list makes it reload, and the paid month drops out of the
		// list.
		returnTo(bills);
		waitFor(() -> rows(bills, R.id.bill_list_item_tv1).size() == 1);
		assertEquals(List.of("12月燃气费"), rows(bills, R.id.bill_list_item_tv1));
	}

	@Test
	public void requestAnElectronicInvoiceOnlyWithAPaymentAndAnEmail() {
		GasPayAct pay = gasPay(startLoggedIn());
		View page = page(pay, "秦州店铺");
		// This account offers the invoice button.
		assertEquals(View.VISIBLE, page.findViewById(R.id.gas_pay_type4_rl_cz_4).getVisibility());
		tap(page, R.id.gas_pay_type4_rl_cz_4);
		InvoiceAct invoice = next(pay, InvoiceAct.class);
		assertEquals("电子发票", text(invoice, R.id.top_tv_title));
		// The test waits until the older trade is listed; newer trades come first.
		waitFor(() -> rows(invoice, R.id.tv_trade_no).contains("T20230910110000000006"));
		List<String> trades = rows(invoice, R.id.tv_trade_no);
		assertTrue(trades.indexOf("T20231125164500000007") < trades.indexOf("T20230910110000000006"));
		int row = trades.indexOf("T20230910110000000006");
		assertEquals("￥216.00", rows(invoice, R.id.tv_money).get(row));

		click(invoice, R.id.tv_submit);
		assertEquals("请选择要开票的订单", ShadowToast.getTextOfLatestToast());
		ListView list = invoice.findViewById(R.id.invoice_list_view);
		// The row is selected with its list position passed as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		click(invoice, R.id.tv_submit);
		// 提交 checks the selection first, then that an email was entered, then its format.
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		type(invoice, R.id.et_eamil, "zhangsan@example");
		click(invoice, R.id.tv_submit);
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// A refused submit stores nothing on the trade.
		assertNull(trade("T20230910110000000006").invoiceEmail);

		type(invoice, R.id.et_eamil, "zhangsan@example.com");
		click(invoice, R.id.tv_submit);
		waitFor(invoice::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("zhangsan@example.com", trade("T20230910110000000006").invoiceEmail);
		// Only the selected trade gets the email.
		assertNull(trade("T20231125164500000007").invoiceEmail);
	}

	@Test
	public void eachRechargeButtonOpensTheScreenForPayModeAndCardType() {
		MainAct main = startLoggedIn();
		GasPayAct pay = gasPay(main);
		// The type1 and type2 buttons both open CongZiAct, passing 1 and 3 respectively in
		// `int_one`.
		assertEquals(1, opened(pay, "家", R.id.gas_pay_type1_rl_cz, CongZiAct.class, "0100000001").getIntExtra("int_one", 0));
		assertEquals(3, opened(pay, "老房子", R.id.gas_pay_type2_rl_cz, CongZiAct.class, "0100000002").getIntExtra("int_one", 0));
		opened(pay, "父母家", R.id.gas_pay_type3_rl_cz, CongZiBTCardAct_BXD.class, "0200000003");
		tap(page(pay, "秦州店铺"), R.id.gas_pay_type4_rl_cz); // NFC: 圈存 first while prepaid loads wait
		Intent nfc = shadowOf(pay).getNextStartedActivity();
		// Which NFC screen starts depends on the account's `prepayCount`, so the test reads it
		// from the started intent rather than assuming the seed's value.
		boolean waiting = ((GasFeeInfo) nfc.getSerializableExtra("obj_one")).prepayCount != 0;
		assertEquals((waiting ? CongZiNFCCardQuanCunAct_4442_BXD.class : CongZiNFCCardGasAct_4442_BXD.class).getName(),
				nfc.getComponent().getClassName());
		opened(pay, "平凉老家", R.id.gas_pay_type4_rl_cz, CongZiBTVCCCardAct.class, "0933000005");
		opened(pay, "兰州公寓", R.id.gas_pay_type4_rl_cz, CongZiBTVCCCardAct.class, "0931000006");
		opened(pay, "兰州新家", R.id.gas_pay_type7_rl_cz_1, GasCongZiAct.class, "0931000008");
		// `Config.ICORBACKGROUND` is static state that the type7 (and type6) card buttons set: 0
		// after the first button, 1 after the second.
		assertEquals(0, Config.ICORBACKGROUND);
		opened(pay, "兰州新家", R.id.gas_pay_type7_rl_cz_2, CongZiNFCCardGasAct_4442_BXD.class, "0931000008");
		assertEquals(1, Config.ICORBACKGROUND);
		// The third type7 button is hidden for this account.
		assertEquals(View.INVISIBLE, page(pay, "兰州新家").findViewById(R.id.gas_pay_type7_rl_cz_3).getVisibility());

		// 收银台: Ping An companies only, and only with the ID card completed
		tap(page(pay, "老房子"), R.id.gas_pay_type2_rl_casher);
		// These two accounts' companies are not Ping An, so the cashier is refused with the same
		// dialog.
		assertEquals("对不起，您所在地区未开放此活动！", answer("我知道了"));
		tap(page(pay, "父母家"), R.id.gas_pay_type2_rl_cz_casher);
		assertEquals("对不起，您所在地区未开放此活动！", answer("我知道了"));
		tap(page(pay, "秦州店铺"), R.id.gas_pay_type4_rl_casher);
		// For the Ping An account, the dialog asks for the ID card to be completed; 继续 starts
		// PingAnCasherAct for that account.
		assertEquals("参加此活动需补全身份证信息,是否继续补全？", answer("继续"));
		Intent casher = shadowOf(pay).getNextStartedActivity();
		assertEquals(PingAnCasherAct.class.getName(), casher.getComponent().getClassName());
		assertEquals("0510000004", ((GasFeeInfo) casher.getSerializableExtra("obj_one")).accountNo);

		// the same buttons for a paused meter, a plain card, a Bluetooth card, an NFC card with prepaid loads waiting
		account(PHONE, "0100000001").meterState = 0;
		account(PHONE, "0200000003").cardType = "0301";
		account(PHONE, "0931000008").cardType = "0101";
		account(PHONE, "0510000004").cardType = "0201";
		// A fresh accounts' page, so the buttons act on the changed server data.
		GasPayAct later = gasPay(main);
		tap(page(later, "家"), R.id.gas_pay_type1_rl_cz);
		assertEquals("对不起！该户号表具已暂停无法充值！", answer("我知道了"));
		opened(later, "父母家", R.id.gas_pay_type3_rl_cz, CongZiNFCCardQuanCunAct_4442_BXD.class, "0200000003");
		opened(later, "秦州店铺", R.id.gas_pay_type4_rl_cz, CongZiBTCardAct_BXD.class, "0510000004");
		tap(page(later, "兰州新家"), R.id.gas_pay_type7_rl_cz_2);
		assertEquals("对不起！您是普通卡用户,无法使用手机充值！", answer("我知道了"));
		// A refused tap starts nothing.
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void buyGasInsuranceForAnAccountOfTheInsuredCompany() {
		GasPayAct pay = gasPay(startLoggedIn());
		// The account is added under the insured company, so the insurance button shows on its
		// page.
		GasPayAct shop = addAccount(pay, "店面", "天水", "南汇", "南汇燃气有限公司", "0000010013");
		View page = page(shop, "店面");
		// its other buttons (payMode 6, NFC card)
		assertEquals(1, opened(shop, "店面", R.id.gas_pay_type6_rl_cz_1, CongZiAct.class, "0000010013").getIntExtra("int_one", 0));
		// The same static flag as in the recharge-button test, set by this page's two card
		// buttons.
		assertEquals(0, Config.ICORBACKGROUND);
		opened(shop, "店面", R.id.gas_pay_type6_rl_cz_2, CongZiNFCCardMoneyAct_4442_BXD.class, "0000010013");
		assertEquals(1, Config.ICORBACKGROUND);
		tap(page, R.id.gas_pay_type6_rl_cz);
		RecordAct none = next(shop, RecordAct.class);
		waitFor(() -> none.findViewById(R.id.record_tv_noDatas).getVisibility() == View.VISIBLE);
		assertEquals("暂无记录", text(none, R.id.record_tv_noDatas));
		tap(page, R.id.gas_pay_type6_rl_yy);
		// The new account's meter balance reads 0.00.
		assertEquals("0.00", text(awaitNext(shop, GasYueAct.class), R.id.gas_yu_e_tv_money));

		assertEquals(View.VISIBLE, page.findViewById(R.id.ll2).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.gas_pay_type6_rl_cz_3).getVisibility());
		tap(page, R.id.gas_pay_type6_rl_cz_3);
		InsuranceAct insurance = next(shop, InsuranceAct.class);
		assertEquals("燃气保险", text(insurance, R.id.top_tv_title));
		// The account number and the address are joined by two spaces.
		assertEquals("0000010013  天水市秦州区青年北路15号1单元602", text(insurance, R.id.insurance_tv_account));

		click(insurance, R.id.insurance_tv_business);
		BusinessActivity terms = next(insurance, BusinessActivity.class);
		click(terms, R.id.tv_2);
		WebViewActivity page2 = next(terms, WebViewActivity.class);
		// The policy terms are loaded from the app's assets.
		assertEquals("file:///android_asset/中国人民财产保险股份有限公司财产损失保险条款.html",
				shadowOf((WebView) page2.findViewById(R.id.web_page_webview)).getLastLoadedUrl());

		click(insurance, R.id.insurance_tv_submit);
		// The name is checked before the ID card.
		assertEquals("请输入投保人姓名！", ShadowToast.getTextOfLatestToast());
		type(insurance, R.id.insurance_et_name, "王芳");
		type(insurance, R.id.insurance_et_idcard, "110105194912310021");
		type(insurance, R.id.insurance_et_phone, "13900000002");
		click(insurance, R.id.insurance_tv_submit);
		assertEquals("身份证号不正确！", ShadowToast.getTextOfLatestToast());
		type(insurance, R.id.insurance_et_idcard, "11010519491231002X");
		click(insurance, R.id.insurance_tv_submit);
		waitFor(insurance::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The submitted policy is stored on the server's account with the holder's details.
		List<GasAccount.Policy> policies = account(PHONE, "0000010013").policies;
		assertEquals(1, policies.size());
		assertEquals("王芳", policies.get(0).details().get("name"));
		assertEquals("11010519491231002X", policies.get(0).details().get("idcard"));
		assertEquals("13900000002", policies.get(0).details().get("phone"));

		// no other company offers it
		assertEquals(View.INVISIBLE, page(shop, "父母家").findViewById(R.id.gas_pay_type3_rl_bx).getVisibility());
		// The insurance button of the other companies' pages is invisible.
		assertEquals(View.INVISIBLE, page(shop, "秦州店铺").findViewById(R.id.gas_pay_type4_rl_bx).getVisibility());
	}

	// ---- shared steps ----

	/** Starts the app with this customer saved, up to the main screen. */
	private static MainAct startAs(String phone, String password) {
		// The saved user is what the splash screen reads to log in.
		new UserInfo(phone, AESUtil.md5(password)).save();
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		return awaitNext(splash, MainAct.class);
	}

	/** Taps 燃气缴费 on the home grid. */
	private static void tapGasPay(MainAct main) {
		// Item 0 of the home grid is 燃气缴费.
		GridView grid = fragment(main, HomeFmt.class).getView().findViewById(R.id.home_grid_view);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idle();
	}

	/** 燃气缴费 on the home grid once the home tab lists the accounts, up to their tabs. */
	private static GasPayAct gasPay(MainAct main) {
		ViewGroup accounts = fragment(main, HomeFmt.class).getView().findViewById(R.id.home_ll_list);
		// The home list is waited for first; in the new-customer test the same tap with no
		// accounts asks to add one instead.
		waitFor(() -> accounts.getChildCount() > 0);
		tapGasPay(main);
		// `shown` has to follow at once, to take the Bluetooth request the page starts.
		return shown(next(main, GasPayAct.class));
	}

	/** The accounts' page once its tabs show; on opening it asks to switch Bluetooth on (off here). */
	private static GasPayAct shown(GasPayAct pay) {
		// Taking this request out of the queue means that later started-intent checks on `pay` see
		// what a tap started, not this request.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pay).getNextStartedActivity().getAction());
		// The tab titles arrive with the server's reply; an adapter not set yet counts as no tabs.
		waitFor(() -> !tabs(pay).isEmpty());
		return pay;
	}

	/** The "+" of the accounts' page: tag, city, company (searched), account number, saved; the accounts' page it opens. */
	private static GasPayAct addAccount(GasPayAct pay, String tag, String city, String keyword, String company, String accountNo) {
		click(pay, R.id.gas_pay_iv_add);
		AddressAddAct add = next(pay, AddressAddAct.class);
		type(add, R.id.address_add_et_mark, tag);
		pickFrom(add, R.id.address_add_rl_city, CityListAct.class, cities -> tapRow(cities, R.id.listview, R.id.cityName, city));
		click(add, R.id.address_add_tv_next);
		PayAccountAddAct account = next(add, PayAccountAddAct.class);
		pickCompany(account, keyword, company);
		type(account, R.id.pay_account_add_et_accountNo, accountNo);
		// The save opens a fresh accounts' page; the caller's page finishes.
		GasPayAct added = save(account);
		assertTrue(add.isFinishing());
		return added;
	}

	/** 缴费单位: the company found by the keyword in the companies of the chosen city. */
	private static void pickCompany(PayAccountAddAct account, String keyword, String company) {
		pickFrom(account, R.id.pay_account_add_rl_unit, GasCompanyListAct.class, companies -> {
			// The companies load asynchronously, so the search is typed only once some are listed.
			waitFor(() -> !rows(companies, R.id.gas_company_list_item_tv_name).isEmpty());
			type(companies, R.id.gas_company_list_et_search, keyword);
			// The keyword has to narrow the list down to exactly this company.
			assertEquals(List.of(company), rows(companies, R.id.gas_company_list_item_tv_name));
			tapRow(companies, R.id.gas_company_list_listview, R.id.gas_company_list_item_tv_name, company);
		});
		// The chosen company shows on the account screen once the result has been handed back.
		assertEquals(company, text(account, R.id.pay_account_add_tv_unit));
	}

	/** 保存, once the server took it: the accounts' page that opens, with its tabs. */
	private static GasPayAct save(PayAccountAddAct account) {
		click(account, R.id.pay_account_add_tv_save);
		// The save is done once the server has answered and the screen has finished.
		waitFor(account::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		return shown(next(account, GasPayAct.class));
	}

	/** The account manager of the account on this tab, from its header. */
	private static AccountManagerAct manage(GasPayAct pay, String tab) {
		// The page's header row opens the account's manager.
		tap(page(pay, tab), R.id.gas_pay_rl_info);
		return next(pay, AccountManagerAct.class);
	}

	/**
	 * Taps the button on the page of this tab and checks the screen it starts (not shown) and that it is for
	 * this account; returns what was started.
	 */
	private static Intent opened(GasPayAct pay, String tab, int button, Class<? extends Activity> type, String accountNo) {
		tap(page(pay, tab), button);
		// The started screen is only checked, never built, so `opened` works for screens that need
		// hardware.
		Intent started = shadowOf(pay).getNextStartedActivity();
		assertNotNull(tab + ": nothing started", started);
		assertEquals(tab, type.getName(), started.getComponent().getClassName());
		// Every checked screen receives the account as a GasFeeInfo in `obj_one`.
		assertEquals(accountNo, ((GasFeeInfo) started.getSerializableExtra("obj_one")).accountNo);
		return started;
	}

	/** The tab titles of the accounts' page. */
	private static List<String> tabs(GasPayAct pay) {
		ViewPager pager = pay.findViewById(R.id.gas_pay_viewpager);
		List<String> out = new ArrayList<>();
		// An adapter not set yet gives an empty list, which `shown` waits past.
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			out.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return out;
	}

	/** Taps the tab with this title and returns the page it shows. */
	private static View page(GasPayAct pay, String tab) {
		// The tab is found by its title inside the indicator.
		View title = find(pay.findViewById(R.id.gas_pay_indicator), tab);
		assertNotNull("no tab " + tab, title);
		title.performClick();
		idle();
		ViewPager pager = pay.findViewById(R.id.gas_pay_viewpager);
		// The page is the view of the fragment at the pager's current item, which the tab tap
		// selected.
		return ((BaseFmtAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	/** The customer's bindings as "tag city supplierId/accountNo", in the order bound. */
	private List<String> bindings(String phone) {
		List<String> out = new ArrayList<>();
		for (Binding b : server.gasAccounts(phone)) {
			// For example "家 天水 287001/0100000009".
			out.add(b.tag() + " " + b.city() + " " + b.account().supplierId + "/" + b.account().accountNo);
		}
		return out;
	}

	private GasAccount account(String phone, String accountNo) {
		for (Binding b : server.gasAccounts(phone)) {
			if (b.account().accountNo.equals(accountNo)) {
				return b.account();
			}
		}
		// Fails the test when the customer has no such account bound.
		throw new AssertionError("not bound: " + accountNo);
	}

	private Trade trade(String tradeNo) {
		// Fails the test when the customer has no trade with this number.
		return server.trades(PHONE).stream().filter(t -> t.tradeNo.equals(tradeNo)).findFirst().orElseThrow();
	}

	/** Checks the latest dialog is showing, clicks its button with this text and returns its message. */
	private static String answer(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		// The message is read before the click, since the dialog is dismissed afterwards.
		String msg = ((TextView) dialog.findViewById(R.id.dialog_alert_msg)).getText().toString();
		// `find` climbs from the button's text to the clickable view around it.
		find(dialog.getWindow().getDecorView(), button).performClick();
		idle();
		assertFalse(dialog.isShowing());
		return msg;
	}

	/**
	 * Taps the view that opens a picker for a result, lets pick choose in it, and hands its result back, as
	 * Android does when the picker closes.
	 */
	private static <T extends Activity> void pickFrom(Activity from, int id, Class<T> type, Consumer<T> pick) {
		click(from, id);
		// Peeked, not taken, so `next` can still find the picker; the intent is kept to hand the
		// result back for the same request.
		Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
		T picker = next(from, type);
		pick.accept(picker);
		// The picker finishes once a row is chosen, and only then are its result code and data
		// set.
		waitFor(picker::isFinishing);
		// Delivers the result as if the picker had closed, which runs the caller's
		// `onActivityResult`.
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the row of the list whose view textId shows text, once it is listed. */
	private static void tapRow(Activity act, int listId, int textId, String text) {
		ListView lv = act.findViewById(listId);
		// The rows may load asynchronously, so this waits until the text is listed.
		waitFor(() -> rows(act, textId).contains(text));
		int row = rows(act, textId).indexOf(text);
		// The item id comes from the adapter, as a real tap would pass it.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getItemIdAtPosition(row));
	}

	/** What each row of the screen's list shows in its view textId. */
	private static List<String> rows(Activity act, int textId) {
		// The screen's first ListView is taken, so this suits screens with a single list.
		ListView lv = first(act.getWindow().getDecorView(), ListView.class);
		List<String> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so every item is read, including those
			// scrolled out of sight.
			out.add(text(lv.getAdapter().getView(i, null, lv), textId));
		}
		return out;
	}

	/** Comes back to a screen after the one it started has closed (pause, then resume). */
	private static void returnTo(Activity act) {
		// Pause followed by resume runs the screen's `onResume`, where these screens reload their
		// data.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(act);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(act);
	}

	private static <T extends Fragment> T fragment(MainAct main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		// Fails the test when the main screen holds no fragment of that type.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The texts of all views with this id under root, in layout order. */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		// Checked depth-first, parent before children, which gives layout order.
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The view under root that shows exactly text, or the clickable row around it; null when there is none. */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			// Climbs to the nearest ancestor with a click listener, as list rows and tab titles
			// need.
			while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			// With no clickable ancestor, the text view itself is returned.
			return v.hasOnClickListeners() ? v : root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int drawable(Activity act, int id) {
		// The resource id the image's drawable was created from, as Robolectric records it.
		return shadowOf(((android.widget.ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A time as the app shows it (this device's time zone). */
	private static String minute(long ms) {
		// Minute precision, as the app shows these times.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
	}

	private static void tap(View page, int id) {
		page.findViewById(id).performClick();
		// Lets the posted work from the click run before the test checks anything.
		idle();
	}

}
