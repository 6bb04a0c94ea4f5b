/*
 * Binds GasYueAct's balance text, query button and update-time text to views in the source, and
 * sends query-button clicks to query(). unbind clears all three fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import pw.zalvitix.xftec.R;

public class GasYueAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.GasYueAct> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_yu_e_tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.gas_yu_e_tv_money, "field 'tv_money'");
    // The button view is stored in btn_query and also gets a debouncing click listener. That
    // listener drops repeated taps until it re-enables, so a fast double tap opens one
    // confirmation dialog.
    view = finder.findRequiredView(source, R.id.gas_yu_e_btn_query, "field 'btn_query' and method 'query'");
    target.btn_query = finder.castView(view, R.id.gas_yu_e_btn_query, "field 'btn_query'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.query();
        }
      });
    view = finder.findRequiredView(source, R.id.gas_yu_e_tv_meterInfoUpdateTime, "field 'tv_updateTime'");
    target.tv_updateTime = finder.castView(view, R.id.gas_yu_e_tv_meterInfoUpdateTime, "field 'tv_updateTime'");
  }

  /**
   * Clears every view field, so the activity holds no views once unbound.
   */
  @Override public void unbind(T target) {
    target.tv_money = null;
    target.btn_query = null;
    target.tv_updateTime = null;
  }
}
