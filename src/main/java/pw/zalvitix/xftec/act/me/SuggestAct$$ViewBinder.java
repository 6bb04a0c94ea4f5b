/*
 * Binds SuggestAct's feedback text field to the suggest_et view when the activity calls
 * ButterKnife.bind, and clears that field again in unbind.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class SuggestAct$$ViewBinder<T extends SuggestAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggest_et, "field 'et'");
    target.et = finder.castView(view, R.id.suggest_et, "field 'et'");
  }

  @Override public void unbind(T target) {
    target.et = null;
  }
}
