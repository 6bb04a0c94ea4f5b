/*
 * Runs a worker search screen where results are fetched page by page from the server into a
 * pull-to-refresh list, filtered by a keyword and, when known, by the device position. A location
 * request started in processLogic fills mLatLng later through getLocation. The keyboard search
 * key, the clear button, pull-down and pull-up each set mKeyword and mCurrentPage and then call
 * loadDatas. Its callback either replaces or extends mWorkerInfoList and hands it to the adapter.
 * processLogic itself sends no request, so loading starts only from one of those user actions.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.WorkerListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.WorkerInfo;
import pw.zalvitix.xftec.bean.WorkerListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.utils.LocationUtil;

public class WorkerSearchAct extends BaseAct implements LocationUtil.ILocation {

    @Bind(R.id.worker_search_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.worker_search_lv)
    ListView mListView;
    @Bind(R.id.ss_search_et)
    EditText et_search;
    @Bind(R.id.ss_search_rl_xx)
    RelativeLayout rl_xx;

    private WorkerListAdapter mAdapter;

    /**
     * 1-based page sent to the server; reset to 1 whenever the results should start over, and
     * incremented for load-more.
     */
    private int mCurrentPage = 1;
    /**
     * Stays null until getLocation receives a fix; while it is null, requests leave out lat and
     * lng.
     */
    private LatLng mLatLng = null;

    private ArrayList<WorkerInfo> mWorkerInfoList = new ArrayList<>();

    /**
     * Sent as the keyword parameter on every request; it is empty until a search is submitted and
     * is set back to empty by the clear button.
     */
    private String mKeyword = "";

    public static void show(Context context) {
        context.startActivity(new Intent(context, WorkerSearchAct.class));
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.worker_search_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("搜索");

        // The position arrives later through getLocation, so mLatLng is normally still null when
        // the adapter below is built; the current value is passed again on every setList.
        LocationUtil locationUtil = new LocationUtil(this, this);
        locationUtil.startLocation();

        mAdapter = new WorkerListAdapter(this, mLatLng);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's tag holds the adapter's ViewHolder, and its bean is the worker shown
                // in that row, whose id opens the detail screen.
                WorkerListAdapter.ViewHolder listItem = (WorkerListAdapter.ViewHolder) view.getTag();
                WorkerInfo bean = listItem.bean;
                WorkerDetailAct.show(WorkerSearchAct.this, bean.id);
            }
        });

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts at page 1 so the callback replaces the list instead of
                // appending to it.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // The page is advanced before the request, so after page 1 a load-more asks for
                // page 2 and its results are appended.
                mCurrentPage++;
                loadDatas();
            }
        });

        //编辑区域的键盘搜索按钮
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware Enter key; event is
                // null for plain IME actions, hence the null check. Returning true consumes the
                // action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    hideSoftInput(et_search);

                    // The trimmed text becomes the new keyword and paging restarts, so searching
                    // for abc after scrolling to page 3 requests page 1 with keyword abc.
                    mKeyword = et_search.getText().toString().trim();
                    mCurrentPage = 1;

                    loadDatas();
                    return true;
                }
                return false;
            }
        });

        //编辑框内容变化时切换删除图标的显示
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input made only of spaces keeps the clear icon
                // hidden.
                String search_name = et_search.getText().toString().trim();
                //如果搜索内容不为空，即显示删除的图标
                if (search_name.length() > 0) {
                    rl_xx.setVisibility(View.VISIBLE);
                } else {
                    rl_xx.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @OnClick({R.id.ss_search_rl_xx})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.ss_search_rl_xx:
                //清除文字
                rl_xx.setVisibility(View.INVISIBLE);
                et_search.setText("");
                hideSoftInput(et_search);
                mKeyword = "";
                mCurrentPage = 1;
                loadDatas();
                break;
        }
    }

    @Override
    public void getLocation(BDLocation location) {
        // A null location only shows a toast; any earlier mLatLng is kept.
        if (location == null) {
            toast("定位失败！");
        } else {
            mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    //请求服务端数据
    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        // Page and keyword are always sent as strings; the coordinates are added only once a
        // location is known.
        map.put("page", "" + mCurrentPage);
        map.put("keyword", mKeyword);
        if (mLatLng != null) {
            map.put("lat", "" + mLatLng.latitude);
            map.put("lng", "" + mLatLng.longitude);
        }
        OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/customer/repair/worker/list", map, new LoadingCallback<WorkerListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(WorkerListResult bean) {
                ArrayList<WorkerInfo> workerInfoList = bean.body.list;
                // On page 1 the old list is emptied and replaced by the server's list object,
                // which later pages then extend in place; the adapter is given that list plus the
                // current position each time.
                if (mCurrentPage == 1) {
                    mWorkerInfoList.clear();
                    mWorkerInfoList = workerInfoList;
                    mAdapter.setList(mWorkerInfoList, mLatLng);
                } else {
                    mWorkerInfoList.addAll(bean.body.list);
                    mAdapter.setList(mWorkerInfoList, mLatLng);
                }
            }
        });
    }
}
