/*
 * Wires the account management screen's views to the activity's fields. bind looks up each
 * required view by id in the source, casts it to the field's type and stores it on the target. For
 * seven of those views it also installs a click listener that passes the clicked view to
 * target.clickView. unbind clears all fifteen fields so the target no longer holds the views. bind
 * has to run after the layout is set, because every lookup is required and any missing id makes
 * the binding fail.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

/**
 * The bound type T lets this binder serve AccountManagerAct or any subclass, since it only touches
 * fields and the clickView method declared there.
 */
public class AccountManagerAct$$ViewBinder<T extends AccountManagerAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each clickable view because that view is needed twice, once for
        // the cast into the field and once to receive the listener.
        View view;
        // The description text only goes into the error raised when the id is absent from the
        // layout. That is why it names both the field and the click method that depend on this
        // view.
        view = finder.findRequiredView(source, R.id.account_manager_rl_address, "field 'rl_address' and method 'clickView'");
        target.rl_address = finder.castView(view, R.id.account_manager_rl_address, "field 'rl_address'");
        // The debouncing listener drops a repeated tap that arrives before the previous click has
        // been handled, so a quick double tap reaches clickView once. The target is declared final
        // so this anonymous class can capture it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        // Display-only views such as the tag text get no listener, so each is looked up and cast
        // in one expression.
        target.tv_tag = finder.castView(finder.findRequiredView(source, R.id.account_manager_tv_tag, "field 'tv_tag'"), R.id.account_manager_tv_tag, "field 'tv_tag'");
        view = finder.findRequiredView(source, R.id.account_manager_rl_city, "field 'rl_city' and method 'clickView'");
        target.rl_city = finder.castView(view, R.id.account_manager_rl_city, "field 'rl_city'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.tv_city = finder.castView(finder.findRequiredView(source, R.id.account_manager_tv_city, "field 'tv_city'"), R.id.account_manager_tv_city, "field 'tv_city'");
        view = finder.findRequiredView(source, R.id.account_manager_rl_unit, "field 'rl_unit' and method 'clickView'");
        target.rl_unit = finder.castView(view, R.id.account_manager_rl_unit, "field 'rl_unit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.tv_unit = finder.castView(finder.findRequiredView(source, R.id.account_manager_tv_unit, "field 'tv_unit'"), R.id.account_manager_tv_unit, "field 'tv_unit'");
        view = finder.findRequiredView(source, R.id.account_manager_rl_huHao, "field 'rl_huHao' and method 'clickView'");
        target.rl_huHao = finder.castView(view, R.id.account_manager_rl_huHao, "field 'rl_huHao'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.tv_huHao = finder.castView(finder.findRequiredView(source, R.id.account_manager_tv_huHao, "field 'tv_huHao'"), R.id.account_manager_tv_huHao, "field 'tv_huHao'");
        // The delete control is a TextView rather than a layout row, but its click goes to the
        // same clickView method, which tells views apart by id.
        view = finder.findRequiredView(source, R.id.account_manager_tv_delete, "field 'tv_delete' and method 'clickView'");
        target.tv_delete = finder.castView(view, R.id.account_manager_tv_delete, "field 'tv_delete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.account_manager_rl_table_info, "field 'rl_table_info' and method 'clickView'");
        target.rl_table_info = finder.castView(view, R.id.account_manager_rl_table_info, "field 'rl_table_info'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.account_manager_rl_prise_info, "field 'rl_prise_info' and method 'clickView'");
        target.rl_prise_info = finder.castView(view, R.id.account_manager_rl_prise_info, "field 'rl_prise_info'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        // The last four views are the meter and price sections and their status dots, whose
        // visibility the activity sets from the account data.
        target.account_manager_ll_1 = finder.castView(finder.findRequiredView(source, R.id.account_manager_ll_1, "field 'account_manager_ll_1'"), R.id.account_manager_ll_1, "field 'account_manager_ll_1'");
        target.account_manager_ll_2 = finder.castView(finder.findRequiredView(source, R.id.account_manager_ll_2, "field 'account_manager_ll_2'"), R.id.account_manager_ll_2, "field 'account_manager_ll_2'");
        target.iv_point1 = finder.castView(finder.findRequiredView(source, R.id.account_manager_iv_point1, "field 'iv_point1'"), R.id.account_manager_iv_point1, "field 'iv_point1'");
        target.iv_point2 = finder.castView(finder.findRequiredView(source, R.id.account_manager_iv_point2, "field 'iv_point2'"), R.id.account_manager_iv_point2, "field 'iv_point2'");
    }

    @Override
    public void unbind(T target) {
        // Every field assigned in bind is cleared here. A field added to bind must also be nulled
        // here, or the target keeps a reference to the old view.
        target.rl_address = null;
        target.tv_tag = null;
        target.rl_city = null;
        target.tv_city = null;
        target.rl_unit = null;
        target.tv_unit = null;
        target.rl_huHao = null;
        target.tv_huHao = null;
        target.tv_delete = null;
        target.rl_table_info = null;
        target.rl_prise_info = null;
        target.account_manager_ll_1 = null;
        target.account_manager_ll_2 = null;
        target.iv_point1 = null;
        target.iv_point2 = null;
    }
}
