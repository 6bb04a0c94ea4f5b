/*
 * Lists NotToWriteCardInfo records as rows showing the recharge time, a value line and a status
 * line. The type given to the constructor picks the value line for the whole adapter: 2 shows
 * tradeAmount followed by 元, and 1 shows tradeGasAmount followed by 方. setData replaces the list
 * by reference and refreshes the view.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.utils.TimeUtils;

public class NotWriteCardsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NotToWriteCardInfo> mNotToWriteCardList;
    private LayoutInflater mInflater;
    private int type;

    public NotWriteCardsAdapter(Context context, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData has supplied
        // any data.
        return mNotToWriteCardList == null ? 0 : mNotToWriteCardList.size();

    }

    @Override
    public NotToWriteCardInfo getItem(int position) {
        return mNotToWriteCardList == null ? null : mNotToWriteCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with the parent and false takes the row's layout parameters from the
            // parent without adding the view to it; the list view adds the row itself.
            convertView = mInflater.inflate(R.layout.lay_not_write_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NotToWriteCardInfo anotToWriteCard = getItem(position);
        viewHolder.mTvTime.setText("充值时间：" + TimeUtils.milliseconds2String(anotToWriteCard.createTime));
        switch (type) {
            case 2:
                viewHolder.mTvValue.setText("未写卡金额：" + anotToWriteCard.tradeAmount + "元");
                break;
            case 1:
                viewHolder.mTvValue.setText("未写卡气量：" + anotToWriteCard.tradeGasAmount + "方");
                break;
        }
        // States 41 and 32 each have their own status text, and every other value gets the default
        // text.
        switch (anotToWriteCard.state) {
            case 41:
                viewHolder.mTvState.setText("消费完成,未写卡");
                break;
            case 32:
                viewHolder.mTvState.setText("IC充值完成,未写卡");
                break;
            default:
                viewHolder.mTvState.setText("已支付，未写卡");
                break;
        }
        return convertView;
    }

    /**
     * A null argument is allowed and shows an empty list.
     */
    public void setData(ArrayList<NotToWriteCardInfo> notToWriteCardList) {
        mNotToWriteCardList = notToWriteCardList;
        notifyDataSetChanged();
    }


    private static class ViewHolder {
        private TextView mTvTime;
        private TextView mTvValue;
        private TextView mTvState;

        public ViewHolder(View convertView) {
            mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mTvValue = (TextView) convertView.findViewById(R.id.tv_value);
            mTvState = (TextView) convertView.findViewById(R.id.tv_state);
        }
    }
}
