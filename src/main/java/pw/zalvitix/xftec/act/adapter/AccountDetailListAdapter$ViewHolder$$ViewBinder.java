/*
 * Fills an AccountDetailListAdapter.ViewHolder from one inflated row. bind finds each required
 * view by id, casts it to the field's type and assigns it, and unbind sets the same four fields
 * back to null. A row layout lacking any of the four ids makes binding fail at that view, so the
 * layout and the holder fields must be kept in step.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class AccountDetailListAdapter$ViewHolder$$ViewBinder<T extends pw.zalvitix.xftec.act.adapter.AccountDetailListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.account_detail_list_item_iv_icon, "field 'iv_icon'");
    target.iv_icon = (ImageView) finder.castView(view, R.id.account_detail_list_item_iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.account_detail_list_item_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_time, "field 'tv_time'");
    target.tv_time = (TextView) finder.castView(view, R.id.account_detail_list_item_tv_time, "field 'tv_time'");
    view = finder.findRequiredView(source, R.id.account_detail_list_item_tv_money, "field 'tv_money'");
    target.tv_money = (TextView) finder.castView(view, R.id.account_detail_list_item_tv_money, "field 'tv_money'");
  }

  /**
   * holder.bean is left untouched; only the bound views are cleared.
   */
  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_title = null;
    target.tv_time = null;
    target.tv_money = null;
  }
}
