/*
 * Searches services by keyword with paged results. Nothing loads until the search box is
 * submitted: the editor listener stores the trimmed text in mKeyword, resets to page one and calls
 * loadDatas. Pull-to-refresh and load-more then reuse that keyword with page 1 or the next page.
 * Results are merged as in ServiceListAct, and tapping a row opens ServiceDetailAct.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.ServiceListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.ServiceInfo;
import pw.zalvitix.xftec.bean.ServiceListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

public class ServiceSearchAct extends BaseAct {

	@Bind(R.id.ss_search_et) 	   EditText 	   et_search;
	
	@Bind(R.id.service_query_listview) ListView     mListView;
	@Bind(R.id.service_query_refresh)  MaterialRefreshLayout mMaterialRefreshLayout;
	
	ServiceListAdapter mAdapter;
	
	private int mCurrentPage = 1;
	/**
	 * Starts empty, so a refresh before any search sends an empty keyword.
	 */
	private String mKeyword = "";
	private ArrayList<ServiceInfo> mInfos = new ArrayList<>();
	
	public static void show(Activity act){
		act.startActivity(new Intent(act , ServiceSearchAct.class));
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.service_query_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,	 mTVTopTitle);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected void processLogic() {

		setTopTitle("搜索");
		
		// Reuses the service list adapter and its ViewHolder, so rows and click handling match
		// ServiceListAct.
		mAdapter = new ServiceListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				ServiceListAdapter.ViewHolder vh = (ServiceListAdapter.ViewHolder)view.getTag();
				ServiceInfo bean = vh.bean;
				ServiceDetailAct.show(ServiceSearchAct.this, bean.id, null);
			}
		});

		mMaterialRefreshLayout.setLoadMore(true);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage = 1;
				loadDatas();
			}
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				mCurrentPage ++;
				loadDatas();
			}
			
		});
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v , int actionId, KeyEvent event) {
				// The keyboard's search action or an Enter key event submits the search. Returning
				// true marks the action as handled, and false leaves other actions to default
				// handling.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH 
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					
					hideSoftInput(et_search);
					// Resetting the page makes a new search replace the old results instead of
					// appending to them.
					mCurrentPage = 1;
					// Trimming sends "  pump " as "pump", and input of only spaces sends an empty
					// keyword.
					mKeyword = et_search.getText().toString().trim();
					loadDatas();
					return true;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * Sends the current keyword and page to the same endpoint that ServiceListAct uses.
	 */
	public void loadDatas(){
		Map<String,String> params = new HashMap<>();
		params.put("keyword", mKeyword);
		params.put("page", "" + mCurrentPage);
		OkHttpHelper.getInstance().post("http://app.vendor.example:8080/vendor-api/api/public/basic/service/list", params , new LoadingCallback<ServiceListResult>(this,false,mMaterialRefreshLayout) {
			@Override
			public void success(ServiceListResult result) {
				System.out.println("result=" + result);
				if(result != null && result.body != null && result.body.list != null){
					ArrayList<ServiceInfo> list = result.body.list;
					// Page 1 swaps in the response list, and other pages append to it. A null
					// result, body or list leaves the shown rows unchanged.
					if(mCurrentPage == 1){
						mInfos.clear();
						mInfos = list;
						mAdapter.setList(mInfos);
					}else{
						mInfos.addAll(result.body.list);
						mAdapter.setList(mInfos);	
					}
				}
			}
		});
	}
	
	
	
}
