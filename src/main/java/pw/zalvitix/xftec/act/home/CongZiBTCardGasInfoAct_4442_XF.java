/*
 * Shows a breakdown of gas charges for a top-up and starts a WeChat payment for it. The caller
 * passes one JSON string through show under "string_one". parseJson reads the payment data from it
 * with WXResult and the charge table from its feeInfo object. processLogic then fills the
 * three-tier table, the totals and the amount due, and the pay button opens a notice dialog whose
 * confirm button sends the payment request. The activity is registered on the EventBus from
 * loadLayout to onDestroy and closes itself when the event_string_pay_msg string is posted.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.view.table.MyTableView;

public class CongZiBTCardGasInfoAct_4442_XF extends BaseAct {
    @Bind(R.id.my_tab_view)
    MyTableView tableView;
    @Bind(R.id.tv_need_pay)
    TextView tvPay;

    /**
     * Stays null when the extra is empty or parseWXResult throws, and clickView then ignores taps
     * on the pay button.
     */
    private WXResult wxResult;

    private List<GasShow> tabInfo;
    /**
     * These defaults are what the screen shows when feeInfo cannot be parsed, so the labels read
     * 0.0 rather than nothing.
     */
    private String feeTotal = "0.0";
    private String accountBalance = "0.0";
    private String totalCost = "0.0";

    public static void show(Context context, String content) {
        Intent intent = new Intent(context, CongZiBTCardGasInfoAct_4442_XF.class);
        intent.putExtra("string_one", content);
        context.startActivity(intent);
    }


    /**
     * EventBus delivers posted String events here on the main thread. Matching is
     * case-insensitive, and any other string is ignored.
     */
    public void onEventMainThread(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (event.equalsIgnoreCase("event_string_pay_msg")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_gas_info_act);
        ButterKnife.bind(this);
        // Pairs with the unregister in onDestroy; without it, the bus would keep a reference to
        // the finished activity and keep calling it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("充值详情");

        // parseJson has to run first, because the table and labels read tabInfo and the totals it
        // sets. If parsing fails, they keep their initial values.
        parseJson();
        tableView.setData(tabInfo);
        tableView.setTitle("气费明细");
        tableView.setSummaryLeft("费用合计：" + feeTotal + "元");
        tableView.setSummaryRight("账户余额：" + accountBalance + "元");

        tvPay.setText("应付金额：" + totalCost + "元");
    }

    @OnClick({R.id.cz_cg_tv_cz})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cg_tv_cz:
                // Without complete payment data the tap is ignored. Otherwise the payment starts
                // only after the user confirms the dialog, which reminds them to return to the app
                // so the card can be written.
                if (wxResult != null && wxResult.body != null && wxResult.body.appPayReqData != null) {
                    new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡").setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doWXPay(wxResult.body.appPayReqData);
                        }
                                }
                    ).show();
                }
                break;
        }
    }

    public void doWXPay(WXResult.WXInfo.WXBean payInfo) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, payInfo.appid, false);
        // The app id is registered with the API before the support check and before the request is
        // sent.
        msgApi.registerApp(payInfo.appid);
        // minimum WeChat API level that supports payment
        if (msgApi.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = payInfo.appid;
                request.partnerId = payInfo.partnerid;
                request.prepayId = payInfo.prepayid;
                request.nonceStr = payInfo.noncestr;
                request.timeStamp = payInfo.timestamp;
                request.sign = payInfo.sign;
                // packageValue is a fixed constant, while every other request field is copied
                // unchanged from payInfo.
                request.packageValue = "Sign=WXPay";
                request.extData = "app data"; // optional
                msgApi.sendReq(request);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    private void parseJson() {
        String wxJson = getIntent().getStringExtra("string_one");
        if (TextUtils.isEmpty(wxJson)) {
            return;
        }
        try {
            wxResult = WXResult.parseWXResult(wxJson);
            JSONObject object = new JSONObject(wxJson);
            // If feeInfo is missing or is not a JSON object, the JSONObject constructor in
            // parseTabInfo throws. Its catch then leaves the totals at 0.0 and tabInfo unchanged.
            String tabInfoStr = object.optString("feeInfo");
            parseTabInfo(tabInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseTabInfo(String tabInfoStr) {
        try {
            JSONObject object = new JSONObject(tabInfoStr);
            // Once feeInfo is valid JSON, a missing key comes back from optString as empty text,
            // not as the 0.0 default.
            totalCost = object.optString("totalCost");
            feeTotal = object.optString("feeTotal");
            accountBalance = object.optString("accountBalance");
            //明细数据
            if (tabInfo == null) {
                tabInfo = new ArrayList<>();
            } else {
                tabInfo.clear();
            }
            GasShow gasShow1 = new GasShow("第一阶梯", object.optString("ladderPrice1"),
                    object.optString("ladderAmount1"), object.optString("ladderMoney1"));
            tabInfo.add(gasShow1);

            GasShow gasShow2 = new GasShow("第二阶梯", object.optString("ladderPrice2"),
                    object.optString("ladderAmount2"), object.optString("ladderMoney2"));
            tabInfo.add(gasShow2);

            GasShow gasShow3 = new GasShow("第三阶梯", object.optString("ladderPrice3"),
                    object.optString("ladderAmount3"), object.optString("ladderMoney3"));
            tabInfo.add(gasShow3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
