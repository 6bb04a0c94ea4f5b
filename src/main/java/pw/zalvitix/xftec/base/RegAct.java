/*
 * Registers a new account. getCode validates the phone and requests an SMS code, and on success it
 * locks the code button behind a 60-second countdown. register validates the phone, code and both
 * password fields in order, requires the two passwords to match, and posts the phone, the code and
 * the MD5 of the password. On success it returns the phone to the caller with RESULT_OK and
 * closes.
 */
package pw.zalvitix.xftec.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.AESUtil;

/**
 * 注册：手机号、短信验证码、密码；成功后把手机号带回登录页
 */
public class RegAct extends BaseAct {

	/**
	 * The caller receives the result under this code in its onActivityResult, with the phone in
	 * the "phone" extra.
	 */
	public static final int REQUEST_CODE = 100;

	private EditText et_phone;
	private EditText et_code;
	private EditText et_pwd1;
	private EditText et_pwd2;
	private TextView tv_getCode;

	public static void show(Activity act) {
		act.startActivityForResult(new Intent(act, RegAct.class), REQUEST_CODE);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.reg_act);
		et_phone = (EditText) findViewById(R.id.reg_et_phone);
		et_code = (EditText) findViewById(R.id.reg_et_code);
		et_pwd1 = (EditText) findViewById(R.id.reg_et_pwd1);
		et_pwd2 = (EditText) findViewById(R.id.reg_et_pwd2);
		tv_getCode = (TextView) findViewById(R.id.reg_tv_getCode);
		tv_getCode.setOnClickListener(this);
		findViewById(R.id.reg_tv_ok).setOnClickListener(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		setTopTitle("注册");
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_tv_getCode:
			getCode();
			break;
		case R.id.reg_tv_ok:
			register();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 获取验证码，60秒后可重新获取
	 */
	private void getCode() {
		String phone = et_phone.getText().toString().trim();
		if (!checkMobile(phone, "请输入正确的手机号！")) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		OkHttpHelper.getInstance().post(Config.URL_GET_CODE, params, new LoadingCallback<BaseResult>(this, null) {
			@Override
			public void success(BaseResult res) {
				toast("验证码发送成功！");
				// The button is disabled only after a successful send, so a failed request can be
				// retried at once.
				tv_getCode.setEnabled(false);
				tv_getCode.setTextColor(Color.GRAY);
				// Counts 60000 ms in 1000 ms ticks. The shown seconds use integer division, so
				// 59400 ms left shows "59s".
				new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						tv_getCode.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						// onFinish restores the label, the colour and the click, in that order.
						tv_getCode.setText("重新获取");
						tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
						tv_getCode.setEnabled(true);
					}
				}.start();
			}
		});
	}

	private void register() {
		// final because the success callback below reads it to return the phone.
		final String phone = et_phone.getText().toString().trim();
		String pwd = et_pwd1.getText().toString().trim();
		// The checks run in this order and stop at the first failure, which shows that field's
		// message.
		if (!checkMobile(phone, "请输入正确的手机号！") || !checkEditText(et_code, "请输入验证码！")
				|| !checkEditText(et_pwd1, "请输入密码！") || !checkEditText(et_pwd2, "请输入确认密码！")) {
			return;
		}
		// Both entries are compared after trimming, so leading or trailing spaces do not count as
		// a mismatch.
		if (!pwd.equals(et_pwd2.getText().toString().trim())) {
			toast("两次密码输入不一致！");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("vercode", et_code.getText().toString().trim());
		// Only the MD5 of the trimmed password is sent, never the typed text.
		params.put("password", AESUtil.md5(pwd));
		OkHttpHelper.getInstance().post(Config.URL_REG, params, new LoadingCallback<BaseResult>(this, null) {
			@Override
			public void success(BaseResult res) {
				toast("注册成功！");
				// Hands the registered phone back, so the login screen can fill it in.
				setResult(RESULT_OK, new Intent().putExtra("phone", phone));
				finishWithOutAnim();
			}
		});
	}
}
