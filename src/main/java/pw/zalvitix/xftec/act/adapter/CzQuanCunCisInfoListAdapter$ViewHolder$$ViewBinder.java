/*
 * Fills the four view fields of a CIS list item holder: for each ID it looks the view up in the
 * source, requires it to be present, casts it to the field's type and stores it. unbind sets the
 * same four fields back to null so the holder no longer points at the row's views.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class CzQuanCunCisInfoListAdapter$ViewHolder$$ViewBinder<T extends CzQuanCunCisInfoListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only used in the error raised when the view is missing or has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.cz_card_cis_order_info_rb, "field 'rb'");
    target.rb = finder.castView(view, R.id.cz_card_cis_order_info_rb, "field 'rb'");
    view = finder.findRequiredView(source, R.id.cz_card_cis_order_list_item_tv1_value, "field 'tv1_v'");
    target.tv1_v = finder.castView(view, R.id.cz_card_cis_order_list_item_tv1_value, "field 'tv1_v'");
    view = finder.findRequiredView(source, R.id.cz_card_cis_order_list_item_tv2_value, "field 'tv2_v'");
    target.tv2_v = finder.castView(view, R.id.cz_card_cis_order_list_item_tv2_value, "field 'tv2_v'");
    view = finder.findRequiredView(source, R.id.cz_card_cis_order_list_item_tv3_value, "field 'tv3_v'");
    target.tv3_v = finder.castView(view, R.id.cz_card_cis_order_list_item_tv3_value, "field 'tv3_v'");
  }

  @Override public void unbind(T target) {
    target.rb = null;
    target.tv1_v = null;
    target.tv2_v = null;
    target.tv3_v = null;
  }
}
