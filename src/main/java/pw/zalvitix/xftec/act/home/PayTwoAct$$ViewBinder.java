/*
 * Connects the payment screen's views to a PayTwoAct instance. bind finds each required view by id
 * in the source, casts it into the matching field, and gives three of those views a debouncing
 * click listener that forwards every click to addBank. unbind sets the same seven fields back to
 * null so the activity stops holding the views.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class PayTwoAct$$ViewBinder<T extends PayTwoAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the source, so the layout must
        // contain every id used in bind.
        view = finder.findRequiredView(source, R.id.pay_tv_money, "field 'tv_money'");
        target.tv_money = finder.castView(view, R.id.pay_tv_money, "field 'tv_money'");
        view = finder.findRequiredView(source, R.id.pay_two_rl_jf, "field 'rl_jf' and method 'addBank'");
        target.rl_jf = finder.castView(view, R.id.pay_two_rl_jf, "field 'rl_jf'");
        // The three listeners all call the same addBank method, which tells the views apart by id.
        // DebouncingOnClickListener ignores a second click that arrives before the first one has
        // finished being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addBank(v);
            }
        });
        view = finder.findRequiredView(source, R.id.cz_type_item_iv_jf_gou, "field 'iv_jf_gou'");
        target.iv_jf_gou = finder.castView(view, R.id.cz_type_item_iv_jf_gou, "field 'iv_jf_gou'");
        view = finder.findRequiredView(source, R.id.pay_pay_type_content, "field 'll_pay_type_content'");
        target.ll_pay_type_content = finder.castView(view, R.id.pay_pay_type_content, "field 'll_pay_type_content'");
        view = finder.findRequiredView(source, R.id.pay_ll_add_bank, "field 'll_add_bank' and method 'addBank'");
        target.ll_add_bank = finder.castView(view, R.id.pay_ll_add_bank, "field 'll_add_bank'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addBank(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei' and method 'addBank'");
        target.tv_jiaoFei = finder.castView(view, R.id.bill_query_tv_jiaoFei, "field 'tv_jiaoFei'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addBank(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pay_two_tv_jf_text, "field 'tv_jf_text'");
        target.tv_jf_text = finder.castView(view, R.id.pay_two_tv_jf_text, "field 'tv_jf_text'");
    }

    @Override
    public void unbind(T target) {
        // This must clear exactly the fields that bind assigned. Keep the two lists in step when a
        // binding is added or removed.
        target.tv_money = null;
        target.rl_jf = null;
        target.iv_jf_gou = null;
        target.ll_pay_type_content = null;
        target.ll_add_bank = null;
        target.tv_jiaoFei = null;
        target.tv_jf_text = null;
    }
}
