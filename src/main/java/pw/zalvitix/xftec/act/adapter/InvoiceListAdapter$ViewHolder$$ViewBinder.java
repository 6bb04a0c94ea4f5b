/*
 * Binds the trade-number, amount, date and check-mark views of an InvoiceListAdapter row to the
 * holder's fields, and unbind sets all four to null.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class InvoiceListAdapter$ViewHolder$$ViewBinder<T extends InvoiceListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, which reports the quoted field name if the layout
   * lacks that id, and the result is then cast with castView to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_trade_no, "field 'tvTrade'");
    target.tvTrade = finder.castView(view, R.id.tv_trade_no, "field 'tvTrade'");
    view = finder.findRequiredView(source, R.id.tv_money, "field 'tvMoney'");
    target.tvMoney = finder.castView(view, R.id.tv_money, "field 'tvMoney'");
    view = finder.findRequiredView(source, R.id.tv_operate_date, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_operate_date, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.image_tag, "field 'ivTag'");
    target.ivTag = finder.castView(view, R.id.image_tag, "field 'ivTag'");
  }

  @Override public void unbind(T target) {
    target.tvTrade = null;
    target.tvMoney = null;
    target.tvTime = null;
    target.ivTag = null;
  }
}
