/*
 * Binds the detail screen's four views onto a ServiceDetailAct. bind looks up each required view
 * by resource id in the source and casts it to the type of the target field. unbind sets the same
 * four fields back to null. ButterKnife.bind in the activity's loadLayout drives this class, and
 * the quoted field names describe the field when a lookup fails.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class ServiceDetailAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.ServiceDetailAct> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the source, so all four ids must exist in the
   * inflated layout.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.detail_tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.detail_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.detail_tv_prise, "field 'tv_prise'");
    target.tv_prise = finder.castView(view, R.id.detail_tv_prise, "field 'tv_prise'");
    view = finder.findRequiredView(source, R.id.detail_tv_desc, "field 'tv_desc'");
    target.tv_desc = finder.castView(view, R.id.detail_tv_desc, "field 'tv_desc'");
    view = finder.findRequiredView(source, R.id.service_detail_ll_pic_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.service_detail_ll_pic_content, "field 'll_content'");
  }

  /**
   * Clears exactly the fields that bind filled, so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.tv_title = null;
    target.tv_prise = null;
    target.tv_desc = null;
    target.ll_content = null;
  }
}
