/*
 * Binds the three text views of a deduction record row into DeductListAdapter.ViewHolder fields
 * tv1, tv2 and tv3 by their ids. unbind nulls all three fields again.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class DeductListAdapter$ViewHolder$$ViewBinder<T extends DeductListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bill_list_item_tv1, "field 'tv1'");
    target.tv1 = finder.castView(view, R.id.bill_list_item_tv1, "field 'tv1'");
    view = finder.findRequiredView(source, R.id.bill_list_item_tv2, "field 'tv2'");
    target.tv2 = finder.castView(view, R.id.bill_list_item_tv2, "field 'tv2'");
    view = finder.findRequiredView(source, R.id.bill_list_item_tv3, "field 'tv3'");
    target.tv3 = finder.castView(view, R.id.bill_list_item_tv3, "field 'tv3'");
  }

  @Override public void unbind(T target) {
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
  }
}
