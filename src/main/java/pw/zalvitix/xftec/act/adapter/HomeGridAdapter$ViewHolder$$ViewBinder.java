/*
 * Attaches a home grid cell's image and caption to HomeGridAdapter.ViewHolder fields iv and tv by
 * id, and unbind clears both fields.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class HomeGridAdapter$ViewHolder$$ViewBinder<T extends HomeGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_adapter_item_iv, "field 'iv'");
    target.iv = finder.castView(view, R.id.home_adapter_item_iv, "field 'iv'");
    view = finder.findRequiredView(source, R.id.home_adapter_item_tv, "field 'tv'");
    target.tv = finder.castView(view, R.id.home_adapter_item_tv, "field 'tv'");
  }

  @Override public void unbind(T target) {
    target.iv = null;
    target.tv = null;
  }
}
