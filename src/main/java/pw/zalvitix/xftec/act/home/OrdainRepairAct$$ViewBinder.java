/*
 * Connects the repair-booking screen's fields to the views in its inflated layout and routes
 * clicks back to it. bind looks up each id in the source, casts the view to the field's declared
 * type and stores it on the target. The time, address and gas-company rows and the order button
 * also get a click listener that calls the target's single clickView handler. unbind later sets
 * every field back to null, so bind must run before any field is used.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.view.FlowLayout;

/**
 * Parameterised on T so the same binder also serves subclasses of the screen. It only touches
 * package-visible fields and the public clickView method.
 */
public class OrdainRepairAct$$ViewBinder<T extends OrdainRepairAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in a fixed order and reuses one local view variable for each. The first id
   * missing from the source stops binding at that point, and later fields stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent. The quoted text
    // names the field in that failure message, and castView uses it again if the view has the
    // wrong type.
    view = finder.findRequiredView(source, R.id.ordain_repair_ll_worker, "field 'll_worker'");
    target.ll_worker = finder.castView(view, R.id.ordain_repair_ll_worker, "field 'll_worker'");
    view = finder.findRequiredView(source, R.id.worker_list_item_iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.worker_list_item_iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.worker_list_item_tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.worker_list_item_ll_star, "field 'll_star'");
    target.ll_star = finder.castView(view, R.id.worker_list_item_ll_star, "field 'll_star'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.worker_list_item_tv_count, "field 'tv_count'");
    view = finder.findRequiredView(source, R.id.worker_list_item_tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.worker_list_item_tv_info, "field 'tv_info'");
    view = finder.findRequiredView(source, R.id.ordain_repair_ll_phone, "field 'll_phone'");
    target.ll_phone = finder.castView(view, R.id.ordain_repair_ll_phone, "field 'll_phone'");
    view = finder.findRequiredView(source, R.id.ordan_repair_et_phone, "field 'et_phone'");
    target.et_phone = finder.castView(view, R.id.ordan_repair_et_phone, "field 'et_phone'");
    // The description names both the field and the method because this view feeds both. A missing
    // row would leave both the field and its click route unset.
    view = finder.findRequiredView(source, R.id.ordain_repair_rl_fwsj, "field 'rl_fwsj' and method 'clickView'");
    target.rl_fwsj = finder.castView(view, R.id.ordain_repair_rl_fwsj, "field 'rl_fwsj'");
    // Each clickable view gets its own debouncing listener, which drops a repeat click that
    // arrives before the listener re-enables. This keeps a double tap from opening two pickers or
    // sending two orders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ordain_repair_rl_address, "field 'rl_address' and method 'clickView'");
    target.rl_address = finder.castView(view, R.id.ordain_repair_rl_address, "field 'rl_address'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ordain_repair_rl_gas, "field 'rl_gas' and method 'clickView'");
    target.rl_gas = finder.castView(view, R.id.ordain_repair_rl_gas, "field 'rl_gas'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ordain_repair_tv_fwsj, "field 'tv_fwsj'");
    target.tv_fwsj = finder.castView(view, R.id.ordain_repair_tv_fwsj, "field 'tv_fwsj'");
    view = finder.findRequiredView(source, R.id.ordain_repair_tv_address, "field 'tv_address'");
    target.tv_address = finder.castView(view, R.id.ordain_repair_tv_address, "field 'tv_address'");
    view = finder.findRequiredView(source, R.id.ordain_repair_tv_gas, "field 'tv_gas'");
    target.tv_gas = finder.castView(view, R.id.ordain_repair_tv_gas, "field 'tv_gas'");
    // The order button shares the same clickView entry point as the three rows. The handler tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.ordain_repair_btn_ordain, "field 'btn_ordain' and method 'clickView'");
    target.btn_ordain = finder.castView(view, R.id.ordain_repair_btn_ordain, "field 'btn_ordain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.latent_add_et_desc, "field 'et_desc'");
    target.et_desc = finder.castView(view, R.id.latent_add_et_desc, "field 'et_desc'");
    view = finder.findRequiredView(source, R.id.ordain_repair_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.ordain_repair_ll_content, "field 'll_content'");
  }

  /**
   * Clears exactly the seventeen fields assigned in bind. The click listeners stay on the views
   * themselves, so a click after unbind still reaches clickView, where the fields are now null.
   */
  @Override public void unbind(T target) {
    target.ll_worker = null;
    target.iv_icon = null;
    target.tv_name = null;
    target.ll_star = null;
    target.tv_count = null;
    target.tv_info = null;
    target.ll_phone = null;
    target.et_phone = null;
    target.rl_fwsj = null;
    target.rl_address = null;
    target.rl_gas = null;
    target.tv_fwsj = null;
    target.tv_address = null;
    target.tv_gas = null;
    target.btn_ordain = null;
    target.et_desc = null;
    target.ll_content = null;
  }
}
