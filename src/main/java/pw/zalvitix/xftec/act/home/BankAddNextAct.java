/*
 * Second step of adding a bank card. It shows the phone number carried by the BankInfo extra and
 * lets the user request a code: a toast plus a 60-second countdown, run on a worker thread that
 * posts each tick to a main-thread Handler. Save succeeds only when the code field is non-empty,
 * then broadcasts XF_FINISH_ACTIVITY and closes. The counter field time is shared between the
 * worker thread and the Handler.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

/**
 * @Description：添加银行卡，填写验证码
 */
public class BankAddNextAct extends BaseAct {

    @Bind(R.id.bank_add_next_tv_phone)
    TextView tv_phone;
    @Bind(R.id.bank_add_next_et_code)
    EditText et_code;
    @Bind(R.id.bank_add_next_tv_getCode)
    TextView tv_getCode;
    @Bind(R.id.bank_add_next_tv_save)
    TextView tv_save;

    private BankInfo mBankInfo;

    /**
     * The extra key "obj_one" must match the key read back in processLogic.
     */
    public static void show(Context context, BankInfo bankInfo) {
        Intent intent = new Intent(context, BankAddNextAct.class);
        intent.putExtra("obj_one", bankInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bank_add_next_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("添加银行卡");
        // The screen must be started through show with a non-null BankInfo, because the next line
        // dereferences it.
        mBankInfo = (BankInfo) getIntent().getSerializableExtra("obj_one");
        //设置显示UI
        tv_phone.setText("验证码将发送到：" + mBankInfo.phone);
    }


    @OnClick({R.id.bank_add_next_tv_getCode, R.id.bank_add_next_tv_save})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.bank_add_next_tv_getCode://获取验证码
                getCode();
                break;
            case R.id.bank_add_next_tv_save://保存
                // The text is trimmed, so a code of only spaces counts as empty; the field then
                // takes focus and nothing is saved.
                if(TextUtils.isEmpty(et_code.getText().toString().trim())){
                    toast("请输入验证码！");
                    et_code.requestFocus();
                    return;
                }
                toast("保存成功！");
                // Any receiver registered for this action gets the broadcast before this screen
                // closes without a transition animation.
                sendBroadcast(new Intent("XF_FINISH_ACTIVITY"));      //发送广播关闭页面
                finishWithOutAnim();
                break;
        }
    }

    //获取验证码
    public void getCode(){
        toast("验证码发送成功！");
        // The button is disabled before the countdown starts, so a second tap cannot start a
        // second counting thread.
        tv_getCode.setEnabled(false);
        tv_getCode.setClickable(false);
        tv_getCode.setTextColor(Color.GRAY);
        // time is reset here because a finished countdown leaves it at 0, and the loop would not
        // run again.
        time = 60;
        getCodeTime();
    }

    int time = 60;
    //获取验证码倒计时
    public void getCodeTime() {
        new Thread() {
            @Override
            public void run() {
                // Starting from 60, the first pass sends 59 and the last sends 0. That is 60
                // messages about one second apart, and the 0 message restores the button.
                while (time > 0) {
                    time--;
                    btnCodeTextHandler.sendEmptyMessage(time);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * The Handler is built with no Looper argument while the activity is being constructed, so
     * handleMessage runs on the main thread and may touch the views.
     */
    public Handler btnCodeTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The branch uses msg.what, but the label shows the current value of time, which the
            // worker may already have lowered.
            if (msg.what > 0) {
                tv_getCode.setText(time + "s");
                tv_getCode.setTextColor(Color.GRAY);
            } else {
                tv_getCode.setText("重新获取");
                tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
                tv_getCode.setEnabled(true);
                tv_getCode.setClickable(true);
            }
        }

        ;
    };
    @Override
    protected BaseAct getAct() {
        return this;
    }
}
