/*
 * Shows a list of strings, one per row, each in a single text view inflated from a row layout.
 * setList or clear swaps the backing list and tells the list view to redraw. getView reuses a row
 * view when one is passed in, finding its holder through the view tag, so each row layout is
 * inflated and bound only once.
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

/**
 * 定价卡片列表适配器
 *
 */
public class ServicePriceAdapter extends BaseAdapter {

    public ArrayList<String> mBeanList = new ArrayList<>();

    public Context mContext;

    public ServicePriceAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public void setList(ArrayList<String> beanList) {

        // A null argument leaves an empty list, so getCount returns zero; otherwise the caller's
        // list itself is kept, so later changes to it show up here.
        mBeanList = new ArrayList<>();
        if (beanList != null) {
            mBeanList = beanList;
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mBeanList = new ArrayList<>();
        notifyDataSetChanged();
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
            convertView = View.inflate(mContext, R.layout.service_price_item, null);
            mViewHolder = new ViewHolder(convertView);
            // The tag carries the holder, so a recycled view skips inflation and binding.
            convertView.setTag(mViewHolder);
        }
        String bean = mBeanList.get(position);
        mViewHolder.bean = bean;
        mViewHolder.tv_name.setText(bean);

        return convertView;
    }

    public static class ViewHolder {
        @Bind(R.id.service_price_item_tv)
        TextView tv_name;

        public String bean;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
