/*
 * Binds MyInfoAct's avatar row, avatar image, name row and name text by id, and makes both rows
 * forward clicks to clickView through debouncing listeners; unbind nulls all four fields.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class MyInfoAct$$ViewBinder<T extends MyInfoAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The local view variable is reused for the name row below, so each listener is attached right
    // after its own lookup and before view is reassigned.
    View view = finder.findRequiredView(source, R.id.my_info_rl_modifyIcon, "field 'rl_modifyIcon' and method 'clickView'");
    target.rl_modifyIcon = finder.castView(view, R.id.my_info_rl_modifyIcon, "field 'rl_modifyIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clickView(v);
      }
    });
    // The avatar image and the name text are bound as fields only and get no click handler.
    target.iv_head = finder.castView(finder.findRequiredView(source, R.id.my_info_iv_head, "field 'iv_head'"), R.id.my_info_iv_head, "field 'iv_head'");
    view = finder.findRequiredView(source, R.id.my_info_rl_modifyName, "field 'rl_modifyName' and method 'clickView'");
    target.rl_modifyName = finder.castView(view, R.id.my_info_rl_modifyName, "field 'rl_modifyName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.clickView(v);
      }
    });
    target.tv_name = finder.castView(finder.findRequiredView(source, R.id.my_info_tv_name, "field 'tv_name'"), R.id.my_info_tv_name, "field 'tv_name'");
  }

  @Override public void unbind(T target) {
    target.rl_modifyIcon = null;
    target.iv_head = null;
    target.rl_modifyName = null;
    target.tv_name = null;
  }
}
