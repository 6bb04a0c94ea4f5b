/*
 * Connects CongZiBTCardAct_HY to its layout: bind looks up each required view by id in the source,
 * casts it and stores it in the target's fields, and unbind clears those fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

// Generated code from Butter Knife. Do not modify!
public class CongZiBTCardAct_HY$$ViewBinder<T extends pw.zalvitix.xftec.act.home.CongZiBTCardAct_HY> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.tv_Scan = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gas_cz_sm_1, "field 'tv_Scan'"), R.id.gas_cz_sm_1, "field 'tv_Scan'");
    target.tv_Time = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gas_cz_sm_2, "field 'tv_Time'"), R.id.gas_cz_sm_2, "field 'tv_Time'");
    target.tv_Second = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gas_cz_sm_3, "field 'tv_Second'"), R.id.gas_cz_sm_3, "field 'tv_Second'");
    View view;
    // The scan panel is both stored in a field and made clickable, so the message used if the view
    // is missing names both the field and clickView.
    view = (View) finder.findRequiredView(source, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan' and method 'clickView'");
    target.ll_Scan = (LinearLayout) finder.castView(view, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan'");
    // The debouncing listener passes taps on to clickView on the target and filters out rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    target.mListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.bt_list_listview, "field 'mListView'"), R.id.bt_list_listview, "field 'mListView'");
  }

  /**
   * Only the fields are cleared here. The click listener stays on the panel view.
   */
  @Override public void unbind(T target) {
    target.tv_Scan = null;
    target.tv_Time = null;
    target.tv_Second = null;
    target.ll_Scan = null;
    target.mListView = null;
  }
}
