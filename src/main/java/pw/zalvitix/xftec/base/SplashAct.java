/*
 * Decides the first screen at start-up. After setting up disk paths, it loads the saved UserInfo
 * row. Without one it goes to LoginAct. With one it logs in again: on success the server's
 * profile, given the saved MD5 password, replaces the stored row, the push account is bound to the
 * phone, and MainAct opens. On failure it goes to LoginAct unless LoadingCallback already handled
 * the failure.
 */
package pw.zalvitix.xftec.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.LoginResult;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 启动页：有保存的用户就登录并进入主页，没有就去登录页
 */
public class SplashAct extends Activity {

	public static void show(Context context) {
		context.startActivity(new Intent(context, SplashAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_act);
		// Runs before any other work, so the disk paths exist for the screens that follow.
		DiskManager.initPath(this);

		// executeSingle gives the first saved row, or null when none is saved.
		UserInfo user = new Select().from(UserInfo.class).executeSingle();
		if (user == null) {
			toLogin();
			return;
		}
		// The saved user is current while the login request runs and is replaced only on success.
		MyApp.mUser = user;
		login(user.password);
	}

	/**
	 * 用保存的手机号和密码登录，账号和令牌都在请求头里
	 */
	private void login(final String md5Pwd) {
		OkHttpHelper.getInstance().post(Config.URL_LOGIN, null, new LoadingCallback<LoginResult>(this, null) {
			@Override
			public void success(LoginResult res) {
				// 服务器的用户资料不一定带密码，本地的md5密码留着算令牌
				MyApp.mUser = res.body.userObject;
				MyApp.mUser.password = md5Pwd;
				// Deletes all rows before saving, so the table holds only the newly logged-in
				// user.
				new Delete().from(UserInfo.class).execute();
				MyApp.mUser.save();
				// Ties push messages to the user's phone number.
				PushServiceFactory.getCloudPushService().bindAccount(MyApp.mUser.phone, null);
				MainAct.show(SplashAct.this);
				// Finishing here keeps the back button from returning to the splash screen.
				finish();
			}

			@Override
			public void fail(String code, String msg, Exception e) {
				super.fail(code, msg, e);
				// E1002 已经由 LoadingCallback 带回登录页
				if (!"E1002".equals(code)) {
					// toLogin starts an activity and finishes this one, so it is run on the UI
					// thread whatever thread calls fail.
					runOnUiThread(new Runnable() {
						public void run() {
							toLogin();
						}
					});
				}
			}
		});
	}

	private void toLogin() {
		LoginAct.show(this);
		finish();
	}
}
