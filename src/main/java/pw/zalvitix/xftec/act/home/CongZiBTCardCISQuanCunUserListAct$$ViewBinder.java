/*
 * Connects CongZiBTCardCISQuanCunUserListAct to its layout. bind looks up the list view and stores
 * it in mListView, and makes the confirm button call onViewClicked. unbind clears only mListView.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardCISQuanCunUserListAct$$ViewBinder<T extends CongZiBTCardCISQuanCunUserListAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_user_info, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.lv_user_info, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.cz_card_cis_order_tv_ok, "method 'onViewClicked'");
        // The debouncing listener collapses taps that arrive within the same frame, so a quick
        // double tap on confirm reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mListView = null;
    }
}
