/*
 * Binds a fragment's views by id to its fields and wires one click handler, then clears those
 * fields again on unbind. bind runs once per inflated view tree. Each required lookup fails if its
 * id is absent, and the description string names the field in that failure. unbind must follow the
 * view's destruction so the fragment stops referencing the old views; the fragment's own null
 * checks on these fields rely on it.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

/**
 * Generic on T so subclasses of the fragment can reuse this binder; fields are assigned directly,
 * so they need at least package access.
 */
public class GasPayFmt$$ViewBinder<T extends GasPayFmt> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Each line finds the view by id, casts it to the field's type, and assigns it on the
		// target.
		target.mMaterialRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_refresh, "field 'mMaterialRefreshLayout'"), R.id.gas_pay_refresh, "field 'mMaterialRefreshLayout'");		
		target.ll_type_content = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_fmt_ll_type_content, "field 'll_type_content'"), R.id.gas_pay_fmt_ll_type_content, "field 'll_type_content'");		
		target.ll_record_content = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_fmt_ll_record_content, "field 'll_record_content'"), R.id.gas_pay_fmt_ll_record_content, "field 'll_record_content'");		
		target.ll_content = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_ll_content, "field 'll_content'"), R.id.gas_pay_ll_content, "field 'll_content'");		
		// The lookup is kept in a local because the same view is both assigned to a field and
		// given a listener.
		View view = (View) finder.findRequiredView(source, R.id.gas_pay_rl_info, "field 'gas_pay_rl_info' and method 'clickView'");
		target.gas_pay_rl_info = finder.castView(view, R.id.gas_pay_rl_info, "field 'gas_pay_rl_info'");
		// The debouncing listener drops a repeated tap that arrives before the previous one is
		// handled, then forwards the tapped view to the fragment's click method.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) { target.clickView(p0); } });
		target.tv_userName = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_tv_userName, "field 'tv_userName'"), R.id.gas_pay_tv_userName, "field 'tv_userName'");		
		target.tv_accountNo = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_tv_accountNo, "field 'tv_accountNo'"), R.id.gas_pay_tv_accountNo, "field 'tv_accountNo'");		
		target.tv_supplierName = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_tv_supplierName, "field 'tv_supplierName'"), R.id.gas_pay_tv_supplierName, "field 'tv_supplierName'");		
		target.tv_address = finder.castView((View) finder.findRequiredView(source, R.id.gas_pay_tv_address, "field 'tv_address'"), R.id.gas_pay_tv_address, "field 'tv_address'");		
	}

	@Override
	public void unbind(T target) {
		// Every field set in bind is nulled here; a field left out would keep the destroyed view
		// reachable.
		target.mMaterialRefreshLayout = null;
		target.ll_type_content = null;
		target.ll_record_content = null;
		target.ll_content = null;
		target.gas_pay_rl_info = null;
		target.tv_userName = null;
		target.tv_accountNo = null;
		target.tv_supplierName = null;
		target.tv_address = null;
	}

}
