/*
 * Binds the login screen's views to a LoginAct. bind looks up the account and password fields and
 * three clickable text views by id, casts each into its target field, and routes clicks on the
 * three text views to clickView. unbind nulls all five fields.
 */
package pw.zalvitix.xftec.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class LoginAct$$ViewBinder<T extends pw.zalvitix.xftec.base.LoginAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when an id is missing from the inflated
    // layout, so renaming an id means changing it both here and in the layout.
    view = finder.findRequiredView(source, R.id.login_et_account, "field 'et_account'");
    target.et_account = finder.castView(view, R.id.login_et_account, "field 'et_account'");
    view = finder.findRequiredView(source, R.id.login_et_pwd, "field 'et_pwd'");
    target.et_pwd = finder.castView(view, R.id.login_et_pwd, "field 'et_pwd'");
    view = finder.findRequiredView(source, R.id.login_tv_find_pwd, "field 'tv_find_pwd' and method 'clickView'");
    target.tv_find_pwd = finder.castView(view, R.id.login_tv_find_pwd, "field 'tv_find_pwd'");
    // The debouncing listener ignores a repeat click that comes right after the first, so a double
    // tap does not run login or open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_tv_login, "field 'tv_login' and method 'clickView'");
    target.tv_login = finder.castView(view, R.id.login_tv_login, "field 'tv_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_tv_reg, "field 'tv_reg' and method 'clickView'");
    target.tv_reg = finder.castView(view, R.id.login_tv_reg, "field 'tv_reg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.et_account = null;
    target.et_pwd = null;
    target.tv_find_pwd = null;
    target.tv_login = null;
    target.tv_reg = null;
  }
}
