/*
 * Shows the account tab: the user's balance at the top and a paged list of account transactions
 * below it, inside a pull-to-refresh layout. onCreateView binds the views, fills the balance from
 * the shared MyApp.mUser, wires the adapter and refresh listener, and fetches the first page.
 * Every fetch goes through loadDatas, which reads the shared mCurrentPage, so callers set the page
 * before calling it; page 1 replaces the list and later pages append to it. onResume and onShow
 * also reload the user record through getUserInfo, which writes back into MyApp.mUser.
 */
package pw.zalvitix.xftec.act.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.AccountDetailListAdapter;
import pw.zalvitix.xftec.act.home.CongZiAct;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.AccountDetailInfo;
import pw.zalvitix.xftec.bean.AccountDetailListResult;
import pw.zalvitix.xftec.bean.UserInfoResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * 账户
 */
@SuppressLint("InflateParams")
public class AccountFmt extends BaseFmt {

    @Bind(R.id.account_view_status)
    View view_status; //状态栏
    @Bind(R.id.account_tv_cz)
    TextView tv_cz; //充值
    @Bind(R.id.account_tv_money)
    TextView tv_money; //余额
    @Bind(R.id.account_detail_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout; //刷新
    @Bind(R.id.account_detail_list_lv)
    ListView mListView;
    private AccountDetailListAdapter mAdapter;

    /**
     * Rows shown by the adapter; after a page-1 load this field refers to the response's own list
     * object, and later pages are added to that object.
     */
    private ArrayList<AccountDetailInfo> mAccountDetailInfoList = new ArrayList<AccountDetailInfo>(); //列表
    /**
     * One-based page number sent as the page parameter; it is reset to 1 for a refresh and
     * incremented for load-more.
     */
    private int mCurrentPage = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.tab_account_fmt, null);
        // Binding must come before initStatusView and every use of the annotated fields below,
        // which stay null until then.
        ButterKnife.bind(this, view);
        initStatusView();
        //数据
        if (MyApp.mUser != null && !TextUtils.isEmpty(MyApp.mUser.balance)) {
            tv_money.setText(MyApp.mUser.balance);
        } else {
            tv_money.setText("0.00");
        }
        //列表
        mAdapter = new AccountDetailListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        //刷新
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Advances the page before fetching; for example, after pages 1 and 2 are shown,
                // pulling up requests page 3, whose rows are appended.
                mCurrentPage += 1;
                loadDatas();
            }
        });
        //获取数据
        loadDatas();
        return view;
    }

    /**
     * 获得用户信息
     */
    private void getUserInfo() {
        // When the body is non-null, the response replaces the cached user and the balance label
        // is redrawn with the same empty-to-"0.00" rule as onCreateView; a null result or body
        // leaves both unchanged.
        OkHttpHelper.getInstance().post("http://api.service.example:8080/app-api/api/customer/info", null, new LoadingCallback<UserInfoResult>(getActivity(), false, null) {
            @Override
            public void success(UserInfoResult result) {
                if (result == null || result.body == null) {
                    return;
                }
                MyApp.mUser = result.body;
                tv_money.setText(!TextUtils.isEmpty(MyApp.mUser.balance) ? MyApp.mUser.balance : "0.00");
            }
        });
    }

    /**
     * 获取数据
     */
    private void loadDatas() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The page number is sent as a decimal string, for example "2" for the first load-more
        // after a refresh.
        map.put("page", mCurrentPage + "");
        OkHttpHelper.getInstance().post("http://api.service.example:8080/app-api/api/customer/account/list", map, new LoadingCallback<AccountDetailListResult>(getActivity(), mMaterialRefreshLayout) {
            @Override
            public void success(AccountDetailListResult result) {
                // A missing body or list leaves the current rows untouched.
                if (result.body == null || result.body.list == null) {
                    return;
                }
                ArrayList<AccountDetailInfo> list = result.body.list;
                // Page 1 swaps in the returned list as a whole, so a refresh discards rows from
                // earlier pages. Later pages append, and an empty later page only shows the
                // no-more-data toast.
                if (mCurrentPage == 1) {
                    mAccountDetailInfoList.clear();
                    mAccountDetailInfoList = list;
                    mAdapter.setList(mAccountDetailInfoList);
                } else {
                    if (list.size() == 0) {
                        toast(R.string.no_more_data);
                    } else {
                        mAccountDetailInfoList.addAll(list);
                        mAdapter.setList(mAccountDetailInfoList);
                    }
                }
            }
        });
    }

    /**
     * 点击
     *
     * @param v
     */
    @OnClick({R.id.account_tv_cz})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.account_tv_cz: //充值
                // The shared Config.GASFEEINFO is reset to null first, so the top-up screen
                // launched from this tab finds it empty.
                Config.GASFEEINFO = null;
                CongZiAct.show(getActivity(), null, 2);
                break;
        }
    }

    /**
     * 初始化状态栏view
     */
    private void initStatusView() {
        // The status view must sit in a LinearLayout for this cast; its height is set to the value
        // stored in MyApp.STATUS_HEIGHT.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_status.getLayoutParams();
        layoutParams.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here and in onShow, the balance and the first page are both reloaded; resetting to page
        // 1 drops any pages appended before.
        getUserInfo();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    public void onShow() {
        getUserInfo();
        mCurrentPage = 1;
        loadDatas();
    }

    @Override
    public void onHide() {

    }

}
