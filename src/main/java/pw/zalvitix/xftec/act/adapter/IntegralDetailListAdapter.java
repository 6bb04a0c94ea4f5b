/*
 * Shows a history of JiFenInfo entries as rows with an icon, a name, a creation time and a signed
 * point amount. setList and clear change the shown list and then call notifyDataSetChanged, so the
 * list view asks again for getCount and getView. Rows are reused through the ViewHolder kept in
 * each row's tag, so every field written in getView is written again on each call and overwrites
 * what the reused row showed before.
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.bean.JiFenInfo;

/**
 * @Desc: 积分明细列表
 */
public class IntegralDetailListAdapter extends BaseAdapter {

    /* 积分明细列表 */
    public ArrayList<JiFenInfo> mBeanList = new ArrayList<JiFenInfo>();

    public Context mContext = null;

    public IntegralDetailListAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * 设置列表
     *
     * @param list
     */
    public void setList(ArrayList<JiFenInfo> list) {
        // A null list is ignored. Any other list is kept by reference rather than copied, so clear
        // empties the caller's list as well.
        if (list != null) {
            mBeanList = list;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 清空列表
     */
    public void clear() {
        if (mBeanList != null) {
            mBeanList.clear();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.account_detail_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // position must lie between 0 and getCount() - 1; get throws for anything outside that
        // range.
        JiFenInfo info = mBeanList.get(position);

        // The holder remembers the entry it last showed, and that entry is replaced whenever the
        // row is reused for another position.
        holder.bean = info;

        holder.tv_title.setText(BaseUtil.getStringValue(info.name, ""));
        holder.tv_time.setText(BaseUtil.getTimeStr(info.createTime));

        // Only state 0 shows a red amount with a leading minus; any other state shows a blue
        // amount with a leading plus. In both cases the text is built as the sign, then the value
        // from getStringValue, then the 积分 suffix. The icon is loaded the same way in both
        // branches.
        if (info.state == 0) {//兑换(-)
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
            holder.tv_money.setText("-" + BaseUtil.getStringValue(info.exchangePoint, "") + "积分");
            ImageLoader.getInstance().displayImage("http://app.example:8080/api/" + info.goodsUrl, holder.iv_icon, Config.Options160);
        } else {//赠送(+)
            holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            holder.tv_money.setText("+" + BaseUtil.getStringValue(info.exchangePoint, "") + "积分");
            ImageLoader.getInstance().displayImage("http://app.example:8080/api/" + info.goodsUrl, holder.iv_icon, Config.Options160);
        }


        return convertView;
    }


    /**
     * 新建一个ViewHolder替代findViewById
     */

    static public class ViewHolder {

        @Bind(R.id.account_detail_list_item_iv_icon)
        ImageView iv_icon;
        @Bind(R.id.account_detail_list_item_tv_title)
        TextView tv_title;
        @Bind(R.id.account_detail_list_item_tv_time)
        TextView tv_time;
        @Bind(R.id.account_detail_list_item_tv_money)
        TextView tv_money;

        public JiFenInfo bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
