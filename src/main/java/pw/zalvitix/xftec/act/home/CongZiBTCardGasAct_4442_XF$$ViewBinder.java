/*
 * Binds the recharge screen's views to the activity's fields and wires three clickable views to
 * its clickView method. bind resolves each view by resource ID through the ButterKnife finder and
 * casts it to the field's type, and unbind clears the same fields once the views are no longer
 * needed.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardGasAct_4442_XF$$ViewBinder<T extends CongZiBTCardGasAct_4442_XF> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails, quoting the field description, when the layout lacks that
   * ID. A layout change that drops one of these views therefore breaks the screen at bind time,
   * not later through a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.tv_no_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_no_value, "field 'tv_no_value'"), R.id.cz_cg_tv_no_value, "field 'tv_no_value'");
    target.tv_name_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_name_value, "field 'tv_name_value'"), R.id.cz_cg_tv_name_value, "field 'tv_name_value'");
    target.tv_card_gas_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_card_gas_value, "field 'tv_card_gas_value'"), R.id.cz_cg_tv_card_gas_value, "field 'tv_card_gas_value'");
    target.tv_price_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_price_value, "field 'tv_price_value'"), R.id.cz_cg_tv_price_value, "field 'tv_price_value'");
    target.tv_ladder_total_amount_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_ladder_total_amount_value, "field 'tv_ladder_total_amount_value'"), R.id.cz_cg_tv_ladder_total_amount_value, "field 'tv_ladder_total_amount_value'");
    target.tv_ladder_amount_text = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_ladder_amount_text, "field 'tv_ladder_amount_text'"), R.id.cz_cg_tv_ladder_amount_text, "field 'tv_ladder_amount_text'");
    target.tv_ladder_amount_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_ladder_amount_value, "field 'tv_ladder_amount_value'"), R.id.cz_cg_tv_ladder_amount_value, "field 'tv_ladder_amount_value'");
    target.et_amount = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_et_amount, "field 'et_amount'"), R.id.cz_cg_et_amount, "field 'et_amount'");
    target.tv_money_value = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_tv_money_value, "field 'tv_money_value'"), R.id.cz_cg_tv_money_value, "field 'tv_money_value'");
    target.ll_pay_type_content = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_ll_pay_type_content, "field 'll_pay_type_content'"), R.id.cz_cg_ll_pay_type_content, "field 'll_pay_type_content'");
    // The found view is both stored in the ll_add_bank field and used as the click source. That is
    // why it is kept in the reused local variable rather than looked up twice.
    view = finder.findRequiredView(source, R.id.cz_cg_ll_add_bank, "field 'll_add_bank' and method 'clickView'");
    target.ll_add_bank = finder.castView(view, R.id.cz_cg_ll_add_bank, "field 'll_add_bank'");
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so rapid taps reach clickView once. clickView then branches on the view ID to tell
    // the buttons apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.clickView(p0);
      }
    });
    target.rl_bank_panel = finder.castView((View) finder.findRequiredView(source, R.id.cz_cg_rl_add_bank_panel, "field 'rl_bank_panel'"), R.id.cz_cg_rl_add_bank_panel, "field 'rl_bank_panel'");
    view = finder.findRequiredView(source, R.id.cz_cg_tv_cz, "field 'tv_cz' and method 'clickView'");
    target.tv_cz = finder.castView(view, R.id.cz_cg_tv_cz, "field 'tv_cz'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.clickView(p0);
      }
    });
    target.mLvNotWrite = finder.castView((View) finder.findRequiredView(source, R.id.lv_not_write, "field 'mLvNotWrite'"), R.id.lv_not_write, "field 'mLvNotWrite'");
    target.mSlNomal = finder.castView((View) finder.findRequiredView(source, R.id.sl_nomal, "field 'mSlNomal'"), R.id.sl_nomal, "field 'mSlNomal'");
    target.ll_shop = finder.castView((View) finder.findRequiredView(source, R.id.ll_shop_info, "field 'll_shop'"), R.id.ll_shop_info, "field 'll_shop'");
    target.rl_real_pay = finder.castView((View) finder.findRequiredView(source, R.id.rl_real_pay_money, "field 'rl_real_pay'"), R.id.rl_real_pay_money, "field 'rl_real_pay'");
    // The read-card button gets only a click listener and no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.cz_cg_tv_dk, "method 'clickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners set in bind stay on the views and keep their
   * reference to the target for as long as those views exist.
   */
  @Override public void unbind(T target) {
    target.tv_no_value = null;
    target.tv_name_value = null;
    target.tv_card_gas_value = null;
    target.tv_price_value = null;
    target.tv_ladder_total_amount_value = null;
    target.tv_ladder_amount_text = null;
    target.tv_ladder_amount_value = null;
    target.et_amount = null;
    target.tv_money_value = null;
    target.ll_pay_type_content = null;
    target.ll_add_bank = null;
    target.rl_bank_panel = null;
    target.tv_cz = null;
    target.mLvNotWrite = null;
    target.mSlNomal = null;
    target.ll_shop = null;
    target.rl_real_pay = null;
  }
}
