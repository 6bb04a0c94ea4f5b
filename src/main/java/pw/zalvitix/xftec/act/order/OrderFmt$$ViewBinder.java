/*
 * Looks up the three views that OrderFmt uses in the given source by resource id and stores them
 * in its fields. The indicator and the pager are cast to their field types. unbind sets the same
 * three fields back to null so the fragment keeps no view references.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class OrderFmt$$ViewBinder<T extends OrderFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // view_status is stored without a cast because the field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.view_status, "field 'view_status'");
    target.view_status = view;
    view = finder.findRequiredView(source, R.id.gas_pay_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.gas_pay_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.gas_pay_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.gas_pay_viewpager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.view_status = null;
    target.mIndicator = null;
    target.mViewPager = null;
  }
}
