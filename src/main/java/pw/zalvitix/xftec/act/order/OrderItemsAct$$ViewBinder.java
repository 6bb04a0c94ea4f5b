/*
 * Finds the three views that OrderItemsAct uses in the given source by resource id: the container
 * for the item groups and the two cost labels. Each is cast to its field type. findRequiredView
 * fails with the quoted field name when an id is absent. unbind sets all three fields back to
 * null.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class OrderItemsAct$$ViewBinder<T extends OrderItemsAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_items_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.order_items_ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.order_item_tv_otherCost, "field 'tv_otherCost'");
    target.tv_otherCost = finder.castView(view, R.id.order_item_tv_otherCost, "field 'tv_otherCost'");
    view = finder.findRequiredView(source, R.id.order_item_tv_totalCost, "field 'tv_totalCost'");
    target.tv_totalCost = finder.castView(view, R.id.order_item_tv_totalCost, "field 'tv_totalCost'");
  }

  @Override public void unbind(T target) {
    target.ll_content = null;
    target.tv_otherCost = null;
    target.tv_totalCost = null;
  }
}
