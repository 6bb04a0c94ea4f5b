/*
 * Wires a PingAnCasherAct's views through ButterKnife. bind looks up each required view in source,
 * casts it into the target's field, and sends clicks on the camera icon and the OK button to the
 * target's clickView. unbind nulls the same six fields so the activity stops holding the views.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class PingAnCasherAct$$ViewBinder<T extends PingAnCasherAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.casher_iv_camera, "field 'iv_camera' and method 'clickView'");
    target.iv_camera = finder.castView(view, R.id.casher_iv_camera, "field 'iv_camera'");
    // A debouncing listener is used so that a burst of taps on the camera icon leads to one
    // clickView call instead of several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.casher_btn_ok, "field 'btn_ok' and method 'clickView'");
    target.btn_ok = finder.castView(view, R.id.casher_btn_ok, "field 'btn_ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    // The four text fields get only a field assignment and no listener. findRequiredView fails
    // here if the id is missing from the layout, so a field is never quietly left null.
    target.et_name = finder.castView(finder.findRequiredView(source, R.id.casher_et_name, "field 'et_name'"), R.id.casher_et_name, "field 'et_name'");
    target.et_id = finder.castView(finder.findRequiredView(source, R.id.casher_et_id, "field 'et_id'"), R.id.casher_et_id, "field 'et_id'");
    target.et_address = finder.castView(finder.findRequiredView(source, R.id.casher_et_address, "field 'et_address'"), R.id.casher_et_address, "field 'et_address'");
    target.et_tel = finder.castView(finder.findRequiredView(source, R.id.casher_et_tel, "field 'et_tel'"), R.id.casher_et_tel, "field 'et_tel'");
  }

  @Override public void unbind(T target) {
    target.iv_camera = null;
    target.btn_ok = null;
    target.et_name = null;
    target.et_id = null;
    target.et_address = null;
    target.et_tel = null;
  }
}
