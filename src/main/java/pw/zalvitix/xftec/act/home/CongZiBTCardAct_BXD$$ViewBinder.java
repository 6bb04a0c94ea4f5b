/*
 * Binds the activity's five view fields to the views with the matching layout ids, gives the scan
 * panel a debounced click handler that calls clickView, and clears the same fields again on
 * unbind.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardAct_BXD$$ViewBinder<T extends CongZiBTCardAct_BXD> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_cz_sm_1, "field 'tv_Scan'");
    target.tv_Scan = finder.castView(view, R.id.gas_cz_sm_1, "field 'tv_Scan'");
    view = finder.findRequiredView(source, R.id.gas_cz_sm_2, "field 'tv_Time'");
    target.tv_Time = finder.castView(view, R.id.gas_cz_sm_2, "field 'tv_Time'");
    view = finder.findRequiredView(source, R.id.gas_cz_sm_3, "field 'tv_Second'");
    target.tv_Second = finder.castView(view, R.id.gas_cz_sm_3, "field 'tv_Second'");
    // The scan panel is both stored in ll_Scan and given a listener, so the message for a missing
    // view names the field and the method.
    view = finder.findRequiredView(source, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan' and method 'clickView'");
    target.ll_Scan = finder.castView(view, R.id.gas_cz_bt_ll_scan_panel, "field 'll_Scan'");
    // Each click is passed on to target.clickView, and rapid repeat clicks are held back by the
    // debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bt_list_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.bt_list_listview, "field 'mListView'");
  }

  /**
   * Nulls each of the five fields set by bind, so the activity holds no views after unbind.
   */
  @Override public void unbind(T target) {
    target.tv_Scan = null;
    target.tv_Time = null;
    target.tv_Second = null;
    target.ll_Scan = null;
    target.mListView = null;
  }
}
