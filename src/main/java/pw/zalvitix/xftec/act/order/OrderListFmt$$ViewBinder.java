/*
 * Finds the pull-to-refresh layout and the list view of an OrderListFmt in the given source by
 * resource id and casts each to its field type. unbind sets both fields back to null so the
 * fragment keeps no view references.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class OrderListFmt$$ViewBinder<T extends OrderListFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.order_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.order_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.order_list_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
