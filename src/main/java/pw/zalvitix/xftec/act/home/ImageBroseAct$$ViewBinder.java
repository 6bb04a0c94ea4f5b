/*
 * Connects the image viewer's layout to its fields. bind finds the back container and the counter
 * text in the source, and fails with the quoted description if either is missing. It also gives
 * the back container a debounced click listener that calls back(). unbind later nulls both fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class ImageBroseAct$$ViewBinder<T extends ImageBroseAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_brose_rl_back, "field 'rl_back' and method 'back'");
    target.rl_back = finder.castView(view, R.id.image_brose_rl_back, "field 'rl_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.image_brose_tv, "field 'tv'");
    target.tv = finder.castView(view, R.id.image_brose_tv, "field 'tv'");
  }

  @Override public void unbind(T target) {
    target.rl_back = null;
    target.tv = null;
  }
}
