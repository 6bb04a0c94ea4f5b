/*
 * Looks up HomeMsgAct's refresh layout and list view in the source, casts each to its field's type
 * and stores it. findRequiredView fails if either id is missing. unbind sets both fields back to
 * null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import pw.zalvitix.xftec.R;

public class HomeMsgAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.HomeMsgAct> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_msg_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.home_msg_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.home_msg_list_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.home_msg_list_lv, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
