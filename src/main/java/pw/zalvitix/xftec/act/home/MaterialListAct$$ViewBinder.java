/*
 * Connects the material list's refresh layout and content container to MaterialListAct's fields.
 * bind finds each required view in the source, fails with the quoted description if one is
 * missing, and casts it, so the layout must provide both ids. unbind nulls both.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class MaterialListAct$$ViewBinder<T extends MaterialListAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.material_list_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.castView(view, R.id.material_list_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.material_list_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.material_list_ll_content, "field 'll_content'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.ll_content = null;
  }
}
