/*
 * Supplies ListView rows for account transactions, one AccountDetailInfo per row. setList swaps in
 * a list owned by the caller and notifies the view, and getView reuses row views through a
 * ViewHolder stored as each view's tag. Each row shows an icon and a signed, colored amount chosen
 * by transaction type, plus a description and a formatted time.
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

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.bean.AccountDetailInfo;

/**
 * 账户余额列表适配器
 */
public class AccountDetailListAdapter extends BaseAdapter {
    public ArrayList<AccountDetailInfo> mBeanList = new ArrayList<AccountDetailInfo>();
    public Context mContext;

    public AccountDetailListAdapter(Context context) {
        mContext = context;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(ArrayList<AccountDetailInfo> list) {
        // A null list is ignored and the current rows are kept. A non-null list is held by
        // reference, so the caller's later changes to it appear after the next notify.
        if (list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Clears the held list in place, which also empties any list the caller passed to setList.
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
        // A recycled row already carries its holder in the tag; only a freshly inflated row
        // creates and attaches a new holder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.account_detail_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        AccountDetailInfo bean = mBeanList.get(position);
        holder.bean = bean;
        // A null type skips the icon, amount and color, so a recycled row keeps the ones set for
        // its previous item.
        if (bean.type != null) {
            int resourceId = -1;
            int colorId = -1;
            String balance = "";
            // Charges get a blue icon, blue text and a "+" prefix. Payments get red text and no
            // sign, with the icon picked by tradeType: "repair_pay" shows the payment icon, and
            // any other or empty tradeType shows the red charge icon.
            if (bean.type.intValue() == Config.ACCOUNT_TYPE_CHARGE) { //充值
                resourceId = R.drawable.icon_account_item_cz_blue;
                colorId = R.color.text_color_blue;
                balance = "+";
            } else if (bean.type.intValue() == Config.ACCOUNT_TYPE_PAY.intValue()) { //消费
                if (!TextUtils.isEmpty(bean.tradeType) && bean.tradeType.equals("repair_pay")) { //缴费
                    resourceId = R.drawable.icon_account_item_zf;
                } else { //其他消费
                    resourceId = R.drawable.icon_account_item_cz_red;
                }
                colorId = R.color.text_color_red;
            }
            holder.iv_icon.setImageResource(resourceId);
            holder.tv_money.setText(balance + BaseUtil.formatDouble(bean.amount));
            holder.tv_money.setTextColor(mContext.getResources().getColor(colorId));
        }
        holder.tv_title.setText(bean.tradeDesc);
        holder.tv_time.setText(BaseUtil.getTimeStr(bean.createTime));
        return convertView;
    }

    public static class ViewHolder {
        public AccountDetailInfo bean;
        @Bind(R.id.account_detail_list_item_iv_icon)
        ImageView iv_icon; //图标
        @Bind(R.id.account_detail_list_item_tv_title)
        TextView tv_title; //标题
        @Bind(R.id.account_detail_list_item_tv_time)
        TextView tv_time; //时间
        @Bind(R.id.account_detail_list_item_tv_money)
        TextView tv_money; //金额

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
