/*
 * Binds the bill detail screen's date, amount, supplier and account texts, pay button, agreement
 * tick image, agreement row and agreement link into BillQueryAct. Taps on the pay button, the
 * agreement row and the link all go to clickView, which tells them apart by view id.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class BillQueryAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.BillQueryAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bill_query_tv_date, "field 'tv_date'");
    target.tv_date = finder.castView(view, R.id.bill_query_tv_date, "field 'tv_date'");
    view = finder.findRequiredView(source, R.id.bill_query_tv_money, "field 'tv_money'");
    target.tv_money = finder.castView(view, R.id.bill_query_tv_money, "field 'tv_money'");
    view = finder.findRequiredView(source, R.id.bill_query_unit, "field 'tv_unit'");
    target.tv_unit = finder.castView(view, R.id.bill_query_unit, "field 'tv_unit'");
    view = finder.findRequiredView(source, R.id.bill_query_tv_accountNo, "field 'tv_accountNo'");
    target.tv_accountNo = finder.castView(view, R.id.bill_query_tv_accountNo, "field 'tv_accountNo'");
    // The pay button's description names both a field and a method, because it is stored in a
    // field and also gets a click listener.
    view = finder.findRequiredView(source, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei' and method 'clickView'");
    target.tv_jiaoFei = finder.castView(view, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickView(v);
        }
      });
    // The tick image is only stored in a field. It gets no listener, and taps on it are handled by
    // the surrounding agreement row.
    view = finder.findRequiredView(source, R.id.bill_query_iv_gou, "field 'bill_query_iv_gou'");
    target.bill_query_iv_gou = finder.castView(view, R.id.bill_query_iv_gou, "field 'bill_query_iv_gou'");
    // Tapping anywhere in the agreement row reaches clickView, which toggles the agreement state.
    view = finder.findRequiredView(source, R.id.bill_query_ll_xy, "field 'll_xy' and method 'clickView'");
    target.ll_xy = finder.castView(view, R.id.bill_query_ll_xy, "field 'll_xy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickView(v);
        }
      });
    // The agreement text has its own listener, so tapping it opens the agreement page rather than
    // toggling the tick.
    view = finder.findRequiredView(source, R.id.bill_query_xy, "field 'tv_xy' and method 'clickView'");
    target.tv_xy = finder.castView(view, R.id.bill_query_xy, "field 'tv_xy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.clickView(v);
        }
      });
  }

  /**
   * Clears all eight view fields. The listeners set in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.tv_date = null;
    target.tv_money = null;
    target.tv_unit = null;
    target.tv_accountNo = null;
    target.tv_jiaoFei = null;
    target.bill_query_iv_gou = null;
    target.ll_xy = null;
    target.tv_xy = null;
  }
}
