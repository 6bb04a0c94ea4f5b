/*
 * Fills the five view fields of a gas-order list item holder, a checkbox and four text views. For
 * each ID it looks the view up in the source, requires it to be present, casts it to the field's
 * type and stores it. unbind sets all five fields back to null so the holder no longer points at
 * the row's views.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class CzQuanCunGasListAdapter$ViewHolder$$ViewBinder<T extends CzQuanCunGasListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only appears in the error raised when the view is missing or cannot be
    // cast.
    view = finder.findRequiredView(source, R.id.cz_card_order_gas_cbx, "field 'cbx'");
    target.cbx = finder.castView(view, R.id.cz_card_order_gas_cbx, "field 'cbx'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv1_value, "field 'tv1_v'");
    target.tv1_v = finder.castView(view, R.id.cz_card_order_list_item_tv1_value, "field 'tv1_v'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv2_value, "field 'tv2_v'");
    target.tv2_v = finder.castView(view, R.id.cz_card_order_list_item_tv2_value, "field 'tv2_v'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv3_value, "field 'tv3_v'");
    target.tv3_v = finder.castView(view, R.id.cz_card_order_list_item_tv3_value, "field 'tv3_v'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv4_value, "field 'tv4_v'");
    target.tv4_v = finder.castView(view, R.id.cz_card_order_list_item_tv4_value, "field 'tv4_v'");
  }

  @Override public void unbind(T target) {
    target.cbx = null;
    target.tv1_v = null;
    target.tv2_v = null;
    target.tv3_v = null;
    target.tv4_v = null;
  }
}
