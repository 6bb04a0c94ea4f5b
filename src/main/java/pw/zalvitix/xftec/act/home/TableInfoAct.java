/*
 * Shows the gas meter readings of a GasFeeInfo handed over in the "obj_one" extra, and lets the
 * user ask for a fresh meter query. loadLayout binds the views, and processLogic fills them with
 * formatted prices, amounts and the update time. processLogic also sets the query button's state
 * from meterInfoState. Pressing the button opens a confirm dialog; confirming disables the button
 * and posts the record's supplier id and account number.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.libs.dialog.GasDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class TableInfoAct extends BaseAct {

    @Bind(R.id.table_info_tv_status)
    TextView tv_status;
    @Bind(R.id.table_info_tv_curPrice)
    TextView tv_curPrice;
    @Bind(R.id.table_info_tv_surplusMoney)
    TextView tv_surplusMoney;
    @Bind(R.id.table_info_tv_sumUseMoney)
    TextView tv_sumUseMoney;
    @Bind(R.id.table_info_tv_ladderUseAmount)
    TextView tv_ladderUseAmount;
    @Bind(R.id.table_info_tv_sumUseAmount)
    TextView tv_sumUseAmount;
    @Bind(R.id.table_info_tv_meterInfoUpdateTime)
    TextView tv_meterInfoUpdateTime;
    @Bind(R.id.table_info_btn_query)
    Button btn_query;

    /**
     * Read from the intent in processLogic. When it is null, every view keeps its layout default
     * and confirming a query sends nothing.
     */
    private GasFeeInfo mGasFeeInfo;

    /**
     * The info object travels as a Serializable extra under "obj_one", the key processLogic reads.
     */
    public static void show(Context mContext, GasFeeInfo info) {
        Intent intent = new Intent(mContext, TableInfoAct.class);
        intent.putExtra("obj_one", info);
        mContext.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.table_info_act);
        // Binding here fills the @Bind fields that processLogic and the confirm dialog write to.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("表内信息");
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        if (mGasFeeInfo != null) {
            tv_status.setText(getStatusStr());
            // Each value goes through StringToDoubleStr and gets its unit appended: yuan per cubic
            // metre, yuan, or cubic metres.
            tv_curPrice.setText(StringToDoubleStr(mGasFeeInfo.curPrice) + "元/立方");
            tv_surplusMoney.setText(StringToDoubleStr(mGasFeeInfo.surplusMoney) + "元");
            tv_sumUseMoney.setText(StringToDoubleStr(mGasFeeInfo.sumUseMoney) + "元");
            tv_ladderUseAmount.setText(StringToDoubleStr(mGasFeeInfo.ladderUseAmount) + "立方");
            tv_sumUseAmount.setText(StringToDoubleStr(mGasFeeInfo.sumUseAmount) + "立方");
            tv_meterInfoUpdateTime.setText("最后更新时间：" + BaseUtil.getTimeStr(mGasFeeInfo.meterInfoUpdateTime));
            // meterInfoState is checked for null before the comparison so that no null is unboxed.
            // A value of 0 shows the button disabled with the querying label; any other value, or
            // null, shows it enabled.
            if (mGasFeeInfo.meterInfoState != null && mGasFeeInfo.meterInfoState == 0) {
                btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
                btn_query.setFocusable(false);
                btn_query.setEnabled(false);
                btn_query.setText("查询中");
            } else {
                btn_query.setBackgroundResource(R.drawable.icon_cz_aa);
                btn_query.setFocusable(true);
                btn_query.setEnabled(true);
                btn_query.setText("查询最新");
            }
        }
    }

    /**
     * Maps valveState 0, 1 and 2 to open, closed and abnormal. Any other value, or an exception
     * while reading it, returns an empty string.
     */
    private String getStatusStr() {
        String temp = "";
        try {
            int i = mGasFeeInfo.valveState;
            switch (i) {
                case 0:
                    temp = "开";
                    break;
                case 1:
                    temp = "关";
                    break;
                case 2:
                    temp = "异常";
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return temp;
    }

    private void loadDatas() {
        String url = "http://app.service.example:8080/service-api/api/customer/gasfee/meter/info/query";
        HashMap<String, String> map = new HashMap<>();
        // The query is identified by the supplier id and account number of the shown record,
        // passed as the map of the POST.
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance()
                .post(url, map, new LoadingCallback<BaseResult>(this, null) {
                    @Override
                    public void success(BaseResult tBaseResult) {
                    }
                });

    }

    @OnClick({R.id.table_info_btn_query})
    public void clickView(View v) {
        // Only the query button is wired to this handler, but the id is still checked.
        if (v.getId() == R.id.table_info_btn_query) {
            showDialog();
        }
    }

    public void showDialog() {
        GasDialog dialog = new GasDialog(this)
                .builder()
                .setMsg("确定是否查询表内信息？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the request goes out, the button is put into the same disabled
                        // querying state used when meterInfoState is 0.
                        btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
                        btn_query.setFocusable(false);
                        btn_query.setEnabled(false);
                        btn_query.setText("查询中");
                        // Without a record there is nothing to query, so only the button state
                        // changes.
                        if (mGasFeeInfo != null) {
                            loadDatas();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.show();
    }

    @Override
    protected BaseAct getAct() {
        // Hands this activity to BaseAct.
        return this;
    }
}
