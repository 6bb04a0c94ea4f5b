/*
 * Fills and clears the price adapter holder's text view: bind looks up the required view by its id
 * and casts it into tv_name, and unbind sets that field back to null.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class ServicePriceAdapter$ViewHolder$$ViewBinder<T extends ServicePriceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.service_price_item_tv, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.service_price_item_tv, "field 'tv_name'");
  }

  @Override public void unbind(T target) {
    target.tv_name = null;
  }
}
