/*
 * Lists the bills of the gas-fee account passed in as a GasFeeInfo extra. It posts the account's
 * supplierId and accountNo to the bill list endpoint each time the screen resumes and on every
 * pull-down refresh. A non-empty reply fills the adapter and shows the list; an empty or missing
 * body shows the no-data layout instead. Tapping a row opens BillQueryAct with both the account
 * and that row's bill.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BillListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BillInfo;
import pw.zalvitix.xftec.bean.BillListResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * @Description：账单列表
 */
public class BillListAct extends BaseAct {

    @Bind(R.id.bill_list_ll_noDatas)
    LinearLayout ll_noDatas;
    @Bind(R.id.bill_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.bill_list_listview)
    ListView mListView;
    BillListAdapter mAdapter;

    private GasFeeInfo mGasFeeInfo;
    /**
     * Replaced as a whole by the body of each successful non-empty reply, not appended to.
     */
    private ArrayList<BillInfo> mBillInfoList = new ArrayList<>();

    public static void show(Context context, GasFeeInfo gasFeeInfo) {
        Intent intent = new Intent(context, BillListAct.class);
        intent.putExtra("obj_one", gasFeeInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.bill_list_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("账单查询");
        // Read with the same "obj_one" key that show writes. loadDatas dereferences this object,
        // so it must be present.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

        mAdapter = new BillListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on every row view carrying a BillListAdapter.ViewHolder as its tag, with
                // the row's bill in bean.
                BillListAdapter.ViewHolder h = (BillListAdapter.ViewHolder) view.getTag();
                BillInfo bean = h.bean;
                BillQueryAct.show(BillListAct.this, mGasFeeInfo, bean);
            }
        });

        // Load-more is switched off, so only pull-down refresh triggers loading and
        // onRefreshLoadMore is left empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground, not only on first display.
        loadDatas();
    }

    //网络请求
    public void loadDatas() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        // The refresh layout is handed to the callback together with the activity; success
        // receives the reply already parsed into a BillListResult.
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/customer/gasfee/bill/list", map, new LoadingCallback<BillListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(BillListResult result) {
                // A null body and a zero-size body both take the else branch. The adapter keeps
                // its previous rows there, but they are hidden with the refresh layout.
                if (result.body != null && result.body.size() > 0) {
                    ll_noDatas.setVisibility(View.GONE);
                    mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    // For example, a reply with three bills makes the list visible, hides the
                    // empty view and hands those three entries to the adapter.
                    mBillInfoList = result.body;

                    //设置显示UI
                    mAdapter.setList(mBillInfoList);
                } else {
                    ll_noDatas.setVisibility(View.VISIBLE);
                    mMaterialRefreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
