/*
 * Connects the new-household form's four views to the activity's fields. bind looks up each
 * required view by id, casts and stores it, and gives the city row and the next button click
 * listeners that forward to target.clickView. unbind clears the same four fields.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class AddressAddAct$$ViewBinder<T extends AddressAddAct> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The mark input and the city text get no listener, so each is found and cast in one
        // expression.
        target.et_mark = finder.castView(finder.findRequiredView(source, R.id.address_add_et_mark, "field 'et_mark'"), R.id.address_add_et_mark, "field 'et_mark'");
        view = finder.findRequiredView(source, R.id.address_add_rl_city, "field 'rl_city' and method 'clickView'");
        target.rl_city = finder.castView(view, R.id.address_add_rl_city, "field 'rl_city'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
        target.tv_city = finder.castView(finder.findRequiredView(source, R.id.address_add_tv_city, "field 'tv_city'"), R.id.address_add_tv_city, "field 'tv_city'");
        view = finder.findRequiredView(source, R.id.address_add_tv_next, "field 'tv_next' and method 'clickView'");
        target.tv_next = finder.castView(view, R.id.address_add_tv_next, "field 'tv_next'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Each field set in bind is nulled here so the target does not keep the views.
        target.et_mark = null;
        target.rl_city = null;
        target.tv_city = null;
        target.tv_next = null;
    }
}
