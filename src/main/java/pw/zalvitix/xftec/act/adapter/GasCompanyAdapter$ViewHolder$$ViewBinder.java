/*
 * Connects a gas company row's name text, check icon and row layout to
 * GasCompanyAdapter.ViewHolder fields tv_name, iv_icon and rl. It looks each up by id and casts
 * it. unbind clears the three fields.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class GasCompanyAdapter$ViewHolder$$ViewBinder<T extends GasCompanyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_company_list_item_tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.gas_company_list_item_tv_name, "field 'tv_name'");
    // The field iv_icon is bound to the view whose id names the check mark, not an icon id.
    view = finder.findRequiredView(source, R.id.gas_company_list_item_iv_gou, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.gas_company_list_item_iv_gou, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.gas_company_list_item_rl, "field 'rl'");
    target.rl = finder.castView(view, R.id.gas_company_list_item_rl, "field 'rl'");
  }

  @Override public void unbind(T target) {
    target.tv_name = null;
    target.iv_icon = null;
    target.rl = null;
  }
}
