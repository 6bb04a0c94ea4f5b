/*
 * Collects a user's identity details, optionally filled in from a scanned ID card, and submits
 * them before moving on. processLogic reads the GasFeeInfo passed by show and starts the
 * recognition engine, which onDestroy clears. The camera icon launches TRCardScan for a result,
 * and onActivityResult copies the recognised name, number and address into the form. The OK button
 * checks four fields and posts them. On success it posts the account's supplier and number, then
 * hands the response body to PingAnBankAct.show.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.idcard.CardInfo;
import com.idcard.TFieldID;
import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.ui.card.TRCardScan;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.IDentityInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 输入身份证信息页面
 */
@SuppressLint("HandlerLeak")
public class PingAnCasherAct extends BaseAct {
	
	/**
	 * The bound fields are package-private rather than private because the ViewBinder in this
	 * package assigns them directly.
	 */
	@Bind(R.id.casher_iv_camera)
	ImageView iv_camera;
	@Bind(R.id.casher_btn_ok)
	TextView btn_ok;
	@Bind(R.id.casher_et_name)
	EditText et_name;
	@Bind(R.id.casher_et_id)
	EditText et_id;
	@Bind(R.id.casher_et_address)
	EditText et_address;
	@Bind(R.id.casher_et_tel)
	EditText et_tel;

	/**
	 * Received through the "obj_one" extra; redirectCasherUrl reads its supplierId and accountNo
	 * after the identity update succeeds.
	 */
	private GasFeeInfo mGasFeeInfo;
	
	/** 启动本界面的 */
	public static void show(Activity act, GasFeeInfo gasFeeInfo) {
		Intent intent = new Intent(act, PingAnCasherAct.class);
		intent.putExtra("obj_one", gasFeeInfo);
		// Started for a result with REQUEST_CODE 100, so the caller can recognise this screen's
		// result in its own onActivityResult.
		act.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public static final int REQUEST_CODE = 100;
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.casher_act);
		ButterKnife.bind(this);
	}
	
	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}
	
	@Override
	protected void processLogic() {
		mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
		setTopTitle("身份证信息");
		// The engine is started once per activity. Expiry or failure only shows a toast: the
		// screen stays usable and the camera icon still passes the same engine instance to the
		// scan screen.
		TStatus tr_status = engineDemo.TR_StartUP();
		if (tr_status == TStatus.TR_TIME_OUT) {
			Toast.makeText(getBaseContext(), "引擎过期", Toast.LENGTH_SHORT).show();
		} else if (tr_status == TStatus.TR_FAIL) {
			Toast.makeText(getBaseContext(), "引擎初始化失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The engine is cleared before super.onDestroy, so each TR_StartUP made in processLogic is
		// paired with one TR_ClearUP.
		engineDemo.TR_ClearUP();
		super.onDestroy();
	}

	@OnClick({R.id.casher_iv_camera, R.id.casher_btn_ok})
	public void clickView(View view) {
		switch (view.getId()) {
		case R.id.casher_iv_camera:
			// These settings are static on TRCardScan, so they are set again before every launch
			// rather than once.
			TRCardScan.isOpenProgress = true;
			TRCardScan.SetEngineType(TengineID.TIDCARD2);
			TRCardScan.ShowCopyRightTxt = "示例企业";
			Intent intent = new Intent(PingAnCasherAct.this, TRCardScan.class);
			// The engine started in processLogic is handed to the scan screen through the "engine"
			// extra.
			intent.putExtra("engine", engineDemo);
			startActivityForResult(intent, RESULT_GET_CARD_OK);
			break;
		case R.id.casher_btn_ok:
			doUpdate();
			break;
		}
	}
	
	private TRECAPIImpl engineDemo = new TRECAPIImpl();
	/**
	 * Request code 2 for the scan screen, kept distinct from REQUEST_CODE 100, which this screen's
	 * own caller uses.
	 */
	public int RESULT_GET_CARD_OK = 2;
	private IDentityInfo mIDInfo = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Any returned intent under request code 2 that carries a
		// "cardinfo" extra fills the form.
		if (requestCode == RESULT_GET_CARD_OK && data != null){
			CardInfo mresultInfo = (CardInfo) data.getSerializableExtra("cardinfo");
			if (mresultInfo != null) {
				// Six fields are read from the card, but only name, ID number and address reach
				// the form. Sex, nation and birthday stay in mIDInfo and the log line, and the
				// phone number must always be typed.
				mIDInfo = new IDentityInfo();
				mIDInfo.name = mresultInfo.getFieldString(TFieldID.NAME);
				mIDInfo.sex = mresultInfo.getFieldString(TFieldID.SEX);
				mIDInfo.nation = mresultInfo.getFieldString(TFieldID.FOLK);
				mIDInfo.birthday = mresultInfo.getFieldString(TFieldID.BIRTHDAY);
				mIDInfo.address = mresultInfo.getFieldString(TFieldID.ADDRESS);
				mIDInfo.id = mresultInfo.getFieldString(TFieldID.NUM);
				et_name.setText(mIDInfo.name);
				et_id.setText(mIDInfo.id);
				et_address.setText(mIDInfo.address);
				Log.i("ID信息: ", mIDInfo.toString());
			}
		}
	}
	
	/**
	 * Fields are checked in screen order, and only the first empty one is reported. For example, a
	 * name of only spaces trims to "", shows the name toast, takes focus and stops before any
	 * request is sent.
	 */
	public void doUpdate() {
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请输入姓名");
			et_name.requestFocus();
			return;
		}
		String id = et_id.getText().toString().trim();
		if (TextUtils.isEmpty(id)) {
			toast("请输入身份证号");
			et_id.requestFocus();
			return;
		}
		String address = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			toast("请输入住址");
			et_address.requestFocus();
			return;
		}
		String tel = et_tel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			toast("请输入银行预留手机号");
			et_tel.requestFocus();
			return;
		}
		// The keys are the server's field names, so the tel input is sent as "phone".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("id", id);
		params.put("address", address);
		params.put("phone", tel);
		OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/updateIdCard", params, new LoadingCallback<BaseResult>(this, null) {

			@Override
			public void success(BaseResult result) {
				// The second request runs only after the first reports success, so a failed update
				// never reaches the bank screen.
				redirectCasherUrl();
			}
		});
	}
	
	private void redirectCasherUrl() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mGasFeeInfo.supplierId);
		params.put("accountNo", mGasFeeInfo.accountNo);
		// Unlike the update call, this callback passes true as an extra argument. result.body goes
		// to PingAnBankAct.show with this activity as the caller.
		OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/pingan/deposit/queryNewUserFlag", params, new LoadingCallback<StringResult>(this, true, null) {

			@Override
			public void success(StringResult result) {
				PingAnBankAct.show(PingAnCasherAct.this, result.body);
			}
		});
	}
	
}
