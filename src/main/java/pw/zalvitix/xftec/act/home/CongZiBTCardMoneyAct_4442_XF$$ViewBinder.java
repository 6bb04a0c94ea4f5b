/*
 * Connects a screen's layout views to fields of the target object and routes taps to its clickView
 * method, through ButterKnife's Finder. bind must run once the layout is reachable from source,
 * because every lookup is required; it fills fourteen fields and attaches three debounced click
 * listeners. unbind later sets those same fourteen fields back to null, so the target keeps no
 * view references after it.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardMoneyAct_4442_XF$$ViewBinder<T extends CongZiBTCardMoneyAct_4442_XF> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // vFinder is reused for every lookup, so each setOnClickListener call must come right
        // after the lookup of its own view, before vFinder is reassigned.
        View vFinder = null;
        // findRequiredView fails with an error if the id is not found under source, and the quoted
        // text names the field in that error message.
        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_1, "field 'tv_1'");
        // castView converts the found view to the field's declared type, which is inferred from
        // the assignment, and reports the same description if the widget type does not match.
        target.tv_1 = finder.castView(vFinder, R.id.cz_cm_tv_1, "field 'tv_1'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_2, "field 'tv_2'");
        target.tv_2 = finder.castView(vFinder, R.id.cz_cm_tv_2, "field 'tv_2'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_3, "field 'tv_3'");
        target.tv_3 = finder.castView(vFinder, R.id.cz_cm_tv_3, "field 'tv_3'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_4, "field 'tv_4'");
        target.tv_4 = finder.castView(vFinder, R.id.cz_cm_tv_4, "field 'tv_4'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_no_value, "field 'tv_no_value'");
        target.tv_no_value = finder.castView(vFinder, R.id.cz_cm_tv_no_value, "field 'tv_no_value'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_name_value, "field 'tv_name_value'");
        target.tv_name_value = finder.castView(vFinder, R.id.cz_cm_tv_name_value, "field 'tv_name_value'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'");
        target.tv_card_money_value = finder.castView(vFinder, R.id.cz_cm_tv_card_money_value, "field 'tv_card_money_value'");

        // The description names both a field and a method because this view is stored and also
        // handles clicks, so a failed lookup reports both uses.
        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_cz, "field 'cz_tv_cz' and method 'clickView'");
        target.cz_tv_cz = finder.castView(vFinder, R.id.cz_cm_tv_cz, "field 'cz_tv_cz'");
        // DebouncingOnClickListener ignores a click that arrives right after one it has just
        // handled, so a quick double tap reaches clickView once; p0 is the tapped view, letting
        // clickView tell its three sources apart by id.
        vFinder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);

            }
        });

        vFinder = finder.findRequiredView(source, R.id.cz_cm_et_money, "field 'et_money'");
        target.et_money = finder.castView(vFinder, R.id.cz_cm_et_money, "field 'et_money'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'");
        target.ll_pay_type_content = finder.castView(vFinder, R.id.cz_cm_ll_pay_type_content, "field 'll_pay_type_content'");

        vFinder = finder.findRequiredView(source, R.id.cz_cm_ll_add_bank, "field 'll_add_bank' and method 'clickView'");
        target.ll_add_bank = finder.castView(vFinder, R.id.cz_cm_ll_add_bank, "field 'll_add_bank'");
        vFinder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);

            }
        });

        vFinder = finder.findRequiredView(source, R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'");
        target.rl_bank_panel = finder.castView(vFinder, R.id.cz_cm_rl_add_bank_panel, "field 'rl_bank_panel'");

        vFinder = finder.findRequiredView(source, R.id.lv_not_write, "field 'mLvNotWrite'");
        target.mLvNotWrite = finder.castView(vFinder, R.id.lv_not_write, "field 'mLvNotWrite'");

        vFinder = finder.findRequiredView(source, R.id.sl_nomal, "field 'mSlNomal'");
        target.mSlNomal = finder.castView(vFinder, R.id.sl_nomal, "field 'mSlNomal'");

        // This view only gets a click listener and is stored in no field, which is why unbind has
        // nothing to clear for it.
        vFinder = finder.findRequiredView(source, R.id.cz_cm_tv_dk, "method 'clickView'");
        vFinder.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);

            }
        });
    }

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

        target.mLvNotWrite = null;

        target.mSlNomal = null;

    }
}
