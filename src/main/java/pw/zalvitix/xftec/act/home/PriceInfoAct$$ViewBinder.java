/*
 * Binds PriceInfoAct's views through ButterKnife. bind fills the eleven text views that show the
 * price schedule, plus the query button, from source, and sends button clicks to clickView. unbind
 * sets all twelve fields back to null.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class PriceInfoAct$$ViewBinder<T extends PriceInfoAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each line finds a required view by id and casts it to the field's type. A missing id or a
    // view of the wrong type fails at bind time, and the message string names the field in the
    // error.
    target.tv_priceStartDatetime = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_priceStartDatetime, "field 'tv_priceStartDatetime'"), R.id.price_info_tv_priceStartDatetime, "field 'tv_priceStartDatetime'");
    target.tv_priceVer = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_priceVer, "field 'tv_priceVer'"), R.id.price_info_tv_priceVer, "field 'tv_priceVer'");
    target.tv_priceCycle = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_priceCycle, "field 'tv_priceCycle'"), R.id.price_info_tv_priceCycle, "field 'tv_priceCycle'");
    target.tv_cycleStartDatetime = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_cycleStartDatetime, "field 'tv_cycleStartDatetime'"), R.id.price_info_tv_cycleStartDatetime, "field 'tv_cycleStartDatetime'");
    target.tv_laddPrice1 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddPrice1, "field 'tv_laddPrice1'"), R.id.price_info_tv_laddPrice1, "field 'tv_laddPrice1'");
    target.tv_laddValue1 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddValue1, "field 'tv_laddValue1'"), R.id.price_info_tv_laddValue1, "field 'tv_laddValue1'");
    target.tv_laddPrice2 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddPrice2, "field 'tv_laddPrice2'"), R.id.price_info_tv_laddPrice2, "field 'tv_laddPrice2'");
    target.tv_laddValue2 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddValue2, "field 'tv_laddValue2'"), R.id.price_info_tv_laddValue2, "field 'tv_laddValue2'");
    target.tv_laddPrice3 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddPrice3, "field 'tv_laddPrice3'"), R.id.price_info_tv_laddPrice3, "field 'tv_laddPrice3'");
    target.tv_laddValue3 = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_laddValue3, "field 'tv_laddValue3'"), R.id.price_info_tv_laddValue3, "field 'tv_laddValue3'");
    target.tv_priceInfoUpdateTime = finder.castView(finder.findRequiredView(source, R.id.price_info_tv_priceInfoUpdateTime, "field 'tv_priceInfoUpdateTime'"), R.id.price_info_tv_priceInfoUpdateTime, "field 'tv_priceInfoUpdateTime'");
    // For the button, the found view is kept in a local variable so the same instance receives
    // both the field assignment and the debounced click listener.
    View view;
    view = finder.findRequiredView(source, R.id.price_info_btn_query, "field 'btn_query' and method 'clickView'");
    target.btn_query = finder.castView(view, R.id.price_info_btn_query, "field 'btn_query'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Nulling the fields lets the activity drop its view references. Code that touches these fields
   * after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.tv_priceStartDatetime = null;
    target.tv_priceVer = null;
    target.tv_priceCycle = null;
    target.tv_cycleStartDatetime = null;
    target.tv_laddPrice1 = null;
    target.tv_laddValue1 = null;
    target.tv_laddPrice2 = null;
    target.tv_laddValue2 = null;
    target.tv_laddPrice3 = null;
    target.tv_laddValue3 = null;
    target.tv_priceInfoUpdateTime = null;
    target.btn_query = null;
  }
}
