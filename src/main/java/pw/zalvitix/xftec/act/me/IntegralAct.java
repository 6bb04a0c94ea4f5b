/*
 * Shows the user's points balance and a paged list of point records. processLogic first shows the
 * cached balance from MyApp.mUser and sets up the list and pull-to-refresh. It then requests page
 * 1 of the records and a fresh login response. loadDatas replaces the list on page 1 and appends
 * on later pages. getUserInfo stores the returned user in both MyApp.mUser and the local database
 * and redraws the balance from it.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.IntegralDetailListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.JiFenInfo;
import pw.zalvitix.xftec.bean.JiFenListResult2;
import pw.zalvitix.xftec.bean.LoginResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

public class IntegralAct extends BaseAct {

    @Bind(R.id.integral_tv_syjf)
    TextView tv_syjf;
    @Bind(R.id.integral_detail_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.integral_detail_list_lv)
    ListView mListView;

    private IntegralDetailListAdapter mAdapter;

    /**
     * 1-based page number; pull-down resets it to 1, and it is incremented before a load-more
     * request.
     */
    private int mCurrentPage = 1;

    private ArrayList<JiFenInfo> mJiFenInfoList = new ArrayList<>();

    public static void show(Context context) {
        context.startActivity(new Intent(context, IntegralAct.class));
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.integral_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        // The cached balance is shown at once when a user is logged in; bonusPoints passes through
        // BaseUtil.stringToInt before display, and getUserInfo later replaces it with the server's
        // value.
        setTopTitle("积分管理");
        //这里表示登录状态时不为空
        if(MyApp.mUser != null) {
            //显示剩余积分
            tv_syjf.setText("" + BaseUtil.stringToInt(MyApp.mUser.bonusPoints));
        }
        mAdapter = new IntegralDetailListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Row taps are accepted but do nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                mCurrentPage = 1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                // Load-more advances the page first, so successive pulls ask for pages 2, 3 and so
                // on, and the callback appends each one.
                mCurrentPage++;
                loadDatas();
            }
        });

        // Both requests are sent one after the other without waiting; their callbacks update
        // separate views and may arrive in either order.
        loadDatas();

        getUserInfo();
    }

    private void loadDatas() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/points/list", map, new LoadingCallback<JiFenListResult2>(this, false, mMaterialRefreshLayout) {
            @Override
            public void success(JiFenListResult2 bean) {
                // A response without a body leaves the current list unchanged.
                if (bean != null && bean.body != null) {
                    ArrayList<JiFenInfo> jiFenInfoList = bean.body;
                    // Page 1 empties the old list and adopts the server's list object, later pages
                    // add to that object, and the adapter gets the full list each time. If each
                    // page returned 10 records, the adapter would hold 20 after page 2.
                    if (mCurrentPage == 1) {
                        mJiFenInfoList.clear();
                        mJiFenInfoList = jiFenInfoList;
                        mAdapter.setList(mJiFenInfoList);
                    } else {
                        mJiFenInfoList.addAll(bean.body);
                        mAdapter.setList(mJiFenInfoList);
                    }
                }
            }
        });
    }

    /**
     * 此处为再次登录一次，登录信息是用来获取积分
     */
    private void getUserInfo() {
        // Posts to the login endpoint with no parameters and reads the user object from the reply
        // to refresh the balance.
        OkHttpHelper.getInstance().post(
                "http://api.example:8080/app-api/login",
                null,
                new LoadingCallback<LoginResult>(this, false, null) {
                    @Override
                    public void success(LoginResult bean) {
                        if (bean.body != null && bean.body.userObject != null) {
                            // The returned user replaces the in-memory one and is saved so the
                            // local record matches; if body or userObject is missing, nothing
                            // changes.
                            MyApp.mUser = bean.body.userObject;
                            //更新数据库中的用户信息
                            MyApp.mUser.save();

                            if(MyApp.mUser != null) {
                                //再次显示剩余积分
                                tv_syjf.setText("" + BaseUtil.stringToInt(MyApp.mUser.bonusPoints));
                            }
                        }
                    }
                }
        );
    }
}
