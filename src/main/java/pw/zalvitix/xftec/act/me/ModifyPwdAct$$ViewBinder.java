/*
 * Connects ModifyPwdAct's old, new and confirm password fields and its OK button to views found by
 * id in the source, sends OK clicks to clickView, and clears all four references again in unbind.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class ModifyPwdAct$$ViewBinder<T extends ModifyPwdAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.et_old = finder.castView(finder.findRequiredView(source, R.id.modify_pwd_et_old, "field 'et_old'"), R.id.modify_pwd_et_old, "field 'et_old'");
    target.et_new1 = finder.castView(finder.findRequiredView(source, R.id.modify_pwd_et_new1, "field 'et_new1'"), R.id.modify_pwd_et_new1, "field 'et_new1'");
    target.et_new2 = finder.castView(finder.findRequiredView(source, R.id.modify_pwd_et_new2, "field 'et_new2'"), R.id.modify_pwd_et_new2, "field 'et_new2'");
    // A single lookup serves both the tv_ok field and its click handler, so the description names
    // both bindings that depend on this view.
    View view = finder.findRequiredView(source, R.id.modify_pwd_tv_ok, "field 'tv_ok' and method 'clickView'");
    target.tv_ok = finder.castView(view, R.id.modify_pwd_tv_ok, "field 'tv_ok'");
    // DebouncingOnClickListener collapses rapid repeated taps into one clickView call, so one tap
    // cannot send the change request twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clickView(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.et_old = null;
    target.et_new1 = null;
    target.et_new2 = null;
    target.tv_ok = null;
  }
}
