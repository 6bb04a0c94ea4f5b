/*
 * Runs the password-recovery flow, which is opened for a result. The code button posts the phone
 * number and, on success, starts a 60-second countdown thread that feeds btnCodeTextHandler once a
 * second. OK posts the phone and code for validation, and only a non-empty reply body is passed on
 * as the token to doModifyPwd. doModifyPwd checks the password fields, posts the token with the
 * hashed password, returns the phone to the caller and closes.
 */
package pw.zalvitix.xftec.base;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.utils.AESUtil;

@SuppressLint("HandlerLeak")
public class FindPwdAct extends BaseAct {

	@Bind(R.id.find_pwd_et_phone)
	EditText et_phone ;
	@Bind(R.id.find_pwd_et_code)
	EditText et_code ;
	@Bind(R.id.find_pwd_et_pwd1)
	EditText et_pwd1 ;
	@Bind(R.id.find_pwd_et_pwd2)
	EditText et_pwd2 ;
	@Bind(R.id.find_pwd_tv_getCode)
	TextView tv_getCode ;
	@Bind(R.id.find_pwd_tv_ok)
	TextView tv_ok ;
	
	/**
	 * Seconds left in the countdown. The countdown thread writes it, the handler on the main
	 * thread reads it, and each successful code request resets it to 60.
	 */
	int time = 60 ;
	
	public static final int REQUEST_CODE = 200 ;
	
	public static void show(Activity act){
		Intent intent = new Intent(act, FindPwdAct.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.find_pwd_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		setTopTitle("找回密码");
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@OnClick({R.id.find_pwd_tv_getCode,R.id.find_pwd_tv_ok})
	public void clickView(View v){
		switch (v.getId()) {
		case R.id.find_pwd_tv_getCode:
			getCode();
			break;
		case R.id.find_pwd_tv_ok:
			validateCode();
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	public void getCode(){
		final String phone = et_phone.getText().toString().trim();
		// A phone number must be exactly 11 characters and start with 1. For example, 13800000000
		// passes, while 12345 or 23800000000 is rejected before any request is sent.
		if(TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11){
			toast("请输入正确的手机号！");
			return ;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		
		OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/public/getver",
				params, new LoadingCallback<BaseResult>(this, null) {
					@Override
					public void success(BaseResult res) {
						toast("验证码发送成功！");
						// The button is disabled only in the success callback; the handler enables
						// it again once the count reaches 0.
						tv_getCode.setEnabled(false);
						tv_getCode.setClickable(false);
						tv_getCode.setTextColor(Color.GRAY);
						time = 60;
						getCodeTime();
					}
				});
		
	}
	
	/**
	 * 倒计时
	 */
	public void getCodeTime() {
		Thread thread = new Thread() {
			public void run() {
				// Each pass decrements and posts before sleeping, so starting from 60 the handler
				// receives 59, 58, and so on down to 0 about a second apart, and the loop stops
				// after 0.
				while (time > 0) {
					time--;
					btnCodeTextHandler.sendEmptyMessage(time);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	public Handler btnCodeTextHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A positive count shows the current value of time in grey. A count of 0 restores the
			// label and blue colour and makes the button tappable again.
			if (msg.what > 0) {
				tv_getCode.setText(time + "s");
				tv_getCode.setTextColor(Color.GRAY);
			} else {
				tv_getCode.setText("重新获取");
				tv_getCode.setTextColor(Color.parseColor("#00a0e9"));
				tv_getCode.setEnabled(true);
				tv_getCode.setClickable(true);
			}
		};
	};
	
	/**
	 * 验证验证码，得到verToken
	 */
	public void validateCode(){
		final String phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone) || !phone.startsWith("1") || phone.length() != 11){
			toast("请输入正确的手机号！");
			return ;
		}
		final String code = et_code.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			toast("请输入验证码！");
			return ;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("vercode", code);
		
		OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/public/validatever",
				params, new LoadingCallback<StringResult>(this, null) {
					@Override
					public void success(StringResult res) {
						// The reply body is the verification token. A null result or an empty body
						// counts as a wrong code, and no password change is attempted.
						if(res != null && !TextUtils.isEmpty(res.body))
							doModifyPwd(res.body);
						else toast("验证码错误！");
					}
				});
	}
	
	/**
	 * 修改密码
	 */
	public void doModifyPwd(String verToken) {
		// Phone and code are checked again only for emptiness, and focus moves to the first empty
		// field; the 11-digit rule was already applied in validateCode.
		final String phone = et_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			toast("请输入手机号码！");
			et_phone.requestFocus();
			return ;
		}
		
		String code = et_code.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			toast("请输入验证码！");
			et_code.requestFocus();
			return ;
		}
		
		String pwd1 = et_pwd1.getText().toString().trim();
		if(TextUtils.isEmpty(pwd1)){
			toast("请输入密码！");
			et_pwd1.requestFocus();
			return ;
		}
		String pwd2 = et_pwd2.getText().toString().trim();
		if(TextUtils.isEmpty(pwd2)){
			toast("请输入确认密码！");
			et_pwd2.requestFocus();
			return ;
		}
		// The comparison runs on trimmed text, so entries that differ only in surrounding spaces
		// count as equal.
		if(!pwd1.equals(pwd2)){
			toast("两次密码输入不一致！");
			return ;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("verToken", verToken);
		params.put("password", AESUtil.md5(pwd1));
		
		OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/customer/password/findup",
				params, new LoadingCallback<BaseResult>(this, null) {
					@Override
					public void success(BaseResult res) {
						toast("找回密码成功！");
						Intent data = new Intent();
						// The phone is handed back so LoginAct can prefill its account field.
						data.putExtra("phone", phone);
						setResult(Activity.RESULT_OK, data);
						finishWithOutAnim();
					}
				});
		
	}
	
}
