/*
 * Binds MeFmt's status spacer, name and phone labels, header image and six clickable rows from an
 * inflated view tree, and clears those ten fields on unbind. Each clickable row gets a ButterKnife
 * DebouncingOnClickListener that forwards the clicked view to target.clickView, which then
 * switches on the view id. That listener drops clicks that follow too quickly after a previous
 * one. findRequiredView throws, citing the quoted description, if an id is absent from the layout,
 * and castView throws likewise if the view is not of the field's type.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class MeFmt$$ViewBinder<T extends MeFmt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.me_view_status, "field 'view_status'");
    // A plain View field needs no cast, so the found view is stored directly.
    target.view_status = view;
    view = finder.findRequiredView(source, R.id.me_tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.me_tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.me_tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.me_tv_phone, "field 'tv_phone'");
    // The description names both the field and clickView because this one id feeds a field and a
    // click handler.
    view = finder.findRequiredView(source, R.id.me_rl_login, "field 'me_rl_login' and method 'clickView'");
    target.me_rl_login = finder.castView(view, R.id.me_rl_login, "field 'me_rl_login'");
    // target is final so the anonymous listener can capture it; every row hands its own view to
    // the same clickView method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.me_rl_sc, "field 'me_rl_sc' and method 'clickView'");
    target.me_rl_sc = finder.castView(view, R.id.me_rl_sc, "field 'me_rl_sc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.me_rl_jf, "field 'me_rl_jf' and method 'clickView'");
    target.me_rl_jf = finder.castView(view, R.id.me_rl_jf, "field 'me_rl_jf'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.me_rl_address, "field 'me_rl_address' and method 'clickView'");
    target.me_rl_address = finder.castView(view, R.id.me_rl_address, "field 'me_rl_address'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.me_rl_yj, "field 'me_rl_yj' and method 'clickView'");
    target.me_rl_yj = finder.castView(view, R.id.me_rl_yj, "field 'me_rl_yj'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.me_rl_setting, "field 'me_rl_setting' and method 'clickView'");
    target.me_rl_setting = finder.castView(view, R.id.me_rl_setting, "field 'me_rl_setting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    // The header image gets only a field, with no click handler.
    view = finder.findRequiredView(source, R.id.me_iv_head, "field 'me_iv_head'");
    target.me_iv_head = finder.castView(view, R.id.me_iv_head, "field 'me_iv_head'");
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the old views.
   */
  @Override public void unbind(T target) {
    target.view_status = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.me_rl_login = null;
    target.me_rl_sc = null;
    target.me_rl_jf = null;
    target.me_rl_address = null;
    target.me_rl_yj = null;
    target.me_rl_setting = null;
    target.me_iv_head = null;
  }
}
