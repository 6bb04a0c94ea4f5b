/*
 * Connects an AccountFmt to its inflated layout. bind looks up each view by resource id, casts it
 * to the field's type and stores it on the target, and unbind clears the same five fields. The
 * recharge text view also gets a click listener that forwards to the fragment's clickView. bind
 * must therefore run before the fragment touches any of these fields.
 */
package pw.zalvitix.xftec.act.account;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class AccountFmt$$ViewBinder<T extends pw.zalvitix.xftec.act.account.AccountFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description instead of returning null when the id is
    // absent, so a layout missing any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.account_view_status, "field 'view_status'");
    target.view_status = (View) view;
    view = finder.findRequiredView(source, R.id.account_tv_cz, "field 'tv_cz' and method 'clickView'");
    target.tv_cz = (TextView) finder.castView(view, R.id.account_tv_cz, "field 'tv_cz'");
    // DebouncingOnClickListener suppresses repeated clicks fired in quick succession, so rapid
    // taps on the recharge label reach clickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.account_tv_money, "field 'tv_money'");
    target.tv_money = (TextView) finder.castView(view, R.id.account_tv_money, "field 'tv_money'");
    view = finder.findRequiredView(source, R.id.account_detail_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = (MaterialRefreshLayout) finder.castView(view, R.id.account_detail_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.account_detail_list_lv, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.account_detail_list_lv, "field 'mListView'");
  }

  /**
   * Only the view fields are nulled; the click listener stays attached to the recharge view
   * itself.
   */
  @Override public void unbind(T target) {
    target.view_status = null;
    target.tv_cz = null;
    target.tv_money = null;
    target.mMaterialRefreshLayout = null;
    target.mListView = null;
  }
}
