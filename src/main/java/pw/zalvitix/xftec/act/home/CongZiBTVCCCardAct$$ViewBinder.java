/*
 * Connects the Bluetooth card screen's fields to its layout. bind looks up each required view by
 * resource id, casts it to the field's declared type and stores it on the target. unbind clears
 * the same five fields. A missing id makes bind fail with the quoted field description, so every
 * id here must exist in the screen's layout.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTVCCCardAct$$ViewBinder<T extends CongZiBTVCCCardAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_cz_sm_1, "field 'tv_Scan'");
    target.tv_Scan = finder.castView(view, R.id.gas_cz_sm_1, "field 'tv_Scan'");
    view = finder.findRequiredView(source, R.id.gas_cz_sm_2, "field 'tv_Time'");
    target.tv_Time = finder.castView(view, R.id.gas_cz_sm_2, "field 'tv_Time'");
    view = finder.findRequiredView(source, R.id.gas_cz_sm_3, "field 'tv_Second'");
    target.tv_Second = finder.castView(view, R.id.gas_cz_sm_3, "field 'tv_Second'");
    view = finder.findRequiredView(source, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan' and method 'clickView'");
    target.ll_Scan = finder.castView(view, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan'");
    // Only the scan panel gets a listener. Repeat clicks are debounced, and each accepted click is
    // forwarded to clickView with the tapped view, whose id clickView switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.bt_list_listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.tv_Scan = null;
    target.tv_Time = null;
    target.tv_Second = null;
    target.ll_Scan = null;
    target.mListView = null;
  }
}
