/*
 * Backs a list of messages by turning each MsgInfo into a row that shows its text and creation
 * time, in black while unread and in gray once read. Callers hand it a list through setList or
 * empty it with clear, and both then notify the attached list view to redraw. getView reuses rows:
 * each inflated row carries its ViewHolder as a tag, so later calls reuse the bound TextViews
 * instead of looking them up again.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.bean.MsgInfo;

public class HomeMsgListAdapter extends BaseAdapter {

    /* 消息列表 */
    public ArrayList<MsgInfo> mBeanList = new ArrayList<MsgInfo>();

    public Context mContext = null;

    public HomeMsgListAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * 设置列表
     *
     * @param list
     */
    public void setList(ArrayList<MsgInfo> list) {
        // A null list is ignored, so the previous list stays shown. The list is kept by reference
        // and not copied, so clear below empties the caller's own list, and later changes the
        // caller makes show up here.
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

        // A reused row already holds its ViewHolder in its tag, so only a freshly inflated row
        // needs binding and tagging.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.home_msg_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        MsgInfo info = mBeanList.get(position);

        holder.tv_title.setText(BaseUtil.getStringValue(info.message, ""));
        holder.tv_time.setText(BaseUtil.getTimeStr(info.createTime));

        // Only hasRead == 0 counts as unread; any other value, for example 1 or 2, is drawn gray.
        // Both colors are set on every call so that a reused row never keeps the color of the
        // message it showed before.
        if (info.hasRead == 0) {//未读消息
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        } else {//已读
            holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            holder.tv_time.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
        }


        return convertView;
    }


    /**
     * 新建一个ViewHolder替代findViewById
     */

    static public class ViewHolder {

        @Bind(R.id.home_msg_item_tv_title)
        TextView tv_title;
        @Bind(R.id.home_msg_item_tv_time)
        TextView tv_time;


        public MsgInfo bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
