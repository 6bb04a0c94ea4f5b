/*
 * Binds PayAccountAddAct's five view fields and routes clicks on the unit row and the save text to
 * its clickView method: bind looks each id up in the source, fails with the quoted description if
 * it is absent, casts it to the field type and attaches listeners to the two clickable views,
 * while unbind nulls all five fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class PayAccountAddAct$$ViewBinder<T extends PayAccountAddAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pay_account_add_tv_mark, "field 'tv_mark'");
    target.tv_mark = finder.<TextView>castView(view, R.id.pay_account_add_tv_mark, "field 'tv_mark'");
    view = finder.findRequiredView(source, R.id.pay_account_add_rl_unit, "field 'rl_unit' and method 'clickView'");
    target.rl_unit = finder.<RelativeLayout>castView(view, R.id.pay_account_add_rl_unit, "field 'rl_unit'");
    // ButterKnife's debouncing listener drops a repeated click arriving before the first has been
    // handled, then passes the clicked view to clickView, which branches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.pay_account_add_tv_unit, "field 'tv_unit'");
    target.tv_unit = finder.<TextView>castView(view, R.id.pay_account_add_tv_unit, "field 'tv_unit'");
    view = finder.findRequiredView(source, R.id.pay_account_add_et_accountNo, "field 'et_accountNo'");
    target.et_accountNo = finder.<EditText>castView(view, R.id.pay_account_add_et_accountNo, "field 'et_accountNo'");
    view = finder.findRequiredView(source, R.id.pay_account_add_tv_save, "field 'tv_save' and method 'clickView'");
    target.tv_save = finder.<TextView>castView(view, R.id.pay_account_add_tv_save, "field 'tv_save'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_mark = null;
    target.rl_unit = null;
    target.tv_unit = null;
    target.et_accountNo = null;
    target.tv_save = null;
  }
}
