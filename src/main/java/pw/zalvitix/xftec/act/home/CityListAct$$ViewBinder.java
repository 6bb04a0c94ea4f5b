/*
 * Connects CityListAct to its layout: bind finds each required view by id in the given source,
 * casts it and stores it in the matching field on the target, and unbind clears those fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.widget.ContactListViewImpl;

// Generated code from Butter Knife. Do not modify!
public class CityListAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.CityListAct> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.listview = (ContactListViewImpl) finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
    target.et_keyword = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.city_list_et_keyword, "field 'et_keyword'"), R.id.city_list_et_keyword, "field 'et_keyword'");
  }

  /**
   * Clearing the fields drops the activity's references to its views, so bind must run again
   * before they are used.
   */
  @Override public void unbind(T target) {
    target.listview = null;
    target.et_keyword = null;
  }
}
