/*
 * Lists gas suppliers by name, with the same check icon on every row. The list is held by
 * reference: setList stores the caller's list and clear empties it in place, each followed by
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view tag, which also
 * carries the row's SupplierInfo.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.SupplierInfo;

public class GasCompanyAdapter extends BaseAdapter {
    public Context mContext;
    public ArrayList<SupplierInfo> mBeanList = new ArrayList<SupplierInfo>();

    public GasCompanyAdapter(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Null is ignored, so the previous suppliers stay shown.
     */
    public void setList(ArrayList<SupplierInfo> list) {
        if(list != null) {
            mBeanList = list;
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if(mBeanList != null) {
            mBeanList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return mBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else{
            convertView = View.inflate(mContext,R.layout.gas_company_list_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        SupplierInfo bean = mBeanList.get(position);
        // Storing the supplier on the holder lets code holding a row view get its SupplierInfo
        // through the tag.
        holder.bean = bean;
        // The icon is the same fixed drawable for every row; no per-row selection is tracked in
        // this adapter.
        holder.iv_icon.setImageResource(R.drawable.icon_cz_gou_1);
        holder.tv_name.setText(bean.name);

        return convertView;
    }

    public static class ViewHolder{
        public SupplierInfo bean;
        @Bind(R.id.gas_company_list_item_iv_gou)
        ImageView iv_icon;
        @Bind(R.id.gas_company_list_item_tv_name)
        TextView tv_name;
        @Bind(R.id.gas_company_list_item_rl)
        RelativeLayout rl;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
