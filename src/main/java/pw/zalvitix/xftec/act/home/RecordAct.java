/*
 * Lists one gas account's records, either payments or deductions, chosen by the type passed to
 * show. processLogic installs the matching adapter and a pull-to-refresh layout, then loads page
 * 1. A pull-down reloads page 1. A pull-up asks for the next page only while the list holds fewer
 * rows than the server's totalCount. loadDatas posts the account, type and page, parses the body
 * into the type's result class, and replaces the list on page 1 or appends on later pages.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * 一个户号的充值记录（PAYMENT）或扣费记录（DEDUCT），上拉加载下一页
 */
public class RecordAct extends BaseAct {

	/**
	 * These values are sent as "type" and also choose the adapter and the result class. DEDUCT
	 * picks the deduction ones, and any other value picks the payment ones.
	 */
	public static final String TYPE_PAYMENT = "PAYMENT";
	public static final String TYPE_DEDUCT = "DEDUCT";

	private MaterialRefreshLayout mMaterialRefreshLayout;
	private ListView mListView;
	private TextView tv_noDatas;
	private GasFeeInfo mGasFeeInfo;
	private String mType;
	private DeductListAdapter mDeductAdapter;
	private PaymentListAdapter mPaymentAdapter;
	/**
	 * The last page the server returned. It moves forward only inside a successful response.
	 */
	private int mCurrentPage = 1;
	/**
	 * The server's total row count, compared with the rows shown to decide whether a pull-up may
	 * load more.
	 */
	private int mTotalCount;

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
		mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.record_refresh);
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
		mDeductAdapter = new DeductListAdapter(this);
		mPaymentAdapter = new PaymentListAdapter(this);
		mListView.setAdapter(TYPE_DEDUCT.equals(mType) ? mDeductAdapter : mPaymentAdapter);
		// Turns on pull-up loading, which calls onRefreshLoadMore below.
		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// For example, with 20 rows shown and totalCount 45, page 2 is requested. Once 45
				// rows are shown, the pull-up just ends.
				if (mListView.getCount() < mTotalCount) {
					// loadDatas reads the bumped page, then it is put back right away, so a failed
					// request leaves mCurrentPage on the last loaded page. success sets it to the
					// loaded page.
					mCurrentPage += 1;
					loadDatas();
					mCurrentPage -= 1;
				} else {
					materialRefreshLayout.finishRefreshLoadMore();
				}
			}
		});
		loadDatas();
	}

	private void loadDatas() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplierId", mGasFeeInfo.supplierId);
		params.put("accountNo", mGasFeeInfo.accountNo);
		params.put("type", mType);
		params.put("page", "" + mCurrentPage);
		// Captured so the callback knows which page it holds, whatever mCurrentPage is when the
		// response arrives.
		final int page = mCurrentPage;
		OkHttpHelper.getInstance().post(Config.URL_LIST_BUSINESS, params, new LoadingCallback<StringResult>(this, mMaterialRefreshLayout) {
			@Override
			public void success(StringResult result) {
				mCurrentPage = page;
				if (TYPE_DEDUCT.equals(RecordAct.this.mType)) {
					RecordDeductListResult deducts = new Gson().fromJson(result.body, RecordDeductListResult.class);
					mTotalCount = deducts.totalCount;
					// Page 1 replaces the whole list, which is how a pull-down refresh clears old
					// rows. Later pages append, and a page with null Data adds nothing.
					if (page == 1) {
						mDeductAdapter.setList(deducts.Data);
					} else if (deducts.Data != null) {
						mDeductAdapter.mBeanList.addAll(deducts.Data);
						mDeductAdapter.notifyDataSetChanged();
					}
				} else {
					RecordPaymentListResult payments = new Gson().fromJson(result.body, RecordPaymentListResult.class);
					mTotalCount = payments.totalCount;
					if (page == 1) {
						mPaymentAdapter.setList(payments.Data);
					} else if (payments.Data != null) {
						mPaymentAdapter.mPaymentList.addAll(payments.Data);
						mPaymentAdapter.notifyDataSetChanged();
					}
				}
				// Counts the adapter in use, so the empty-list text follows whichever type is
				// shown.
				tv_noDatas.setVisibility(mListView.getCount() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
}
