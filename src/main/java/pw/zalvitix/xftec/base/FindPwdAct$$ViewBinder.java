/*
 * Binds the password-recovery screen's views to a FindPwdAct. bind looks up each required view by
 * id in the source, casts it into the matching target field, and wires the two clickable text
 * views to the target's clickView. unbind clears the same six fields.
 */
package pw.zalvitix.xftec.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class FindPwdAct$$ViewBinder<T extends pw.zalvitix.xftec.base.FindPwdAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout lacks the id, so every id
    // used here must exist in the layout the target inflates.
    view = finder.findRequiredView(source, R.id.find_pwd_et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.find_pwd_et_phone, "field 'et_phone'");
    view = finder.findRequiredView(source, R.id.find_pwd_et_code, "field 'et_code'");
    target.et_code = finder.castView(view, R.id.find_pwd_et_code, "field 'et_code'");
    view = finder.findRequiredView(source, R.id.find_pwd_et_pwd1, "field 'et_pwd1'");
    target.et_pwd1 = finder.castView(view, R.id.find_pwd_et_pwd1, "field 'et_pwd1'");
    view = finder.findRequiredView(source, R.id.find_pwd_et_pwd2, "field 'et_pwd2'");
    target.et_pwd2 = finder.castView(view, R.id.find_pwd_et_pwd2, "field 'et_pwd2'");
    view = finder.findRequiredView(source, R.id.find_pwd_tv_getCode, "field 'tv_getCode' and method 'clickView'");
    target.tv_getCode = finder.castView(view, R.id.find_pwd_tv_getCode, "field 'tv_getCode'");
    // The debouncing listener ignores a click that arrives right after another, so one tap gives
    // one clickView call, which then switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.find_pwd_tv_ok, "field 'tv_ok' and method 'clickView'");
    target.tv_ok = finder.castView(view, R.id.find_pwd_tv_ok, "field 'tv_ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.et_phone = null;
    target.et_code = null;
    target.et_pwd1 = null;
    target.et_pwd2 = null;
    target.tv_getCode = null;
    target.tv_ok = null;
  }
}
