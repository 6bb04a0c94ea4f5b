/*
 * Connects the recharge screen's views to the activity's fields when ButterKnife binds it, and
 * clears those fields again on unbind. bind looks up each view by resource id and casts it to the
 * field's type. Three views also get a click listener that forwards to target.clickView: the
 * recharge button, the add-bank row and the read-card button. unbind nulls every field that bind
 * set, so the activity holds no views from a torn-down layout.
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

public class CongZiNFCCardMoneyAct_4442_BXD$$ViewBinder<T extends CongZiNFCCardMoneyAct_4442_BXD> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is not in the inflated layout,
   * so every id listed here must exist in the activity's content view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cz_cm_tv_1, "field 'tv_1'");
    target.tv_1 = finder.castView(view, R.id.cz_cm_tv_1, "field 'tv_1'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_2, "field 'tv_2'");
    target.tv_2 = finder.castView(view, R.id.cz_cm_tv_2, "field 'tv_2'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_3, "field 'tv_3'");
    target.tv_3 = finder.castView(view, R.id.cz_cm_tv_3, "field 'tv_3'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_4, "field 'tv_4'");
    target.tv_4 = finder.castView(view, R.id.cz_cm_tv_4, "field 'tv_4'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_no_value, "field 'tv_no_value'");
    target.tv_no_value = finder.castView(view, R.id.cz_cm_tv_no_value, "field 'tv_no_value'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_name_value, "field 'tv_name_value'");
    target.tv_name_value = finder.castView(view, R.id.cz_cm_tv_name_value, "field 'tv_name_value'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'");
    target.tv_card_money_value = finder.castView(view, R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'");
    view = finder.findRequiredView(source, R.id.cz_cm_tv_cz, "field 'cz_tv_cz' and method 'clickView'");
    target.cz_tv_cz = finder.castView(view, R.id.cz_cm_tv_cz, "field 'cz_tv_cz'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches
    // clickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cz_cm_et_money, "field 'et_money'");
    target.et_money = finder.castView(view, R.id.cz_cm_et_money, "field 'et_money'");
    view = finder.findRequiredView(source, R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'");
    target.ll_pay_type_content = finder.castView(view, R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'");
    view = finder.findRequiredView(source, R.id.cz_cm_ll_add_bank, "field 'll_add_bank' and method 'clickView'");
    target.ll_add_bank = finder.castView(view, R.id.cz_cm_ll_add_bank, "field 'll_add_bank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'");
    target.rl_bank_panel = finder.castView(view, R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'");
    view = finder.findRequiredView(source, R.id.lv_not_write, "field 'mLvNotWrite'");
    target.mLvNotWrite = finder.castView(view, R.id.lv_not_write, "field 'mLvNotWrite'");
    view = finder.findRequiredView(source, R.id.sl_nomal, "field 'mSlNomal'");
    target.mSlNomal = finder.castView(view, R.id.sl_nomal, "field 'mSlNomal'");
    // The read-card button has no field in the activity, only the click handler, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.cz_cm_tv_dk, "method 'clickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Clears the same fourteen fields that bind assigned; the click listeners stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.tv_1 = null;
    target.tv_2 = null;
    target.tv_3 = null;
    target.tv_4 = null;
    target.tv_no_value = null;
    target.tv_name_value = null;
    target.tv_card_money_value = null;
    target.cz_tv_cz = null;
    target.et_money = null;
    target.ll_pay_type_content = null;
    target.ll_add_bank = null;
    target.rl_bank_panel = null;
    target.mLvNotWrite = null;
    target.mSlNomal = null;
  }
}
