/*
 * Lists exchangeable goods page by page from the goods list endpoint and lets the user redeem one.
 * Loading works as a pull-to-refresh pager: the refresh listener sets mCurrentPage and calls
 * loadDatas, whose success callback replaces the list on page 1 and appends to it otherwise. The
 * adapter calls back through integralClicked with a goods id, which leads to doDuiHuan posting the
 * exchange request. The outcome is shown in a ToastDialog, and a success also broadcasts a string
 * event on the default EventBus.
 */
package pw.zalvitix.xftec.act.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.IntegralExchangeListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.bean.JiFenInfo;
import pw.zalvitix.xftec.bean.JiFenListResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.dialog.ToastDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

@SuppressLint("InflateParams")
public class IntegralExchangeFmt extends BaseFmt implements IntegralExchangeListAdapter.IntegralClick {

	@Bind(R.id.integral_exchange_list_refresh)
	MaterialRefreshLayout mMaterialRefreshLayout;

	@Bind(R.id.integral_exchange_list_lv)
	ListView mListView;

	private IntegralExchangeListAdapter mAdapter;
	private int mCurrentPage = 1;
	private ArrayList<JiFenInfo> mJiFenInfoList = new ArrayList<JiFenInfo>();

	public static IntegralExchangeFmt show() {
		IntegralExchangeFmt fmt = new IntegralExchangeFmt();
		return fmt;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.integral_exchange_fmt, null);

		ButterKnife.bind(this, rootView);

		mAdapter = new IntegralExchangeListAdapter(getActivity());
		// Registering this fragment before the list is shown lets row clicks reach
		// integralClicked.
		mAdapter.setIntegralClick(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					
					public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
						mCurrentPage = 1;
						loadDatas();
					}
					
					public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
						// Example: page 1 is loaded first; a pull-up sets 2 and the page-2 items
						// are appended, while a pull-down resets to 1 and the next response
						// replaces everything.
						mCurrentPage = mCurrentPage + 1;
						loadDatas();
					}
				});
	
		loadDatas();
		return rootView;
	}

	public void loadDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", mCurrentPage + "");
		OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/points/goods/list", map,
				new LoadingCallback<JiFenListResult>(getActivity(), false,
						mMaterialRefreshLayout) {
					
					public void success(JiFenListResult result) {
						System.out.println("result=" + result);
						// Goods arrive nested under body.list, so all three levels must be
						// non-null before anything changes; otherwise the shown list stays as it
						// was.
						if (result != null && result.body != null && result.body.list != null) {
							ArrayList<JiFenInfo> newList = result.body.list;
							if (mCurrentPage == 1) {
								mJiFenInfoList.clear();
								mJiFenInfoList = newList;
								mAdapter.setList(mJiFenInfoList);
							} else {
								mJiFenInfoList.addAll(result.body.list);
								mAdapter.setList(mJiFenInfoList);
							}
						}
					}
				});
	}

	public void onShow() {
	}

	public void onHide() {
	}

	@Override
	public void integralClicked(String goodsId) {
		// TextUtils.isEmpty covers both null and the empty string, so a row without an id sends no
		// request.
		if (!TextUtils.isEmpty(goodsId)) {
			doDuiHuan(goodsId);
		}
	}
	
	//进行兑换
	public void doDuiHuan(String goodsId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsId", goodsId);
		OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/points/exchange",
				map, new LoadingCallback<StringResult>(getActivity(), false, null) {
					
					public void fail(String code, String msg, Exception e) {
						super.fail(code, msg, e);
						// The host activity must be a BaseAct, because the ToastDialog constructor
						// receives it through this cast.
						new ToastDialog((BaseAct) getActivity(),
								R.color.yuyue_bg1, R.color.yuyue_bg2,
								R.drawable.biaoqing_02, "兑换失败",
								R.color.text_color_red, false);
					}

					
					public void success(StringResult result) {
						// Subscribers that receive String events can match this constant to react
						// to a completed exchange.
						EventBus.getDefault().post("event_string_integral_changed");
						new ToastDialog((BaseAct) getActivity(),
								R.color.yuyue_bg1, R.color.yuyue_bg2,
								R.drawable.biaoqing_01, "兑换成功",
								R.color.text_color_blue, false);
					}
				});
	}
}
