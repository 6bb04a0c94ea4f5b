/*
 * Looks up MyCollectListAct's refresh layout and list view by id in the source, casts them into
 * the target's fields, and nulls both in unbind; no click handlers are attached here.
 */
package pw.zalvitix.xftec.act.me;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class MyCollectListAct$$ViewBinder<T extends MyCollectListAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mMaterialRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.my_collect_list_refresh, "field 'mMaterialRefreshLayout'"), R.id.my_collect_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.my_collect_list_listview, "field 'mListView'"), R.id.my_collect_list_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
