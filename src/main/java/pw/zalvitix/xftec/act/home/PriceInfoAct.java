/*
 * Shows the price schedule held in the GasFeeInfo passed through show and lets the user ask for a
 * fresh query. processLogic fills the text views from that object and sets the query button's
 * background, text and enabled state from priceInfoState. A click on the button opens a
 * confirmation dialog. Confirming disables the button and, when account data exists, posts the
 * account's supplier and number to the server.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.libs.dialog.GasDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 价格体系详情页面
 *
 */
public class PriceInfoAct extends BaseAct {
	
	@Bind(R.id.price_info_tv_priceStartDatetime)
	TextView tv_priceStartDatetime;
	@Bind(R.id.price_info_tv_priceVer)
	TextView tv_priceVer;
	@Bind(R.id.price_info_tv_priceCycle)
	TextView tv_priceCycle;
	@Bind(R.id.price_info_tv_cycleStartDatetime)
	TextView tv_cycleStartDatetime;
	@Bind(R.id.price_info_tv_laddPrice1)
	TextView tv_laddPrice1;
	@Bind(R.id.price_info_tv_laddValue1)
	TextView tv_laddValue1;
	@Bind(R.id.price_info_tv_laddPrice2)
	TextView tv_laddPrice2;
	@Bind(R.id.price_info_tv_laddValue2)
	TextView tv_laddValue2;
	@Bind(R.id.price_info_tv_laddPrice3)
	TextView tv_laddPrice3;
	@Bind(R.id.price_info_tv_laddValue3)
	TextView tv_laddValue3;
	@Bind(R.id.price_info_tv_priceInfoUpdateTime)
	TextView tv_priceInfoUpdateTime;
	@Bind(R.id.price_info_btn_query)
	Button btn_query;

	/**
	 * Null when the screen starts without the "obj_one" extra. processLogic then leaves every view
	 * at its layout default, and confirming the dialog sends no request.
	 */
	private GasFeeInfo mGasFeeInfo;
	
	/** 启动本界面的 */
	public static void show(Context context, GasFeeInfo gasFeeInfo) {
		Intent intent = new Intent(context, PriceInfoAct.class);
		intent.putExtra("obj_one", gasFeeInfo);
		// Started with startActivity, not for a result, so this screen returns nothing to its
		// caller.
		context.startActivity(intent);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.price_info_act);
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
		setTopTitle("价格体系");
		mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
		if (null != mGasFeeInfo) {
			tv_priceStartDatetime.setText(mGasFeeInfo.priceStartDatetime);
			// An empty version or cycle shows a blank instead of a bare prefix or suffix. For
			// example, priceVer "3" shows "V3", and priceCycle "12" shows "12个月".
			tv_priceVer.setText(TextUtils.isEmpty(mGasFeeInfo.priceVer) ? "" : "V" + mGasFeeInfo.priceVer);
			tv_priceCycle.setText(TextUtils.isEmpty(mGasFeeInfo.priceCycle) ? "" : mGasFeeInfo.priceCycle + "个月");
			tv_cycleStartDatetime.setText(mGasFeeInfo.cycleStartDatetime);
			// Each tier's price and volume pass through StringToDoubleStr before the unit text is
			// appended.
			tv_laddPrice1.setText(StringToDoubleStr(mGasFeeInfo.laddPrice1) + "元/立方");
			tv_laddValue1.setText(StringToDoubleStr(mGasFeeInfo.laddValue1) + "立方");
			tv_laddPrice2.setText(StringToDoubleStr(mGasFeeInfo.laddPrice2) + "元/立方");
			tv_laddValue2.setText(StringToDoubleStr(mGasFeeInfo.laddValue2) + "立方");
			tv_laddPrice3.setText(StringToDoubleStr(mGasFeeInfo.laddPrice3) + "元/立方");
			tv_laddValue3.setText(StringToDoubleStr(mGasFeeInfo.laddValue3) + "立方");
			tv_priceInfoUpdateTime.setText("最后更新时间：" + BaseUtil.getTimeStr(mGasFeeInfo.priceInfoUpdateTime));
			// A priceInfoState of 0 gives the same disabled look that confirming the dialog sets.
			// A null state or any other value leaves the button enabled.
			if (null != mGasFeeInfo.priceInfoState && mGasFeeInfo.priceInfoState.intValue() == 0) {
				btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
				btn_query.setFocusable(false);
				btn_query.setEnabled(false);
				btn_query.setText("查询中");
			} else {
				btn_query.setBackgroundResource(R.drawable.icon_cz_aa);
				btn_query.setFocusable(true);
				btn_query.setEnabled(true);
				btn_query.setText("查询最新");
			}
		}
	}
	
	@OnClick({
		R.id.price_info_btn_query,
	})
	public void clickView(View view) {
		// There is only one case because the query button is the only id registered in @OnClick.
		switch (view.getId()) {
		case R.id.price_info_btn_query:
			showDialog();
			break;
		}
	}
	
	/** 请求获取价格体系 */
	private void loadDatas() {
		// Uses the same supplierId and accountNo pair as PingAnCasherAct's query. mGasFeeInfo must
		// be non-null here, which the dialog's confirm handler checks before calling.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mGasFeeInfo.supplierId);
		params.put("accountNo", mGasFeeInfo.accountNo);
		OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/gasfee/meter/price/query", params, new LoadingCallback<BaseResult>(this, null) {

			@Override
			public void success(BaseResult result) {
			}
		});
	}
	
	public void showDialog() {
		new GasDialog(this).builder().setMsg("确定是否查询价格体系？").setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the request is sent, so further taps cannot open
				// another dialog.
				btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
				btn_query.setFocusable(false);
				btn_query.setEnabled(false);
				btn_query.setText("查询中");
				if (null != mGasFeeInfo) {
					loadDatas();
				}
			}
		}).setNegativeButton("取消", new View.OnClickListener() {

			// Cancel leaves the button state and the data untouched.
			@Override
			public void onClick(View v) {
			}
		}).show();
	}
	
}
