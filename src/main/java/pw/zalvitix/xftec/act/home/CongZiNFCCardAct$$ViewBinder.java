/*
 * Connects the NFC card screen's four view fields to its layout by id, casting each to its
 * declared type, and unbind sets them back to null. Clicks on the scan panel go through a
 * debouncing listener to the screen's clickView, which restarts the countdown.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiNFCCardAct$$ViewBinder<T extends CongZiNFCCardAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_cz_dk_1, "field 'tv_Scan'");
    target.tv_Scan = finder.castView(view, R.id.gas_cz_dk_1, "field 'tv_Scan'");
    view = finder.findRequiredView(source, R.id.gas_cz_dk_2, "field 'tv_Time'");
    target.tv_Time = finder.castView(view, R.id.gas_cz_dk_2, "field 'tv_Time'");
    view = finder.findRequiredView(source, R.id.gas_cz_dk_3, "field 'tv_Second'");
    target.tv_Second = finder.castView(view, R.id.gas_cz_dk_3, "field 'tv_Second'");
    view = finder.findRequiredView(source, R.id.gas_cz_nfc_ll_scan_panel, "field 'll_Scan' and method 'clickView'");
    target.ll_Scan = finder.castView(view, R.id.gas_cz_nfc_ll_scan_panel, "field 'll_Scan'");
    // Forwards the tapped view, whose id clickView switches on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_Scan = null;
    target.tv_Time = null;
    target.tv_Second = null;
    target.ll_Scan = null;
  }
}
