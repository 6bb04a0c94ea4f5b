/*
 * Binds the refresh layout and the list view of the price menu screen onto a ServicePriceAct,
 * looking up each by id and casting it to the field's type. unbind sets both fields back to null.
 * Both views are required, so a layout missing either id fails during bind.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class ServicePriceAct$$ViewBinder<T extends ServicePriceAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.service_price_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.service_price_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.service_price_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.service_price_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
