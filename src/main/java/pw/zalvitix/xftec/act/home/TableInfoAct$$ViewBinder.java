/*
 * Attaches TableInfoAct's views to its fields by resource id and wires its query button to
 * clickView; unbind drops the same references. Each field is filled by findRequiredView followed
 * by castView. The quoted text names the field in the error raised when a view is missing or has
 * the wrong type.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

/**
 * The binder assigns the target's fields directly, so those fields in TableInfoAct must stay
 * non-private and keep these names.
 */
public class TableInfoAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.TableInfoAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.table_info_tv_status, "field 'tv_status'");
    target.tv_status = finder.castView(view, R.id.table_info_tv_status, "field 'tv_status'");
    view = finder.findRequiredView(source, R.id.table_info_tv_curPrice, "field 'tv_curPrice'");
    target.tv_curPrice = finder.castView(view, R.id.table_info_tv_curPrice, "field 'tv_curPrice'");
    view = finder.findRequiredView(source, R.id.table_info_tv_surplusMoney, "field 'tv_surplusMoney'");
    target.tv_surplusMoney = finder.castView(view, R.id.table_info_tv_surplusMoney, "field 'tv_surplusMoney'");
    view = finder.findRequiredView(source, R.id.table_info_tv_sumUseMoney, "field 'tv_sumUseMoney'");
    target.tv_sumUseMoney = finder.castView(view, R.id.table_info_tv_sumUseMoney, "field 'tv_sumUseMoney'");
    view = finder.findRequiredView(source, R.id.table_info_tv_ladderUseAmount, "field 'tv_ladderUseAmount'");
    target.tv_ladderUseAmount = finder.castView(view, R.id.table_info_tv_ladderUseAmount, "field 'tv_ladderUseAmount'");
    view = finder.findRequiredView(source, R.id.table_info_tv_sumUseAmount, "field 'tv_sumUseAmount'");
    target.tv_sumUseAmount = finder.castView(view, R.id.table_info_tv_sumUseAmount, "field 'tv_sumUseAmount'");
    view = finder.findRequiredView(source, R.id.table_info_tv_meterInfoUpdateTime, "field 'tv_meterInfoUpdateTime'");
    target.tv_meterInfoUpdateTime = finder.castView(view, R.id.table_info_tv_meterInfoUpdateTime, "field 'tv_meterInfoUpdateTime'");
    view = finder.findRequiredView(source, R.id.table_info_btn_query, "field 'btn_query' and method 'clickView'");
    target.btn_query = finder.castView(view, R.id.table_info_btn_query, "field 'btn_query'");
    // DebouncingOnClickListener drops extra clicks that arrive before the first one has been
    // handled, so a fast double tap calls clickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.clickView(clickedView);
      }
    });
  }

  /**
   * Nulling the fields lets the views be released when the target is unbound; the click listener
   * stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.tv_status = null;
    target.tv_curPrice = null;
    target.tv_surplusMoney = null;
    target.tv_sumUseMoney = null;
    target.tv_ladderUseAmount = null;
    target.tv_sumUseAmount = null;
    target.tv_meterInfoUpdateTime = null;
    target.btn_query = null;
  }
}
