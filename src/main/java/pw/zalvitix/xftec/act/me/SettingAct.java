/*
 * Shows the account settings screen and carries out what each row asks: opening the account,
 * password and about screens, checking for a new version, toggling push notifications, logging out
 * and cancelling the account. The static show method starts it, and BaseAct calls loadLayout and
 * then processLogic. Every onResume refreshes the current user from the server, which updates
 * MyApp.mUser and the push check icon. Clicks from the binder all go through clickView, which
 * switches on the view id. Logout and cancellation each ask for confirmation first; once the
 * server answers with success, they wipe the stored user, clear MyApp.mUser, unbind the push
 * account and leave for another screen.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.LoginAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.SplashAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.base.VersionManager;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.bean.UserInfoResult;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 设置
 */
public class SettingAct extends BaseAct{


    public static void show(Context mContext){
        mContext.startActivity(new Intent(mContext,SettingAct.class));
    }

    /**
     * Each field is filled by the generated binder during ButterKnife.bind in loadLayout and
     * cleared by its unbind, so none may be touched before loadLayout has run.
     */
    @Bind(R.id.setting_rl_modify_account)RelativeLayout rl_modify_account;
    @Bind(R.id.setting_rl_modify_pwd)RelativeLayout rl_modify_pwd;
    @Bind(R.id.setting_rl_update_version)RelativeLayout rl_update_version;

    @Bind(R.id.setting_tv_version)TextView tv_version;

    @Bind(R.id.setting_rl_msg)RelativeLayout rl_msg;
    @Bind(R.id.setting_iv_msg)ImageView iv_msg;
    @Bind(R.id.setting_rl_about_us)RelativeLayout rl_about_us;
    @Bind(R.id.setting_tv_logout)TextView tv_logout;
    @Bind(R.id.setting_tv_cancel)TextView tv_cancel;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.setting_act);
        // Binding must follow setContentView, because the binder looks the ids up in the layout
        // just set.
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
        setTopTitle("设置");
        // Shows the app version with a V prefix, so a version name of 1.2.0 becomes V1.2.0.
        tv_version.setText("V"+ MyApp.VERSION_NAME);
    }

    @Override
    protected void onResume() {
        // Runs each time this screen comes back to the front, so the stored user and the push icon
        // are reloaded from the server every time.
        getUserInfo();
        super.onResume();
    }

    @OnClick({R.id.setting_rl_about_us,R.id.setting_rl_modify_account,R.id.setting_rl_modify_pwd
    ,R.id.setting_rl_msg,R.id.setting_rl_update_version,R.id.setting_tv_cancel,R.id.setting_tv_logout})
    public void clickView(View v){
        // Each id in the annotation above has its own case; an id that reaches the switch without
        // a case does nothing.
        switch(v.getId()){
            case R.id.setting_rl_modify_account:
                //修改账号
                UnBindAccountAct.show(this);
                break;
            case R.id.setting_rl_modify_pwd:
                //修改密码
                ModifyPwdAct.show(this);
                break;
            case R.id.setting_rl_about_us:
                //关于我们
                AboutUsAct.show(this);
                break;
            case R.id.setting_rl_msg:
                //消息推送设置
                pushModify();
                break;
            case R.id.setting_rl_update_version:
                //检查更新
                new VersionManager(this,true).checkVersion();
                break;
            case R.id.setting_tv_logout:
                //退出登录
                logout();
                break;
            case R.id.setting_tv_cancel:
                //注销
                cancel();
                break;
        }
    }



    /**退出登录*/
    public void logout(){
        // Only the positive button starts the logout request. The negative button has no listener,
        // so choosing it sends nothing.
        new OarageAlertDialog(this).builder()
                .setTitle("是否确认退出？")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePushDeviceId();
                    }
                })
                .setNegativeButton("否",null)
                .show();
    }

    public void removePushDeviceId(){
        // Local state is cleared only inside success, so a failed request leaves the user logged
        // in on this device.
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/logout",null,new LoadingCallback<BaseResult>(this,true,null) {
            @Override
            public void success(BaseResult response) {
                // The stored UserInfo rows are deleted and the in-memory user is cleared before
                // the next screen starts, so that screen finds no logged-in user. After starting
                // the splash screen, this activity closes without a transition animation.
                new Delete().from(UserInfo.class).execute();
                MyApp.mUser = null;
                // unbindAccount is called with a null callback, so its result is not observed
                // here.
                PushServiceFactory.getCloudPushService().unbindAccount(null);
                SplashAct.show(SettingAct.this);
                finishWithOutAnim();
            }
        });
    }



    /**注销账号*/
    public void cancel(){
        new OarageAlertDialog(this).builder()
                .setTitle("是否确认注销？")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelAccount();
                    }
                })
                .setNegativeButton("否",null)
                .show();
    }

    public void cancelAccount(){
        // Performs the same cleanup as removePushDeviceId, but after the server confirms the
        // cancellation it sends the user to the login screen rather than the splash screen.
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/customer/cancel",null,new LoadingCallback<BaseResult>(this,true,null) {
            @Override
            public void success(BaseResult response) {
                new Delete().from(UserInfo.class).execute();
                MyApp.mUser = null;
                PushServiceFactory.getCloudPushService().unbindAccount(null);
                LoginAct.show(SettingAct.this);
                finishWithOutAnim();
            }
        });
    }




    private void getUserInfo(){
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/customer/info",null,new LoadingCallback<UserInfoResult>(this,false,null) {
            @Override
            public void success(UserInfoResult response) {
                // A null response or a null body leaves MyApp.mUser and the icon unchanged.
                if (response!=null&&response.body!=null){
                    MyApp.mUser = response.body;
                    // Only a notReceivePush value of 1 counts as checked. For example, 1 gives
                    // icon_check_box_2, while null or 0 give icon_check_box_1.
                    boolean checked = response.body.notReceivePush!=null&&response.body.notReceivePush==1;
                    iv_msg.setImageResource(checked?R.drawable.icon_check_box_2:R.drawable.icon_check_box_1);
                }
            }
        });
    }

    private void pushModify(){
        HashMap<String,String> map = new HashMap<>();
        // Sends the opposite of the current value: 0 becomes 1, while 1 or null become 0.
        // MyApp.mUser must already be loaded, which getUserInfo in onResume provides.
        map.put("notReceivePush",MyApp.mUser.notReceivePush!=null&&MyApp.mUser.notReceivePush==0?"1":"0");
        OkHttpHelper.getInstance().post("http://backend.example:8080/server/api/customer/push/modify",map,new LoadingCallback<BaseResult>(this,false,null){
            @Override
            public void success(BaseResult response) {
                toast("操作成功！");
                // The new value is held by the server, not by this code, so the user info is
                // fetched again to update MyApp.mUser and redraw the icon.
                getUserInfo();
            }
        });
    }
}
