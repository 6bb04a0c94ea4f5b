package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.DeductListAdapter;
import pw.zalvitix.xftec.act.adapter.PaymentListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.RecordDeductListResult;
import pw.zalvitix.xftec.bean.RecordPaymentListResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 一个户号的充值记录（PAYMENT）或扣费记录（DEDUCT）
 */
public class RecordAct extends BaseAct {

	public static final String TYPE_PAYMENT = "PAYMENT";
	public static final String TYPE_DEDUCT = "DEDUCT";

	private ListView mListView;
	private TextView tv_noDatas;
	private GasFeeInfo mGasFeeInfo;
	private String mType;

	public static void show(Activity act, GasFeeInfo gasFeeInfo, String type, String title) {
		Intent intent = new Intent(act, RecordAct.class);
		intent.putExtra("obj_one", gasFeeInfo);
		intent.putExtra("string_one", type);
		intent.putExtra("string_two", title);
		act.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.record_act);
		mListView = (ListView) findViewById(R.id.record_listview);
		tv_noDatas = (TextView) findViewById(R.id.record_tv_noDatas);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
		mType = getIntent().getStringExtra("string_one");
		setTopTitle(getIntent().getStringExtra("string_two"));
		loadDatas();
	}

	private void loadDatas() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mGasFeeInfo.supplierId);
		params.put("accountNo", mGasFeeInfo.accountNo);
		params.put("type", mType);
		OkHttpHelper.getInstance().post(Config.URL_LIST_BUSINESS, params, new LoadingCallback<StringResult>(this, null) {
			@Override
			public void success(StringResult result) {
				BaseAdapter adapter;
				if (TYPE_DEDUCT.equals(RecordAct.this.mType)) {
					DeductListAdapter deducts = new DeductListAdapter(RecordAct.this);
					deducts.setList(new Gson().fromJson(result.body, RecordDeductListResult.class).Data);
					adapter = deducts;
				} else {
					PaymentListAdapter payments = new PaymentListAdapter(RecordAct.this);
					payments.setList(new Gson().fromJson(result.body, RecordPaymentListResult.class).Data);
					adapter = payments;
				}
				mListView.setAdapter(adapter);
				tv_noDatas.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
}
