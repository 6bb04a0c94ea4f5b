/*
 * Connects the five views of a worker row to the worker holder's fields. bind looks up each
 * required view by its id and casts it to the field's type, passing the quoted field name as the
 * description of each lookup. unbind sets all five fields back to null.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class WorkerListAdapter$ViewHolder$$ViewBinder<T extends WorkerListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.worker_list_item_iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.worker_list_item_iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.worker_list_item_tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.worker_list_item_ll_star, "field 'll_star'");
    target.ll_star = finder.castView(view, R.id.worker_list_item_ll_star, "field 'll_star'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.worker_list_item_tv_count, "field 'tv_count'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.worker_list_item_tv_info, "field 'tv_info'");
  }

  /**
   * Dropping the references lets the row views be released while the holder object stays alive.
   */
  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_name = null;
    target.ll_star = null;
    target.tv_count = null;
    target.tv_info = null;
  }
}
