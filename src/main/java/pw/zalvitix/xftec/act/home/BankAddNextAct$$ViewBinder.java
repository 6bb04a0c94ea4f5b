/*
 * Attaches the bank-card verification screen's four views to the matching fields of BankAddNextAct
 * and routes taps on the get-code and save views to its clickView method. unbind clears those
 * fields again. Each lookup fails with an exception naming the field when its id is absent from
 * the inflated layout.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class BankAddNextAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.BankAddNextAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bank_add_next_tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.bank_add_next_tv_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.bank_add_next_et_code, "field 'et_code'");
    target.et_code = finder.castView(view, R.id.bank_add_next_et_code, "field 'et_code'");
    view = finder.findRequiredView(source, R.id.bank_add_next_tv_getCode, "field 'tv_getCode' and method 'clickView'");
    target.tv_getCode = finder.castView(view, R.id.bank_add_next_tv_getCode, "field 'tv_getCode'");
    // The listener goes on the same view that was just cast into the field. The debouncing
    // listener ignores further taps until the current one has been dispatched, so one rapid double
    // tap calls clickView once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickView(v);
        }
      });
    view = finder.findRequiredView(source, R.id.bank_add_next_tv_save, "field 'tv_save' and method 'clickView'");
    target.tv_save = finder.castView(view, R.id.bank_add_next_tv_save, "field 'tv_save'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickView(v);
        }
      });
  }

  /**
   * Only the field references are cleared here. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tv_phone = null;
    target.et_code = null;
    target.tv_getCode = null;
    target.tv_save = null;
  }
}
