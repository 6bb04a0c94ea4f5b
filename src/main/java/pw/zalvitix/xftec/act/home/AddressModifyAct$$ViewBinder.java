/*
 * Connects AddressModifyAct's four annotated fields to views in its layout and sends clicks on the
 * city row and the delete row to clickView, each through a debouncing listener. The city text and
 * the address input are assigned without listeners. unbind sets all four fields back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class AddressModifyAct$$ViewBinder<T extends AddressModifyAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address_modify_rl_select_city, "field 'rl_select_city' and method 'clickView'");
    target.rl_select_city = (RelativeLayout) finder.castView(view, R.id.address_modify_rl_select_city, "field 'rl_select_city'");
    // The tapped view is forwarded as is, so clickView tells the two rows apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickView(p0);
      }
    });
    target.tv_city = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.address_modify_tv_city, "field 'tv_city'"), R.id.address_modify_tv_city, "field 'tv_city'");
    target.et_address = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.address_modify_et_address, "field 'et_address'"), R.id.address_modify_et_address, "field 'et_address'");
    // The shared view variable is reused here, so the delete row, like the city row above, gets
    // both its field cast and its own click listener.
    view = finder.findRequiredView(source, R.id.address_modify_ll_delete, "field 'll_delete' and method 'clickView'");
    target.ll_delete = (LinearLayout) finder.castView(view, R.id.address_modify_ll_delete, "field 'll_delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickView(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.rl_select_city = null;
    target.tv_city = null;
    target.et_address = null;
    target.ll_delete = null;
  }
}
