/*
 * Binds the top-up screen's views into the activity's fields. bind looks up each required view by
 * resource id and casts it into the matching field. It gives the two action buttons debounced
 * click listeners that both call clickView. unbind nulls the same nine fields so the activity
 * stops holding the views.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardCISQuanCunAct_BH$$ViewBinder<T extends CongZiBTCardCISQuanCunAct_BH> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is only used in the failure message when the layout has no view
        // with this id.
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_no_value, "field 'tv_no_value'");
        target.tv_no_value = finder.castView(view, R.id.cz_card_order_tv_no_value, "field 'tv_no_value'");
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_name_value, "field 'tv_name_value'");
        target.tv_name_value = finder.castView(view, R.id.cz_card_order_tv_name_value, "field 'tv_name_value'");
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_card_money_text, "field 'tv_card_money_text'");
        target.tv_card_money_text = finder.castView(view, R.id.cz_card_order_tv_card_money_text, "field 'tv_card_money_text'");
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_card_money_value, "field 'tv_card_money_value'");
        target.tv_card_money_value = finder.castView(view, R.id.cz_card_order_tv_card_money_value, "field 'tv_card_money_value'");
        view = finder.findRequiredView(source, R.id.cz_card_order_ll_list, "field 'll_list'");
        target.ll_list = finder.castView(view, R.id.cz_card_order_ll_list, "field 'll_list'");
        view = finder.findRequiredView(source, R.id.cz_card_order_et_amount, "field 'et_amount'");
        target.et_amount = finder.castView(view, R.id.cz_card_order_et_amount, "field 'et_amount'");
        // The description names both the field and clickView because this view also gets a click
        // listener below.
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_cz, "field 'tv_cz' and method 'clickView'");
        target.tv_cz = finder.castView(view, R.id.cz_card_order_tv_cz, "field 'tv_cz'");
        // DebouncingOnClickListener ignores further clicks until the pending one has been
        // delivered, so a quick double tap cannot start two card flows at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.clickView(view);
              }
        });
        view = finder.findRequiredView(source, R.id.cz_card_order_tv_dk, "field 'tv_dk' and method 'clickView'");
        target.tv_dk = finder.castView(view, R.id.cz_card_order_tv_dk, "field 'tv_dk'");
        // Both buttons route to the same clickView, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.clickView(view);
              }
        });
        view = finder.findRequiredView(source, R.id.tv_max_value, "field 'mTvMaxValue'");
        target.mTvMaxValue = finder.castView(view, R.id.tv_max_value, "field 'mTvMaxValue'");
    }

    /**
     * Nulls every field that bind set, in the same set of nine, so no view reference outlives the
     * layout.
     */
    @Override public void unbind(T target) {
        target.tv_no_value = null;
        target.tv_name_value = null;
        target.tv_card_money_text = null;
        target.tv_card_money_value = null;
        target.ll_list = null;
        target.et_amount = null;
        target.tv_cz = null;
        target.tv_dk = null;
        target.mTvMaxValue = null;
    }
}
