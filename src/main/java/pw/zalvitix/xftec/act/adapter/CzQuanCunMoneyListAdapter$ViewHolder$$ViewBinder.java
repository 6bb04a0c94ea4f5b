/*
 * Wires the three views of one top-up list row into a CzQuanCunMoneyListAdapter.ViewHolder. bind
 * looks up the checkbox and the two value texts by id in the row view and casts each into the
 * matching holder field. unbind sets those fields back to null so the holder no longer references
 * the row's views.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class CzQuanCunMoneyListAdapter$ViewHolder$$ViewBinder<T extends CzQuanCunMoneyListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, naming the quoted field, when the id is absent from the row layout, so
   * a missing view shows up at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cz_card_order_cbx, "field 'cbx'");
    target.cbx = finder.castView(view, R.id.cz_card_order_cbx, "field 'cbx'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv1_value, "field 'tv1_v'");
    target.tv1_v = finder.castView(view, R.id.cz_card_order_list_item_tv1_value, "field 'tv1_v'");
    view = finder.findRequiredView(source, R.id.cz_card_order_list_item_tv2_value, "field 'tv2_v'");
    target.tv2_v = finder.castView(view, R.id.cz_card_order_list_item_tv2_value, "field 'tv2_v'");
  }

  @Override public void unbind(T target) {
    target.cbx = null;
    target.tv1_v = null;
    target.tv2_v = null;
  }
}
