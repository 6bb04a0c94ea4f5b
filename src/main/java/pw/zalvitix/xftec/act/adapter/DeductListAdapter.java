/*
 * Lists deduction records, one row each, showing the operation time, serial number and amount.
 * setList swaps in the caller's list by reference, and clear empties that same list in place.
 * getView reuses recycled rows through a ViewHolder kept in the view tag.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.RecrordDeductData;

public class DeductListAdapter extends BaseAdapter {
    public Context mContext;
    public ArrayList<RecrordDeductData> mBeanList = new ArrayList<RecrordDeductData>();

    public DeductListAdapter(Context mContext){
        this.mContext = mContext;
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void setList(ArrayList<RecrordDeductData> list) {
        if(list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear() {
        // Because setList keeps the caller's reference, this clear also empties the list the
        // caller passed in.
        if(mBeanList != null) {
            mBeanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public RecrordDeductData getItem(int i) {
        return mBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = View.inflate(mContext,R.layout.bill2_list_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        RecrordDeductData bean = mBeanList.get(position);
        holder.bean = bean;
        if(bean.operateTime != null) {
            // Replacing "T" with a space turns a value such as "2000-01-01T10:00:00" into
            // "2000-01-01 10:00:00".
            holder.tv1.setText(bean.operateTime.replace("T"," "));
            // The color is set in both branches so a recycled row that once showed the red label
            // does not keep red text.
            holder.tv1.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        }else {
            holder.tv1.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            // A record with no operation time is labelled as an unpaid bill, in red.
            holder.tv1.setText("未缴账单");
        }
        holder.tv2.setText("流水号："+bean.seriesNo);
        holder.tv3.setText("金额："+bean.money+"元");
        return convertView;
    }

    public static class ViewHolder{
        public RecrordDeductData bean;
        @Bind(R.id.bill_list_item_tv1)
        TextView tv1;
        @Bind(R.id.bill_list_item_tv2)
        TextView tv2;
        @Bind(R.id.bill_list_item_tv3)
        TextView tv3;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

    public String getDateStr(String date){
        // Takes characters 4 and 5 and appends the monthly gas-fee suffix; a value must be longer
        // than 6 characters, so an exactly 6-character string also yields "".
        return TextUtils.isEmpty(date) ? "" : (date.length() > 6 ? (date.substring(4,6) + "月燃气费") : "");
    }

    public String getMoneyStr(String res){
        return TextUtils.isEmpty(res) ? "0.00" : res;
    }
}
