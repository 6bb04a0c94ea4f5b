/*
 * Lists saved addresses in one of two modes set at construction: mode 1 lets the user pick an
 * address, and mode 2 manages them. Tapping an address row in mode 1 returns the tapped
 * AddressInfo to the hosting activity as the "address" extra with RESULT_OK, then finishes the
 * activity. The edit icon opens the modify screen in either mode. Rows find their AddressInfo
 * through view tags, which getView sets again each time a row is reused.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.AddressModifyAct;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.bean.AddressInfo;

/**
 * 地址列表
 */
public class AddressListAdapter extends BaseAdapter {
    public ArrayList<AddressInfo> mBeanList = new ArrayList<AddressInfo>();
    public BaseAct mAct;
    /**
     * Mode 2 hides the check marks, and only mode 1 makes row taps return a result; any other
     * value shows the marks but ignores taps.
     */
    public int mOpenType = 2; //1.选择地址 2.管理地址
    /**
     * Compared with each row's id to choose between the checked and unchecked icon.
     */
    private String mAddressId = ""; //已选中地址id

    /**
     * A single listener is shared by every row; it reads the AddressInfo from the clicked view's
     * tag, so getView must set that tag before attaching it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOpenType == 1) {
                AddressInfo addressInfo = (AddressInfo) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("address", addressInfo);
                mAct.setResult(BaseAct.RESULT_OK, intent);
                mAct.finishWithOutAnim();
            }
        }
    };

    public AddressListAdapter(BaseAct act, int type, String addressId) {
        mAct = act;
        mOpenType = type;
        mAddressId = addressId;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setList(ArrayList<AddressInfo> list) {
        // A null list yields a fresh empty list, so getCount never sees null after this call; a
        // non-null list is kept by reference.
        mBeanList = new ArrayList<AddressInfo>();
        if (list != null) {
            mBeanList = list;
        }
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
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
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(mAct, R.layout.address_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        AddressInfo bean = mBeanList.get(position);
        holder.bean = bean;
        // equals is called on the row's id, so each AddressInfo must carry a non-null id.
        if (bean.id.equals(mAddressId)) { //选中
            holder.iv_check.setImageResource(R.drawable.icon_check_2);
        } else {
            holder.iv_check.setImageResource(R.drawable.icon_check_1);
        }
        holder.tv_address.setText(bean.address);
        holder.iv_check.setVisibility(mOpenType == 2 ? View.GONE : View.VISIBLE);
        //地址
        holder.ll_address.setTag(bean);
        holder.ll_address.setOnClickListener(mOnClickListener);
        //编辑
        holder.iv_edit.setTag(bean);
        // A new edit listener is created on every bind. It reads the bean from the tag set just
        // above and opens AddressModifyAct with 2 and the tapped address.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressInfo addressInfo = (AddressInfo) v.getTag();
                AddressModifyAct.show(mAct, 2, addressInfo);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public AddressInfo bean;
        @Bind(R.id.address_list_ll_address)
        LinearLayout ll_address; //地址ll
        @Bind(R.id.address_list_item_iv_check)
        ImageView iv_check; //选中
        @Bind(R.id.address_list_item_tv_address)
        TextView tv_address; //地址
        @Bind(R.id.address_list_item_iv_edit)
        ImageView iv_edit; //编辑

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
