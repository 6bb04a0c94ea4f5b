/*
 * Shows a list of CardCISReadInfo records, each row giving the number, name and address beside a
 * radio button, and lets one row at a time be picked. The states map, keyed by list position, is
 * the shared selection state. A tap clears every stored entry, marks its own position and redraws,
 * and getView then reads the map to check or uncheck each button. setList swaps in a new list and
 * drops the selection.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.CardCISReadInfo;

public class CzQuanCunCisInfoListAdapter extends BaseAdapter {
	public ArrayList<CardCISReadInfo> mBeanList = new ArrayList<>();
	
	public Context mContext;
	
	public CzQuanCunCisInfoListAdapter(Context _context) {
		mContext = _context;
	}
	
	public void setList(ArrayList<CardCISReadInfo> _list) {
		if (_list != null) {
			// Keeps the caller's list object, so clear() later empties that same list.
			this.mBeanList = _list;
			this.states.clear();
			this.notifyDataSetChanged();
		}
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
	
	/**
	 * Keys are row positions, so entries only mean something for the list they were made for;
	 * setList clears them, clear() does not.
	 */
	public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.cong_zi_card_cis_order_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		CardCISReadInfo mData = mBeanList.get(position);
		holder.bean = mData;
		holder.tv1_v.setText(mData.CONS_NO);
		holder.tv2_v.setText(mData.CONS_NAME);
		holder.tv3_v.setText(mData.CONS_ADDR);
		
		// A new listener is set on every bind because rows are recycled; it captures this
		// binding's position, not the first one the view had.
		holder.rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Set<Integer> keySet = states.keySet();
				// Resets every known key to false so that only the tapped row stays checked, e.g.
				// keys 0 to 4 with 2 tapped gives only 2 true.
				for (int key : keySet) {
					states.put(key, false);
				}
				states.put(position, true);
				CzQuanCunCisInfoListAdapter.this.notifyDataSetChanged();
			}
		});
		
		boolean res = false;
		// A missing or false entry means unchecked; storing false here adds the key, so a later
		// tap's reset loop also covers this row.
		if (states.get(position) == null || states.get(position) == false) {
			res = false;
			states.put(position, false);
		} else
			res = true;
		
		holder.rb.setChecked(res);
		return convertView;
	}
	
	public static class ViewHolder {
		@Bind(R.id.cz_card_cis_order_info_rb) RadioButton rb;
		@Bind(R.id.cz_card_cis_order_list_item_tv1_value) TextView tv1_v;
		@Bind(R.id.cz_card_cis_order_list_item_tv2_value) TextView tv2_v;
		@Bind(R.id.cz_card_cis_order_list_item_tv3_value) TextView tv3_v;
		public CardCISReadInfo bean;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
