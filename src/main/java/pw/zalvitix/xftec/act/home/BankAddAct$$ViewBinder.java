/*
 * Binds BankAddAct's six annotated fields to views in its layout and sends clicks on the bank name
 * text and the next button to clickView through debouncing listeners. The four inputs for card
 * number, holder name, id number and phone get no listeners. unbind nulls all six fields so the
 * activity drops its view references.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class BankAddAct$$ViewBinder<T extends BankAddAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.et_bankNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bank_add_et_bankNo, "field 'et_bankNo'"), R.id.bank_add_et_bankNo, "field 'et_bankNo'");
    // The bank name is a clickable text rather than an input, so it is bound both as a field and
    // as a click source.
    view = finder.findRequiredView(source, R.id.bank_add_tv_bankName, "field 'tv_bankName' and method 'clickView'");
    target.tv_bankName = (TextView) finder.castView(view, R.id.bank_add_tv_bankName, "field 'tv_bankName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickView(p0);
      }
    });
    target.et_name = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bank_add_et_name, "field 'et_name'"), R.id.bank_add_et_name, "field 'et_name'");
    target.et_cardNo = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bank_add_et_cardNo, "field 'et_cardNo'"), R.id.bank_add_et_cardNo, "field 'et_cardNo'");
    target.et_phone = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.bank_add_et_phone, "field 'et_phone'"), R.id.bank_add_et_phone, "field 'et_phone'");
    // A tap on the next button is what starts validation, through clickView and then next.
    view = finder.findRequiredView(source, R.id.bank_add_tv_next, "field 'tv_next' and method 'clickView'");
    target.tv_next = (TextView) finder.castView(view, R.id.bank_add_tv_next, "field 'tv_next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Fields are cleared in declaration order; the click listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.et_bankNo = null;
    target.tv_bankName = null;
    target.et_name = null;
    target.et_cardNo = null;
    target.et_phone = null;
    target.tv_next = null;
  }
}
