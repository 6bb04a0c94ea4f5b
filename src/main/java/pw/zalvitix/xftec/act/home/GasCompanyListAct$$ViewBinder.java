/*
 * Looks up the three views of the gas company list screen in a source and stores them into the
 * matching fields of the target activity, then clears those fields again on unbind.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class GasCompanyListAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.GasCompanyListAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout lacking any of these ids fails here; the
   * quoted text names the field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_company_list_et_search, "field 'et_search'");
    target.et_search = finder.castView(view, R.id.gas_company_list_et_search, "field 'et_search'");
    view = finder.findRequiredView(source, R.id.gas_company_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.gas_company_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.gas_company_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.gas_company_list_listview, "field 'mListView'");
  }

  /**
   * Nulls the fields so the activity stops holding the views; bind must run again before they are
   * used.
   */
  @Override public void unbind(T target) {
    target.et_search = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
