/*
 * Changes the account's login phone number in two steps. getCode sends a verification code to the
 * new number and starts a 60-second countdown on the button, and doModify submits that code
 * together with the token passed in through show. The countdown runs on a background thread that
 * lowers the shared time field and posts each value to btnCodeTextHandler, which updates the
 * button on the main thread. After a successful change the stored user rows and the in-memory user
 * are cleared, and the app returns to its splash screen.
 */
package pw.zalvitix.xftec.act.me;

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

import com.activeandroid.query.Delete;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class BindNewAccountAct extends BaseAct {

    @Bind(R.id.bind_new_account_et_phone)
    EditText et_phone;
    @Bind(R.id.bind_new_account_et_code)
    EditText et_code;
    @Bind(R.id.bind_new_account_tv_getCode)
    TextView tv_getCode;
    @Bind(R.id.bind_new_account_tv_ok)
    TextView tv_ok;


    /**
     * Token read from the string_one extra set by show; sent as verToken with the change request.
     */
    private String mToken;
    /**
     * Seconds left in the countdown; the countdown thread writes it and the handler reads it.
     */
    int time = 60;

    public static void show(Context context, String token) {
        Intent intent = new Intent(context, BindNewAccountAct.class);
        intent.putExtra("string_one", token);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bind_new_account);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("绑定新登录账号");

        Intent intent = getIntent();
        mToken = intent.getStringExtra("string_one");
    }

    @OnClick({R.id.bind_new_account_tv_getCode, R.id.bind_new_account_tv_ok})
    public void clickView(View V) {
        switch (V.getId()) {
            case R.id.bind_new_account_tv_getCode: {
                //获取验证码
                getCode();
                break;
            }
            case R.id.bind_new_account_tv_ok: {
                doModify();
                break;
            }
        }
    }

    //获取验证码
    public void getCode() {
        final String phone = et_phone.getText().toString().trim();
        // An empty number stops here with a prompt and focus on the field, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            toast("请输入新手机号码！");
            et_phone.requestFocus();
            return;
        }

        // Compares the number with the logged-in user's phone, so MyApp.mUser must be set when
        // this runs.
        if (phone.equals(MyApp.mUser.phone)) {
            toast("新手机号不能与之前手机号码相同！");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/public/getver", map, new LoadingCallback<BaseResult>(this, null) {
            @Override
            public void success(BaseResult bean) {
                toast("验证码发送成功！");

                //改成不可点击状态
                tv_getCode.setEnabled(false);
                tv_getCode.setClickable(false);
                tv_getCode.setTextColor(Color.GRAY);
                // Resetting to 60 before each countdown gives every later request a fresh 60
                // seconds.
                time = 60;
                getCodeTime();
            }
        }, true);
    }

    //获取验证码时的60秒倒计时
    public void getCodeTime() {
        new Thread() {
            @Override
            public void run() {
                // Each pass lowers time by one, posts the new value and sleeps one second. The
                // first message carries 59, and the sixtieth carries 0 after about a minute.
                while (time > 0) {
                    time--;
                    btnCodeTextHandler.sendEmptyMessage(time);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //让获取验证码的按钮显示不同信息和颜色
    public Handler btnCodeTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what only chooses between counting and finished; the number shown is read from
            // time itself. A message with 59 shows 59s, and the message with 0 restores the text,
            // the colour and the clickability.
            if (msg.what > 0) {
                tv_getCode.setText(time + "s");
                tv_getCode.setTextColor(Color.GRAY);
            } else {
                //改成可点击状态
                tv_getCode.setText("重新获取");
                tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
                tv_getCode.setEnabled(true);
                tv_getCode.setClickable(true);
            }
        }
    };

    public void doModify() {
        String phone = et_phone.getText().toString().trim();
        // Both fields must be non-empty; an empty one gets a prompt and focus, and nothing is
        // sent.
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码！");
            et_phone.requestFocus();
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码！");
            et_code.requestFocus();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The server receives the token from the earlier step, the typed code and the new number
        // together.
        map.put("verToken", mToken);
        map.put("verCode", code);
        map.put("phone_new", phone);
        OkHttpHelper.getInstance().post(
                "http://api.example:8080/app-api/api/customer/phone/modify",
                map,
                new LoadingCallback<BaseResult>(this, null) {
                    @Override
                    public void success(BaseResult bean) {
                        toast("修改成功！");
                        //清空之前的数据
                        new Delete().from(UserInfo.class).execute();
                        //将全局变量内的用户信息清空
                        MyApp.mUser = null;

                        // With the old user data gone, the app restarts from the splash screen,
                        // and this activity is closed without an exit animation.
                        SplashAct.show(BindNewAccountAct.this);
                        finishWithOutAnim();
                    }
                }
        );
    }
}
