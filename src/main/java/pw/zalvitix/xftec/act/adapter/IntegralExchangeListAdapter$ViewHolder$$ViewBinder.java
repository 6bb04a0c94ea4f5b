/*
 * Connects the icon, title, count and exchange-button views of an IntegralExchangeListAdapter row
 * to the holder's four fields by id, and unbind drops all four references.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class IntegralExchangeListAdapter$ViewHolder$$ViewBinder<T extends IntegralExchangeListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name if the id is missing, and castView gives
   * back the found View as the field's declared type, either ImageView or TextView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exchange_iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.exchange_iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.exchange_tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.exchange_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.exchange_tv_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.exchange_tv_count, "field 'tv_count'");
    view = finder.findRequiredView(source, R.id.exchange_tv_dh, "field 'tv_dh'");
    target.tv_dh = finder.castView(view, R.id.exchange_tv_dh, "field 'tv_dh'");
  }

  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_title = null;
    target.tv_count = null;
    target.tv_dh = null;
  }
}
