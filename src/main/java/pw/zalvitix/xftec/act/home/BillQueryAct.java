/*
 * Shows one bill from the list: its year and month, amount, supplier and account number. Ticking
 * the agreement row enables or disables the pay button, which opens PayAct with the account and
 * bill. A FinishActReceiver is registered for XF_FINISH_ACTIVITY_GAS_FEE in processLogic and
 * unregistered in onDestroy, so the two calls must stay paired.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BillInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

/**
 * @Description：账单查询
 */
public class BillQueryAct extends BaseAct {

    @Bind(R.id.bill_query_tv_date)
    TextView tv_date;
    @Bind(R.id.bill_query_tv_money)
    TextView tv_money;
    @Bind(R.id.bill_query_unit)
    TextView tv_unit;
    @Bind(R.id.bill_query_tv_accountNo)
    TextView tv_accountNo;
    @Bind(R.id.bill_query_tv_jiaoFei)
    TextView tv_jiaoFei;

    @Bind(R.id.bill_query_iv_gou)
    ImageView bill_query_iv_gou;
    @Bind(R.id.bill_query_ll_xy)
    LinearLayout ll_xy;
    @Bind(R.id.bill_query_xy)
    TextView tv_xy;

    private GasFeeInfo mGasFeeInfo;
    private BillInfo mBillInfo;
    /**
     * Starts true, so the pay button is enabled until the agreement row is first tapped.
     */
    public boolean isAgree = true;
    private FinishActReceiver mFinishReceiver;

    public static void show(Context context, GasFeeInfo gasFeeInfo, BillInfo billInfo) {
        Intent intent = new Intent(context, BillQueryAct.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", billInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bill_query_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("账单查询");
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBillInfo = (BillInfo) getIntent().getSerializableExtra("obj_two");

        updateUI();

        // Registered after updateUI. Context.unregisterReceiver throws if this registration never
        // happened, so onDestroy depends on processLogic having run.
        mFinishReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_GAS_FEE");
        registerReceiver(mFinishReceiver, filter);
    }

    //设置界面显示
    private void updateUI() {
        // A missing bill leaves every field showing the layout's own text.
        if (mBillInfo == null)
            return;
        String billNo = mBillInfo.BillNo;
        //日期
        try {
            // The first four characters of BillNo become the year and the next two the month, so a
            // value beginning YYYYMM reads YYYY年MM月. A null or shorter value throws, the exception
            // is swallowed, and the date text stays unchanged.
            tv_date.setText(billNo.substring(0, 4) + "年" + billNo.substring(4, 6) + "月");
        } catch (Exception e) {
        }
        //金额
        tv_money.setText(BaseUtil.formatDouble(mBillInfo.Money));
        //单位
        try {
            tv_unit.setText(mBillInfo.supplierName);
        } catch (Exception e) {
        }
        //账号
        tv_accountNo.setText(mBillInfo.accountNo);
    }

    @OnClick({R.id.bill_query_tv_jiaoFei, R.id.bill_query_ll_xy, R.id.bill_query_xy})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.bill_query_tv_jiaoFei://缴费
                try {
                    // Any exception while opening the payment screen is swallowed, so a tap may do
                    // nothing.
                    PayAct.show(this, mGasFeeInfo, mBillInfo);
                } catch (Exception e) {
                }
                break;
            case R.id.bill_query_ll_xy://协议
                // Each tap flips the flag. Starting from true, one tap shows icon_bill_gou_1 and
                // disables pay; a second tap shows icon_bill_gou_2 and enables it again.
                isAgree = !isAgree;
                bill_query_iv_gou.setImageResource(isAgree ? R.drawable.icon_bill_gou_2 : R.drawable.icon_bill_gou_1);
                tv_jiaoFei.setEnabled(isAgree);
                tv_jiaoFei.setClickable(isAgree);
                break;
            case R.id.bill_query_xy:
                WebPageAct.show(this, 3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in processLogic and runs after the base class's
        // onDestroy.
        unregisterReceiver(mFinishReceiver);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
