/*
 * Finds the name EditText by id in the inflated layout, throwing with the quoted field description
 * if it is absent or not an EditText, and clears the field on unbind.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class ModifyNameAct$$ViewBinder<T extends ModifyNameAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modify_name_et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.modify_name_et_name, "field 'et_name'");
  }

  @Override public void unbind(T target) {
    target.et_name = null;
  }
}
