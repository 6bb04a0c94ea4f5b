/*
 * Drives each recharge end to end: screen() walks from the home tab through the account's
 * GasPayFmt button to a card screen wired to the simulated reader, and the test then inserts a
 * card, reads it, pays and checks the card's bytes, the server's trade and what a fresh screen
 * reads back. The reader comes from readerOn before every test, while CardSlot, the server's
 * trades and the opened screens are shared through CardTestCase, which empties the slot and closes
 * screens after each test. A read has to come before 充值, because the screens refuse to charge
 * without one.
 */
package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubdevice.CardSlot;
import stubdevice.Sle4442Card;
import stubdevice.XfReader;
import stubserver.Trade;

/**
 * Card recharges with the XF ("Innover Card") Bluetooth reader (jobs F10-F12, F18, F19). The reader is the
 * simulated stubdevice.XfReader on Robolectric's GATT shadows, relaying the server stand-in's frames to the
 * simulated SLE4442 in CardSlot; WeChat payments are answered paid by its stand-in and confirmed to the server
 * as WeChat's payment notice would.
 */
public class CardXfTest extends CardTestCase {

	private static final String MONEY = "0200000003"; // payMode 3, Bluetooth 4442, one 圈存 order of 100 yuan
	private static final String GAS = "0200000013"; // payMode 4, Bluetooth 4442
	private static final String BANK_SECURITY = "0931000008"; // payMode 7 of 931001, systemType 2

	private XfReader reader;

	/**
	 * Runs before each test, so screen() always has a switched-on reader whose device it passes as
	 * obj_two.
	 */
	@Before
	public void readerOn() {
		reader = XfReader.switchOn("F4:5E:AB:21:07:3C", "XF230517");
	}

	@Test
	public void refuseAnotherAccountsCardThenRechargeMoney() {
		CongZiBTCardMoneyAct_4442_XF money = screen(MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_XF.class).get();
		// The GAS account's card in the MONEY screen: the read is refused and the balance field
		// stays empty, so nothing from the wrong card is shown.
		insert(GAS, "0");
		click(money, R.id.cz_cm_tv_dk);
		awaitDialog("非此账户的用户卡");
		assertEquals("", text(money, R.id.cz_cm_tv_card_money_value));

		Sle4442Card card = insert(MONEY, "0");
		// Taken right after insertion, so assertWritten can compare the header (the first 32
		// bytes) and the changed data against the card as the server issued it.
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		assertEquals("0.00元", text(money, R.id.cz_cm_tv_card_money_value));
		// The amount button chosen here is what makes the trade 200.00 and the later read 200.00元.
		click(money, R.id.cz_cm_tv_2);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		confirmDialog(WRITTEN);

		assertTrue(money.isFinishing());
		assertWritten(card, issued);
		Trade paid = trade(MONEY, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("200.00", 34), Arrays.asList(paid.amount, paid.state));
		// A second screen reads the card afresh, so its 200.00元 comes from the written card and
		// not from the first screen's fields.
		CongZiBTCardMoneyAct_4442_XF again = screen(MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_XF.class).get();
		read(again, R.id.cz_cm_tv_dk);
		assertEquals("200.00元", text(again, R.id.cz_cm_tv_card_money_value));
	}

	@Test
	public void wrongPscLeavesTheCardUnwrittenAndReportsTheWriteFailed() {
		CongZiBTCardMoneyAct_4442_XF money = screen(MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardMoneyAct_4442_XF.class).get();
		// The app's PSC does not open this card, so the paid write cannot land.
		Sle4442Card card = insertWithUnknownPsc(MONEY);
		byte[] issued = card.memory();
		read(money, R.id.cz_cm_tv_dk);
		click(money, R.id.cz_cm_tv_2);
		click(money, R.id.cz_cm_tv_cz);
		payByWeChat(money);
		waitFor(() -> "写卡失败,请再次点击充值".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed write the trade stays at 32; pressing 充值 again goes back through the
		// WeChat hint, and the server then moves the trade to 35.
		assertEquals(32, trade(MONEY, Trade.IC_RECHARGE).state);
		click(money, R.id.cz_cm_tv_cz);
		confirmDialog(WECHAT_HINT);
		waitFor(() -> trade(MONEY, Trade.IC_RECHARGE).state == 35);

		assertArrayEquals(issued, card.memory());
		// Failed PSC presentations use up tries: 1 is left here, where a good write keeps all 3.
		assertEquals(1, card.errorCounter());
	}

	@Test
	public void buyGasAtTheCurrentPrice() {
		CongZiBTCardGasAct_4442_XF gas = screen(GAS, R.id.gas_pay_type4_rl_cz, CongZiBTCardGasAct_4442_XF.class).get();
		// The remaining first-ladder amount has to arrive from the server before buying, so that
		// the later 130.00 can be compared with it.
		waitFor(() -> "150.00方".equals(text(gas, R.id.cz_cg_tv_ladder_amount_value)));
		assertEquals("2.45元/方", text(gas, R.id.cz_cg_tv_price_value));
		Sle4442Card card = insert(GAS, "0");
		byte[] issued = card.memory();
		buyTwentyCubicMetres(gas);
		confirmDialog(WRITTEN);

		assertWritten(card, issued);
		Trade paid = trade(GAS, Trade.IC_RECHARGE);
		// 20 m³ at 2.45 yuan gives 49.00, and the string "20" is stored as the gas amount.
		assertEquals(Arrays.asList("20", "49.00", 34), Arrays.asList(paid.gasAmount, paid.amount, paid.state));
		CongZiBTCardGasAct_4442_XF again = screen(GAS, R.id.gas_pay_type4_rl_cz, CongZiBTCardGasAct_4442_XF.class).get();
		// 150.00 − 20 bought = 130.00 left on the ladder.
		waitFor(() -> "130.00方".equals(text(again, R.id.cz_cg_tv_ladder_amount_value)));
		read(again, R.id.cz_cg_tv_dk);
		assertEquals("20.00方", text(again, R.id.cz_cg_tv_card_gas_value));
	}

	@Test
	public void loadAPrepaidOrder() {
		CongZiBTCardQuanCunAct_4442_XF load = screen(MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardQuanCunAct_4442_XF.class).get();
		// The MONEY account has one pending 圈存 order of 100 yuan on the server.
		waitFor(() -> "您有1笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		ListView orders = load.findViewById(R.id.cz_order_list_listview);
		assertEquals("100.00", text(row(orders, 0), R.id.cz_card_order_list_item_tv1_value));
		Sle4442Card card = insert(MONEY, "0");
		byte[] issued = card.memory();
		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("0.00元", text(load, R.id.cz_card_order_tv_card_money_value));
		// another company's card, then another account's card: what was read before no longer counts
		insert(BANK_SECURITY, "0");
		refusedRead(load, "卡号不正确！");
		insert(GAS, "0");
		refusedRead(load, "非此账户的用户卡");
		// The same card object goes back in, so the reread and the write reach the memory compared
		// with issued.
		CardSlot.insert(card);
		read(load, R.id.cz_card_order_tv_dk);
		row(orders, 0).findViewById(R.id.cz_card_order_cbx).performClick();
		assertEquals("充值金额100.00元", text(load, R.id.cz_card_order_tv_order_money));
		click(load, R.id.cz_card_order_tv_cz);
		// No WeChat step: the order is already paid, so 充值 writes the card directly.
		awaitDialog(WRITTEN);

		waitFor(() -> "您有0笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		assertWritten(card, issued);
		assertEquals(52, trade(MONEY, Trade.PREPAY).state);
		click(load, R.id.cz_card_order_cbx_all);
		// With the loaded order gone from the list, selecting all totals 0.00.
		assertEquals("充值金额0.00元", text(load, R.id.cz_card_order_tv_order_money));
		read(load, R.id.cz_card_order_tv_dk);
		assertEquals("100.00元", text(load, R.id.cz_card_order_tv_card_money_value));
	}

	@Test
	public void wrongPscLeavesThePrepaidOrderUnloaded() {
		CongZiBTCardQuanCunAct_4442_XF load = screen(MONEY, R.id.gas_pay_type3_rl_cz,
				CongZiBTCardQuanCunAct_4442_XF.class).get();
		waitFor(() -> "您有1笔待写订单".equals(text(load, R.id.cz_card_order_tv_count)));
		Sle4442Card card = insertWithUnknownPsc(MONEY);
		byte[] issued = card.memory();
		read(load, R.id.cz_card_order_tv_dk);
		row(load.findViewById(R.id.cz_order_list_listview), 0).findViewById(R.id.cz_card_order_cbx).performClick();
		click(load, R.id.cz_card_order_tv_cz);
		waitFor(() -> "写卡失败,请再次点击充值".equals(ShadowToast.getTextOfLatestToast()));
		click(load, R.id.cz_card_order_tv_cz);
		// Unlike an IC recharge, a second 充值 after a failed write sends the user to the service
		// hall and the order stays at 51, not the 52 of a loaded order.
		awaitDialog("写卡失败,请到营业厅处理");

		assertArrayEquals(issued, card.memory());
		assertEquals(1, card.errorCounter());
		assertEquals(51, trade(MONEY, Trade.PREPAY).state);
	}

	@Test
	public void bankSecurityGasWithItsLadderFees() {
		// GasPayFmt's 手机IC卡充值: the account data it hands on, with the XF reader
		CongZiBTCardGasAct_4442_XF gas = screen(BANK_SECURITY, R.id.gas_pay_type7_rl_cz_2,
				CongZiBTCardGasAct_4442_XF.class).get();
		Sle4442Card card = insert(BANK_SECURITY, "0");
		byte[] issued = card.memory();
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("0.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
		// 80 m³ split over the ladders: 60 at 1.89 = 113.40 and 20 at 2.27 = 45.40, with 0 at
		// 2.84, for 158.80 in all.
		type(gas, R.id.cz_cg_et_amount, "80");
		click(gas, R.id.cz_cg_tv_cz);

		// For this account 充值 first opens a fee-detail screen, and payment starts from there.
		CongZiBTCardGasInfoAct_4442_XF fees = open(gas, CongZiBTCardGasInfoAct_4442_XF.class).get();
		assertEquals("充值详情", text(fees, R.id.top_tv_title));
		assertEquals("应付金额：158.80元", text(fees, R.id.tv_need_pay));
		// The ladder table is drawn text rather than child views, so drawnText is needed to
		// capture it.
		assertEquals(Arrays.asList("气费明细", "费用合计：158.80元", "账户余额：0.00元", "气价阶梯", "阶梯单价", "阶梯量",
				"阶梯金额", "第一阶梯", "1.89", "60", "113.40", "第二阶梯", "2.27", "20", "45.40", "第三阶梯", "2.84", "0",
				"0.00"), drawnText(fees.findViewById(R.id.my_tab_view)));
		click(fees, R.id.cz_cg_tv_cz);
		payByWeChat(fees);
		assertTrue(fees.isFinishing());
		confirmDialog(WRITTEN);

		assertWritten(card, issued);
		Trade paid = trade(BANK_SECURITY, Trade.IC_RECHARGE);
		assertEquals(Arrays.asList("80", "158.80", 34), Arrays.asList(paid.gasAmount, paid.amount, paid.state));
	}

	@Test
	public void finishAPaidButUnwrittenPurchase() {
		ActivityController<CongZiBTCardGasAct_4442_XF> first = screen(GAS, R.id.gas_pay_type4_rl_cz,
				CongZiBTCardGasAct_4442_XF.class);
		CongZiBTCardGasAct_4442_XF gas = first.get();
		Sle4442Card card = insert(GAS, "0");
		byte[] issued = card.memory();
		read(gas, R.id.cz_cg_tv_dk);
		type(gas, R.id.cz_cg_et_amount, "10");
		click(gas, R.id.cz_cg_tv_cz);
		confirmDialog(WECHAT_HINT);
		// WeChat comes back unconfirmed (its stand-in answers unpaid); the user leaves the screen
		open(gas, WXPayEntryActivity.class);
		// Torn down by hand while opened still holds it; the later close() swallows the
		// RuntimeException of the second teardown.
		first.pause().stop().destroy();
		Trade trade = trade(GAS, Trade.IC_RECHARGE);
		assertEquals(31, trade.state);
		assertArrayEquals(issued, card.memory());
		// the payment comes through later
		assertTrue(server.providerPaid(trade.tradeNo));

		CongZiBTCardGasAct_4442_XF again = screen(GAS, R.id.gas_pay_type4_rl_cz, CongZiBTCardGasAct_4442_XF.class).get();
		// On a paid but unwritten trade the screen switches to the unwritten list and its button
		// reads 写卡; after the write it reads 充值 again.
		waitFor(() -> "写卡".equals(text(again, R.id.cz_cg_tv_cz)));
		assertEquals("未写卡充值记录", text(again, R.id.top_tv_title));
		ListView unwritten = again.findViewById(R.id.lv_not_write);
		assertEquals("未写卡气量：10方", text(row(unwritten, 0), R.id.tv_value));
		assertEquals("IC充值完成,未写卡", text(row(unwritten, 0), R.id.tv_state));
		read(again, R.id.cz_cg_tv_dk);
		click(again, R.id.cz_cg_tv_cz);
		confirmDialog(WRITTEN);

		assertWritten(card, issued);
		assertEquals(34, trade(GAS, Trade.IC_RECHARGE).state);
		assertEquals("充值", text(again, R.id.cz_cg_tv_cz));
	}

	// ---- the way there ----

	/**
	 * The card screen opened for the account with the Intent CongZiBTCardAct_BXD builds once its scan finds the XF
	 * reader: the account data that the GasPayFmt button hands on, and the reader; connected.
	 */
	private <T extends Activity> ActivityController<T> screen(String accountNo, int button, Class<T> type) {
		GasPayFmt account = account(accountNo);
		click(account, button);
		// GasPayFmt's started Intent is used only for the account data it carries; its target is
		// never opened, so no Bluetooth scan runs.
		Intent next = shadowOf(account.getActivity()).getNextStartedActivity();
		GasFeeInfo info = (GasFeeInfo) next.getSerializableExtra("obj_one");
		ActivityController<T> c = open(new Intent(account.getActivity(), type).putExtra("obj_one", info)
				.putExtra("obj_two", reader.device()), type);
		// Waits on the screen's private mConnect flag through reflection, since the connection has
		// no other visible signal than the 连接成功 toast.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(c.get(), "mConnect"));
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		return c;
	}

	// ---- small helpers ----

	/** The texts a view draws, in order. */
	private static List<String> drawnText(View view) {
		List<String> drawn = new ArrayList<>();
		// A Canvas subclass records every string passed to drawText in draw order; the bitmap
		// needs a laid-out view, because Bitmap.createBitmap throws on a zero width or height.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}
}
