/*
 * Binds the four views of a payment record row holder to the row layout's ids and clears them
 * again. bind finds each required id in source and casts it to the field's type; unbind nulls the
 * same four fields.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class PaymentListAdapter$ViewHolder$$ViewBinder<T extends PaymentListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * These are account detail row ids, the same layout PaymentListAdapter inflates, so the holder
   * and the layout must keep matching ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_detail_list_item_iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.account_detail_list_item_iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.account_detail_list_item_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.account_detail_list_item_tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.account_detail_list_item_tv_money, "field 'tv_money'");
  }

  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_title = null;
    target.tv_time = null;
    target.tv_money = null;
  }
}
