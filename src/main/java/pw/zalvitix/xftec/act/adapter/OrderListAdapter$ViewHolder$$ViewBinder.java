/*
 * Connects each view field of an order list row holder to its child view in the row layout, and
 * later releases those views. bind looks up each of the fourteen ids in source through the finder,
 * then casts the found view to the field's declared type. The quoted field names are the labels
 * the finder uses in its error text. unbind sets the same fourteen fields back to null.
 * findRequiredView fails when an id is absent from source, so any layout used with this holder
 * must contain every one of these ids.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

/**
 * Typed on T, so it also serves subclasses of OrderListAdapter.ViewHolder. The holder's
 * constructor calls ButterKnife.bind, which runs bind here with the inflated row view as source.
 */
public class OrderListAdapter$ViewHolder$$ViewBinder<T extends OrderListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each castView call gets the same id and
   * label as its lookup, so a type mismatch is reported against the right field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ll_detail is the row's clickable container; the adapter tags it with the order and opens the
    // detail screen from it.
    view = finder.findRequiredView(source, R.id.order_list_item_ll_detail, "field 'll_detail'");
    target.ll_detail = finder.castView(view, R.id.order_list_item_ll_detail, "field 'll_detail'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_orderTime, "field 'tv_orderTime'");
    target.tv_orderTime = finder.castView(view, R.id.order_list_item_tv_orderTime, "field 'tv_orderTime'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_orderStatus, "field 'tv_orderStatus'");
    target.tv_orderStatus = finder.castView(view, R.id.order_list_item_tv_orderStatus, "field 'tv_orderStatus'");
    view = finder.findRequiredView(source, R.id.order_list_item_iv_workerIcon, "field 'iv_workerIcon'");
    target.iv_workerIcon = finder.castView(view, R.id.order_list_item_iv_workerIcon, "field 'iv_workerIcon'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_workerName, "field 'tv_workerName'");
    target.tv_workerName = finder.castView(view, R.id.order_list_item_tv_workerName, "field 'tv_workerName'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_yuyueTime, "field 'tv_yuyueTime'");
    target.tv_yuyueTime = finder.castView(view, R.id.order_list_item_tv_yuyueTime, "field 'tv_yuyueTime'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_serviceAddress, "field 'tv_serviceAddress'");
    target.tv_serviceAddress = finder.castView(view, R.id.order_list_item_tv_serviceAddress, "field 'tv_serviceAddress'");
    // iv_call is the call button that getView hides or shows depending on the order status and
    // whether a worker is assigned.
    view = finder.findRequiredView(source, R.id.order_list_item_iv_call, "field 'iv_call'");
    target.iv_call = finder.castView(view, R.id.order_list_item_iv_call, "field 'iv_call'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_totalMoney, "field 'tv_totalMoney'");
    target.tv_totalMoney = finder.castView(view, R.id.order_list_item_tv_totalMoney, "field 'tv_totalMoney'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_cancel, "field 'tv_cancel'");
    target.tv_cancel = finder.castView(view, R.id.order_list_item_tv_cancel, "field 'tv_cancel'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_pay, "field 'tv_pay'");
    target.tv_pay = finder.castView(view, R.id.order_list_item_tv_pay, "field 'tv_pay'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_items, "field 'tv_items'");
    target.tv_items = finder.castView(view, R.id.order_list_item_tv_items, "field 'tv_items'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_comment, "field 'tv_comment'");
    target.tv_comment = finder.castView(view, R.id.order_list_item_tv_comment, "field 'tv_comment'");
    view = finder.findRequiredView(source, R.id.order_list_item_tv_closed, "field 'tv_closed'");
    target.tv_closed = finder.castView(view, R.id.order_list_item_tv_closed, "field 'tv_closed'");
  }

  /**
   * Clears the view references so the holder no longer keeps the row's views alive; the holder's
   * bean field is left as it is.
   */
  @Override public void unbind(T target) {
    target.ll_detail = null;
    target.tv_orderTime = null;
    target.tv_orderStatus = null;
    target.iv_workerIcon = null;
    target.tv_workerName = null;
    target.tv_yuyueTime = null;
    target.tv_serviceAddress = null;
    target.iv_call = null;
    target.tv_totalMoney = null;
    target.tv_cancel = null;
    target.tv_pay = null;
    target.tv_items = null;
    target.tv_comment = null;
    target.tv_closed = null;
  }
}
