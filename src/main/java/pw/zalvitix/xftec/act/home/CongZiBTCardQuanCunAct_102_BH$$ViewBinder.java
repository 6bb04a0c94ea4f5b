/*
 * Looks up the order screen's views in a layout source and assigns them to fields of the target
 * activity. Clicks on the select-all checkbox and two text views are routed to the target's
 * clickView. bind must run before any of these fields are used, and unbind later sets each field
 * bind filled back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

/**
 * The type parameter lets the same binder fill the fields of any subclass of the activity.
 */
public class CongZiBTCardQuanCunAct_102_BH$$ViewBinder<T extends CongZiBTCardQuanCunAct_102_BH> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if the id is absent, and castView throws if the view is not the
   * field's type; the quoted text names the field in that error, so a missing view fails at bind
   * time rather than as a later null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_no_value, "field 'tv_no_value'");
    target.tv_no_value = finder.castView(view, R.id.cz_card_order_tv_no_value, "field 'tv_no_value'");
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_name_value, "field 'tv_name_value'");
    target.tv_name_value = finder.castView(view, R.id.cz_card_order_tv_name_value, "field 'tv_name_value'");
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_card_money_text, "field 'tv_card_money_text'");
    target.tv_card_money_text = finder.castView(view, R.id.cz_card_order_tv_card_money_text, "field 'tv_card_money_text'");
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_card_money_value, "field 'tv_card_money_value'");
    target.tv_card_money_value = finder.castView(view, R.id.cz_card_order_tv_card_money_value, "field 'tv_card_money_value'");
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_count, "field 'tv_card_order_count'");
    target.tv_card_order_count = finder.castView(view, R.id.cz_card_order_tv_count, "field 'tv_card_order_count'");
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_order_money, "field 'tv_order_money'");
    target.tv_order_money = finder.castView(view, R.id.cz_card_order_tv_order_money, "field 'tv_order_money'");
    // The description names both the field and the click method, since this one view serves both.
    view = finder.findRequiredView(source, R.id.cz_card_order_cbx_all, "field 'cbx_card_order_all' and method 'clickView'");
    target.cbx_card_order_all = finder.castView(view, R.id.cz_card_order_cbx_all, "field 'cbx_card_order_all'");
    // The debouncing listener ignores repeated taps until the current click has been handled, so a
    // double tap does not call clickView twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // All three listeners pass the tapped view itself, so clickView has to tell the checkbox
        // and the two text views apart by that view.
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_dk, "field 'tv_dk' and method 'clickView'");
    target.tv_dk = finder.castView(view, R.id.cz_card_order_tv_dk, "field 'tv_dk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cz_card_order_tv_cz, "field 'tv_cz' and method 'clickView'");
    target.tv_cz = finder.castView(view, R.id.cz_card_order_tv_cz, "field 'tv_cz'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    // The refresh layout and list view get no listeners here; they are only assigned.
    view = finder.findRequiredView(source, R.id.cz_order_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.cz_order_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.cz_order_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.cz_order_list_listview, "field 'mListView'");
  }

  /**
   * Clears the same eleven fields bind assigned, so the target no longer holds the views; the
   * click listeners set on those views are left in place.
   */
  @Override public void unbind(T target) {
    target.tv_no_value = null;
    target.tv_name_value = null;
    target.tv_card_money_text = null;
    target.tv_card_money_value = null;
    target.tv_card_order_count = null;
    target.tv_order_money = null;
    target.cbx_card_order_all = null;
    target.tv_dk = null;
    target.tv_cz = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
