/*
 * Lets the user insure a gas account. show passes the account's GasFeeInfo as the "obj_one" extra,
 * and processLogic reads it back to show the account number and address. Tapping the business item
 * opens BusinessActivity. Tapping submit runs submit, which checks the holder's name, ID number
 * and phone, then posts them with the account's supplier and number to Config.COMMITDATA. The
 * screen closes only when that request succeeds.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 燃气保险：看保险条款，填投保人，提交
 */
public class InsuranceAct extends BaseAct {

	private EditText et_name;
	private EditText et_idcard;
	private EditText et_phone;
	private GasFeeInfo mGasFeeInfo;

	/**
	 * The extra key "obj_one" must match the one processLogic reads; any other way of starting
	 * this screen leaves mGasFeeInfo null.
	 */
	public static void show(Activity act, GasFeeInfo gasFeeInfo) {
		Intent intent = new Intent(act, InsuranceAct.class);
		intent.putExtra("obj_one", gasFeeInfo);
		act.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.insurance_act);
		et_name = (EditText) findViewById(R.id.insurance_et_name);
		et_idcard = (EditText) findViewById(R.id.insurance_et_idcard);
		et_phone = (EditText) findViewById(R.id.insurance_et_phone);
		findViewById(R.id.insurance_tv_business).setOnClickListener(this);
		findViewById(R.id.insurance_tv_submit).setOnClickListener(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		setTopTitle("燃气保险");
		// Without the extra this is null and the next line, and later submit, fail on it.
		mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
		((TextView) findViewById(R.id.insurance_tv_account)).setText(mGasFeeInfo.accountNo + "  " + mGasFeeInfo.address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insurance_tv_business:
			startActivity(new Intent(this, BusinessActivity.class));
			break;
		case R.id.insurance_tv_submit:
			submit();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Each check shows its own toast and stops at the first failure. For example, an empty name
	 * reports only the name, even if the ID and phone are empty too.
	 */
	private void submit() {
		if (!checkEditText(et_name, "请输入投保人姓名！") || !checkEditText(et_idcard, "请输入身份证号！")
				|| !checkEditText(et_phone, "请输入手机号！")) {
			return;
		}
		// The ID number and phone are trimmed once and the same trimmed values are both checked
		// and sent.
		String idcard = et_idcard.getText().toString().trim();
		if (!checkIdCard(idcard)) {
			toast("身份证号不正确！");
			return;
		}
		String phone = et_phone.getText().toString().trim();
		if (!checkMobile(phone, "请输入正确的手机号！")) {
			return;
		}
		// supplierId and accountNo come from the account passed in, so the policy is tied to that
		// gas account.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mGasFeeInfo.supplierId);
		params.put("accountNo", mGasFeeInfo.accountNo);
		params.put("name", et_name.getText().toString().trim());
		params.put("idcard", idcard);
		params.put("phone", phone);
		OkHttpHelper.getInstance().post(Config.COMMITDATA, params, new LoadingCallback<BaseResult>(this, null) {
			@Override
			public void success(BaseResult result) {
				toast("提交成功！");
				// Reached only on a successful response, so a failed submit keeps the form and its
				// input.
				finishWithOutAnim();
			}
		});
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
}
