/*
 * Binds the gas recharge screen's views to the activity's fields and wires their clicks, then
 * clears those fields on unbind. bind finds each id in the source, fails if a required view is
 * absent, and casts it to the field's type. It gives the recharge button and the ll1 row a
 * debouncing listener that routes to onViewClicked. unbind nulls the same ten fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class GasCongZiAct$$ViewBinder<T extends GasCongZiAct> implements ButterKnife.ViewBinder<T> {
  /**
   * The description passed with each lookup names the field, and the method where one exists, so a
   * missing or mistyped view reports which binding failed. The lookups need the target's layout to
   * be set already.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_cz_et_count, "field 'et_count'");
    target.et_count = finder.castView(view, R.id.gas_cz_et_count, "field 'et_count'");
    view = finder.findRequiredView(source, R.id.gas_cz_tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.gas_cz_tv_money, "field 'tv_money'");
    view = finder.findRequiredView(source, R.id.gas_cz_tv_cz, "field 'tv_cz' and method 'onViewClicked'");
    target.tv_cz = finder.castView(view, R.id.gas_cz_tv_cz, "field 'tv_cz'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on the recharge
    // button reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cz_tv_no_text, "field 'tv_no_text'");
    target.tv_no_text = finder.castView(view, R.id.cz_tv_no_text, "field 'tv_no_text'");
    view = finder.findRequiredView(source, R.id.cz_tv_no_value, "field 'tv_no_value'");
    target.tv_no_value = finder.castView(view, R.id.cz_tv_no_value, "field 'tv_no_value'");
    view = finder.findRequiredView(source, R.id.cz_cg_ll_pay_type_content, "field 'll_pay_type_content'");
    target.ll_pay_type_content = finder.castView(view, R.id.cz_cg_ll_pay_type_content, "field 'll_pay_type_content'");
    view = finder.findRequiredView(source, R.id.gas_yu_e_tv_money, "field 'mGasYuETvMoney'");
    target.mGasYuETvMoney = finder.castView(view, R.id.gas_yu_e_tv_money, "field 'mGasYuETvMoney'");
    view = finder.findRequiredView(source, R.id.gas_cz_tv_unit, "field 'mGasCzTvUnit'");
    target.mGasCzTvUnit = finder.castView(view, R.id.gas_cz_tv_unit, "field 'mGasCzTvUnit'");
    view = finder.findRequiredView(source, R.id.cz_cg_tv_ladder_amount_value, "field 'mCzCgTvLadderAmountValue'");
    target.mCzCgTvLadderAmountValue = finder.castView(view, R.id.cz_cg_tv_ladder_amount_value, "field 'mCzCgTvLadderAmountValue'");
    view = finder.findRequiredView(source, R.id.ll1, "field 'mLl1' and method 'onViewClicked'");
    target.mLl1 = finder.castView(view, R.id.ll1, "field 'mLl1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the references are dropped; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.et_count = null;
    target.tv_money = null;
    target.tv_cz = null;
    target.tv_no_text = null;
    target.tv_no_value = null;
    target.ll_pay_type_content = null;
    target.mGasYuETvMoney = null;
    target.mGasCzTvUnit = null;
    target.mCzCgTvLadderAmountValue = null;
    target.mLl1 = null;
  }
}
