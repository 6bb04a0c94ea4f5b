/*
 * Drives the orders tab end to end in Robolectric against the server from AppTestCase: each test
 * logs in, opens one of the four list pages through openList, and walks into the detail, cancel,
 * items, payment, comment or bank-card screens by clicking views and following started activities
 * with next or awaitNext. Assertions check both what the screens show and what the server then
 * holds for PHONE, read through server.order, server.customer and server.walletLines. Replies
 * arrive asynchronously, so each step that depends on one waits with waitFor instead of asserting
 * at once. The private helpers at the end find list rows, read their texts, simulate gestures and
 * build requests or files.
 */
package pw.zalvitix.xftec.act.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pw.zalvitix.xftec.AppTestCase;
import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.act.home.BankAddAct;
import pw.zalvitix.xftec.act.home.BankAddNextAct;
import pw.zalvitix.xftec.act.home.PayTwoAct;
import pw.zalvitix.xftec.act.home.ServiceDetailAct;
import pw.zalvitix.xftec.act.home.WorkerDetailAct;
import pw.zalvitix.xftec.base.MainAct;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.wxapi.WXPayEntryActivity;
import stubserver.Order;

/** The orders tab: browse, call, view, cancel, items, pay, comment, bank card (jobs H1-H7, F21). */
public class OrderTest extends AppTestCase {

	/**
	 * The logged-in customer; every server lookup and the bookings in this class are keyed by this
	 * phone.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void browseTheFourListsPagedAndPullToRefresh() {
		// Each list page is opened in turn from the same main screen, and the 全部 page carries all
		// six orders of the customer.
		MainAct main = startLoggedIn();
		assertEquals(List.of("已关闭"), statuses(openList(main, "已关闭")));
		assertEquals(List.of("未评价", "已完成"), statuses(openList(main, "已完成")));
		assertEquals(List.of("未服务", "未服务", "未付款"), statuses(openList(main, "未完成")));
		ListView all = openList(main, "全部");
		assertEquals(List.of("未服务", "未服务", "未付款", "未评价", "已关闭", "已完成"), statuses(all));
		// Rows without an assigned worker show the dispatching text or, for the closed order, its
		// status in place of a worker name; rows 0, 1 and 4 also have an empty total.
		assertEquals(List.of("正在派单...", "维修工：王建国", "维修工：李明", "维修工：赵强", "已关闭", "维修工：王建国"),
				texts(all, R.id.order_list_item_tv_workerName));
		assertEquals(List.of("", "", "￥80.00", "￥115.00", "", "￥105.00"), texts(all, R.id.order_list_item_tv_totalMoney));

		// five more requests booked from elsewhere (the server books none while one is unpaid): 11, in two pages
		server.order(PHONE, 4).orderStatus = Order.NOT_EVALUATED;
		// A one-element array lets the callback lambdas count replies; book only sends the
		// request, so the waitFor below holds until all five successes have run.
		int[] booked = {0};
		for (int i = 0; i < 5; i++) {
			book(main, () -> booked[0]++);
		}
		waitFor(() -> booked[0] == 5);
		// The 全部 page had six rows and now has eleven orders on the server; the refresh loads the
		// first page of ten.
		pullToRefresh(all);
		waitFor(() -> all.getCount() == 10);
		// Asking for row 9, the last loaded, scrolls the list to its end, which loads the second
		// page with the one remaining order: 10 + 1 = 11.
		row(all, 9);
		waitFor(() -> all.getCount() == 11);
		// The second page holds the 已完成 order that was last on the original list.
		assertEquals("已完成", statuses(all).get(10));
	}

	@Test
	public void callTheWorkerOfAnOrder() {
		MainAct main = startLoggedIn();
		ListView all = openList(main, "全部");
		// Row 0 is the order still being dispatched, so there is no worker to call and its call
		// icon is hidden.
		assertEquals(View.INVISIBLE, row(all, 0).findViewById(R.id.order_list_item_iv_call).getVisibility());

		// Without CALL_PHONE granted the tap only toasts and starts no activity.
		click(row(all, 1), R.id.order_list_item_iv_call);
		assertEquals("权限未授予无法执行此操作！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Once granted, the same tap on row 1 starts a direct call to that row's worker.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(row(all, 1), R.id.order_list_item_iv_call);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void viewAnOrder() {
		MainAct main = startLoggedIn();
		// Row 2 of 未完成 is order 4, the unpaid 80.00 order, as the order number asserted below
		// confirms.
		OrderDetailAct detail = openDetail(main, "未完成", 2, "未付款");
		assertEquals("天水市秦州区民主西路12号3单元501", text(detail, R.id.order_detail_tv_orderAddress));
		assertEquals("天水市燃气有限公司", text(detail, R.id.order_detail_tv_gasCompany));
		assertEquals("李明", text(detail, R.id.order_detail_tv_workerName));
		assertTrue(text(detail, R.id.order_detail_tv_workerOtherInfo).startsWith("工号：TS1002"));
		assertEquals("订单编号：" + server.order(PHONE, 4).orderNo, text(detail, R.id.order_detail_tv_orderNo));
		assertEquals("合计：￥80.00", text(detail, R.id.order_detail_bottom_tv_totalMoney));
		// Worker remarks are inflated as comment_item rows; the first holds the repair note of
		// this order.
		ViewGroup workerDesc = (ViewGroup) detail.findViewById(R.id.order_detail_ll_worker_des_content);
		assertEquals("更换右侧灶眼熄火保护针两支，调试后点火正常。",
				((TextView) workerDesc.getChildAt(0).findViewById(R.id.comment_item_tv_desc)).getText().toString());
		// For an unpaid order the bottom bar offers paying and the items, but no cancel.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_tv_bottom_pay).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_tv_bottom_items).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_tv_bottom_cancel).getVisibility());

		// Tapping the worker block opens the worker's detail with string_one set, here to 2.
		click(detail, R.id.order_detail_rl_workerDetail);
		assertEquals("2", next(detail, WorkerDetailAct.class).getIntent().getStringExtra("string_one"));
	}

	@Test
	public void cancelAnOrderOnlyWithAReason() {
		MainAct main = startLoggedIn();
		// Row 1 of 全部 is order 5, still unserved, the state in which the cancel button shows.
		OrderDetailAct detail = openDetail(main, "全部", 1, "未服务");
		click(detail, R.id.order_detail_tv_bottom_cancel);
		OrderCancelAct cancel = next(detail, OrderCancelAct.class);

		// Keeping the latest dialog lets the test prove that an empty reason opens no confirmation
		// dialog at all.
		Dialog before = ShadowDialog.getLatestDialog();
		click(cancel, R.id.order_cancel_tv_sure);
		assertEquals("请输入取消原因！", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		type(cancel, R.id.order_cancel_et, "临时有事，改天再约");
		click(cancel, R.id.order_cancel_tv_sure);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确认取消？", ((TextView) confirm.findViewById(R.id.dialog_alert_title)).getText().toString());
		// Confirming sends the cancel; both the cancel screen and the detail behind it finish once
		// the server answers.
		confirm.findViewById(R.id.dialog_alert_positive).performClick();
		waitFor(cancel::isFinishing);
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals(Order.CLOSED, server.order(PHONE, 5).orderStatus);

		// The 已关闭 page had one order; after a refresh it also lists the cancelled one, giving two.
		ListView closed = openList(main, "已关闭");
		pullToRefresh(closed);
		waitFor(() -> closed.getCount() == 2);
	}

	@Test
	public void seeTheServiceAndMaterialItemsOfAnOrder() {
		MainAct main = startLoggedIn();
		// The items button of order 4's row opens the items screen, which fills its totals only
		// after its request returns, hence the wait.
		click(row(openList(main, "未完成"), 2), R.id.order_list_item_tv_items);
		OrderItemsAct items = next(main, OrderItemsAct.class);
		waitFor(() -> !text(items, R.id.order_item_tv_totalCost).isEmpty());
		assertEquals("￥0.00", text(items, R.id.order_item_tv_otherCost));
		assertEquals("￥80.00", text(items, R.id.order_item_tv_totalCost));

		// Children 0 and 2 are the material and service groups; child 1 between them is not
		// checked.
		ViewGroup groups = (ViewGroup) items.findViewById(R.id.order_items_ll_content);
		View materials = groups.getChildAt(0);
		View services = groups.getChildAt(2);
		assertEquals("合计2件材料", text(materials, R.id.order_items_1_tv_title));
		// Two protector pins at 15.00 each make the 30.00 material total: 2 × 15.00 = 30.00.
		assertEquals("￥30.00", text(materials, R.id.order_items_1_tv_money));
		View protector = ((ViewGroup) materials.findViewById(R.id.order_items_1_ll_content)).getChildAt(0);
		assertEquals("燃气灶熄火保护针", text(protector, R.id.order_items_2_tv_name));
		assertEquals("2件", text(protector, R.id.order_items_2_tv_count));
		assertEquals("￥15.00", text(protector, R.id.order_items_2_tv_price));
		assertEquals("合计1项服务", text(services, R.id.order_items_1_tv_title));
		View repair = ((ViewGroup) services.findViewById(R.id.order_items_1_ll_content)).getChildAt(0);
		assertEquals("燃气灶维修", text(repair, R.id.order_items_2_tv_name));

		// Tapping a material row opens its service detail with the item's id, 3, as string_two.
		protector.performClick();
		assertEquals("3", next(items, ServiceDetailAct.class).getIntent().getStringExtra("string_two"));
	}

	@Test
	public void payFromTheBalanceWithPoints() {
		MainAct main = startLoggedIn();
		// The points line loads after the screen opens, so the test waits for its text before
		// using it.
		PayTwoAct pay = openPay(main);
		assertEquals("80.00", text(pay, R.id.pay_tv_money));
		waitFor(() -> text(pay, R.id.pay_two_tv_jf_text).equals("剩余50积分  可抵扣5.00元"));

		// Using the 50 points takes 5.00 off, so the balance pays 80.00 − 5.00 = 75.00 and drops
		// from 100.00 to 25.00, as asserted below.
		click(pay, R.id.pay_two_rl_jf);
		choosePayway(pay, "余额支付");
		click(pay, R.id.bill_query_tv_jiaoFei);
		waitFor(pay::isFinishing);
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());

		assertEquals("25.00", server.customer(PHONE).balance);
		assertEquals("0", server.customer(PHONE).bonusPoints);
		Order paid = server.order(PHONE, 4);
		assertEquals(Order.NOT_EVALUATED, paid.orderStatus);
		assertEquals(50, paid.payIntegral);
		// The newest wallet line records the 75.00 debit with the order number in its description.
		assertEquals("2 75.00 维修费(" + paid.orderNo + ")", server.walletLines(PHONE).get(0));

		// Once paid, order 4 leaves 未完成, which drops from three rows to two.
		ListView unfinished = openList(main, "未完成");
		pullToRefresh(unfinished);
		waitFor(() -> unfinished.getCount() == 2);
	}

	@Test
	public void payByWeChatAndAlipayOnlyWhenTheyAnswerPaid() {
		MainAct main = startLoggedIn();
		PayTwoAct pay = openPay(main);

		// both stand-ins answer unpaid: the screen stays, the order stays unpaid
		click(pay, R.id.bill_query_tv_jiaoFei);
		// WeChat is selected when the screen opens, so the first tap starts the WeChat entry
		// activity; on an unpaid answer it finishes without sending the paid broadcast.
		WXPayEntryActivity weChat = awaitNext(pay, WXPayEntryActivity.class);
		assertTrue(weChat.isFinishing());
		assertFalse(paidBroadcast(main));
		choosePayway(pay, "支付宝支付");
		click(pay, R.id.bill_query_tv_jiaoFei);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals(Order.UNPAID, server.order(PHONE, 4).orderStatus);
		assertEquals("100.00", server.customer(PHONE).balance);

		// both answer paid
		PayTask.answerNextPayment(true);
		click(pay, R.id.bill_query_tv_jiaoFei);
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A new payment screen is needed because the first one finished, and WeChat is selected on
		// it again without choosing.
		PayTwoAct again = openPay(main);
		WXAPIFactory.answerNextPayment(true);
		click(again, R.id.bill_query_tv_jiaoFei);
		awaitNext(again, WXPayEntryActivity.class);
		// A paid WeChat answer shows only as the broadcast the entry activity sends, which
		// paidBroadcast looks for.
		assertTrue(paidBroadcast(main));
	}

	@Test
	public void commentWithStarsTextPhotoAndSignature() throws IOException {
		MainAct main = startLoggedIn();
		// Row 0 of 已完成 is order 3, completed but not yet rated.
		OrderDetailAct detail = openDetail(main, "已完成", 0, "未评价");
		click(detail, R.id.order_detail_tv_bottom_comment);
		OrderCommentAct comment = next(detail, OrderCommentAct.class);

		// The four bars get 5, 4, 3 and 2 stars in order, so the third bar, rb_rating_gt, shows
		// 3分.
		int[] bars = {R.id.rb_rating_zh, R.id.rb_rating_zy, R.id.rb_rating_gt, R.id.rb_rating_ss};
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) comment.findViewById(bars[i])).setRating(5 - i);
		}
		assertEquals("3分", text(comment, R.id.order_comment_tv_score_gt));
		type(comment, R.id.order_comment_et_comment, "换阀门很利索，讲解也清楚。");

		ViewGroup photos = (ViewGroup) comment.findViewById(R.id.worker_ordain_ll_content);
		// Tapping the first photo slot opens a sheet; choosing the album starts a pick, and
		// returning a real PNG adds it, so the row grows to two children.
		photos.getChildAt(0).performClick();
		clickText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sheet_items), "从相册选取");
		Intent pick = shadowOf(comment).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(comment).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		assertEquals(2, photos.getChildCount());

		// The pad draws in its first child; one stroke and OK put the signature bitmap into the
		// sign image.
		click(comment, R.id.order_comment_iv_sign);
		Dialog pad = ShadowDialog.getLatestDialog();
		draw(((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0));
		pad.findViewById(R.id.tablet_ok).performClick();
		assertNotNull(((ImageView) comment.findViewById(R.id.order_comment_iv_sign)).getDrawable());

		// Submitting marks order 3 done on the server and stores the customer's signature with it.
		click(comment, R.id.order_comment_tv_sure);
		waitFor(comment::isFinishing);
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		Order done = server.order(PHONE, 3);
		assertEquals(Order.DONE, done.orderStatus);
		assertNotNull(done.customerSign);

		// The worker's detail loads its comments after opening; the new one comes first, with the
		// one attached photo.
		click(detail, R.id.order_detail_rl_workerDetail);
		WorkerDetailAct worker = next(detail, WorkerDetailAct.class);
		ViewGroup comments = (ViewGroup) worker.findViewById(R.id.worker_detail_ll_content);
		waitFor(() -> comments.getChildCount() > 0);
		View newest = comments.getChildAt(0);
		assertEquals("换阀门很利索，讲解也清楚。", text(newest, R.id.comment_item_tv_desc));
		assertEquals(5, ((ViewGroup) newest.findViewById(R.id.comment_item_ll_star)).getChildCount());
		assertEquals(1, ((ViewGroup) newest.findViewById(R.id.comment_item_fl_content)).getChildCount());
	}

	@Test
	public void addABankCardFromThePaymentScreen() {
		MainAct main = startLoggedIn();
		PayTwoAct pay = openPay(main);
		// Adding a card from the payment screen: after saving, both card screens finish while the
		// payment screen stays open.
		click(pay, R.id.pay_ll_add_bank);
		BankAddAct add = next(pay, BankAddAct.class);
		type(add, R.id.bank_add_et_bankNo, "6222021234567890128");
		click(add, R.id.bank_add_tv_bankName);
		type(add, R.id.bank_add_et_name, "张三");
		type(add, R.id.bank_add_et_cardNo, "11010519491231002X");
		type(add, R.id.bank_add_et_phone, PHONE);
		click(add, R.id.bank_add_tv_next);

		BankAddNextAct code = next(add, BankAddNextAct.class);
		assertEquals("验证码将发送到：" + PHONE, text(code, R.id.bank_add_next_tv_phone));
		click(code, R.id.bank_add_next_tv_getCode);
		assertEquals("验证码发送成功！", ShadowToast.getTextOfLatestToast());
		// The code is typed without reading server.lastCode, and saving finishes both card screens
		// at once.
		type(code, R.id.bank_add_next_et_code, "123456");
		click(code, R.id.bank_add_next_tv_save);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(code.isFinishing());
		assertTrue(add.isFinishing());
		assertFalse(pay.isFinishing());
	}

	/** The orders tab of the main screen on the list page with this title, once its orders have arrived. */
	private static ListView openList(MainAct main, String title) {
		// The 订单 tab is opened first; then every attached fragment is scanned and the last
		// OrderFmt met is kept.
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_rg_tabs);
		clickText(tabs, "订单");
		OrderFmt orders = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			orders = f instanceof OrderFmt ? (OrderFmt) f : orders;
		}
		// Clicking the title in the indicator switches the pager, and the list is taken from the
		// current page's fragment through the pager's adapter.
		clickText((ViewGroup) orders.getView().findViewById(R.id.gas_pay_indicator), title);
		ViewPager pages = (ViewPager) orders.getView().findViewById(R.id.gas_pay_viewpager);
		ListView list = (ListView) ((BaseFmtAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView()
				.findViewById(R.id.order_list_listview);
		// Waiting for a non-empty list means this helper only returns for a page that has at least
		// one order.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	/** The detail of the order in this row of a list, once it shows this status. */
	private static OrderDetailAct openDetail(MainAct main, String list, int position, String status) {
		click(row(openList(main, list), position), R.id.order_list_item_ll_detail);
		OrderDetailAct detail = next(main, OrderDetailAct.class);
		// Waiting for the status text proves the detail request answered and that the row held the
		// expected order.
		waitFor(() -> text(detail, R.id.order_detail_tv_orderStatus).equals(status));
		return detail;
	}

	/** The payment screen of the unpaid order 4 (80 yuan), from its row's 付款 button. */
	private static PayTwoAct openPay(MainAct main) {
		click(row(openList(main, "未完成"), 2), R.id.order_list_item_tv_pay);
		return next(main, PayTwoAct.class);
	}

	private static void choosePayway(PayTwoAct pay, String name) {
		clickText((ViewGroup) pay.findViewById(R.id.pay_pay_type_content), name);
	}

	private static List<String> statuses(ListView list) {
		return texts(list, R.id.order_list_item_tv_orderStatus);
	}

	/** The text of this view in each of the list's rows. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh by the adapter with no recycled view, so rows scrolled out
			// of sight are read too.
			out.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return out;
	}

	/** Scrolls the list to its top and drags a finger down its refresh layout. */
	private static void pullToRefresh(ListView list) {
		row(list, 0);
		pullToRefresh((View) list.getParent());
	}

	/** A stroke across the signature pad. */
	private static void draw(View pad) {
		// Down, move and up share one down time and come 50 ms apart, so the pad sees one stroke
		// from (20,20) through (120,60) to (200,40).
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 40, 0));
	}

	private static boolean paidBroadcast(MainAct main) {
		// Every broadcast sent through the application so far is searched, so one sent earlier in
		// the test also counts.
		for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
			if ("XF_FINISH_ACTIVITY_WX_CONG_ZI".equals(sent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** Books an open repair request as the booking screen does, from another device of the customer. */
	private static void book(MainAct main, Runnable done) {
		Map<String, String> params = new HashMap<>();
		// The service time lies one day, 86,400,000 ms, after now.
		params.put("serviceTime", String.valueOf(System.currentTimeMillis() + 86_400_000L));
		params.put("supplierId", "287001");
		params.put("orderCustomerAddress", "天水市秦州区岷山路22号");
		params.put("orderCustomerDesc", "燃气表不走字。");
		params.put("orderCustomerPhone", PHONE);
		// Only success calls done, so a refused booking leaves the counter short and the caller's
		// waitFor keeps waiting.
		OkHttpHelper.getInstance().post("http://app.repair-service.example:8080/service-api/api/customer/repair/order/add",
				params, new LoadingCallback<BaseResult>(main, false, null) {
					@Override
					public void success(BaseResult result) {
						done.run();
					}
				});
	}

	private static File photo() throws IOException {
		// A blank 40×40 ARGB bitmap compressed to PNG gives the picker result a real image file;
		// the stream is closed before the file is returned.
		File file = File.createTempFile("order-photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
