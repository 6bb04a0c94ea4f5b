/*
 * Renders a list of orders as rows, one OrderInfo per row, and turns taps on a row's buttons into
 * navigation to order screens or a phone call. setList and clear replace the backing list and
 * refresh the view. getView reuses a recycled row through the ViewHolder stored in its tag, fills
 * the texts from the order and picks which action buttons show from orderStatus. Each clickable
 * child is tagged with its order and shares this adapter as its listener, so onClick reads the
 * order back from the tag and branches on the view id.
 */
package pw.zalvitix.xftec.act.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.PayTwoAct;
import pw.zalvitix.xftec.act.order.OrderCancelAct;
import pw.zalvitix.xftec.act.order.OrderCommentAct;
import pw.zalvitix.xftec.act.order.OrderDetailAct;
import pw.zalvitix.xftec.act.order.OrderItemsAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.bean.OrderInfo;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * setList and clear only ever assign a non-null list here, so getCount and getItem can use it
	 * without a null check.
	 */
	public ArrayList<OrderInfo> mBeanList = new ArrayList<OrderInfo>();

	/**
	 * Used to inflate rows, read colours, show toasts and start activities and the phone call.
	 */
	public Context mContext;

	public OrderListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * A null argument leaves an empty list. A non-null list is kept by reference, not copied.
	 */
	public void setList(ArrayList<OrderInfo> list) {
		this.mBeanList = new ArrayList<OrderInfo>();
		if (list != null) {
			this.mBeanList = list;
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.mBeanList = new ArrayList<OrderInfo>();
		this.notifyDataSetChanged();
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
		// Row ids are just positions, so they do not stay attached to an order when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its holder in the tag set below, so view lookups happen
		// only once per inflated row.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext, R.layout.order_list_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		OrderInfo bean = mBeanList.get(position);
		viewHolder.bean = bean;

		// 下单时间
		viewHolder.tv_orderTime.setText("下单时间：" + BaseUtil.getTimeStr(bean.createTime));

		// 维修工头像
		String workerHeadPic = "";
		// Falls back to an empty path when there is no worker or no picture, so the image call
		// still runs for every row.
		if (bean.worker != null && !TextUtils.isEmpty(bean.worker.workerHeadPic)) {
			workerHeadPic = bean.worker.workerHeadPic;
		}
		ImageLoader.getInstance().displayImage(Config.getImagePath(workerHeadPic), viewHolder.iv_workerIcon, Config.OptionsFangRound);

		// 维修工名字
		String workerName;
		// With a worker, the name shows in black, or blank if the worker has no real name. Without
		// one, the same view shows a red closed label for status 5, or a dispatching label
		// otherwise. The colour is set on both branches because a recycled row may still carry the
		// other colour.
		if (bean.worker != null) {
			workerName = "";
			if (bean.worker != null && !TextUtils.isEmpty(bean.worker.workerRealName)) {
				workerName = bean.worker.workerRealName;
			}
			viewHolder.tv_workerName.setText("维修工：" + workerName);
			viewHolder.tv_workerName.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
		} else {
			if (bean.orderStatus == 5) {
				viewHolder.tv_workerName.setText("已关闭");
			} else {
				viewHolder.tv_workerName.setText("正在派单...");
			}
			viewHolder.tv_workerName.setTextColor(mContext.getResources().getColor(R.color.text_color_red));
		}

		// 预约时间
		viewHolder.tv_yuyueTime.setText("预约时间：" + BaseUtil.getTimeStr(bean.serviceTime));

		// 服务地址
		viewHolder.tv_serviceAddress.setText("服务地址：" + bean.orderCustomerAddress);

		// 费用
		String totalMoney = "";
		// The amount shows only for statuses 2, 3 and 4. Other statuses get an empty string, so a
		// recycled row does not keep an old amount.
		if (bean.orderStatus == 2 || bean.orderStatus == 3 || bean.orderStatus == 4) {
			totalMoney = "￥" + BaseUtil.getStringValueWithPoint(bean.orderTotalCost);
		}
		viewHolder.tv_totalMoney.setText(totalMoney);

		// 状态
		String orderStatus = "";
		int resid = R.color.text_color_red;
		// All action views are hidden first, and the switch shows only the ones for the current
		// status, so buttons shown for a previous order do not carry over to a reused row.
		viewHolder.tv_cancel.setVisibility(View.GONE);
		viewHolder.tv_pay.setVisibility(View.GONE);
		viewHolder.tv_items.setVisibility(View.GONE);
		viewHolder.tv_comment.setVisibility(View.GONE);
		viewHolder.tv_closed.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the call button's space in the layout.
		viewHolder.iv_call.setVisibility(View.INVISIBLE);
		// Example: status 2 with a worker shows pay, items and call, with a red unpaid label.
		// Status 4 shows only items, with a gray label. Any other value, including 0, leaves the
		// label empty and gray with no buttons.
		switch (bean.orderStatus) {
		case 1:
			viewHolder.tv_cancel.setVisibility(View.VISIBLE);
			orderStatus = "未服务";
			if (bean.worker != null) {
				viewHolder.iv_call.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_call.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			viewHolder.tv_pay.setVisibility(View.VISIBLE);
			viewHolder.tv_items.setVisibility(View.VISIBLE);
			orderStatus = "未付款";
			if (bean.worker != null) {
				viewHolder.iv_call.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_call.setVisibility(View.INVISIBLE);
			}
			break;
		// Statuses 3 to 5 keep the call button invisible whether or not a worker exists.
		case 3:
			viewHolder.tv_items.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
			orderStatus = "未评价";
			break;
		case 4:
			viewHolder.tv_items.setVisibility(View.VISIBLE);
			orderStatus = "已完成";
			resid = R.color.text_color_gray;
			break;
		case 5:
			viewHolder.tv_closed.setVisibility(View.VISIBLE);
			orderStatus = "已关闭";
			resid = R.color.text_color_gray;
			break;

		default:
			resid = R.color.text_color_gray;
			break;
		}
		viewHolder.tv_orderStatus.setText(orderStatus);
		viewHolder.tv_orderStatus.setTextColor(mContext.getResources().getColor(resid));

		// Tagging each clickable child with the current order on every bind is what lets onClick
		// find the right order after rows are recycled. tv_closed gets neither a tag nor a
		// listener.
		viewHolder.ll_detail.setTag(bean);
		viewHolder.iv_call.setTag(bean);
		viewHolder.tv_cancel.setTag(bean);
		viewHolder.tv_pay.setTag(bean);
		viewHolder.tv_items.setTag(bean);
		viewHolder.tv_comment.setTag(bean);
		viewHolder.ll_detail.setOnClickListener(this);
		viewHolder.iv_call.setOnClickListener(this);
		viewHolder.tv_cancel.setOnClickListener(this);
		viewHolder.tv_pay.setOnClickListener(this);
		viewHolder.tv_items.setOnClickListener(this);
		viewHolder.tv_comment.setOnClickListener(this);
		return convertView;
	}

	/**
	 * 计算总金额，含钱数符号￥
	 */
	private String getTotalMoney(String money) {
		String totalMoney = "";
		// An empty or null amount gives an empty string rather than a bare currency sign.
		if (!TextUtils.isEmpty(money)) {
			totalMoney = "￥" + BaseUtil.getStringValueWithPoint(money);
		}
		return totalMoney;
	}

	@Override
	public void onClick(View v) {
		final OrderInfo bean = (OrderInfo) v.getTag();
		// A view without an order tag, or an order with no id, only produces an error toast.
		if (bean != null && !TextUtils.isEmpty(bean.id)) {
			switch (v.getId()) {
			case R.id.order_list_item_ll_detail:
				OrderDetailAct.show(mContext, bean.id);
				break;
			case R.id.order_list_item_iv_call:
				// Below API 23 the call goes ahead without this check. From 23 on, a missing
				// CALL_PHONE grant stops it with a toast, and nothing here requests the
				// permission.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
					Toast.makeText(mContext, "权限未授予无法执行此操作！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Precondition: bean.worker must be non-null. getView only shows this button for
				// statuses 1 and 2 when a worker exists.
				mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bean.worker.phone)));
				break;
			case R.id.order_list_item_tv_cancel:
				OrderCancelAct.show(mContext, bean.id);
				break;
			case R.id.order_list_item_tv_pay:
				// Payment opens only when BaseUtil.stringToInt gives a positive value, so a zero
				// total does nothing.
				if (BaseUtil.stringToInt(bean.orderTotalCost) > 0) {
					PayTwoAct.show(mContext, bean.id, bean.orderTotalCost);
				}
				break;
			case R.id.order_list_item_tv_items:
				OrderItemsAct.show(mContext, bean.id);
				break;
			case R.id.order_list_item_tv_comment:
				// The comment screen needs the worker's id; without one the tap is ignored.
				if (bean.worker != null && !TextUtils.isEmpty(bean.worker.id)) {
					OrderCommentAct.show(mContext, bean.id, bean.worker.id);
				}
				break;

			default:
				break;
			}
		} else {
			Toast.makeText(mContext, "订单错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds one row's views, bound once in the constructor, plus the order most recently shown in
	 * that row.
	 */
	public static class ViewHolder {
		@Bind(R.id.order_list_item_ll_detail)
		LinearLayout ll_detail;
		@Bind(R.id.order_list_item_tv_orderTime)
		TextView tv_orderTime;
		@Bind(R.id.order_list_item_tv_orderStatus)
		TextView tv_orderStatus;
		@Bind(R.id.order_list_item_iv_workerIcon)
		ImageView iv_workerIcon;
		@Bind(R.id.order_list_item_tv_workerName)
		TextView tv_workerName;
		@Bind(R.id.order_list_item_tv_yuyueTime)
		TextView tv_yuyueTime;
		@Bind(R.id.order_list_item_tv_serviceAddress)
		TextView tv_serviceAddress;
		@Bind(R.id.order_list_item_iv_call)
		ImageView iv_call;
		@Bind(R.id.order_list_item_tv_totalMoney)
		TextView tv_totalMoney;
		@Bind(R.id.order_list_item_tv_cancel)
		TextView tv_cancel;
		@Bind(R.id.order_list_item_tv_pay)
		TextView tv_pay;
		@Bind(R.id.order_list_item_tv_items)
		TextView tv_items;
		@Bind(R.id.order_list_item_tv_comment)
		TextView tv_comment;
		@Bind(R.id.order_list_item_tv_closed)
		TextView tv_closed;

		public OrderInfo bean;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
