/*
 * Binds the cancel screen's reason input and confirm button onto an OrderCancelAct, routes the
 * button's clicks to its clickView, and clears both references on unbind.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class OrderCancelAct$$ViewBinder<T extends OrderCancelAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_cancel_et, "field 'et'");
    target.et = finder.castView(view, R.id.order_cancel_et, "field 'et'");
    // Lookup fails if the view is absent; the description names both the field and the click
    // method for that error.
    view = finder.findRequiredView(source, R.id.order_cancel_tv_sure, "field 'tv_sure' and method 'clickView'");
    target.tv_sure = finder.castView(view, R.id.order_cancel_tv_sure, "field 'tv_sure'");
    // The debouncing listener ignores a click that arrives before the previous one is handled, so
    // rapid taps do not open several dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
  }

  /**
   * Nulls the bound views so the activity stops referencing them after teardown.
   */
  @Override public void unbind(T target) {
    target.et = null;
    target.tv_sure = null;
  }
}
