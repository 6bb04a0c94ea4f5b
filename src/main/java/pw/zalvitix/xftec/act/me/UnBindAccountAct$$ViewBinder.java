/*
 * Binds UnBindAccountAct's phone label, code input and two clickable labels to their layout views.
 * The get-code and next labels each get a debouncing listener that passes the clicked view to
 * clickView, which tells them apart by id. unbind sets all four fields back to null.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class UnBindAccountAct$$ViewBinder<T extends UnBindAccountAct> implements ButterKnife.ViewBinder<T> {
  /**
   * All four ids must exist in the unbind_account layout; findRequiredView fails with the given
   * description when one is absent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unbind_account_tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.unbind_account_tv_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.unbind_account_et_code, "field 'et_code'");
    target.et_code = finder.castView(view, R.id.unbind_account_et_code, "field 'et_code'");
    view = finder.findRequiredView(source, R.id.unbind_account_tv_getCode, "field 'tv_getCode' and method 'clickView'");
    target.tv_getCode = finder.castView(view, R.id.unbind_account_tv_getCode, "field 'tv_getCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.unbind_account_tv_next, "field 'tv_next' and method 'clickView'");
    target.tv_next = finder.castView(view, R.id.unbind_account_tv_next, "field 'tv_next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_phone = null;
    target.et_code = null;
    target.tv_getCode = null;
    target.tv_next = null;
  }
}
