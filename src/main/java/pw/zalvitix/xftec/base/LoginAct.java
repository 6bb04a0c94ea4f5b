/*
 * Login screen. On creation it wipes the stored UserInfo rows, clears MyApp.mUser and broadcasts a
 * kill with finisheAll set to false. Login saves the account with the hashed password and hands
 * off to SplashAct. A phone number returned from the recovery screen prefills the account field,
 * and two back presses within two seconds end the process.
 */
package pw.zalvitix.xftec.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.UserInfo;
import pw.zalvitix.xftec.utils.AESUtil;

public class LoginAct extends Activity {

	@Bind(R.id.login_et_account)
	EditText et_account;
	@Bind(R.id.login_et_pwd)
	EditText et_pwd;
	@Bind(R.id.login_tv_find_pwd)
	TextView tv_find_pwd;
	@Bind(R.id.login_tv_login)
	TextView tv_login;
	@Bind(R.id.login_tv_reg)
	TextView tv_reg;

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	public static void show(Context mContext) {
		Intent intent = new Intent(mContext, LoginAct.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
		setStatusColor();
		ButterKnife.bind(this);
		// Every start of this screen deletes the saved user, so reaching login always drops the
		// stored session.
		new Delete().from(UserInfo.class).execute();
		MyApp.mUser = null ;
		
		// 退出所有activity，登陆界面除外
		Intent i = new Intent(KillReceiver.ACTION);
		i.putExtra("finisheAll", false);
		sendBroadcast(i);
	}

	@OnClick({ R.id.login_tv_login, R.id.login_tv_find_pwd, R.id.login_tv_reg })
	public void clickView(View v) {
		switch (v.getId()) {
		case R.id.login_tv_login:
			login();
			break;
		case R.id.login_tv_find_pwd:
			FindPwdAct.show(this);
			break;
		case R.id.login_tv_reg:
			RegAct.show(this);
			break;
		default:
			break;
		}
	}

	private void login() {
		String account = et_account.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "用户名密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Old rows are deleted first, so only the new row remains, and the password is stored
			// only as the result of AESUtil.md5.
			new Delete().from(UserInfo.class).execute();
			String md5Pwd = AESUtil.md5(pwd);
			MyApp.mUser = new UserInfo(account, md5Pwd);
			MyApp.mUser.save();
			SplashAct.show(this);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is accepted as well as FindPwdAct.REQUEST_CODE, which is 200. Either
		// result with a non-empty phone fills the account field and moves focus to the password
		// field.
		if (resultCode == RESULT_OK && data != null
				&& (requestCode == 100 || requestCode == FindPwdAct.REQUEST_CODE)) {
			String phone = data.getStringExtra("phone");
			if (!TextUtils.isEmpty(phone)) {
				et_account.setText(phone);
				et_pwd.requestFocus();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mExitTime at 8000, a press at 10000 is 2000 ms later, which is not
			// over 2000, so the app exits. A press at 10001 would only show the hint again and
			// reset mExitTime.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				Intent i = new Intent(KillReceiver.ACTION);
				i.putExtra("finisheAll", true);
				sendBroadcast(i);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据版本设置状态栏颜色
	 */
	public void setStatusColor() {
		// The translucent flag is set only on API 19 and above; the tint manager then paints the
		// status bar with status_default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.status_default);// 通知栏所需颜色
	}

	/**
	 * 设置沉浸式状态栏
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
