/*
 * Wires MaterialSearchAct's three view fields to their layout views: bind looks up each id in the
 * source, fails with the quoted field description if a view is absent, and casts it to the field's
 * type, while unbind sets the same fields back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public class MaterialSearchAct$$ViewBinder<T extends MaterialSearchAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup-then-cast pair must use the same id, or the cast would be checked against the
    // wrong view.
    view = finder.findRequiredView(source, R.id.service_query_refresh, "field 'mMaterialRefreshLayout'");
    target.mMaterialRefreshLayout = finder.<MaterialRefreshLayout>castView(view, R.id.service_query_refresh, "field 'mMaterialRefreshLayout'");
    view = finder.findRequiredView(source, R.id.service_query_ll_content, "field 'll_content'");
    target.ll_content = finder.<LinearLayout>castView(view, R.id.service_query_ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.ss_search_et, "field 'et_search'");
    target.et_search = finder.<EditText>castView(view, R.id.ss_search_et, "field 'et_search'");
  }

  @Override public void unbind(T target) {
    target.mMaterialRefreshLayout = null;
    target.ll_content = null;
    target.et_search = null;
  }
}
