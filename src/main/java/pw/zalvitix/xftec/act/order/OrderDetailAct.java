/*
 * Shows one repair order's details and offers only the actions its status allows. show starts the
 * screen with the order id in an intent extra; processLogic reads that id, starts a location
 * lookup and registers on EventBus. Both onResume and the location callback call loadDatas, which
 * posts the id to the order detail endpoint and, on success, stores the result in mOrderInfo and
 * calls updateUI. updateUI fills the text fields, the worker block (with a distance from mLatLng
 * once a location has arrived) and both description lists, then uses orderStatus to choose the
 * visible bottom buttons. clickView reads mOrderInfo to open the worker, cancel, pay, comment or
 * items screens.
 */
package pw.zalvitix.xftec.act.order;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.PayTwoAct;
import pw.zalvitix.xftec.act.home.WorkerDetailAct;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.OrderDetailResult;
import pw.zalvitix.xftec.bean.OrderInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.LocationUtil;
import pw.zalvitix.xftec.view.ViewUtils;

/**
 * 订单详情
 */

public class OrderDetailAct extends BaseAct implements LocationUtil.ILocation {

    @Bind(R.id.order_detail_tv_orderStatus)
    TextView tv_orderStatus;//订单状态
    @Bind(R.id.order_detail_tv_orderTime)
    TextView tv_orderTime;//服务时间
    @Bind(R.id.order_detail_tv_orderAddress)
    TextView tv_orderAddress;//服务地址
    @Bind(R.id.order_detail_tv_gasCompany)
    TextView tv_gasCompany;//所属燃气公司

    @Bind(R.id.order_detail_ll_payInfo)
    LinearLayout ll_payInfo;
    @Bind(R.id.order_detail_tv_totalMoney)
    TextView tv_totalMoney;

    @Bind(R.id.order_detail_ll_des_content)
    LinearLayout ll_des_content;

    @Bind(R.id.order_detail_ll_worker_detail)
    LinearLayout ll_worker_detail;
    @Bind(R.id.order_detail_rl_workerDetail)
    RelativeLayout rl_workerDetail;
    @Bind(R.id.order_detail_iv_head)
    ImageView iv_head;
    @Bind(R.id.order_detail_tv_workerName)
    TextView tv_workerName;
    @Bind(R.id.order_detail_ll_workerStar)
    LinearLayout ll_workerStar;
    @Bind(R.id.order_detail_tv_workerOtherInfo)
    TextView tv_workerOtherInfo;

    @Bind(R.id.order_detail_tv_repairAddress)
    TextView tv_repairAddress;
    @Bind(R.id.order_detail_tv_repairTime)
    TextView tv_repairTime;

    @Bind(R.id.order_detail_ll_wxnr)
    LinearLayout ll_wxnr;
    @Bind(R.id.order_detail_ll_worker_des_content)
    LinearLayout ll_worker_des_content;

    @Bind(R.id.order_detail_tv_orderNo)
    TextView tv_orderNo;
    @Bind(R.id.order_detail_tv_orderCreateTime)
    TextView tv_orderCreateTime;
    @Bind(R.id.order_detail_tv_orderPayTime)
    TextView tv_orderPayTime;

    @Bind(R.id.order_detail_bottom_tv_totalMoney)
    TextView tv_bottomTotalMoney;
    @Bind(R.id.order_detail_tv_bottom_cancel)
    TextView tv_cancel;
    @Bind(R.id.order_detail_tv_bottom_pay)
    TextView tv_pay;
    @Bind(R.id.order_detail_tv_bottom_items)
    TextView tv_items;
    @Bind(R.id.order_detail_tv_bottom_comment)
    TextView tv_comment;
    @Bind(R.id.order_detail_tv_bottom_closed)
    TextView tv_closed;


    /**
     * Holds the last order returned by loadDatas. It is null until the first successful response,
     * which clickView checks before acting.
     */
    private OrderInfo mOrderInfo;

    /**
     * Starts empty but is replaced in processLogic with the intent extra, which is null if the
     * intent lacks that key.
     */
    private String mOrderId = "";

    /**
     * Stays null before the location callback or when location fails, and getDistanceStr then
     * yields "--".
     */
    private LatLng mLatLng = null;//我的位置

    /**
     * The extra key "string_one" must match the key processLogic reads.
     */
    public static void show(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailAct.class);
        intent.putExtra("string_one", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.order_detail_act);
        // Binding right after setContentView lets the binder find every @Bind id and attach the
        // click listeners.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("订单详情");

        mOrderId = getIntent().getStringExtra("string_one");

        // The location arrives asynchronously through getLocation, which reloads the order so the
        // worker distance can be filled in.
        new LocationUtil(this, this).startLocation();

        // The worker block starts hidden, and updateUI shows it only when the order has a worker.
        ll_worker_detail.setVisibility(View.GONE);

        // Paired with unregister in onDestroy; without registration onEventMainThread never
        // receives the close event.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made on the cancel, pay or comment screens once
        // this screen is back in the foreground.
        loadDatas();
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in processLogic; otherwise EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted String. Only the close-order-detail
     * string, compared case-insensitively, finishes the screen; empty or other strings are
     * ignored.
     */
    public void onEventMainThread(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        } else if (event.equalsIgnoreCase("event_string_close_order_detail")) {
            finishWithOutAnim();
        }
    }

    @Override
    public void getLocation(BDLocation bdLocation) {
        // A null result only shows a toast. The order is still reloaded, and the distance then
        // shows "--".
        if (bdLocation == null) {
            toast("定位失败！");
        } else {
            mLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

        }
        // Runs on both branches, so each location result triggers a load in addition to the one
        // from onResume.
        loadDatas();
    }

    /**
     * Sends orderId as a POST parameter. A null result or null body leaves mOrderInfo and the
     * screen unchanged.
     */
    public void loadDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", mOrderId);


        OkHttpHelper.getInstance().post("http://app.repair.example:8080/service-api/api/repair/order/order/detail",
                params, new LoadingCallback<OrderDetailResult>(this, false, null) {
                    @Override
                    public void success(OrderDetailResult orderDetailResult) {
                        if (orderDetailResult != null && orderDetailResult.body != null) {
                            mOrderInfo = orderDetailResult.body;
                            updateUI();
                        }
                    }
                });
    }

    @OnClick({R.id.order_detail_rl_workerDetail,
            R.id.order_detail_tv_bottom_cancel,
            R.id.order_detail_tv_bottom_pay,
            R.id.order_detail_tv_bottom_comment,
            R.id.order_detail_tv_bottom_items})
    public void clickView(View v) {

        // Guards every action: before the first successful load, or if the order has no id, a
        // click only shows a toast.
        if (mOrderInfo == null || TextUtils.isEmpty(mOrderInfo.id)) {
            toast("订单错误！");
            return;
        }

        switch (v.getId()) {
            case R.id.order_detail_rl_workerDetail:

                // A click on the worker row does nothing when the order has no worker or the
                // worker id is empty.
                if (mOrderInfo.worker != null && !TextUtils.isEmpty(mOrderInfo.worker.id)) {
                    WorkerDetailAct.show(this, mOrderInfo.worker.id);
                }

                break;
            case R.id.order_detail_tv_bottom_cancel:
                OrderCancelAct.show(this, mOrderInfo.id);
                break;
            case R.id.order_detail_tv_bottom_pay:


                // Opens payment only when BaseUtil.stringToInt of orderTotalCost is above zero; a
                // total that converts to 0 or less opens nothing.
                if (BaseUtil.stringToInt(mOrderInfo.orderTotalCost) > 0) {
                    PayTwoAct.show(this, mOrderInfo.id, mOrderInfo.orderTotalCost);
                }

                break;
            case R.id.order_detail_tv_bottom_comment:

                // Commenting needs a worker id, which is passed along with the order id.
                if (mOrderInfo.worker != null && !TextUtils.isEmpty(mOrderInfo.worker.id)) {
                    OrderCommentAct.show(this, mOrderInfo.id, mOrderInfo.worker.id);
                }

                break;
            case R.id.order_detail_tv_bottom_items:
                OrderItemsAct.show(this, mOrderInfo.id);
                break;

        }


    }

    /**
     * Rebuilt from scratch on every load: the text fields are refilled, then the pay info and all
     * bottom buttons are set to GONE before the status switch turns the right ones back on. This
     * way a reload after a status change does not leave stale buttons showing.
     */
    private void updateUI() {
        if (mOrderInfo == null) {
            return;
        }

        tv_orderTime.setText(BaseUtil.getTimeStr(mOrderInfo.serviceTime));
        tv_orderAddress.setText(mOrderInfo.orderCustomerAddress);
        tv_gasCompany.setText(mOrderInfo.supplier.name);

        if (mOrderInfo.worker != null) {
            ll_worker_detail.setVisibility(View.VISIBLE);

            // A missing head picture becomes an empty string before Config.getImagePath builds the
            // image path.
            String picUrl = BaseUtil.getStringValue(mOrderInfo.worker.workerHeadPic, "");
            ImageLoader.getInstance().displayImage(Config.getImagePath(picUrl), iv_head, Config.OptionsCircle);

            tv_workerName.setText(BaseUtil.getStringValue(mOrderInfo.worker.workerRealName, ""));

            // Cleared first because updateUI runs on each load; without this the stars would
            // accumulate on every reload.
            ll_workerStar.removeAllViews();
            if (!TextUtils.isEmpty(mOrderInfo.worker.workerStars)) {
                // Adds one star view per unit; for example, "4" gives four stars.
                int temp = BaseUtil.stringToInt(mOrderInfo.worker.workerStars);
                for (int i = 0; i < temp; i++) {
                    ll_workerStar.addView(BaseUtil.getStarView(this));
                }
            }

            // This default is kept when the distance can't be computed. getDistanceStr throws if a
            // coordinate is not a number, and the catch keeps "--" in that case.
            String distance = "--";
            try {
                distance = getDistanceStr(mLatLng, mOrderInfo.worker.latitude, mOrderInfo.worker.longitude);
            } catch (Exception e) {
                // invalid coordinates: keep "--"
            }

            // Shows the worker number and the distance separated by a spaced bar.
            tv_workerOtherInfo.setText("工号：" + mOrderInfo.worker.workerNumber + "  |  " + distance);
        }

        tv_repairAddress.setText("维修地址：" + mOrderInfo.orderWorkerAddress);
        tv_repairTime.setText("维修时间：" + BaseUtil.getTimeStr(mOrderInfo.orderRepairTime));

        //订单详情
        tv_orderNo.setText("订单编号：" + mOrderInfo.orderNo);
        tv_orderCreateTime.setText("创建时间：" + BaseUtil.getTimeStr(mOrderInfo.createTime));
        tv_orderPayTime.setText("付款时间：" + BaseUtil.getTimeStr(mOrderInfo.orderPayTime));
        // Html.fromHtml renders the amount in red. The same total feeds both the pay info line and
        // the bottom bar.
        tv_totalMoney.setText(Html.fromHtml("实付：<font color='red'>￥" + BaseUtil.getStringValueWithPoint(mOrderInfo.orderTotalCost) + "</font>"));
        tv_bottomTotalMoney.setText(Html.fromHtml("合计：<font color='red'>￥" + BaseUtil.getStringValueWithPoint(mOrderInfo.orderTotalCost) + "</font>"));

        ll_payInfo.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        tv_pay.setVisibility(View.GONE);
        tv_items.setVisibility(View.GONE);
        tv_comment.setVisibility(View.GONE);
        tv_closed.setVisibility(View.GONE);

        String statusStr = "";
        int colorId = R.color.text_color_red;
        // Statuses 1 to 5 each set the text, the colour and the visible actions. Any other value
        // leaves the status text empty, in gray, with no bottom button shown.
        switch (mOrderInfo.orderStatus) {
            case 1://1 未服务
                statusStr = "未服务";
                colorId = R.color.text_color_red;

                tv_cancel.setVisibility(View.VISIBLE);
                // A not-yet-served order shows "合计：" without an amount, overwriting the HTML total
                // set above; status 5 does the same.
                tv_bottomTotalMoney.setText("合计：");
                ll_wxnr.setVisibility(View.GONE);
                tv_orderPayTime.setVisibility(View.GONE);

                break;
            case 2://2 未付款
                statusStr = "未付款";
                colorId = R.color.text_color_red;

                tv_pay.setVisibility(View.VISIBLE);
                tv_items.setVisibility(View.VISIBLE);

                tv_orderPayTime.setVisibility(View.VISIBLE);
                tv_orderPayTime.setVisibility(View.GONE);

                break;
            case 3://3 未评价
                statusStr = "未评价";
                colorId = R.color.text_color_red;

                ll_payInfo.setVisibility(View.VISIBLE);
                tv_items.setVisibility(View.VISIBLE);
                tv_comment.setVisibility(View.VISIBLE);

                break;
            case 4://4 已完成
                statusStr = "已完成";
                colorId = R.color.text_color_gray;

                ll_payInfo.setVisibility(View.VISIBLE);
                tv_items.setVisibility(View.VISIBLE);

                break;
            case 5://5 已关闭
                statusStr = "已关闭";
                colorId = R.color.text_color_gray;

                tv_closed.setVisibility(View.VISIBLE);
                tv_bottomTotalMoney.setText("合计：");
                ll_wxnr.setVisibility(View.GONE);
                tv_orderPayTime.setVisibility(View.GONE);

                break;
            default:
                colorId = R.color.text_color_gray;
                break;
        }
        tv_orderStatus.setText(statusStr);
        tv_orderStatus.setTextColor(getResources().getColor(colorId));

        // Both description lists are rebuilt after status handling, and each clears its container
        // first.
        addDes();
        addWorkerDes();

    }

    /**
     * Rebuilds the customer description block. When customerMedias is null the block stays empty
     * even if description text exists; otherwise a separator line follows the detail view.
     */
    private void addDes() {
        ll_des_content.removeAllViews();

        if (mOrderInfo.customerMedias != null) {
            View view = ViewUtils.getDetailView2(this, mOrderInfo.orderCustomerDesc, mOrderInfo.customerMedias);
            ll_des_content.addView(view);
            ll_des_content.addView(getLineView());
        }

    }

    /**
     * Works like addDes for the worker's description, keyed on worderMedias, and clears its
     * container first so reloads do not duplicate entries.
     */
    private void addWorkerDes() {
        ll_worker_des_content.removeAllViews();

        if (mOrderInfo.worderMedias != null) {
            View view = ViewUtils.getDetailView2(this, mOrderInfo.orderWorkerDesc, mOrderInfo.worderMedias);
            ll_worker_des_content.addView(view);
            ll_worker_des_content.addView(getLineView());
        }

    }

    /**
     * Returns "--" when there is no own position or either coordinate is empty. Otherwise it
     * parses both coordinates with Double.parseDouble and formats the result through
     * BaseUtil.getRealDistance. Text such as "abc" throws NumberFormatException, so callers catch
     * it as updateUI does.
     */
    public static String getDistanceStr(LatLng centerPt, String latitude, String longitude) {
        String distanceStr = "--";

        if (centerPt == null || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
            return distanceStr;

        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);

        distanceStr = BaseUtil.getRealDistance(
                centerPt.latitude, centerPt.longitude,
                lat, lng);

        return distanceStr;
    }


}
