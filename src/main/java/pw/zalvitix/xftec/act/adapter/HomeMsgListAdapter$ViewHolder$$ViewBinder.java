/*
 * Fills the two TextView fields of a HomeMsgListAdapter row holder from the row view, and unbind
 * sets them back to null so the holder stops holding the views.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class HomeMsgListAdapter$ViewHolder$$ViewBinder<T extends HomeMsgListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is missing from the row layout,
    // and castView then converts the found View to the field's TextView type.
    view = finder.findRequiredView(source, R.id.home_msg_item_tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.home_msg_item_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.home_msg_item_tv_time, "field 'tv_time'");
    target.tv_time = finder.castView(view, R.id.home_msg_item_tv_time, "field 'tv_time'");
  }

  @Override public void unbind(T target) {
    target.tv_title = null;
    target.tv_time = null;
  }
}
