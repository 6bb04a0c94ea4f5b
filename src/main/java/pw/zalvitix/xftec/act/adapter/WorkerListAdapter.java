/*
 * Lists nearby workers, one row each, showing a round head picture, a name, a row of star icons,
 * an order count, and a line with the worker number and the distance from a stored point. setList
 * swaps in a new list and point. getView fills a recycled or newly inflated row from the worker at
 * that position. getDistanceStr turns the stored point and the worker's coordinate strings into
 * distance text through BaseUtil.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.bean.WorkerInfo;

/**
 * 附近师傅列表适配器
 *
 */
public class WorkerListAdapter extends BaseAdapter {

    public ArrayList<WorkerInfo> mBeanList = new ArrayList<>();

    public Context mContext;

    public LatLng mLatLng;

    public WorkerListAdapter(Context mContext, LatLng mLatLng) {
        super();
        this.mContext = mContext;
        this.mLatLng = mLatLng;
    }

    public void setList(ArrayList<WorkerInfo> beanList, LatLng mLatLng) {

        // A null list is ignored entirely: the old list and the old point stay, and no redraw
        // happens.
        if (beanList != null) {
            mBeanList = beanList;
            this.mLatLng = mLatLng;
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (mBeanList != null) {
            // Empties the current list in place, so a list object the caller passed to setList is
            // emptied too.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mContext, R.layout.worker_list_item, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        }
        WorkerInfo bean = mBeanList.get(position);
        mViewHolder.bean = bean;
        ImageLoader.getInstance().displayImage(Config.getImagePath(bean.workerHeadPic), mViewHolder.iv_icon, Config.OptionsCircle);
        mViewHolder.tv_name.setText(BaseUtil.getStringValue(bean.workerRealName, ""));

        // Recycled rows still hold the stars of an earlier worker, so those are removed before one
        // star view is added per star; a count of 3 adds three views, and an empty count adds
        // none.
        mViewHolder.ll_star.removeAllViews();
        if (!TextUtils.isEmpty(bean.workerStars)) {
            int stars = BaseUtil.stringToInt(bean.workerStars);
            for (int i = 0; i < stars; i++) {
                mViewHolder.ll_star.addView(BaseUtil.getStarView(mContext));
            }
        }

        // A missing order count shows as 0, and the count is wrapped in a red font tag that
        // Html.fromHtml renders.
        String orderTimes = BaseUtil.getStringValue(bean.workerOrderTimes, "0");
        mViewHolder.tv_count.setText(Html.fromHtml("接单<font color='red'>" + orderTimes + "</font>次"));

        String gh = BaseUtil.getStringValue(bean.workerNumber, "");
        String distance = "";
        // Coordinates that fail to parse make Double.parseDouble throw; the catch prints the error
        // and shows -- instead of failing the row.
        try {
            distance = getDistanceStr(mLatLng, bean.latitude, bean.longitude);
        } catch (Exception e) {
            System.out.println(e.toString());
            distance = "--";
        }
        mViewHolder.tv_info.setText(Html.fromHtml("工号：" + gh + "  |  " + distance));

        return convertView;
    }

    public static String getDistanceStr(LatLng mLatLng, String lat, String lng) {
        String distance = "--";
        // Without a stored point, or with either coordinate empty, the text stays --; otherwise
        // both strings are parsed as latitude and longitude.
        if (mLatLng != null && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            distance = BaseUtil.getRealDistance(mLatLng.latitude, mLatLng.longitude, latitude, longitude);
        }
        return distance;
    }

    public static class ViewHolder {
        @Bind(R.id.worker_list_item_iv_icon)
        ImageView iv_icon;
        @Bind(R.id.worker_list_item_tv_name)
        TextView tv_name;
        @Bind(R.id.worker_list_item_ll_star)
        LinearLayout ll_star;
        @Bind(R.id.worker_list_item_tv_count)
        TextView tv_count;
        @Bind(R.id.worker_list_item_tv_info)
        TextView tv_info;


        public WorkerInfo bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
