/*
 * Looks up sixteen views by resource id in the source and stores each in a field of the target
 * CongZiAct, also routing clicks on two of them to the target's clickView. bind must run before
 * any of those fields are read. unbind afterwards nulls the same sixteen fields, so the pair must
 * stay in step whenever a field is added or removed.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class CongZiAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.CongZiAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source rather than returning null, and
    // the quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.cz_tv_1, "field 'tv_1'");
    // castView converts the found View to the declared type of the target field and fails with the
    // same description if the view is of another class.
    target.tv_1 = finder.castView(view, R.id.cz_tv_1, "field 'tv_1'");
    view = finder.findRequiredView(source, R.id.cz_tv_2, "field 'tv_2'");
    target.tv_2 = finder.castView(view, R.id.cz_tv_2, "field 'tv_2'");
    view = finder.findRequiredView(source, R.id.cz_tv_3, "field 'tv_3'");
    target.tv_3 = finder.castView(view, R.id.cz_tv_3, "field 'tv_3'");
    view = finder.findRequiredView(source, R.id.cz_tv_4, "field 'tv_4'");
    target.tv_4 = finder.castView(view, R.id.cz_tv_4, "field 'tv_4'");
    view = finder.findRequiredView(source, R.id.cz_tv_no_text, "field 'tv_no_text'");
    target.tv_no_text = finder.castView(view, R.id.cz_tv_no_text, "field 'tv_no_text'");
    view = finder.findRequiredView(source, R.id.cz_tv_no_value, "field 'tv_no_value'");
    target.tv_no_value = finder.castView(view, R.id.cz_tv_no_value, "field 'tv_no_value'");
    view = finder.findRequiredView(source, R.id.cz_tv_account_balance_value, "field 'tv_account_balance'");
    target.tv_account_balance = finder.castView(view, R.id.cz_tv_account_balance_value, "field 'tv_account_balance'");
    // This view is both stored and given a click listener, which is why its description names the
    // field and the method.
    view = finder.findRequiredView(source, R.id.cz_tv_cz, "field 'cz_tv_cz' and method 'clickView'");
    target.cz_tv_cz = finder.castView(view, R.id.cz_tv_cz, "field 'cz_tv_cz'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        // The debouncing listener drops rapid repeat taps, so clickView runs at most once per
        // burst.
        @Override public void doClick(
          View p0
        ) {
          // The tapped view is passed on so clickView can tell this control apart from
          // ll_add_bank, which shares the handler.
          target.clickView(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_bill_tip, "field 'tv_bill_tip'");
    target.tv_bill_tip = finder.castView(view, R.id.tv_bill_tip, "field 'tv_bill_tip'");
    view = finder.findRequiredView(source, R.id.cz_et_money, "field 'et_money'");
    target.et_money = finder.castView(view, R.id.cz_et_money, "field 'et_money'");
    view = finder.findRequiredView(source, R.id.cz_rl_account_balance, "field 'rl_account_balance'");
    target.rl_account_balance = finder.castView(view, R.id.cz_rl_account_balance, "field 'rl_account_balance'");
    view = finder.findRequiredView(source, R.id.cz_ll_pay_type_content, "field 'll_pay_type_content'");
    target.ll_pay_type_content = finder.castView(view, R.id.cz_ll_pay_type_content, "field 'll_pay_type_content'");
    // Second click source wired to the same clickView handler.
    view = finder.findRequiredView(source, R.id.cz_ll_add_bank, "field 'll_add_bank' and method 'clickView'");
    target.ll_add_bank = finder.castView(view, R.id.cz_ll_add_bank, "field 'll_add_bank'");
    ((View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.clickView(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.cz_rl_add_bank_panel, "field 'rl_bank_panel'");
    target.rl_bank_panel = finder.castView(view, R.id.cz_rl_add_bank_panel, "field 'rl_bank_panel'");
    view = finder.findRequiredView(source, R.id.lv_bill, "field 'mLvBill'");
    target.mLvBill = finder.castView(view, R.id.lv_bill, "field 'mLvBill'");
    view = finder.findRequiredView(source, R.id.sl, "field 'mSl'");
    target.mSl = finder.castView(view, R.id.sl, "field 'mSl'");
  }

  /**
   * Releases the view references held by the target; the click listeners set in bind stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.tv_1 = null;
    target.tv_2 = null;
    target.tv_3 = null;
    target.tv_4 = null;
    target.tv_no_text = null;
    target.tv_no_value = null;
    target.tv_account_balance = null;
    target.cz_tv_cz = null;
    target.tv_bill_tip = null;
    target.et_money = null;
    target.rl_account_balance = null;
    target.ll_pay_type_content = null;
    target.ll_add_bank = null;
    target.rl_bank_panel = null;
    target.mLvBill = null;
    target.mSl = null;
  }
}
