/*
 * Finds the required gas_yong_lian_tv view in the source, casts it and stores it in
 * GasYongLiangAct.tv. unbind sets tv back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import pw.zalvitix.xftec.R;

public class GasYongLiangAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.GasYongLiangAct> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gas_yong_lian_tv, "field 'tv'");
    target.tv = finder.castView(view, R.id.gas_yong_lian_tv, "field 'tv'");
  }

  @Override public void unbind(T target) {
    target.tv = null;
  }
}
