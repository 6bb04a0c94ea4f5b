/*
 * Shows Trade records in a list with a checkbox on each row. Ticking or unticking a row adds it to
 * or removes it from a selection list and adds its gas amount to a running total, or takes it
 * away. The click then copies both into static fields of whichever of five screen classes the
 * context is. It also keeps an outside select-all checkbox and a summary text in step. setList
 * resets the selection, the total and the checked map; setTotalMoney lets the caller set the
 * total.
 */
package pw.zalvitix.xftec.act.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_102_BH;
import pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BH;
import pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BXD;
import pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_XF;
import pw.zalvitix.xftec.act.home.CongZiNFCCardQuanCunAct_4442_BXD;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.utils.Arith;

public class CzQuanCunGasListAdapter extends BaseAdapter {
	public ArrayList<Trade> mBeanList = new ArrayList<>();
	public CheckBox mCheckBox;
	public TextView mTextView;
	private ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();
	
	public SparseBooleanArray isCheckedMap;
	
	public Context mContext;
	
	/**
	 * Sum of tradeGasAmount over the ticked rows, kept with Arith.add and Arith.sub.
	 */
	double mTotal = 0;
	
	public CzQuanCunGasListAdapter(Context _context, TextView tv, CheckBox cbx) {
		mContext = _context;
		mTextView = tv;
		mCheckBox = cbx;
		
		isCheckedMap = new SparseBooleanArray();
		for (int k = 0; k < mBeanList.size(); k++) {
			isCheckedMap.put(k, false);
		}
	}
	
	public void setList(ArrayList<Trade> _list) {
		if (_list != null) {
			this.mBeanList = _list;
			mTotal = 0;
			
			// A fresh map holds no keys, and SparseBooleanArray.get returns false for absent keys,
			// so every row starts unticked.
			isCheckedMap = new SparseBooleanArray();
			mQuanCunItemInfoList.clear();
			for (int k = 0; k < mBeanList.size(); k++) {
				isCheckedMap.put(k, false);
			}
			
			this.notifyDataSetChanged();
		}
	}
	
	public void setTotalMoney(double total) {
		this.mTotal = total;
	}
	
	public void clear() {
		if (this.mBeanList != null) {
			this.mBeanList.clear();
			this.notifyDataSetChanged();
		}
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
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.cong_zi_card_order_gas_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		holder.cbx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CheckBox cb = (CheckBox) arg0;
				// The click has already toggled the box, so isChecked() is the new state.
				isCheckedMap.put(position, cb.isChecked());
				
				double gasAmount = mBeanList.get(position).tradeGasAmount.doubleValue();
				if (cb.isChecked()) {
					mQuanCunItemInfoList.add(mBeanList.get(position));
					mTotal = Arith.add(mTotal, gasAmount);
				} else {
					// Removes the first element equal to this row's Trade.
					mQuanCunItemInfoList.remove(mBeanList.get(position));
					mTotal = Arith.sub(mTotal, gasAmount);
				}
				// Class.toString() gives "class " followed by the full name, so only these five
				// screens get the list and total. They receive this adapter's own list object, not
				// a copy.
				if (mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BXD")) {
					CongZiBTCardQuanCunAct_4442_BXD.mQuanCunList = mQuanCunItemInfoList;
					CongZiBTCardQuanCunAct_4442_BXD.mTotal = mTotal;
				} else if (mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiNFCCardQuanCunAct_4442_BXD")) {
					CongZiNFCCardQuanCunAct_4442_BXD.mQuanCunList = mQuanCunItemInfoList;
					CongZiNFCCardQuanCunAct_4442_BXD.mTotal = mTotal;
				} else if (mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BH")) {
					CongZiBTCardQuanCunAct_4442_BH.mQuanCunList = mQuanCunItemInfoList;
					CongZiBTCardQuanCunAct_4442_BH.mTotal = mTotal;
				} else if (mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_XF")) {
					CongZiBTCardQuanCunAct_4442_XF.mQuanCunList = mQuanCunItemInfoList;
					CongZiBTCardQuanCunAct_4442_XF.mTotal = mTotal;
				} else if (mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_102_BH")) {
					CongZiBTCardQuanCunAct_102_BH.mQuanCunList = mQuanCunItemInfoList;
					CongZiBTCardQuanCunAct_102_BH.mTotal = mTotal;
				}
				
				// The select-all box is checked only when the counts match, e.g. 3 of 3 rows
				// ticked; 2 of 3 unticks it.
				if (mQuanCunItemInfoList.size() == mBeanList.size()) {
					mCheckBox.setChecked(true);
				} else {
					mCheckBox.setChecked(false);
				}
				
				// Zero gets its own text because the "#.00" pattern alone prints 0 as ".00"; 12.5
				// becomes "12.50".
				if (mTotal == 0) {
					mTextView.setText("充值气量0.00方");
				} else
					mTextView.setText("充值气量" + new DecimalFormat("#.00").format(mTotal) + "方");
			}
		});
		// Reset on every bind so a recycled view does not keep another row's tick.
		holder.cbx.setChecked(isCheckedMap.get(position));
		
		Trade mData = mBeanList.get(position);
		holder.bean = mData;
		holder.tv1_v.setText(getGasStr(String.valueOf(mData.tradeGasAmount)));
		holder.tv2_v.setText(String.valueOf(mData.tradePrice));
		holder.tv3_v.setText(getMoneyStr(String.valueOf(mData.tradeAmount)));
		holder.tv4_v.setText(getDateStr(mData.prepayTime));
		
		return convertView;
	}
	
	/**
	 * Returns the text as given, or "0.00" when it is null or empty.
	 */
	public String getGasStr(String _str) {
		if (TextUtils.isEmpty(_str))
			return "0.00";
		return _str;
	}
	
	public String getMoneyStr(String _str) {
		if (TextUtils.isEmpty(_str))
			return "0.00";
		return _str;
	}
	
	/**
	 * Expects at least 14 characters laid out as yyyyMMddHHmmss and returns yyyy-MM-dd HH:mm:ss. A
	 * shorter non-empty string throws StringIndexOutOfBoundsException, and null or empty gives the
	 * all-zero placeholder.
	 */
	public String getDateStr(String _str) {
		if (!TextUtils.isEmpty(_str))
			return _str.substring(0, 4) + "-" + _str.substring(4, 6) + "-" + _str.substring(6, 8) + " " + _str.substring(8, 10) + ":" + _str.substring(10, 12) + ":" + _str.substring(12, 14);
		return "0000-00-00 00:00:00";
	}
	
	/**
	 * ButterKnife.bind fills the annotated views from the row layout; bean holds the Trade shown
	 * in that row.
	 */
	public static class ViewHolder {
		@Bind(R.id.cz_card_order_list_item_tv1_value) TextView tv1_v;
		@Bind(R.id.cz_card_order_list_item_tv2_value) TextView tv2_v;
		@Bind(R.id.cz_card_order_list_item_tv3_value) TextView tv3_v;
		@Bind(R.id.cz_card_order_list_item_tv4_value) TextView tv4_v;
		@Bind(R.id.cz_card_order_gas_cbx) CheckBox cbx;
		public Trade bean;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
