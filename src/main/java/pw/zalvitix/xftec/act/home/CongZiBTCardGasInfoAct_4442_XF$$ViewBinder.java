/*
 * Connects CongZiBTCardGasInfoAct_4442_XF to its layout. bind fills tableView and tvPay from their
 * ids and makes the cz_cg_tv_cz button call clickView through a debounced listener. unbind nulls
 * the two fields but leaves the listener on the button.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class CongZiBTCardGasInfoAct_4442_XF$$ViewBinder<T extends CongZiBTCardGasInfoAct_4442_XF> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.my_tab_view, "field 'tableView'");
        target.tableView = finder.castView(view, R.id.my_tab_view, "field 'tableView'");
        view = finder.findRequiredView(source, R.id.tv_need_pay, "field 'tvPay'");
        target.tvPay = finder.castView(view, R.id.tv_need_pay, "field 'tvPay'");
        // The pay button has no field of its own and is looked up only to attach the listener. The
        // required lookup stops binding if this id is absent from the layout.
        view = finder.findRequiredView(source, R.id.cz_cg_tv_cz, "method 'clickView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickView(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tableView = null;
        target.tvPay = null;
    }
}
