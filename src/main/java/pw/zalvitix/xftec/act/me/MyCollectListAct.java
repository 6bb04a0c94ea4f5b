/*
 * Shows a paged list of the user's favourite workers. processLogic starts a location request and
 * sets up the adapter, the row click and the refresh listener. The location result, onResume,
 * pull-to-refresh and load-more all call loadDatas. loadDatas posts the current page and either
 * replaces or extends mInfos, then passes it to the adapter with the last known position. Tapping
 * a row opens that worker's detail screen by id.
 */
package pw.zalvitix.xftec.act.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.WorkerListAdapter;
import pw.zalvitix.xftec.act.home.WorkerDetailAct;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.WorkerInfo;
import pw.zalvitix.xftec.bean.WorkerListResult2;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.utils.LocationUtil;

public class MyCollectListAct extends BaseAct implements LocationUtil.ILocation {

    @Bind(R.id.my_collect_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.my_collect_list_listview)
    ListView mListView;

    /**
     * This is a 1-based page number sent to the server. Refresh and onResume reset it to 1, and
     * load-more adds one.
     */
    private int mCurrentPage = 1;

    private ArrayList<WorkerInfo> mInfos = new ArrayList<>();

    /**
     * This stays null until getLocation receives a fix and remains unchanged if locating fails. It
     * is handed to the adapter on every list update.
     */
    private LatLng mLatLng = null;

    WorkerListAdapter mAdapter;

    public static void show(Activity c){
        Intent i = new Intent(c,MyCollectListAct.class);
        c.startActivity(i);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.my_collect_list_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("我的收藏");
        new LocationUtil(this,this).startLocation();
        // The adapter gets whatever mLatLng holds now. A position found later reaches it through
        // setList in loadDatas.
        mAdapter = new WorkerListAdapter(this,mLatLng);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped worker is read from the ViewHolder stored as the row view's tag, not
                // from position. This relies on the adapter tagging every row view it creates.
                WorkerInfo bean = ((WorkerListAdapter.ViewHolder)view.getTag()).bean;
                WorkerDetailAct.show(MyCollectListAct.this,bean.id);
            }
        });

        // This enables the load-more gesture in addition to pull-to-refresh.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage += 1;
                loadDatas();
            }
        });
    }

    @Override
    public void getLocation(BDLocation bdLocation) {
        if (bdLocation == null){
            toast("定位失败！");
        }else {
            mLatLng = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
        }
        loadDatas();
    }

    @Override
    protected void onResume() {
        // The list reloads from page 1 each time the screen returns to the foreground, for example
        // after coming back from a worker's detail screen.
        mCurrentPage = 1;
        loadDatas();
        super.onResume();
    }

    /**
     * Page 1 replaces the list with the response body, and any later page appends to it. For
     * example, a refresh returning 10 items followed by one load-more returning 10 more leaves 20
     * items in the adapter. A null result or null body leaves the list as it was. The refresh
     * layout is passed to the callback along with this activity.
     */
    public void loadDatas(){
        Map<String,String> args = new HashMap<>();
        args.put("page",""+mCurrentPage);
        OkHttpHelper.getInstance().post("http://app.service.example:8080/service-api/api/customer/repair/worker/favorite/list",args,new LoadingCallback<WorkerListResult2>(this,false,mMaterialRefreshLayout) {
            @Override
            public void success(WorkerListResult2 result) {
                System.out.println("result="+result);
                if (result != null && result.body != null){
                    ArrayList<WorkerInfo> back = result.body;
                    if (mCurrentPage == 1){
                        mInfos.clear();
                        mInfos = back;
                        mAdapter.setList(mInfos,mLatLng);
                    }else {
                        mInfos.addAll(result.body);
                        mAdapter.setList(mInfos,mLatLng);
                    }
                }
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
