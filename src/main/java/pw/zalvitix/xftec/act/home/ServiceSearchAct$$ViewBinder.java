/*
 * Binds the refresh layout, the search box and the result list of the search screen onto a
 * ServiceSearchAct, looking up each view by id and casting it to the field's type. unbind sets all
 * three fields back to null. Every lookup is required, so the bound layout must contain all three
 * ids or binding fails.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class ServiceSearchAct$$ViewBinder<T extends ServiceSearchAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.service_query_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.service_query_refresh, "field 'mMaterialRefreshLayout'");
    
    view = finder.findRequiredView(source, R.id.ss_search_et, "field 'et_search'");
    target.et_search = finder.castView(view, R.id.ss_search_et, "field 'et_search'");
    
    view = finder.findRequiredView(source, R.id.service_query_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.service_query_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.et_search = null;
    target.mListView = null;
  }
}
