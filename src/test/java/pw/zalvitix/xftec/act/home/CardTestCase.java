package pw.zalvitix.xftec.act.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubdevice.CardSlot;
import stubdevice.Sle4442Card;
import stubserver.Trade;

/**
 * What the card tests share: the way to the card screens, the simulated SLE4442 in stubdevice.CardSlot, WeChat
 * payments (answered paid by its stand-in and confirmed to the server as WeChat's payment notice would), the
 * app's alerts, and the screens opened, closed after each test.
 */
public abstract class CardTestCase extends AppTestCase {

	protected static final String PHONE = "13800000001";
	protected static final String WECHAT_HINT = "微信支付成功后，请点击'返回商家'以便写卡";
	protected static final String WRITTEN = "写卡成功！请关闭电源后再上表";

	protected final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void putAway() {
		CardSlot.remove();
		Collections.reverse(opened);
		for (ActivityController<?> c : opened) {
			close(c);
		}
	}

	// ---- the way there ----

	/** The account's page in 燃气缴费 (GasPayAct), reached from the home tab's grid. */
	protected static GasPayFmt account(String accountNo) {
		MainAct main = startLoggedIn();
		((RadioGroup) main.findViewById(R.id.main_rg_tabs)).getChildAt(0).performClick();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.home_ll_list)).getChildCount() > 0);
		GridView grid = main.findViewById(R.id.home_grid_view);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		GasPayAct gasPay = awaitNext(main, GasPayAct.class);
		GasPayFmt[] page = new GasPayFmt[1];
		waitFor(() -> {
			for (Fragment f : gasPay.getSupportFragmentManager().getFragments()) {
				if (f instanceof GasPayFmt && f.getView() != null && accountNo.equals(
						((GasFeeInfo) f.getArguments().getSerializable("obj_one")).accountNo)) {
					page[0] = (GasPayFmt) f;
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	/** The account's row on the home tab. */
	protected static View homeRow(MainAct main, String accountNo) {
		ViewGroup list = main.findViewById(R.id.home_ll_list);
		View[] found = {null};
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				Object tag = list.getChildAt(i).getTag();
				if (tag instanceof GasFeeInfo && accountNo.equals(((GasFeeInfo) tag).accountNo)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Shows the screen that from starts (waiting for it), and closes it after the test. */
	protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(intent, type);
	}

	protected <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** Leaves the screen (so it lets go of its reader, receivers and EventBus). */
	protected static void close(ActivityController<?> c) {
		try {
			c.pause().stop().destroy();
		} catch (RuntimeException e) {
			// already gone
		}
	}

	/** A new 4442 card of the account holding value, put in the reader (or held to the phone). */
	protected Sle4442Card insert(String accountNo, String value) {
		Sle4442Card card = new Sle4442Card(server.cardImage(accountNo, value));
		CardSlot.insert(card);
		return card;
	}

	/** A new empty 4442 card of the account whose PSC is not the one the server knows, put in the reader. */
	protected Sle4442Card insertWithUnknownPsc(String accountNo) {
		Sle4442Card card = new Sle4442Card(server.cardImage(accountNo, "0"), new byte[] {0x12, 0x34, 0x56});
		CardSlot.insert(card);
		return card;
	}

	/** On a 圈存 or 提气 screen: 读卡 shows the refusal, and 充值 then asks for a read first. */
	protected static void refusedRead(Activity screen, String refusal) {
		click(screen, R.id.cz_card_order_tv_dk);
		confirmDialog(refusal);
		click(screen, R.id.cz_card_order_tv_cz);
		confirmDialog("请先进行读卡操作！");
	}

	/** Taps 读卡 and waits for the card's data from the server. */
	protected static void read(Activity screen, int button) {
		int shown = ShadowToast.shownToastCount();
		click(screen, button);
		waitFor(() -> ShadowToast.shownToastCount() > shown && "读卡成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Through the WeChat hint (shown by screen), WeChat (its stand-in answering paid) and WeChat's payment notice
	 * to the gas company, back to the card screen, which then writes the card.
	 */
	protected void payByWeChat(Activity screen) {
		payInWeChat(screen);
		open(screen, WXPayEntryActivity.class);
	}

	/** Reads the empty gas card on a gas screen and buys 20 m³ there (49.00 yuan at 2.45), paid by WeChat. */
	protected void buyTwentyCubicMetres(Activity gas) {
		read(gas, R.id.cz_cg_tv_dk);
		assertEquals("0.00方", text(gas, R.id.cz_cg_tv_card_gas_value));
		type(gas, R.id.cz_cg_et_amount, "20");
		assertEquals("49.00元", text(gas, R.id.cz_cg_tv_money_value));
		click(gas, R.id.cz_cg_tv_cz);
		payByWeChat(gas);
	}

	/** Confirms the WeChat hint; WeChat answers paid and its payment notice reaches the server. */
	protected void payInWeChat(Activity screen) {
		WXAPIFactory.answerNextPayment(true);
		confirmDialog(WECHAT_HINT);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertTrue(server.providerPaid(server.trades(PHONE).get(0).tradeNo));
	}

	// ---- checks ----

	/** The card was written: header untouched, its data and its PSC changed, all tries left. */
	protected static void assertWritten(Sle4442Card card, byte[] issued) {
		assertWritten(card, issued, true);
	}

	/** The same with a new PSC, or the factory one kept. */
	protected static void assertWritten(Sle4442Card card, byte[] issued, boolean newPsc) {
		byte[] now = card.memory();
		assertArrayEquals(Arrays.copyOf(issued, 32), Arrays.copyOf(now, 32));
		assertFalse(Arrays.equals(issued, now));
		assertEquals(!newPsc, Arrays.equals(new byte[] {-1, -1, -1}, card.psc()));
		assertEquals(3, card.errorCounter());
	}

	/** The newest of the customer's trades of this type on the account. */
	protected Trade trade(String accountNo, String type) {
		return server.trades(PHONE).stream().filter(t -> accountNo.equals(t.accountNo) && type.equals(t.tradeType))
				.findFirst().orElseThrow();
	}

	// ---- small helpers ----

	protected static void click(Fragment f, int id) {
		click(f.getView(), id);
	}

	protected static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
				.getAdapter();
	}

	/** The alert (CZCountDialog, QCCountDialog) showing msg, or null. */
	private static Dialog dialog(String msg) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.findViewById(R.id.dialog_alert_msg);
			if (d.isShowing() && m != null && msg.equals(m.getText().toString())) {
				return d;
			}
		}
		return null;
	}

	protected static void awaitDialog(String msg) {
		waitFor(() -> dialog(msg) != null);
	}

	protected static void confirmDialog(String msg) {
		awaitDialog(msg);
		dialog(msg).findViewById(R.id.dialog_alert_positive).performClick();
		idle();
	}
}
