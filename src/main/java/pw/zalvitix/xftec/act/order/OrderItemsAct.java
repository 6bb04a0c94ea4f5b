/*
 * Shows the line items and costs of one order. show starts the activity with the order id as an
 * extra. processLogic reads that id and posts it to the detail-list endpoint. On success, the
 * other and total costs are written to the labels, and getItemsInfo turns the material and service
 * lists into ItemsInfo groups. updateUI then inflates one block per group, with a numbered row per
 * item. Tapping a row opens ServiceDetailAct, passing the item id either as a material id or as a
 * service id, depending on the row's unit.
 */
package pw.zalvitix.xftec.act.order;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.ServiceDetailAct;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.MaterialInfo;
import pw.zalvitix.xftec.bean.OrderItemBody;
import pw.zalvitix.xftec.bean.OrderItemInfo;
import pw.zalvitix.xftec.bean.OrderItemsResult;
import pw.zalvitix.xftec.bean.ServiceInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class OrderItemsAct extends BaseAct {
    @Bind(R.id.order_items_ll_content)
    LinearLayout ll_content;
    @Bind(R.id.order_item_tv_otherCost)
    TextView tv_otherCost;
    @Bind(R.id.order_item_tv_totalCost)
    TextView tv_totalCost;

    /**
     * 订单号
     */
    private String mOrderId;


    /**
     * @param string_one 订单号
     */
    public static void show(Context context, String string_one) {
        // The extra key "string_one" must match the key that processLogic reads.
        Intent intent = new Intent(context, OrderItemsAct.class);
        intent.putExtra("string_one", string_one);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.order_items_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("服务清单");
        // If the activity was started without that extra, mOrderId is null, and that null goes
        // into the request map.
        mOrderId = getIntent().getStringExtra("string_one");

        loadDatas();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", mOrderId);
        OkHttpHelper.getInstance().post("http://app.service.example:8080/service-api/api/repair/order/order/detaillist", map, new LoadingCallback<OrderItemsResult>(this, true, null) {
            @Override
            public void success(OrderItemsResult result) {

                // A null result or body returns early, so the cost labels and the item list keep
                // their previous content.
                if (result == null) {
                    return;
                }
                if (result.body == null) {
                    return;
                }
                OrderItemBody body = result.body;

                //设置总费用
                tv_otherCost.setText(!TextUtils.isEmpty(result.body.otherCost) ? "￥" + BaseUtil.getStringValueWithPoint(result.body.otherCost) : "￥0.00");
                // An empty or null cost shows "￥0.00". Otherwise the string is formatted by
                // BaseUtil.getStringValueWithPoint and prefixed with the yuan sign. The line above
                // handles otherCost the same way.
                tv_totalCost.setText(!TextUtils.isEmpty(result.body.totalCost) ? "￥" + BaseUtil.getStringValueWithPoint(result.body.totalCost) : "￥0.00");

                ArrayList<ItemsInfo> infoList = new ArrayList<>();
                // Type 0 marks materials and type 1 marks services. getItemsInfo returns null for
                // a missing or empty list, and updateUI skips null entries, so a group without
                // items draws nothing.
                ItemsInfo info1 = getItemsInfo(0, body.materialTotalCost, body.materialList);
                ItemsInfo info2 = getItemsInfo(1, body.serviceTotalCost, body.serviceList);
                infoList.add(info1);
                infoList.add(info2);

                updateUI(infoList);
            }
        });
    }

    private void updateUI(ArrayList<ItemsInfo> infoList) {
        // Clearing first stops a repeated load from stacking duplicate blocks.
        ll_content.removeAllViews();
        for (ItemsInfo info : infoList) {
            if (info == null) {
                continue;
            }

            View view1 = View.inflate(this, R.layout.order_items_1, null);
            TextView tv_title = (TextView) view1.findViewById(R.id.order_items_1_tv_title);
            TextView tv_money = (TextView) view1.findViewById(R.id.order_items_1_tv_money);
            // This local ll_content shadows the field. Rows go into the inflated block's own
            // container, while this.ll_content receives the whole block at the end.
            LinearLayout ll_content = (LinearLayout) view1.findViewById(R.id.order_items_1_ll_content);

            tv_title.setText(BaseUtil.getStringValue(info.title, ""));
            tv_money.setText("￥" + BaseUtil.getStringValueWithPoint(info.totalMoney));

            // Skipping here also skips adding view1, so a group with no rows shows neither its
            // title nor its total.
            if (info.subs == null) {
                continue;
            }
            if (info.subs.size() <= 0) {
                continue;
            }

            for (int s = 0; s < info.subs.size(); s++) {
                ItemsSub sub = info.subs.get(s);
                if (sub == null) {
                    continue;
                }
                View view2 = View.inflate(this, R.layout.order_items_2, null);

                TextView tv_no = (TextView) view2.findViewById(R.id.order_items_2_tv_no);
                TextView tv_name = (TextView) view2.findViewById(R.id.order_items_2_tv_name);
                TextView tv_count = (TextView) view2.findViewById(R.id.order_items_2_tv_count);
                TextView tv_price = (TextView) view2.findViewById(R.id.order_items_2_tv_price);
                // Numbers come from the loop index, 1-based: s=0 shows "1.". A skipped null sub
                // still uses up its number.
                tv_no.setText(s + 1 + ".");
                tv_name.setText(BaseUtil.getStringValue(sub.title, ""));
                // The count is followed directly by the unit, e.g. count "3" with unit "件" shows
                // "3件". A null count shows "0".
                tv_count.setText(BaseUtil.getStringValue(sub.count, "0") + BaseUtil.getStringValue(sub.unit, ""));
                tv_price.setText("￥" + BaseUtil.getStringValueWithPoint(sub.price));

                // The sub is stored as the tag so the click handler can read it back from
                // whichever row was tapped.
                view2.setTag(sub);
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemsSub sub = (ItemsSub) v.getTag();
                        if (sub == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(sub.unit)) {
                            return;
                        }

                        // getItemsInfo assigns "件" to materials (type 0) and "项" to services.
                        // Materials therefore pass the id as the second argument of
                        // ServiceDetailAct.show, and services pass it as the first. The built info
                        // objects are used only for their id.
                        if (sub.unit.equals("件")) {
                            MaterialInfo info = new MaterialInfo(sub.id, sub.title, sub.price, sub.desc);
                            ServiceDetailAct.show(OrderItemsAct.this, null, info.id);
                        } else {
                            ServiceInfo info = new ServiceInfo(sub.id, sub.title, sub.price, sub.desc);
                            ServiceDetailAct.show(OrderItemsAct.this, info.id, null);
                        }
                    }
                });

                ll_content.addView(view2);
                // Dividers go only between rows, never after the last one: three rows get two
                // dividers, each inset by 15 dip converted to pixels.
                if (s != info.subs.size() - 1) {
                    ll_content.addView(getLineViewWithMargin(dip2px(this, 15)));
                }
            }

            // Each group that has rows is followed by a broad divider line.
            this.ll_content.addView(view1);
            this.ll_content.addView(getLineBroadView());
        }
    }

    /**
     * Builds one group. Each order item becomes an ItemsSub with its count as a string, a unit
     * chosen by type and an empty desc. The title sums the counts: type 0 with counts 2 and 3
     * gives "合计5件材料". An empty totalPrice becomes "0.0".
     */
    private ItemsInfo getItemsInfo(int type, String totalPrice, ArrayList<OrderItemInfo> list) {
        if (list == null) {
            return null;
        }
        if (list.size() <= 0) {
            return null;
        }

        ArrayList<ItemsSub> subs = new ArrayList<>();
        int totalCount = 0;
        String unit = type == 0 ? "件" : "项";

        for (OrderItemInfo item : list) {
            String name = item.listName;
            String price = item.unitPrice;
            int count = item.listNum;
            totalCount = totalCount + count;
            String count_ = count + "";

            subs.add(new ItemsSub(item.objectId, name, price, count_, unit, ""));
        }

        String title = "合计" + totalCount + (type == 0 ? "件材料" : "项服务");
        String money = TextUtils.isEmpty(totalPrice) ? "0.0" : totalPrice;

        return new ItemsInfo(title, money, subs);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Inner class holding one group: its header title, its total money as a display string and its
     * rows.
     */
    public class ItemsInfo {
        public String title;
        public String totalMoney;
        public ArrayList<ItemsSub> subs;

        public ItemsInfo(String title, String totalMoney, ArrayList<ItemsSub> subs) {
            this.title = title;
            this.totalMoney = totalMoney;
            this.subs = subs;
        }
    }

    /**
     * Inner class holding one displayed row. Price and count are kept as strings for the labels,
     * and unit decides which detail page a tap opens.
     */
    public class ItemsSub {
        public String id;
        public String title;
        public String price;
        public String count;
        public String unit;
        public String desc;

        public ItemsSub(String id, String title, String price, String count, String unit, String desc) {
            this.id = id;
            this.title = title;
            this.price = price;
            this.count = count;
            this.unit = unit;
            this.desc = desc;
        }
    }
}
