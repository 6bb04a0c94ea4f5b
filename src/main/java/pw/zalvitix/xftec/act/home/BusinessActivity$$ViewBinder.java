/*
 * Routes taps on four views to BusinessActivity.onViewClicked. No view is stored in a field, so
 * unbind has nothing to clear. Each lookup still throws when its id is missing from the layout.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class BusinessActivity$$ViewBinder<T extends pw.zalvitix.xftec.act.home.BusinessActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names only the method, because this view is looked up for its listener and
    // not kept.
    view = finder.findRequiredView(source, R.id.tv_1, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    // Same debounced routing as tv_1. onViewClicked tells the four views apart by id.
    view = finder.findRequiredView(source, R.id.tv_2, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_3, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_4, "method 'onViewClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onViewClicked(v);
        }
      });
  }

  /**
   * Empty because bind assigns no fields; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
  }
}
