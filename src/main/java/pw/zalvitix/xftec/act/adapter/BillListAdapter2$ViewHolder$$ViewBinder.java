/*
 * Fills the three text fields of a BillListAdapter2 holder from a row view, and clears them again
 * on unbind. bind looks up each id as a required view and casts it to TextView, so a row layout
 * that lacks one of the ids, or holds another widget type there, fails as soon as the holder is
 * built.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

/**
 * 绑定适配器 ViewHolder 中的视图
 */
//@formatter:off
public class BillListAdapter2$ViewHolder$$ViewBinder<T extends BillListAdapter2.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.bill_list_item_tv1, "field 'tv1'");
        target.tv1 = (TextView) finder.castView(view, R.id.bill_list_item_tv1, "field 'tv1'");
        view = (View) finder.findRequiredView(source, R.id.bill_list_item_tv2, "field 'tv2'");
        target.tv2 = (TextView) finder.castView(view, R.id.bill_list_item_tv2, "field 'tv2'");
        view = (View) finder.findRequiredView(source, R.id.bill_list_item_tv3, "field 'tv3'");
        target.tv3 = (TextView) finder.castView(view, R.id.bill_list_item_tv3, "field 'tv3'");
    }

    /**
     * Nulls all three fields so the holder stops referring to the row's views; the fields must not
     * be used again until the next bind.
     */
    @Override public void unbind(T target) {
        target.tv1 = null;
        target.tv2 = null;
        target.tv3 = null;
    }
}
