/*
 * Binds WorkerSearchAct's four view fields to their layout views by id, routes clicks on the
 * clear-text area to its clickView, and drops those references again in unbind.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class WorkerSearchAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.WorkerSearchAct> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.worker_search_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.worker_search_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.worker_search_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.worker_search_lv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ss_search_et, "field 'et_search'");
    target.et_search = finder.castView(view, R.id.ss_search_et, "field 'et_search'");
    view = finder.findRequiredView(source, R.id.ss_search_rl_xx, "field 'rl_xx' and method 'clickView'");
    target.rl_xx = finder.castView(view, R.id.ss_search_rl_xx, "field 'rl_xx'");
    // The debouncing listener forwards the tap to clickView, which tells views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the views so the activity no longer references them after
    // unbinding.
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
    target.et_search = null;
    target.rl_xx = null;
  }
}
