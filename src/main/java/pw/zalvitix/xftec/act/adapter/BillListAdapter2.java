/*
 * Shows a list of BillInfo entries as rows of three texts: a month label cut from BillNo, the
 * account number, and the amount owed. setList and clear change the backing list and then refresh
 * the view. getView reuses a recycled row through the holder kept in its tag, and ButterKnife
 * fills that holder's views.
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

public class BillListAdapter2 extends BaseAdapter {

    public ArrayList<BillInfo> mBeanList = new ArrayList<>();
    public Context mContext;

    public BillListAdapter2(Context context) {
        this.mContext = context;
    }

    /**
     * A null list is ignored and the current one stays. Otherwise the given list object itself is
     * kept, so changes the caller makes to it later show up at the next refresh.
     */
    public void setList(ArrayList<BillInfo> list) {
        if (list != null) {
            this.mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear() {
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
    public BillInfo getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so only a fresh row is inflated
        // and bound.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.bill2_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        BillInfo bean = mBeanList.get(position);
        holder.bean = bean;
        holder.tv1.setText(getDateStr(bean.BillNo));
        holder.tv2.setText("户号：" + bean.accountNo);
        holder.tv3.setText("欠费" + getMoneyStr(bean.Money) + "元");

        return convertView;
    }

    public String getDateStr(String dateStr) {
        // Characters 4 and 5 are read as the month, so "12345678" gives "56月燃气费". A null string,
        // or one of six characters or fewer, gives an empty label.
        if (!TextUtils.isEmpty(dateStr) && dateStr.length() > 6) {
            return dateStr.substring(4, 6) + "月燃气费";
        }
        return "";
    }

    /**
     * A null or empty amount shows as 0.00. Any other text is passed through as it is, without
     * formatting.
     */
    public String getMoneyStr(String moneyStr) {
        if (TextUtils.isEmpty(moneyStr)) {
            return "0.00";
        }
        return moneyStr;
    }

    public static class ViewHolder {
        public BillInfo bean; // 数据
        @Bind(R.id.bill_list_item_tv1)
        TextView tv1;
        @Bind(R.id.bill_list_item_tv2)
        TextView tv2;
        @Bind(R.id.bill_list_item_tv3)
        TextView tv3;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
