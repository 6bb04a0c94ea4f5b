/*
 * Shows a paged list of JiFenInfo records fetched from the points list endpoint, with
 * pull-to-refresh and pull-up load-more. onCreateView binds the views, attaches the adapter,
 * registers the refresh listener and starts the first load. Each gesture only adjusts mCurrentPage
 * and then calls loadDatas. loadDatas posts that page number, and its success callback either
 * replaces or extends mJiFenInfoList and hands it to the adapter. mCurrentPage is the state shared
 * between the listener and the callback, so it must be set before loadDatas runs.
 */
package pw.zalvitix.xftec.act.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.IntegralDetailListAdapter;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.bean.JiFenInfo;
import pw.zalvitix.xftec.bean.JiFenListResult2;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

@SuppressLint("InflateParams")
public class IntegralDetailFmt extends BaseFmt {

	@Bind(R.id.integral_detail_list_refresh)
	MaterialRefreshLayout mMaterialRefreshLayout;

	@Bind(R.id.integral_detail_list_lv)
	ListView mListView;

	private IntegralDetailListAdapter mAdapter;
	/**
	 * 1-based page index sent with each request; page 1 means the list is replaced rather than
	 * appended to.
	 */
	private int mCurrentPage = 1;
	private ArrayList<JiFenInfo> mJiFenInfoList = new ArrayList<JiFenInfo>();

	public static IntegralDetailFmt show() {
		IntegralDetailFmt fmt = new IntegralDetailFmt();
		return fmt;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.integral_detail_fmt, null);

		ButterKnife.bind(this, rootView);

		mAdapter = new IntegralDetailListAdapter(getActivity());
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
						// Example: after the first load mCurrentPage is 1; a pull-up makes it 2
						// and that response is appended, while a pull-down resets it to 1 and the
						// next response replaces the list.
						mCurrentPage = mCurrentPage + 1;
						loadDatas();
					}
				});
	
		loadDatas();
		return rootView;
	}

	private void loadDatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", mCurrentPage + "");
		OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/points/list", map,
				new LoadingCallback<JiFenListResult2>(getActivity(), false,
						mMaterialRefreshLayout) {
					
					public void success(JiFenListResult2 result) {
						// A null result or body leaves the list and the adapter unchanged.
						if (result != null && result.body != null) {
							ArrayList<JiFenInfo> resultList = result.body;
							if (mCurrentPage == 1) {
								mJiFenInfoList.clear();
								mJiFenInfoList = resultList;
								mAdapter.setList(mJiFenInfoList);
							} else {
								mJiFenInfoList.addAll(result.body);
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
}
