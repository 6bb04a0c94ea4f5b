/*
 * Supplies ListView rows for unpaid bills; each row shows a month label taken from the bill
 * number, the account number and the amount owed. setList swaps in the caller's list by reference
 * and notifies the view, and getView reuses rows through a ViewHolder kept in each view's tag.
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
import pw.zalvitix.xftec.bean.BillInfo;

/**
 * 欠费账单列表适配器
 */
public class BillListAdapter extends BaseAdapter {
    public ArrayList<BillInfo> mBeanList = new ArrayList<BillInfo>();
    public Context mContext;

    public BillListAdapter(Context context) {
        mContext = context;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(ArrayList<BillInfo> list) {
        // A null list is ignored and the current rows stay.
        if (list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Empties the held list in place, which also clears the list object the caller passed to
        // setList.
        if (mBeanList != null) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.bill_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        BillInfo bean = mBeanList.get(position);
        holder.bean = bean;
        // The three labels are rewritten for every position, so a recycled row never shows a
        // previous bill's text.
        holder.tv1.setText(getDateStr(bean.BillNo));
        holder.tv2.setText("户号：" + bean.accountNo);
        holder.tv3.setText("欠费" + getMoneyStr(bean.Money) + "元");
        return convertView;
    }

    /**
     * 获取日期str
     *
     * @param billNo
     * @return
     */
    public String getDateStr(String billNo) {
        String result = "";
        // Only bill numbers longer than six characters yield a label, and characters 4 and 5 are
        // taken as the month. For example, "ABCD07XY" gives "07月燃气费", while a shorter or empty
        // number gives an empty label.
        if (!TextUtils.isEmpty(billNo) && billNo.length() > 6) {
            result = billNo.substring(4, 6) + "月燃气费";
        }
        return result;
    }

    /**
     * 获取金额str
     *
     * @param money
     * @return
     */
    public String getMoneyStr(String money) {
        // A null or empty amount is shown as "0.00", so that row reads "欠费0.00元".
        if (TextUtils.isEmpty(money)) {
            money = "0.00";
        }
        return money;
    }

    public static class ViewHolder {
        public BillInfo bean;
        @Bind(R.id.bill_list_item_tv1)
        TextView tv1; //时间
        @Bind(R.id.bill_list_item_tv2)
        TextView tv2; //户号
        @Bind(R.id.bill_list_item_tv3)
        TextView tv3; //欠费金额

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
