/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list, in one of two modes chosen
 * by the launching intent. show picks the mode and passes the preselected address id; processLogic
 * reads both extras, builds the adapter with them and triggers the first load. loadDatas clears
 * the adapter, posts the user id to the address-list endpoint and fills the adapter from the
 * reply. It also runs on every resume, so addresses added or edited in AddressModifyAct appear on
 * return.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.AddressListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.AddressInfo;
import pw.zalvitix.xftec.bean.AddressListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

/**
 * 常用地址
 */
public class AddressListAct extends BaseAct {
    /**
     * Mode values carried in the int_one extra; the adapter receives the mode too, and select mode
     * sets the choose-address title and is started for a result.
     */
    public final static int OPEN_TYPE_SELECT = 1;
    public final static int OPEN_TYPE_VIEWER = 2;
    @Bind(R.id.address_list_ll_add)
    LinearLayout ll_add;
    @Bind(R.id.address_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.address_list_listview)
    ListView mListView;

    AddressListAdapter mAdapter;

    /**
     * Defaults to viewer mode; processLogic overwrites it, falling back to viewer when the extra
     * is absent.
     */
    private int mOpenType = 2;

    private String mAddressId = "";
    private ArrayList<AddressInfo> mAddressInfoList = new ArrayList<AddressInfo>();

    public static void show(Activity act, int openType, String addressId) {
        Intent intent = new Intent(act, AddressListAct.class);
        intent.putExtra("int_one", openType);
        // Only select mode sends the current address id and waits for a result under request code
        // 4000; viewer mode just opens the screen.
        if (openType == OPEN_TYPE_SELECT) {
            intent.putExtra("string_one", addressId);
            act.startActivityForResult(intent, 4000);
        } else {
            act.startActivity(intent);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.address_list_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        mOpenType = getIntent().getIntExtra("int_one", OPEN_TYPE_VIEWER);
        mAddressId = getIntent().getStringExtra("string_one");
        // getStringExtra gives null when the extra is missing, as in viewer mode, so the id is
        // normalised to an empty string before it reaches the adapter.
        mAddressId = !TextUtils.isEmpty(mAddressId) ? mAddressId : "";
        setTopTitle(mOpenType == OPEN_TYPE_VIEWER ? "常用地址" : "选择地址");
        mAdapter = new AddressListAdapter(this, mOpenType, mAddressId);
        mListView.setAdapter(mAdapter);

        // Only pull-to-refresh is used; load-more is turned off and its callback does nothing.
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
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDatas();
    }

    @OnClick({R.id.address_list_ll_add})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.address_list_ll_add:
                AddressModifyAct.show(this, AddressModifyAct.TYPE_ADD, null);
                break;
            default:
                break;
        }
    }

    public void loadDatas() {
        // The list is emptied before any check, so with no signed-in user the screen shows no
        // addresses rather than stale ones.
        mAdapter.setList(new ArrayList<AddressInfo>());
        if (MyApp.mUser == null || TextUtils.isEmpty(MyApp.mUser.id)) return;
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("customerUserId", MyApp.mUser.id);
        OkHttpHelper.getInstance().post("http://app.shop.example:8080/app-api/api/customer/address/list", mMap, new LoadingCallback<AddressListResult>(this, true, mMaterialRefreshLayout) {
            @Override
            public void success(AddressListResult result) {
                // A null result or an empty body leaves the adapter with the empty list set above.
                if (result == null || result.body == null || result.body.size() <= 0) return;
                AddressListAct.this.mAddressInfoList = result.body;
                mAdapter.setList(mAddressInfoList);
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
