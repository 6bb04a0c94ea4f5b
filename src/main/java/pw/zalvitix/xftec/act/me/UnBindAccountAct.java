/*
 * Verifies the currently bound phone number with a code sent to it before moving on to bind a new
 * one. processLogic shows that number and registers a receiver for a finish broadcast, which
 * onDestroy unregisters. Tapping the get-code label asks the server to send a code to
 * MyApp.mUser.phone. On success it disables the label and starts a 60-second countdown on a
 * background thread, which reports each tick to btnCodeTextHandler on the main thread. Tapping
 * next sends the phone and the typed code for validation; if the server returns a non-empty body,
 * it opens BindNewAccountAct with that body.
 */
package pw.zalvitix.xftec.act.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

/**
 * 修改绑定手机号
 */
@SuppressLint("HandlerLeak")
public class UnBindAccountAct extends BaseAct{

    public static void show(Context mContext){
        mContext.startActivity(new Intent(mContext,UnBindAccountAct.class));
    }

    @Bind(R.id.unbind_account_tv_phone)
    TextView tv_phone;
    @Bind(R.id.unbind_account_et_code)
    EditText et_code;
    @Bind(R.id.unbind_account_tv_getCode)
    TextView tv_getCode;
    @Bind(R.id.unbind_account_tv_next)
    TextView tv_next;



    /**
     * Holds the seconds left in the countdown. It is reset to 60 on each successful send,
     * decremented by the countdown thread and read by the handler.
     */
    int time = 60;
    public Handler btnCodeTextHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the value of time after a decrement. While it is above 0, the label
            // shows the field time followed by s, for example 59s. At 0 the label turns blue again
            // and accepts clicks.
            if (msg.what > 0)
            {
                tv_getCode.setText(time + "s");
                tv_getCode.setTextColor(Color.GRAY);
            }
            else
            {
                tv_getCode.setText("重新获取");
                tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
                tv_getCode.setEnabled(true);
                tv_getCode.setClickable(true);
            }
        }
    };




    @Override
    protected void loadLayout() {
        setContentView(R.layout.unbind_account);
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("解绑登录账号");
        // Reads MyApp.mUser.phone, so a user must already be loaded before this screen opens.
        tv_phone.setText("验证码将发送到："+MyApp.mUser.phone);

        //监听finish UnBindAccountAct广播事件
        mFinishReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY");
        // Registered here and removed again in onDestroy, so the receiver for the
        // XF_FINISH_ACTIVITY action lives exactly as long as this activity.
        registerReceiver(mFinishReceiver,filter);
    }

    @OnClick({R.id.unbind_account_tv_getCode,R.id.unbind_account_tv_next})
    public void clickView(View v){
        switch(v.getId()){
            case R.id.unbind_account_tv_getCode:
                //获取验证码
                getCode();
                break;
            case R.id.unbind_account_tv_next:
                //下一步
                validateCode();
                break;
        }
    }


    private FinishActReceiver mFinishReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
    }


    public void getCode(){
        HashMap<String,String> map = new HashMap<>();
        map.put("phone", MyApp.mUser.phone);
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/public/getver",map,new LoadingCallback<BaseResult>(this,null) {
            @Override
            public void success(BaseResult response) {
                toast("验证码发送成功！");
                // The label is disabled before the countdown starts, so no new code can be
                // requested until the handler re-enables it at 0.
                tv_getCode.setEnabled(false);
                tv_getCode.setClickable(false);
                tv_getCode.setTextColor(Color.GRAY);
                time = 60;
                getCodeTime();
            }
        },true);
    }

    public void getCodeTime(){
        new Thread(){@Override public void run() {
            // Sends one message per second. time goes from 60 to 59 and 59 is sent, then the
            // thread sleeps, and so on. The 60th message, carrying 0, arrives about 59 seconds
            // after the first and resets the label.
            while (time>0){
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


    public void validateCode(){
        String vercode = et_code.getText().toString().trim();
        // An empty or blank code is rejected before any request is made.
        if(TextUtils.isEmpty(vercode)){
            toast("请输入验证码！");
            return;
        }
        HashMap<String,String> map = new HashMap<>();
        map.put("phone",MyApp.mUser.phone);
        map.put("vercode",vercode);
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/public/validatever",map,new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult response) {
                // A non-empty body is passed on to BindNewAccountAct. An empty or missing body is
                // reported to the user as a wrong code.
                if(response!=null&&!TextUtils.isEmpty(response.body)){
                    BindNewAccountAct.show(UnBindAccountAct.this,response.body);
                }else{
                    toast("验证码错误！");
                }
            }
        });
    }

}
