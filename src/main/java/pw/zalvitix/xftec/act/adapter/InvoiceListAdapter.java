/*
 * Shows InvoiceBean entries as rows with a trade number, an amount and a date, and marks at most
 * one row as selected. The selected position is held in mTag: setTag changes it, getView draws the
 * checked icon on the row whose position equals it, and getSelectedItem returns that entry. setTag
 * does not redraw anything by itself, so a caller that changes the selection also has to call
 * notifyDataSetChanged before the icons update.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.InvoiceBean;

public class InvoiceListAdapter extends BaseAdapter {

    public List<InvoiceBean> mBeanList = new ArrayList<>();

    public Context mContext = null;

    /**
     * A value of -1 means no row is selected. setList does not reset this value, so after a
     * shorter list arrives it can exceed the list size, and getSelectedItem then returns null.
     */
    private int mTag = -1;

    public InvoiceListAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * 设置列表
     */
    public void setList(List<InvoiceBean> dataList) {
        // The entries are copied into the adapter's own list, so later changes to dataList have no
        // effect here. A null dataList leaves the list empty.
        mBeanList.clear();
        if (null != dataList)
            mBeanList.addAll(dataList);

        this.notifyDataSetChanged();
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public InvoiceBean getSelectedItem() {
        if (mTag >= 0 && mTag < mBeanList.size()) {
            return mBeanList.get(mTag);
        }
        return null;
    }

    @Override
    public int getCount() {
        return null == mBeanList ? 0 : mBeanList.size();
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
            convertView = View.inflate(mContext, R.layout.layout_invoice_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        InvoiceBean info = mBeanList.get(position);
        holder.bean = info;
        holder.tvTrade.setText(info.tradeNo);
        // An empty or null money field shows nothing at all rather than a bare currency sign; a
        // value of "12.5" shows as "￥12.5".
        holder.tvMoney.setText(TextUtils.isEmpty(info.money) ? "" : "￥" + info.money);
        holder.tvTime.setText(info.date);

        if (mTag == position) {
            holder.ivTag.setBackgroundResource(R.drawable.icon_bill_gou_2);
        } else {
            holder.ivTag.setBackgroundResource(R.drawable.icon_bill_gou_1);
        }

        return convertView;
    }

    /**
     * 新建一个ViewHolder替代findViewById
     */

    static public class ViewHolder {

        @Bind(R.id.tv_trade_no)
        TextView tvTrade;

        @Bind(R.id.tv_money)
        TextView tvMoney;

        @Bind(R.id.tv_operate_date)
        TextView tvTime;

        @Bind(R.id.image_tag)
        ImageView ivTag;

        InvoiceBean bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
