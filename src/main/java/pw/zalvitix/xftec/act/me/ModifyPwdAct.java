/*
 * Lets the signed-in user change their password. The three fields are checked in a fixed order,
 * and the old and new values are hashed and posted to the server. On success the stored user
 * record is deleted, MyApp.mUser is cleared, the splash screen is opened and this screen closes.
 * Views are bound in loadLayout, and clickView and modifyPwd read those bound fields.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Delete;

import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.AESUtil;

public class ModifyPwdAct extends BaseAct {

    @Bind(R.id.modify_pwd_et_old)
    TextView et_old;
    @Bind(R.id.modify_pwd_et_new1)
    TextView et_new1;
    @Bind(R.id.modify_pwd_et_new2)
    TextView et_new2;
    @Bind(R.id.modify_pwd_tv_ok)
    TextView tv_ok;

    /**
     * No extras are put in the Intent because the screen reads nothing from it.
     */
    public static void show(Context c){
        Intent i = new Intent(c,ModifyPwdAct.class);
        c.startActivity(i);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.modify_pwd_act);
        // Binding must follow setContentView, since the views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("修改密码");
    }

    @OnClick({R.id.modify_pwd_tv_ok})
    public void clickView(View v){
        switch (v.getId()){
            case R.id.modify_pwd_tv_ok:
                modifyPwd();
                break;
            default: break;
        }
    }

    /**
     * Checks stop at the first failure and focus the field at fault: empty old, empty new, new
     * equal to old, empty confirmation, then confirmation not matching. The mismatch case moves no
     * focus. Inputs are trimmed first, so " abc " and "abc" count as the same password.
     */
    private void modifyPwd(){
        String old = et_old.getText().toString().trim();
        String new1 = et_new1.getText().toString().trim();
        String new2 = et_new2.getText().toString().trim();
        if (TextUtils.isEmpty(old)){
            toast("请输入旧密码");
            et_old.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(new1)){
            toast("请输入新密码");
            et_new1.requestFocus();
            return;
        }
        // This comparison uses the trimmed plain text before any hashing, so old "abc" with new
        // "abc" is rejected here.
        if (old.equals(new1)){
            toast("新密码不能与旧密码一致");
            et_new1.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(new2)){
            toast("请输入确认密码");
            et_new2.requestFocus();
            return;
        }
        if (!new1.equals(new2)){
            toast("两次密码输入不一致");
            return;
        }

        Map<String,String> args = new HashMap<>();
        // Both passwords are sent as AESUtil.md5 digests, not as the typed text.
        args.put("passwordOld", AESUtil.md5(old));
        args.put("password",AESUtil.md5(new1));
        // Only success is overridden, so no code in this method runs when the request fails; the
        // callback gets this activity, true, and no refresh layout.
        OkHttpHelper.getInstance().post("http://app.service.example:8080/service-api/api/customer/password/modify",args,new LoadingCallback<BaseResult>(this,true,null) {
            @Override
            public void success(BaseResult jsonObject) {
                toast("修改成功！");
                //清空数据库
                new Delete().from(UserInfo.class).execute();
                MyApp.mUser = null;
                //启动启动页
                SplashAct.show(ModifyPwdAct.this);
                finishWithOutAnim();
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
