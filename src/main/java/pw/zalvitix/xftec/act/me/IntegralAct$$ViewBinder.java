/*
 * Attaches IntegralAct's points label, refresh layout and list view to their layout views by id,
 * and clears them again on unbind.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class IntegralAct$$ViewBinder<T extends IntegralAct> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if the id is missing from the layout; no
    // click handlers are wired here.
    view = finder.findRequiredView(source, R.id.integral_tv_syjf, "field 'tv_syjf'");
    target.tv_syjf = finder.castView(view, R.id.integral_tv_syjf, "field 'tv_syjf'");
    view = finder.findRequiredView(source, R.id.integral_detail_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.integral_detail_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.integral_detail_list_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.integral_detail_list_lv, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.tv_syjf = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
