/*
 * Lists services as numbered rows with name and price, one ServiceInfo per row. setList and clear
 * replace the backing list and refresh, and getView reuses recycled rows through the holder kept
 * in their tag before filling the three texts.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.bean.ServiceInfo;

public class ServiceListAdapter extends BaseAdapter {

	public ArrayList<ServiceInfo> mBeanList = new ArrayList<ServiceInfo>();

	public Context mContext;

	public ServiceListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null list becomes an empty one, so getCount can always call size(). A non-null list is
	 * kept by reference.
	 */
	public void setList(ArrayList<ServiceInfo> list) {
		this.mBeanList = new ArrayList<ServiceInfo>();
		if (list != null) {
			this.mBeanList = list;
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.mBeanList = new ArrayList<ServiceInfo>();
		this.notifyDataSetChanged();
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
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.material_item_two, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		ServiceInfo bean = mBeanList.get(position);
		viewHolder.bean = bean;

		// Numbers count from one: position 0 shows "1." and position 4 shows "5.".
		viewHolder.tv_no.setText((position + 1) + ".");
		// The empty string is passed as the fallback value to BaseUtil.getStringValue.
		viewHolder.tv_name.setText(BaseUtil.getStringValue(bean.serviceName, ""));
		// The currency sign is always prefixed here, unlike the order list, which shows an amount
		// only for some statuses.
		viewHolder.tv_price.setText("￥" + BaseUtil.getStringValueWithPoint(bean.serviceCost));

		return convertView;
	}

	public static class ViewHolder {
		@Bind(R.id.material_item_two_tv_no)
		TextView tv_no;
		@Bind(R.id.material_item_two_tv_name)
		TextView tv_name;
		@Bind(R.id.service_list_item_tv_price)
		TextView tv_price;

		public ServiceInfo bean;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
