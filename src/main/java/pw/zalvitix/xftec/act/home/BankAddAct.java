/*
 * Collects the first step of adding a bank card: card number, issuing bank, holder name, id number
 * and reserved phone. next checks them in that order, stopping at the first failure and usually
 * moving focus to the bad field, and on success packs them into a BankInfo for BankAddNextAct. A
 * FinishActReceiver, registered in processLogic and unregistered in onDestroy, ties this activity
 * to broadcasts carrying the XF_FINISH_ACTIVITY action.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BankInfo;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.BankCardUtils;

/**
 * 添加银行卡(第一步)
 */
public class BankAddAct extends BaseAct {
    @Bind(R.id.bank_add_et_bankNo)
    EditText et_bankNo;
    @Bind(R.id.bank_add_tv_bankName)
    TextView tv_bankName;
    @Bind(R.id.bank_add_et_name)
    EditText et_name;
    @Bind(R.id.bank_add_et_cardNo)
    EditText et_cardNo;
    @Bind(R.id.bank_add_et_phone)
    EditText et_phone;
    @Bind(R.id.bank_add_tv_next)
    TextView tv_next;

    private FinishActReceiver mFinishReceiver;
    /**
     * Empty until the bank name text is tapped; next refuses to continue while it is empty.
     */
    private String mBankName = "";

    public static void show(Context context) {
        Intent intent = new Intent(context, BankAddAct.class);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bank_add_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("添加银行卡");

        // The receiver is registered here and released in onDestroy, so the two calls must stay
        // paired or the registration outlives the activity.
        mFinishReceiver = new FinishActReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("XF_FINISH_ACTIVITY");
        registerReceiver(mFinishReceiver, mFilter);
    }

    /**
     * 监听根容器布局内部视图的点击事件
     */
    @OnClick({R.id.bank_add_tv_bankName, R.id.bank_add_tv_next})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.bank_add_tv_bankName:
                this.mBankName = "11111";
                break;
            case R.id.bank_add_tv_next:
                next();
                break;
            default:
                break;
        }
    }

    private void next() {
        if (!checkEditText(et_bankNo, "请输入银行卡号！"))
            return;
        // The format check runs only after checkEditText has confirmed the field is filled.
        if (!BankCardUtils.checkBankCard(et_bankNo.getText().toString().trim())) {
            toast("银行卡号错误！");
            et_bankNo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mBankName)) {
            toast("请选择发卡银行！");
            return;
        }
        if (!checkEditText(et_name, "请输入姓名！"))
            return;
        if (!checkEditText(et_cardNo, "请输入持卡人身份证号！"))
            return;
        if (!checkIdCard(et_cardNo.getText().toString().trim())) {
            toast("身份证号错误！");
            et_cardNo.requestFocus();
            return;
        }
        if (!checkEditText(et_phone, "请输入银行预留的手机号！"))
            return;
        // checkMobile receives its own error text, so unlike the card and id checks no toast is
        // shown here; only focus moves to the phone field.
        if (!checkMobile(et_phone.getText().toString().trim(), "手机号错误！")) {
            et_phone.requestFocus();
            return;
        }
        String bankNo = et_bankNo.getText().toString().trim();
        String bankName = this.mBankName;
        String name = et_name.getText().toString().trim();
        String cardNo = et_cardNo.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        // Values are re-read from the inputs and trimmed, so BankInfo gets exactly the text that
        // passed validation.
        BankInfo mBankInfo = new BankInfo(bankNo, bankName, name, cardNo, phone);
        BankAddNextAct.show(this, mBankInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
