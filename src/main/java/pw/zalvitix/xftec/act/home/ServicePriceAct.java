/*
 * Shows a fixed two-row menu that leads to the service list or the material list. loadDatas builds
 * the rows locally, hands them to the adapter, and ends the refresh animation after a delay. The
 * tapped row's position picks which screen to open.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.ServicePriceAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

public class ServicePriceAct extends BaseAct {

	@Bind(R.id.service_price_listview) ListView     mListView;
	@Bind(R.id.service_price_refresh)  MaterialRefreshLayout mMaterialRefreshLayout;
	
	ServicePriceAdapter mAdapter;
	
	private ArrayList<String> mInfos = new ArrayList<>();
	
	public static void show(Activity act){
		act.startActivity(new Intent(act , ServicePriceAct.class));
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.service_price_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,	mTVTopTitle);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}
	
	@Override
	protected void processLogic() { 

		setTopTitle("服务价格");
		
		mAdapter = new ServicePriceAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order in which loadDatas adds rows: 0 is the service row
				// and 1 is the material row. Any other position does nothing.
				switch (position) {
				case 0:
					ServiceListAct.show(ServicePriceAct.this);
					break;
				case 1:
					MaterialListAct.show(ServicePriceAct.this);
					break;
				default:
					break;
				}
			}
		});

		// Load-more is switched off, which is why onRefreshLoadMore below is left empty.
		mMaterialRefreshLayout.setLoadMore(false);
		mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				loadDatas();
			}
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {}
			
		});
		
		loadDatas();
	}

	public void loadDatas(){
		
		// Clearing before adding keeps the list at exactly two rows on every refresh.
		mInfos.clear();
		mInfos.add("服务");
		mInfos.add("材料");
		
		//模拟网络加载
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mMaterialRefreshLayout.finishRefresh();
				mMaterialRefreshLayout.finishRefreshLoadMore();
			}
			
		}.sendEmptyMessageDelayed(0,1500);
		
		// The adapter gets the rows at once. Only the refresh indicator waits for the delay.
		mAdapter.setList(mInfos);
	}
	
	
	
}
