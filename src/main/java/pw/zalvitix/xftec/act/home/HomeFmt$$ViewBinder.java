/*
 * Connects HomeFmt's view fields to views in a layout, looked up by id, and attaches click
 * handlers. bind finds each required view through the finder and casts it to the field's type. For
 * the switch-city and message views, it also installs a listener that forwards taps to the
 * target's clickView. unbind resets the same fields to null so the fragment stops referencing
 * views after teardown. bind must run before any of these fields is read.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class HomeFmt$$ViewBinder<T extends pw.zalvitix.xftec.act.home.HomeFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is what ButterKnife puts in its error when the id is missing from the
    // layout, since every view here is required.
    view = finder.findRequiredView(source, R.id.home_view_status, "field 'view_status'");
    target.view_status = view;
    view = finder.findRequiredView(source, R.id.home_ll_switch_city, "field 'home_ll_switch_city' and method 'clickView'");
    target.home_ll_switch_city = finder.castView(view, R.id.home_ll_switch_city, "field 'home_ll_switch_city'");
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // settled, so a quick double tap reaches clickView once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_rl_msg, "field 'home_rl_msg' and method 'clickView'");
    target.home_rl_msg = finder.castView(view, R.id.home_rl_msg, "field 'home_rl_msg'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_iv_msg, "field 'home_iv_msg'");
    target.home_iv_msg = finder.castView(view, R.id.home_iv_msg, "field 'home_iv_msg'");
    // The cast targets the field's declared type, so a layout view of a different class fails here
    // instead of later in the fragment.
    view = finder.findRequiredView(source, R.id.home_grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.home_grid_view, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.home_tv_city, "field 'tv_city'");
    target.tv_city = finder.castView(view, R.id.home_tv_city, "field 'tv_city'");
    view = finder.findRequiredView(source, R.id.home_ll_list, "field 'll_list'");
    target.ll_list = finder.castView(view, R.id.home_ll_list, "field 'll_list'");
    view = finder.findRequiredView(source, R.id.home_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.home_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.home_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.home_viewpager, "field 'mViewPager'");
  }

  /**
   * Clears each of the nine fields bind assigned; the click listeners stay on the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.view_status = null;
    target.home_ll_switch_city = null;
    target.home_rl_msg = null;
    target.home_iv_msg = null;
    target.mGridView = null;
    target.tv_city = null;
    target.ll_list = null;
    target.mMaterialRefreshLayout = null;
    target.mViewPager = null;
  }
}
