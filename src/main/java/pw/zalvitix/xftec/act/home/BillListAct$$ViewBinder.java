/*
 * Binds the bill list screen's empty-state layout, refresh layout and list view into BillListAct's
 * fields. No click handlers are attached. unbind sets the same three fields back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class BillListAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.BillListAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bill_list_ll_noDatas, "field 'll_noDatas'");
    target.ll_noDatas = finder.castView(view, R.id.bill_list_ll_noDatas, "field 'll_noDatas'");
    view = finder.findRequiredView(source, R.id.bill_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.bill_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.bill_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.bill_list_listview, "field 'mListView'");
  }

  /**
   * Nulls the three view fields set in bind.
   */
  @Override public void unbind(T target) {
    target.ll_noDatas = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
