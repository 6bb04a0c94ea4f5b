/*
 * Connects each widget field of a WorkerListAct to the view with the matching id in the given
 * source. It also attaches click listeners on the three filter bars, which forward to clickView.
 * bind must run before the activity reads any of these fields. unbind sets the same eleven
 * references back to null. A missing id makes findRequiredView fail with an exception naming the
 * field, so the layout must contain every id listed here.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class WorkerListAct$$ViewBinder<T extends WorkerListAct> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings are used only in error messages when a view is missing or cannot be
   * cast to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single view variable is reused for every lookup, so each setOnClickListener must come
    // directly after the lookup of its own filter bar.
    View view;
    view = finder.findRequiredView(source, R.id.worker_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.worker_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.worker_list_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.worker_list_lv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.worker_list_ll_sort, "field 'll_sort' and method 'clickView'");
    target.ll_sort = finder.castView(view, R.id.worker_list_ll_sort, "field 'll_sort'");
    // The debouncing listener drops rapid repeat taps, so a double tap does not open the popup
    // twice; the tapped view is passed on so clickView can switch on its id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_list_tv_sort_text, "field 'tv_sort_text'");
    target.tv_sort_text = finder.castView(view, R.id.worker_list_tv_sort_text, "field 'tv_sort_text'");
    view = finder.findRequiredView(source, R.id.worker_list_iv_sort_iv, "field 'iv_sort_iv'");
    target.iv_sort_iv = finder.castView(view, R.id.worker_list_iv_sort_iv, "field 'iv_sort_iv'");
    // The gas bar is bound the same way as the sort bar, including the click forwarding to
    // clickView.
    view = finder.findRequiredView(source, R.id.worker_list_ll_gas, "field 'll_gas' and method 'clickView'");
    target.ll_gas = finder.castView(view, R.id.worker_list_ll_gas, "field 'll_gas'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_list_tv_gas_text, "field 'tv_gas_text'");
    target.tv_gas_text = finder.castView(view, R.id.worker_list_tv_gas_text, "field 'tv_gas_text'");
    view = finder.findRequiredView(source, R.id.worker_list_iv_gas_iv, "field 'iv_gas_iv'");
    target.iv_gas_iv = finder.castView(view, R.id.worker_list_iv_gas_iv, "field 'iv_gas_iv'");
    // The area bar follows the same pattern, making three bars in all that route to clickView.
    view = finder.findRequiredView(source, R.id.worker_list_ll_area, "field 'll_area' and method 'clickView'");
    target.ll_area = finder.castView(view, R.id.worker_list_ll_area, "field 'll_area'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_list_tv_area_text, "field 'tv_area_text'");
    target.tv_area_text = finder.castView(view, R.id.worker_list_tv_area_text, "field 'tv_area_text'");
    view = finder.findRequiredView(source, R.id.worker_list_iv_area_iv, "field 'iv_area_iv'");
    target.iv_area_iv = finder.castView(view, R.id.worker_list_iv_area_iv, "field 'iv_area_iv'");
  }

  /**
   * Clears exactly the fields bind set; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
    target.ll_sort = null;
    target.tv_sort_text = null;
    target.iv_sort_iv = null;
    target.ll_gas = null;
    target.tv_gas_text = null;
    target.iv_gas_iv = null;
    target.ll_area = null;
    target.tv_area_text = null;
    target.iv_area_iv = null;
  }
}
