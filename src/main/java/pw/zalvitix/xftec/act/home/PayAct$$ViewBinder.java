/*
 * Looks up four views of a PayAct by id, casts them into its fields, and attaches debounced click
 * listeners to two of them, both of which call the target's addBank. bind must run before the
 * fields are used. unbind nulls the same four fields so the target no longer holds the views.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

// Generated code from Butter Knife. Do not modify!
public class PayAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.PayAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only appears in the exception that findRequiredView raises when the
    // id is absent from source. A missing view therefore fails binding instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.pay_tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.pay_tv_money, "field 'tv_money'");
    view = finder.findRequiredView(source, R.id.pay_pay_type_content, "field 'll_pay_type_content'");
    target.ll_pay_type_content = finder.castView(view, R.id.pay_pay_type_content, "field 'll_pay_type_content'");
    view = finder.findRequiredView(source, R.id.pay_ll_add_bank, "field 'll_add_bank' and method 'addBank'");
    target.ll_add_bank = finder.castView(view, R.id.pay_ll_add_bank, "field 'll_add_bank'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.addBank(p0);
        }
      });
    // Both listeners call the same addBank, which tells the two clicks apart by view id.
    view = finder.findRequiredView(source, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei' and method 'addBank'");
    target.tv_jiaoFei = finder.castView(view, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.addBank(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.tv_money = null;
    target.ll_pay_type_content = null;
    target.ll_add_bank = null;
    target.tv_jiaoFei = null;
  }
}
