/*
 * Connects SettingAct's annotated fields and its single click handler to the views of its layout.
 * bind looks up each view id in the source and casts it into the matching field of the target. For
 * the seven clickable rows and labels it also installs a listener that forwards the clicked view
 * to clickView, which then dispatches on the view id. unbind clears the same nine fields, so bind
 * must run before any field is used, and unbind after the views are no longer needed.
 */
package pw.zalvitix.xftec.act.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class SettingAct$$ViewBinder<T extends SettingAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Called through ButterKnife.bind(this) from SettingAct.loadLayout after setContentView, so
   * every id below must exist in the setting_act layout. findRequiredView fails with the given
   * description string when one is missing, and that string names the field and method to help
   * locate the broken binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local view variable is reused for each lookup. The listener is attached to the found
    // view itself, so the field and the click target are always the same object.
    view = finder.findRequiredView(source, R.id.setting_rl_modify_account, "field 'rl_modify_account' and method 'clickView'");
    target.rl_modify_account = finder.castView(view, R.id.setting_rl_modify_account, "field 'rl_modify_account'");
    // The debouncing listener drops a second click arriving in quick succession, so a double tap
    // does not open two screens or send two requests. All seven listeners pass the view on,
    // leaving clickView to tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_modify_pwd, "field 'rl_modify_pwd' and method 'clickView'");
    target.rl_modify_pwd = finder.castView(view, R.id.setting_rl_modify_pwd, "field 'rl_modify_pwd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rl_update_version, "field 'rl_update_version' and method 'clickView'");
    target.rl_update_version = finder.castView(view, R.id.setting_rl_update_version, "field 'rl_update_version'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    // The version label and the message check icon are bound as fields only, with no click
    // listener. Taps on the message setting arrive through the surrounding rl_msg row instead.
    view = finder.findRequiredView(source, R.id.setting_tv_version, "field 'tv_version'");
    target.tv_version = finder.castView(view, R.id.setting_tv_version, "field 'tv_version'");
    view = finder.findRequiredView(source, R.id.setting_rl_msg, "field 'rl_msg' and method 'clickView'");
    target.rl_msg = finder.castView(view, R.id.setting_rl_msg, "field 'rl_msg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_iv_msg, "field 'iv_msg'");
    target.iv_msg = finder.castView(view, R.id.setting_iv_msg, "field 'iv_msg'");
    view = finder.findRequiredView(source, R.id.setting_rl_about_us, "field 'rl_about_us' and method 'clickView'");
    target.rl_about_us = finder.castView(view, R.id.setting_rl_about_us, "field 'rl_about_us'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_tv_logout, "field 'tv_logout' and method 'clickView'");
    target.tv_logout = finder.castView(view, R.id.setting_tv_logout, "field 'tv_logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_tv_cancel, "field 'tv_cancel' and method 'clickView'");
    target.tv_cancel = finder.castView(view, R.id.setting_tv_cancel, "field 'tv_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickView(clicked);
      }
    });
  }

  /**
   * Sets all nine view fields back to null, matching exactly the fields assigned in bind, so the
   * activity no longer holds its views.
   */
  @Override public void unbind(T target) {
    target.rl_modify_account = null;
    target.rl_modify_pwd = null;
    target.rl_update_version = null;
    target.tv_version = null;
    target.rl_msg = null;
    target.iv_msg = null;
    target.rl_about_us = null;
    target.tv_logout = null;
    target.tv_cancel = null;
  }
}
