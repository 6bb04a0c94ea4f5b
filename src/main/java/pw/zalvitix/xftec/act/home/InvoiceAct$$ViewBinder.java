/*
 * Connects the invoice screen's list, email field and submit text to InvoiceAct's fields. bind
 * finds each required view in the source, fails with the quoted description if one is missing, and
 * casts it to the field's type. unbind nulls all three so the views are no longer referenced.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class InvoiceAct$$ViewBinder<T extends InvoiceAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.invoice_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.invoice_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.et_eamil, "field 'editText'");
    target.editText = finder.castView(view, R.id.et_eamil, "field 'editText'");
    view = finder.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit'");
    target.tvSubmit = finder.castView(view, R.id.tv_submit, "field 'tvSubmit'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.editText = null;
    target.tvSubmit = null;
  }
}
