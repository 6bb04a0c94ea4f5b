/*
 * Shows a checkable list of pending top-up trades and keeps a running total of the checked
 * amounts. The host passes its own context, a label and a select-all checkbox; setList loads the
 * trades and resets the selection state. Each row click updates the per-position check map, the
 * list of selected trades and the total. The selected list and total are then copied into static
 * fields of whichever of five top-up activities matches the context's class. After that, the
 * select-all box and the label are refreshed.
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

public class CzQuanCunMoneyListAdapter extends BaseAdapter {
    public Context mContext;
    public ArrayList<Trade> mBeanList = new ArrayList<Trade>();
    /**
     * Check state per row position, filled with false by setList; getView reads it back so
     * recycled rows show the right state.
     */
    public SparseBooleanArray  isCheckedMap;
    /**
     * Selected trades in click order; this same list object is handed to the host activity on
     * every click.
     */
    private ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();

    /**
     * Running sum of checked trade amounts, changed only by Arith.add and Arith.sub in the click
     * handler, reset by setList, or overwritten by setTotalMoney.
     */
    double mTotal = 0;
    public CheckBox mCheckBox;
    public TextView mTextView;
    public CzQuanCunMoneyListAdapter(Context mContext,TextView mTextView,CheckBox mCheckBox){
        this.mContext = mContext;
        this.mTextView = mTextView;
        this.mCheckBox = mCheckBox;

        // mBeanList is still empty here, so the map starts empty and is only filled when setList
        // runs.
        this.isCheckedMap = new SparseBooleanArray();
        for (int i = 0; i < mBeanList.size(); i++) {
            isCheckedMap.put(i, false);
        }
    }

    /**
     * A null list is ignored. Otherwise the previous selection, the total and the check map are
     * all discarded so positions line up with the new rows.
     */
    public void setList(ArrayList<Trade> mBeanList) {
        if(mBeanList != null) {
            this.mBeanList = mBeanList;

            mTotal = 0;
            isCheckedMap = new SparseBooleanArray();
            mQuanCunItemInfoList.clear();
            for (int i = 0; i < this.mBeanList.size(); i++) {
                isCheckedMap.put(i, false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Overwrites the running total without touching the check map or selected list, so the caller
     * must keep them consistent.
     */
    public void setTotalMoney(double mTotal)
    {
        this.mTotal = mTotal;
    }

    public void clear() {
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
        final ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.cong_zi_card_order_money_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on every bind because recycled holders would otherwise keep a
        // listener that captured an older position.
        holder.cbx.setOnClickListener(new View.OnClickListener() {

            private double mStrTradeAmount;

            public void onClick(View view) {

                CheckBox cb = (CheckBox) view;
                // The click has already toggled the box, so isChecked here is the new state.
                isCheckedMap.put(position, cb.isChecked());

                mStrTradeAmount = mBeanList.get(position).tradeAmount.doubleValue();
                if (cb.isChecked()) {
                    mQuanCunItemInfoList.add(mBeanList.get(position));
                    mTotal = Arith.add(mTotal, mStrTradeAmount);
                } else {
                    // remove matches by equals, taking out the first selected entry equal to this
                    // trade.
                    mQuanCunItemInfoList.remove(mBeanList.get(position));
                    mTotal = Arith.sub(mTotal, mStrTradeAmount);
                }

                // Hand the selection over to whichever top-up activity hosts this list
                if(mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BXD"))
                {
                    CongZiBTCardQuanCunAct_4442_BXD.mQuanCunList = mQuanCunItemInfoList;
                    CongZiBTCardQuanCunAct_4442_BXD.mTotal = mTotal;
                }else if(mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiNFCCardQuanCunAct_4442_BXD")){
                    CongZiNFCCardQuanCunAct_4442_BXD.mQuanCunList = mQuanCunItemInfoList;
                    CongZiNFCCardQuanCunAct_4442_BXD.mTotal = mTotal;
                }else if(mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_BH")){
                    CongZiBTCardQuanCunAct_4442_BH.mQuanCunList = mQuanCunItemInfoList;
                    CongZiBTCardQuanCunAct_4442_BH.mTotal = mTotal;
                }else if(mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_4442_XF")){
                    CongZiBTCardQuanCunAct_4442_XF.mQuanCunList = mQuanCunItemInfoList;
                    CongZiBTCardQuanCunAct_4442_XF.mTotal = mTotal;
                }else if(mContext.getClass().toString().equalsIgnoreCase("class pw.zalvitix.xftec.act.home.CongZiBTCardQuanCunAct_102_BH")){
                    CongZiBTCardQuanCunAct_102_BH.mQuanCunList = mQuanCunItemInfoList;
                    CongZiBTCardQuanCunAct_102_BH.mTotal = mTotal;
                }


                // Example: with 3 rows, checking the third one makes the selected count 3, which
                // equals 3 rows, so select-all is ticked. Unchecking any row unticks it again.
                if(mQuanCunItemInfoList.size() == mBeanList.size()){
                    mCheckBox.setChecked(true);
                }else {
                    mCheckBox.setChecked(false);
                }

                // Zero is special-cased because the pattern "#.00" formats 0 as ".00". A total of
                // 12.5, for instance, formats as "12.50".
                if(mTotal == 0) {
                    mTextView.setText("充值金额" + "0.00" + "元");
                } else {
                    mTextView.setText("充值金额" + new DecimalFormat("#.00").format(mTotal) + "元");
                }

            }
        });

        // setChecked does not fire the OnClickListener, so restoring the saved state here leaves
        // the total and selection unchanged.
        holder.cbx.setChecked(isCheckedMap.get(position));


        Trade bean = mBeanList.get(position);
        holder.bean = bean;

        holder.tv1_v.setText(getMoneyStr(String.valueOf(bean.tradeAmount)));
        holder.tv2_v.setText(getDateStr(bean.prepayTime));

        return convertView;
    }

    public static class ViewHolder{
        public Trade bean;
        @Bind(R.id.cz_card_order_cbx)
        CheckBox cbx;
        @Bind(R.id.cz_card_order_list_item_tv1_value)
        TextView tv1_v;
        @Bind(R.id.cz_card_order_list_item_tv2_value)
        TextView tv2_v;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }

    }


    /**
     * Expects at least 14 characters and splits them at offsets 4, 6, 8, 10 and 12 into
     * "YYYY-MM-DD hh:mm:ss". A shorter non-empty string throws StringIndexOutOfBoundsException. An
     * empty or null string yields the all-zero placeholder.
     */
    public String getDateStr(String date){
        String res = "0000-00-00 00:00:00";
        if(!TextUtils.isEmpty(date)){
            res = date.substring(0,4) + "-" + date.substring(4,6) + "-" + date.substring(6,8) + " " + date.substring(8,10) + ":" + date.substring(10,12) + ":" + date.substring(12,14);
        }
        return res;
    }

    public String getMoneyStr(String res){
        return TextUtils.isEmpty(res) ? "0.00" : res;
    }
}
