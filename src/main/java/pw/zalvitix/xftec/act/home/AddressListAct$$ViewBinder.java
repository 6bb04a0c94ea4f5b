/*
 * Wires AddressListAct's three annotated view fields to views found in the inflated layout, and
 * routes clicks on the add row to clickView through a debouncing listener. bind must run before
 * the activity touches these fields; unbind resets all three to null so the activity no longer
 * holds the views.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class AddressListAct$$ViewBinder<T extends AddressListAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Only the add row gets a click listener; the refresh layout and the list view are just looked
    // up, cast and assigned.
    view = finder.findRequiredView(source, R.id.address_list_ll_add, "field 'll_add' and method 'clickView'");
    target.ll_add = (LinearLayout) finder.castView(view, R.id.address_list_ll_add, "field 'll_add'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickView(p0);
      }
    });
    target.mMaterialRefreshLayout = (MaterialRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.address_list_refresh, "field 'mMaterialRefreshLayout'"), R.id.address_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.address_list_listview, "field 'mListView'"), R.id.address_list_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.ll_add = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
