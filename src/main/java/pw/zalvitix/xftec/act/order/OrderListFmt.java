/*
 * Shows a paged list of orders filtered by one state string. show stores the string in the
 * fragment arguments, and onCreate copies it into mStatus. onCreateView creates the adapter and
 * the pull-to-refresh listeners: refresh resets mCurrentPage to 1, load-more increments it, and
 * both call loadDatas. loadDatas posts the state and page, then replaces or extends mInfos before
 * passing it to the adapter. onResume reloads from page 1 each time the fragment resumes.
 */
package pw.zalvitix.xftec.act.order;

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
import pw.zalvitix.xftec.act.adapter.OrderListAdapter;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.bean.OrderInfo;
import pw.zalvitix.xftec.bean.OrderListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

@SuppressLint("InflateParams")
public class OrderListFmt extends BaseFmt {
    /**
     * 状态
     */
    private String mStatus = "";
    /**
     * 全部
     */
    public static final int STATUS_ALL = 0;
    /**
     * 未接单
     */
    public static final int STATUS_UNSERVICE = 1;
    /**
     * 未付款
     */
    public static final int STATUS_UNPAY = 2;
    /**
     * 未评价
     */
    public static final int STATUS_UNCOMMENT = 3;
    /**
     * 已完成
     */
    public static final int STATUS_FINISHED = 4;
    @Bind(R.id.order_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.order_list_listview)
    ListView mListView;

    OrderListAdapter mAdapter;
    /**
     * 5已关闭
     */
    public static final int STATUS_CLOSED = 5;

    /**
     * Keeps the status in the arguments under the same key that onCreate reads.
     */
    public static OrderListFmt show(String status) {
        OrderListFmt orderListFmt = new OrderListFmt();
        Bundle bundle = new Bundle();
        bundle.putString("string_one", status);
        orderListFmt.setArguments(bundle);
        return orderListFmt;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through show. Without arguments, getArguments returns null here.
        mStatus = getArguments().getString("string_one");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent is why the lint check is suppressed. The root's layout
        // attributes are not applied as parameters.
        View view = inflater.inflate(R.layout.order_list_fmt, null);
        ButterKnife.bind(this, view);

        mAdapter = new OrderListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        // Turns on the load-more gesture in addition to pull-to-refresh.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh always restarts at page 1, and the response then replaces the list.
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page is incremented before the request. A later response is then appended,
                // or produces a no-more-data toast if it is empty.
                mCurrentPage++;
                loadDatas();
            }
        });

        return view;
    }

    private ArrayList<OrderInfo> mInfos = new ArrayList<>();

    /**
     * 1-based page index. It is shared by the refresh listener, loadDatas and onResume.
     */
    public int mCurrentPage = 1;

    public void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("orderState", mStatus);
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post("http://app.service.example:8080/service-api/api/repair/order/order/list", map, new LoadingCallback<OrderListResult>(getActivity(), false, mMaterialRefreshLayout) {
            @Override
            public void success(OrderListResult result) {
                // A null body returns early and leaves the current list and adapter unchanged.
                if (result.body == null) {
                    return;
                }
                ArrayList<OrderInfo> infos = result.body;
                // Page 1 replaces the contents. Later pages append, so after pages 1 to 3 with 10
                // orders each, mInfos holds 30.
                if (mCurrentPage == 1) {
                    // The old list is emptied before mInfos is pointed at the response list, so
                    // mInfos then refers to that same list object.
                    mInfos.clear();
                    mInfos = infos;
                } else {
                    if (infos.size() == 0) {
                        toast(R.string.no_more_data);
                    } else {
                        mInfos.addAll(infos);
                    }
                }
                // The adapter receives the merged list after every successful response that has a
                // body.
                mAdapter.setList(mInfos);
            }
        });
    }

    @Override
    public void onShow() {
        System.out.println("onshow,status=" + mStatus);
    }

    @Override
    public void onResume() {
        // Resetting before loading means each resume reloads page 1 and drops any pages loaded
        // through load-more.
        mCurrentPage = 1;
        loadDatas();
        super.onResume();
    }

}
