/*
 * Binds the number, name and price views of a service row holder to their ids and clears them
 * again. bind requires each id in source and casts it to the field's type, and unbind nulls the
 * three fields.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class ServiceListAdapter$ViewHolder$$ViewBinder<T extends ServiceListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.material_item_two_tv_no, "field 'tv_no'");
    target.tv_no = finder.castView(view, R.id.material_item_two_tv_no, "field 'tv_no'");
    view = finder.findRequiredView(source, R.id.material_item_two_tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.material_item_two_tv_name, "field 'tv_name'");
    // The price uses a service list id while the other two use material item ids; all three are
    // found in the same inflated row.
    view = finder.findRequiredView(source, R.id.service_list_item_tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.service_list_item_tv_price, "field 'tv_price'");
  }

  @Override public void unbind(T target) {
    target.tv_no = null;
    target.tv_name = null;
    target.tv_price = null;
  }
}
