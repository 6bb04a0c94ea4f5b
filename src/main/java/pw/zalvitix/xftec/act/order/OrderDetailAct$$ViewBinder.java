/*
 * Attaches OrderDetailAct's view fields to the views of its layout, and detaches them again. bind
 * looks up each required view by resource id through the Finder, casts it to the field's declared
 * type and stores it on the target. Five of those views also get a debounced click listener that
 * forwards to target.clickView. unbind sets every field that bind assigned back to null, so the
 * activity stops holding references to the view hierarchy.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

/**
 * The type parameter lets one binder serve OrderDetailAct or a subclass, since it only touches
 * fields and the clickView method that a subclass inherits.
 */
public class OrderDetailAct$$ViewBinder<T extends OrderDetailAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Here source is the activity itself, passed through ButterKnife.bind(this). A required lookup
   * throws if its id is absent, so a layout that drops any of these ids fails at bind time instead
   * of leaving a null field to fail later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; the listeners receive the clicked view through their
    // doClick argument, not through this variable.
    View view;
    // The quoted string only names the field (and the method, where there is one) in the error
    // message raised when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderStatus, "field 'tv_orderStatus'");
    // castView casts to the type inferred from the field being assigned, so a layout view of
    // another class fails here with a message naming that field.
    target.tv_orderStatus = finder.castView(view, R.id.order_detail_tv_orderStatus, "field 'tv_orderStatus'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderTime, "field 'tv_orderTime'");
    target.tv_orderTime = finder.castView(view, R.id.order_detail_tv_orderTime, "field 'tv_orderTime'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderAddress, "field 'tv_orderAddress'");
    target.tv_orderAddress = finder.castView(view, R.id.order_detail_tv_orderAddress, "field 'tv_orderAddress'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_gasCompany, "field 'tv_gasCompany'");
    target.tv_gasCompany = finder.castView(view, R.id.order_detail_tv_gasCompany, "field 'tv_gasCompany'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_payInfo, "field 'll_payInfo'");
    target.ll_payInfo = finder.castView(view, R.id.order_detail_ll_payInfo, "field 'll_payInfo'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_totalMoney, "field 'tv_totalMoney'");
    target.tv_totalMoney = finder.castView(view, R.id.order_detail_tv_totalMoney, "field 'tv_totalMoney'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_des_content, "field 'll_des_content'");
    target.ll_des_content = finder.castView(view, R.id.order_detail_ll_des_content, "field 'll_des_content'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_worker_detail, "field 'll_worker_detail'");
    target.ll_worker_detail = finder.castView(view, R.id.order_detail_ll_worker_detail, "field 'll_worker_detail'");
    // The message also names clickView because this row gets a listener. All five clickable views
    // route to the same clickView, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.order_detail_rl_workerDetail, "field 'rl_workerDetail' and method 'clickView'");
    target.rl_workerDetail = finder.castView(view, R.id.order_detail_rl_workerDetail, "field 'rl_workerDetail'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does not
    // run clickView twice and open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // target is final so the anonymous listener can capture it; the listener keeps the
        // activity reachable for as long as the view holds the listener.
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_detail_iv_head, "field 'iv_head'");
    target.iv_head = finder.castView(view, R.id.order_detail_iv_head, "field 'iv_head'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_workerName, "field 'tv_workerName'");
    target.tv_workerName = finder.castView(view, R.id.order_detail_tv_workerName, "field 'tv_workerName'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_workerStar, "field 'll_workerStar'");
    target.ll_workerStar = finder.castView(view, R.id.order_detail_ll_workerStar, "field 'll_workerStar'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_workerOtherInfo, "field 'tv_workerOtherInfo'");
    target.tv_workerOtherInfo = finder.castView(view, R.id.order_detail_tv_workerOtherInfo, "field 'tv_workerOtherInfo'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_repairAddress, "field 'tv_repairAddress'");
    target.tv_repairAddress = finder.castView(view, R.id.order_detail_tv_repairAddress, "field 'tv_repairAddress'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_repairTime, "field 'tv_repairTime'");
    target.tv_repairTime = finder.castView(view, R.id.order_detail_tv_repairTime, "field 'tv_repairTime'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_wxnr, "field 'll_wxnr'");
    target.ll_wxnr = finder.castView(view, R.id.order_detail_ll_wxnr, "field 'll_wxnr'");
    view = finder.findRequiredView(source, R.id.order_detail_ll_worker_des_content, "field 'll_worker_des_content'");
    target.ll_worker_des_content = finder.castView(view, R.id.order_detail_ll_worker_des_content, "field 'll_worker_des_content'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderNo, "field 'tv_orderNo'");
    target.tv_orderNo = finder.castView(view, R.id.order_detail_tv_orderNo, "field 'tv_orderNo'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderCreateTime, "field 'tv_orderCreateTime'");
    target.tv_orderCreateTime = finder.castView(view, R.id.order_detail_tv_orderCreateTime, "field 'tv_orderCreateTime'");
    view = finder.findRequiredView(source, R.id.order_detail_tv_orderPayTime, "field 'tv_orderPayTime'");
    target.tv_orderPayTime = finder.castView(view, R.id.order_detail_tv_orderPayTime, "field 'tv_orderPayTime'");
    view = finder.findRequiredView(source, R.id.order_detail_bottom_tv_totalMoney, "field 'tv_bottomTotalMoney'");
    target.tv_bottomTotalMoney = finder.castView(view, R.id.order_detail_bottom_tv_totalMoney, "field 'tv_bottomTotalMoney'");
    // The cancel, pay, items and comment views all reuse clickView. Whether they are visible is
    // decided by the activity's status switch, not here.
    view = finder.findRequiredView(source, R.id.order_detail_tv_bottom_cancel, "field 'tv_cancel' and method 'clickView'");
    target.tv_cancel = finder.castView(view, R.id.order_detail_tv_bottom_cancel, "field 'tv_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_detail_tv_bottom_pay, "field 'tv_pay' and method 'clickView'");
    target.tv_pay = finder.castView(view, R.id.order_detail_tv_bottom_pay, "field 'tv_pay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_detail_tv_bottom_items, "field 'tv_items' and method 'clickView'");
    target.tv_items = finder.castView(view, R.id.order_detail_tv_bottom_items, "field 'tv_items'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.order_detail_tv_bottom_comment, "field 'tv_comment' and method 'clickView'");
    target.tv_comment = finder.castView(view, R.id.order_detail_tv_bottom_comment, "field 'tv_comment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    // Unlike the other bottom views, tv_closed gets no listener, so it only displays the closed
    // state.
    view = finder.findRequiredView(source, R.id.order_detail_tv_bottom_closed, "field 'tv_closed'");
    target.tv_closed = finder.castView(view, R.id.order_detail_tv_bottom_closed, "field 'tv_closed'");
  }

  /**
   * Clears each field bind assigned, in the same order, so the activity no longer references its
   * views; the click listeners set in bind remain on the views themselves.
   */
  @Override public void unbind(T target) {
    target.tv_orderStatus = null;
    target.tv_orderTime = null;
    target.tv_orderAddress = null;
    target.tv_gasCompany = null;
    target.ll_payInfo = null;
    target.tv_totalMoney = null;
    target.ll_des_content = null;
    target.ll_worker_detail = null;
    target.rl_workerDetail = null;
    target.iv_head = null;
    target.tv_workerName = null;
    target.ll_workerStar = null;
    target.tv_workerOtherInfo = null;
    target.tv_repairAddress = null;
    target.tv_repairTime = null;
    target.ll_wxnr = null;
    target.ll_worker_des_content = null;
    target.tv_orderNo = null;
    target.tv_orderCreateTime = null;
    target.tv_orderPayTime = null;
    target.tv_bottomTotalMoney = null;
    target.tv_cancel = null;
    target.tv_pay = null;
    target.tv_items = null;
    target.tv_comment = null;
    target.tv_closed = null;
  }
}
