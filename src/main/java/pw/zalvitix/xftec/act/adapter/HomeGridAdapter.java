/*
 * Fills the home screen grid with menu cells sized from the screen width stored in MyApp. Each
 * cell shows the menu's name, and positions 0 to 5 get fixed icons. Position 5 turns into an add
 * placeholder when its menu name is empty. setList replaces the list and refreshes the grid, and
 * getList returns the live list.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.Menu;

public class HomeGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<Menu> mList = new ArrayList<Menu>();

    private int mWidth;
    private int mHeight;

    public HomeGridAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        // Each cell is half of MyApp.mWidth wide and half as tall as it is wide. Example: 1080
        // gives cells of 540 by 270.
        mWidth = MyApp.mWidth / 2;
        mHeight = mWidth / 2;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // Inflating against the parent without attaching gives the view layout params from the
            // parent, so getLayoutParams below is not null and can be resized.
            convertView = mInflater.inflate(R.layout.home_grid_item, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = mHeight;
            params.width = mWidth;
            convertView.setLayoutParams(params);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Menu bean = mList.get(i);

        holder.mBean = bean;

        holder.tv.setText(bean.menuName);
        // Visibility is reset on every bind because position 5 may have hidden the caption of a
        // recycled cell.
        holder.tv.setVisibility(View.VISIBLE);

        // Icons depend on the position, not the menu. Positions beyond 5 set no image, so a
        // recycled cell keeps whatever image it last showed.
        switch (i){
            case 0:
                holder.iv.setImageResource(R.drawable.icon_home_grid_ranqi);
                break;
            case 1:
                holder.iv.setImageResource(R.drawable.icon_home_grid_weixiu);
                break;
            case 2:
                holder.iv.setImageResource(R.drawable.icon_home_grid_jiage);
                break;
            case 3:
                holder.iv.setImageResource(R.drawable.icon_home_grid_zhihuichifang);
                break;
            case 4:
                holder.iv.setImageResource(R.drawable.icon_gas_pay_qc_card);
                break;
            case 5:
                // An empty name marks the "add" placeholder cell
                if(holder.mBean.menuName.isEmpty()){
                    holder.tv.setVisibility(View.GONE);
                    holder.iv.setImageResource(R.drawable.icon_home_grid_add);
                }else {
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.iv.setImageResource(R.drawable.icon_cz_ccb);
                }
                break;
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list, so changes the caller makes show up only after
     * notifyDataSetChanged.
     */
    public ArrayList<Menu> getList(){
        return mList;
    }

    /**
     * The list is stored as given with no null check, and getCount would then fail on a null list.
     */
    public void setList(ArrayList<Menu> list){
        mList = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder{
        public Menu mBean;
        @Bind(R.id.home_adapter_item_iv)
        public ImageView iv;
        @Bind(R.id.home_adapter_item_tv)
        public TextView tv;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }
}
