/*
 * Form for adding a payment account: the caller passes a tag and a city, the user picks a paying
 * unit and enters an account number, and save posts them. clickView dispatches by view id, with
 * the unit row opening the company list for mCity and the save text calling save. The picked unit
 * arrives through onActivityResult and is stored in mSupplierInfo, which save requires; on success
 * the screen broadcasts two finish actions, closes itself and opens the payment list.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.SupplierInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class PayAccountAddAct extends BaseAct {
	
	@Bind(R.id.pay_account_add_tv_mark)
	TextView tv_mark;
	
	@Bind(R.id.pay_account_add_rl_unit)
	RelativeLayout rl_unit;
	
	@Bind(R.id.pay_account_add_tv_unit)
	TextView tv_unit;
	
	@Bind(R.id.pay_account_add_et_accountNo)
	EditText et_accountNo;
	
	@Bind(R.id.pay_account_add_tv_save)
	TextView tv_save;
	
	
	/**
	 * Intent extra keys written by show and read back in processLogic; getStringExtra yields null
	 * when a caller omits them.
	 */
	public static final String KEY_TAG = "tag";
	public static final String KEY_CITY = "city";
	
	public String mTag;
	public String mCity;
	private SupplierInfo mSupplierInfo = null;
	
	
	
	public static void show(Context context, String tag, String city) {
		Intent intent = new Intent(context, PayAccountAddAct.class);
		intent.putExtra(KEY_TAG, tag);
		intent.putExtra(KEY_CITY, city);
		context.startActivity(intent);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.pay_account_add);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		setTopTitle("新增缴费账号");
		mTag = getIntent().getStringExtra(KEY_TAG);
		mCity = getIntent().getStringExtra(KEY_CITY);
		
		
		tv_mark.setText(mTag);
	}
	
	@OnClick({R.id.pay_account_add_rl_unit, R.id.pay_account_add_tv_save})
	public void clickView(View v) {
		switch (v.getId()) {
			case R.id.pay_account_add_rl_unit:
				GasCompanyListAct.show(PayAccountAddAct.this, mCity);
				
				break;
			case R.id.pay_account_add_tv_save:
				save();
				break;
			default:
				break;
		}
	}
	
	private void save() {
		// Checks run in order and stop at the first failure: a unit must be picked, then the
		// trimmed account number must be non-empty.
		if (mSupplierInfo == null) {
			toast("请选择缴费单位！");
			return;
		}
		
		String accountNo = et_accountNo.getText().toString().trim();
		if (TextUtils.isEmpty(accountNo)) {
			toast("请输入户号！");
			return;
		}
		
		String url = "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mSupplierInfo.supplierId);
		params.put("accountNo", accountNo);
		params.put("tag", mTag);
		//调取接口
		
		if(!TextUtils.isEmpty(mSupplierInfo.channelId)) {
			url = "http://app.service.example:8080/app-api/api/vcc/gasfee/modify";
		} else if (!TextUtils.isEmpty(mSupplierInfo.orgNo)){
			url = "http://app.service.example:8080/app-api/api/cis/modify";
			params.put("city", mCity);
		} else {
			url = "http://app.service.example:8080/app-api/api/customer/gasfee/modify";
			params.put("city", mCity);
		}
		
		OkHttpHelper.getInstance().post(url, params, new LoadingCallback<BaseResult>(this, true, null) {

			@Override
			public void success(BaseResult result) {
				toast("保存成功！");
				//通知上层活动关闭
				sendBroadcast(new Intent("XF_FINISH_ACTIVITY"));
				sendBroadcast(new Intent("XF_FINISH_ACTIVITY_GAS_PAY"));
				//跳转至缴费列表
				finishWithOutAnim();
				GasPayAct.show(PayAccountAddAct.this);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 2000 with RESULT_OK and data is handled; a missing company extra
		// resets mSupplierInfo to null and leaves the unit label unchanged.
		if (resultCode == RESULT_OK && data != null) {
			// 2000: result of the supplier selection screen
			if (requestCode == 2000) {
				mSupplierInfo = (SupplierInfo)data.getSerializableExtra("company");
				if (mSupplierInfo != null) {
					tv_unit.setText(mSupplierInfo.name);
				}
			}
		}
	}

	@Override
	protected BaseAct getAct() {
		return PayAccountAddAct.this;
	}

}
