/*
 * Lists Bluetooth devices by name and address. addDevice adds each distinct device once, and
 * getDevice returns the device at a given position. Neither addDevice nor clear refreshes the
 * list, so the caller must call notifyDataSetChanged after changing it. Rows are reused through a
 * holder stored in the view tag.
 */
package pw.zalvitix.xftec.act.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;

public class BluetoothDeviceListAdapter extends BaseAdapter {
    public ArrayList<BluetoothDevice> mBeanList = new ArrayList<>();
    public Context mContext;

    public BluetoothDeviceListAdapter(Context context) {
        this.mContext = context;
    }

    public void addDevice(BluetoothDevice device) {
        // Devices are compared with equals, so a device that a repeated scan reports again is not
        // listed twice.
        if (!mBeanList.contains(device)) {
            mBeanList.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return mBeanList.get(position);
    }

    public void clear() {
        mBeanList.clear();
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // A recycled row keeps its holder, so inflating and binding happen only for new rows.
            convertView = View.inflate(mContext, R.layout.gas_cong_zi_bt_listitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        BluetoothDevice bean = mBeanList.get(position);
        holder.bean = bean;

        // A device whose name is null or empty is shown with the unknown_device string, so its
        // name field is never left blank.
        if (bean.getName() != null && bean.getName().length() > 0) {
            holder.deviceName.setText(bean.getName());
        } else {
            holder.deviceName.setText(R.string.unknown_device);
        }
        holder.deviceAddress.setText(bean.getAddress());
        return convertView;
    }

    public static class ViewHolder {
        public BluetoothDevice bean; // 数据
        @Bind(R.id.bt_list_item_name)
        TextView deviceName;
        @Bind(R.id.bt_list_item_address)
        TextView deviceAddress;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
