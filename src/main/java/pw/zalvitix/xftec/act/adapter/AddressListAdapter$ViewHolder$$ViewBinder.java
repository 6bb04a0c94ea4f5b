/*
 * Fills an AddressListAdapter.ViewHolder from one inflated address row. bind looks up the
 * container, check mark, address text and edit icon by id, casts each one and assigns it to the
 * holder, and unbind nulls those four fields. Any id missing from the row layout makes binding
 * fail at that view instead of leaving a null field.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class AddressListAdapter$ViewHolder$$ViewBinder<T extends pw.zalvitix.xftec.act.adapter.AddressListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address_list_ll_address, "field 'll_address'");
    target.ll_address = (LinearLayout) finder.castView(view, R.id.address_list_ll_address, "field 'll_address'");
    view = finder.findRequiredView(source, R.id.address_list_item_iv_check, "field 'iv_check'");
    target.iv_check = (ImageView) finder.castView(view, R.id.address_list_item_iv_check, "field 'iv_check'");
    view = finder.findRequiredView(source, R.id.address_list_item_tv_address, "field 'tv_address'");
    target.tv_address = (TextView) finder.castView(view, R.id.address_list_item_tv_address, "field 'tv_address'");
    view = finder.findRequiredView(source, R.id.address_list_item_iv_edit, "field 'iv_edit'");
    target.iv_edit = (ImageView) finder.castView(view, R.id.address_list_item_iv_edit, "field 'iv_edit'");
  }

  /**
   * Only the view fields are cleared; the holder's bean reference is left as it is.
   */
  @Override public void unbind(T target) {
    target.ll_address = null;
    target.iv_check = null;
    target.tv_address = null;
    target.iv_edit = null;
  }
}
