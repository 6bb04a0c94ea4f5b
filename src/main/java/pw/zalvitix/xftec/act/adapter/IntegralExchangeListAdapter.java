/*
 * Lists JiFenInfo items that can be exchanged for points, with each row showing an image, a name,
 * a point cost and an exchange button. Pressing the button opens a confirmation dialog, and
 * confirming passes the item's id to the IntegralClick listener registered with setIntegralClick.
 * The item travels through view tags: getView puts the JiFenInfo on the button, the click handler
 * passes it to the dialog with setTag, and the positive-button handler casts the tag of the view
 * it receives back to JiFenInfo.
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
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;

/**
 * @Desc: 积分兑换列表
 */
public class IntegralExchangeListAdapter extends BaseAdapter {

    /* 积分兑换列表 */
    public ArrayList<JiFenInfo> mBeanList = new ArrayList<JiFenInfo>();

    public Context mContext = null;

    public IntegralExchangeListAdapter(Context ctx) {
        mContext = ctx;
    }

    /**
     * This listener is optional; while it is null, a confirmed exchange does nothing.
     */
    private IntegralClick mIntegralClick;

    public void setIntegralClick(IntegralClick li) {
        this.mIntegralClick = li;
    }

    /**
     * 设置列表
     *
     * @param list
     */
    public void setList(ArrayList<JiFenInfo> list) {
        // A null list is ignored. Otherwise the caller's list object itself is kept, so clear
        // empties the caller's list too.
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
            convertView = View.inflate(mContext, R.layout.integral_exchange_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        JiFenInfo info = mBeanList.get(position);

        holder.bean = info;

        ImageLoader.getInstance().displayImage(Config.getImagePath(info.goodsUrl), holder.iv_icon, Config.Options160);

        holder.tv_title.setText(BaseUtil.getStringValue(info.name, ""));
        holder.tv_count.setText(BaseUtil.getStringValue(info.exchangePoint, "0"));

        // Because rows are reused, the tag is set again on every call, so a click always refers to
        // the item this row shows now and not the one it held earlier. A new click listener is
        // also attached each time and replaces the old one.
        holder.tv_dh.setTag(info);
        holder.tv_dh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认后回调兑换
                Object obj = v.getTag();
                new OarageAlertDialog(mContext).builder().setTag(obj)
                        .setTitle("是否确认兑换？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The id is read only after the user confirms. The cast relies on
                                // the clicked view carrying the JiFenInfo that was passed to
                                // setTag on the dialog.
                                JiFenInfo tag = (JiFenInfo) v.getTag();
                                if (mIntegralClick != null) {
                                    mIntegralClick.integralClicked(tag.id);
                                }
                            }
                        }).setNegativeButton("否", null).show();

            }
        });


        return convertView;
    }


    /**
     * 新建一个ViewHolder替代findViewById
     */

    static public class ViewHolder {

        @Bind(R.id.exchange_iv_icon)
        ImageView iv_icon;
        @Bind(R.id.exchange_tv_title)
        TextView tv_title;
        @Bind(R.id.exchange_tv_count)
        TextView tv_count;
        @Bind(R.id.exchange_tv_dh)
        TextView tv_dh;
        public JiFenInfo bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the id of the item whose exchange the user confirmed in the dialog.
     */
    public interface IntegralClick {
        public void integralClicked(String id);
    }
}
