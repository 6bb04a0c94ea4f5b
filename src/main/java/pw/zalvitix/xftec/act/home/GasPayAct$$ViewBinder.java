/*
 * Binds GasPayAct's tab indicator, view pager and add-address image to views found in the source,
 * and sends clicks on that image to addAddress. unbind clears the same three fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import pw.zalvitix.xftec.R;

public class GasPayAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.GasPayAct> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_pay_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.gas_pay_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.gas_pay_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.gas_pay_viewpager, "field 'mViewPager'");
    // One view fills iv_add_address and also gets the click listener. The debouncing listener
    // drops repeated clicks that arrive before it re-enables itself, so a fast double tap opens
    // the address screen once.
    view = finder.findRequiredView(source, R.id.gas_pay_iv_add, "field 'iv_add_address' and method 'addAddress'");
    target.iv_add_address = finder.castView(view, R.id.gas_pay_iv_add, "field 'iv_add_address'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addAddress(p0);
        }
      });
  }

  /**
   * Nulls every field that bind set, so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mIndicator = null;
    target.mViewPager = null;
    target.iv_add_address = null;
  }
}
