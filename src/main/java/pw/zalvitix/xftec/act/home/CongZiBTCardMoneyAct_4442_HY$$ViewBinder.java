/*
 * Looks up each required view of the recharge screen by id, casts it to its field type and assigns
 * it to the target activity. It also attaches debounced click listeners that forward to the
 * target's clickView. bind must run before the activity touches any bound field, and unbind nulls
 * the same fields afterwards. Each lookup passes a label naming the field and, where present, the
 * method it serves.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardMoneyAct_4442_HY$$ViewBinder<T extends CongZiBTCardMoneyAct_4442_HY> implements ButterKnife.ViewBinder<T> {

    /**
     * Assigns twelve view fields and wires three click targets. Every lookup goes through
     * findRequiredView, so each id must exist in whatever source the finder searches.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tv_1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_1, "field 'tv_1'"), R.id.cz_cm_tv_1, "field 'tv_1'");
        target.tv_2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_2, "field 'tv_2'"), R.id.cz_cm_tv_2, "field 'tv_2'");
        target.tv_3 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_3, "field 'tv_3'"), R.id.cz_cm_tv_3, "field 'tv_3'");
        target.tv_4 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_4, "field 'tv_4'"), R.id.cz_cm_tv_4, "field 'tv_4'");
        target.tv_no_value = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_no_value, "field 'tv_no_value'"), R.id.cz_cm_tv_no_value, "field 'tv_no_value'");
        target.tv_name_value = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_name_value, "field 'tv_name_value'"), R.id.cz_cm_tv_name_value, "field 'tv_name_value'");
        target.tv_card_money_value = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'"), R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'");
        View view;
        // The raw view is kept in a local so the same lookup serves both the field cast and the
        // click listener that follows.
        view = (View) finder.findRequiredView(source, R.id.cz_cm_tv_cz, "field 'cz_tv_cz' and method 'clickView'");
        target.cz_tv_cz = (TextView) finder.castView(view, R.id.cz_cm_tv_cz, "field 'cz_tv_cz'");
        // DebouncingOnClickListener delivers the click through doClick. All three listeners route
        // to the one clickView, which tells the buttons apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.et_money = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_et_money, "field 'et_money'"), R.id.cz_cm_et_money, "field 'et_money'");
        target.ll_pay_type_content = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'"), R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'");
        view = (View) finder.findRequiredView(source, R.id.cz_cm_ll_add_bank, "field 'll_add_bank' and method 'clickView'");
        target.ll_add_bank = (LinearLayout) finder.castView(view, R.id.cz_cm_ll_add_bank, "field 'll_add_bank'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.rl_bank_panel = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'"), R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'");
        // This read-card button has no field, so only its listener is attached and unbind has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.cz_cm_tv_dk, "method 'clickView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    /**
     * Releases the twelve view references set in bind so the target no longer holds them; the
     * click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.tv_1 = null;
        target.tv_2 = null;
        target.tv_3 = null;
        target.tv_4 = null;
        target.tv_no_value = null;
        target.tv_name_value = null;
        target.tv_card_money_value = null;
        target.cz_tv_cz = null;
        target.et_money = null;
        target.ll_pay_type_content = null;
        target.ll_add_bank = null;
        target.rl_bank_panel = null;
    }
}
