/*
 * Fills the name and address text fields of a BluetoothDeviceListAdapter holder from a row view,
 * and nulls them on unbind. Each id must be present and must be a TextView, or bind fails with a
 * message naming the field.
 */
package pw.zalvitix.xftec.act.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

/**
 * 绑定适配器 ViewHolder 中的视图
 */
//@formatter:off
public class BluetoothDeviceListAdapter$ViewHolder$$ViewBinder<T extends BluetoothDeviceListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.bt_list_item_name, "field 'deviceName'");
        target.deviceName = (TextView) finder.castView(view, R.id.bt_list_item_name, "field 'deviceName'");
        view = (View) finder.findRequiredView(source, R.id.bt_list_item_address, "field 'deviceAddress'");
        target.deviceAddress = (TextView) finder.castView(view, R.id.bt_list_item_address, "field 'deviceAddress'");
    }

    /**
     * Clears both fields so the holder no longer holds the row's views.
     */
    @Override public void unbind(T target) {
        target.deviceName = null;
        target.deviceAddress = null;
    }
}
