/*
 * Wires IntegralExchangeFmt's refresh layout and list view from an inflated view tree by resource
 * id and clears them on unbind. The finder throws, naming the quoted field, when a view is missing
 * or cannot be cast.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class IntegralExchangeFmt$$ViewBinder<T extends IntegralExchangeFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.integral_exchange_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.integral_exchange_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.integral_exchange_list_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.integral_exchange_list_lv, "field 'mListView'");
  }

  /**
   * Clearing both fields releases the fragment's references to the old views.
   */
  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
