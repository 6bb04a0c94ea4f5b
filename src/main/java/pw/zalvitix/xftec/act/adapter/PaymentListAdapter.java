/*
 * Shows payment records as rows, each with a fixed top-up title and red icon plus the record's
 * amount and time. setList adopts the caller's list, clear empties it in place, and getView reuses
 * recycled rows through the holder kept in the row's tag.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.RecrordPaymentData;

public class PaymentListAdapter extends BaseAdapter {

	public ArrayList<RecrordPaymentData> mPaymentList = new ArrayList<RecrordPaymentData>();

	public Context mContext;

	public PaymentListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null list is ignored, leaving the current rows with no refresh. Otherwise the caller's
	 * list object itself becomes the data.
	 */
	public void setList(ArrayList<RecrordPaymentData> list) {
		if (list != null) {
			this.mPaymentList = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Because setList keeps the caller's list, this empties that same list object for the caller
	 * as well.
	 */
	public void clear() {
		if (this.mPaymentList != null) {
			this.mPaymentList.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mPaymentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaymentList.get(position);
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
			convertView = View.inflate(mContext, R.layout.account_detail_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		RecrordPaymentData bean = mPaymentList.get(position);

		viewHolder.tv_title.setText("充值");
		viewHolder.iv_icon.setImageResource(R.drawable.icon_account_item_cz_red);
		// Appending an empty string turns money into text whatever its type, so setText always
		// receives a string.
		viewHolder.tv_money.setText(bean.money + "");
		viewHolder.tv_time.setText(bean.operateDate);

		return convertView;
	}

	public static class ViewHolder {
		@Bind(R.id.account_detail_list_item_iv_icon)
		ImageView iv_icon;
		@Bind(R.id.account_detail_list_item_tv_title)
		TextView tv_title;
		@Bind(R.id.account_detail_list_item_tv_money)
		TextView tv_money;
		@Bind(R.id.account_detail_list_item_tv_time)
		TextView tv_time;

		public RecrordPaymentData bean;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
