/*
 * Shows the gas suppliers for a city passed in by the caller, lets the user narrow them by name,
 * and returns the tapped supplier as the activity result. show starts the screen for a result,
 * with request code 2000 and the city in the string_one extra. processLogic wires up the list,
 * pull-to-refresh and search box, and triggers the first fetch. loadDatas posts the city and the
 * current search text, and on success replaces allInfos, the unfiltered copy that the search
 * filter reads from.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.GasCompanyAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.SupplierInfo;
import pw.zalvitix.xftec.bean.SupplierListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

public class GasCompanyListAct extends BaseAct {
    @Bind(R.id.gas_company_list_et_search)
    EditText et_search;
    @Bind(R.id.gas_company_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.gas_company_list_listview)
    ListView mListView;

    /**
     * Last full supplier list from the server; the search filter iterates only this, not what the
     * adapter currently shows.
     */
    private ArrayList<SupplierInfo> allInfos = new ArrayList<>();

    GasCompanyAdapter mAdapter;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Callers receive the chosen supplier under the company extra when handling request code 2000
     * in onActivityResult.
     */
    public static void show(Activity act, String city) {
        Intent intent = new Intent(act, GasCompanyListAct.class);
        intent.putExtra("string_one", city);
        act.startActivityForResult(intent, 2000);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.gas_company_list_act);
        // Binding follows setContentView so the ids resolve against the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {

        setTopTitle("燃气公司");
        mAdapter = new GasCompanyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's tag holds the adapter's ViewHolder, whose bean is the supplier for
                // that row; it is returned under company with RESULT_OK and the screen then
                // closes.
                GasCompanyAdapter.ViewHolder viewHolder = (GasCompanyAdapter.ViewHolder) view.getTag();
                SupplierInfo bean = viewHolder.bean;
                Intent intent = new Intent();
                intent.putExtra("company", bean);
                setResult(RESULT_OK, intent);
                finishWithOutAnim();
            }
        });

        // Only pull-to-refresh is used; each refresh refetches from the server with the current
        // search text.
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

        // The fetch runs before the text watcher is attached, so the first request sends the
        // still-empty search box as keyword.
        loadDatas();
        initEditSearch();
    }

    private void initEditSearch() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text made only of spaces counts as empty.
                String searchContent = et_search.getText().toString().trim();

                ArrayList<SupplierInfo> list = new ArrayList<SupplierInfo>();

                // Empty text first shows the cached full list, then starts a fresh fetch that
                // replaces it when it returns.
                if (TextUtils.isEmpty(searchContent)) {
                    //搜索内容为空显示所有
                    list.addAll(allInfos);
                    loadDatas();
                } else {
                    //搜索内容不为空 遍历最初始的所有数据 找到有这个子串内容的bean
                    for (int i = 0; i < allInfos.size(); i++) {
                        SupplierInfo bean = allInfos.get(i);
                        // Plain substring match on name, case-sensitive: typing Gas keeps City Gas
                        // Co but not city gas co.
                        if (bean.name.contains(searchContent)) {
                            list.add(bean);
                        }
                    }
                }
                mAdapter.setList(list);
            }
        });
    }

    public void loadDatas() {
        String city = getIntent().getStringExtra("string_one");
        HashMap<String, String> params = new HashMap<>();
        params.put("city", city);
        // The trimmed search text is sent as keyword, so a refresh after typing fetches with that
        // text.
        params.put("keyword", et_search.getText().toString().trim());
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/customer/supplier/list", params, new LoadingCallback<SupplierListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(SupplierListResult result) {
                // A null body leaves both allInfos and the shown list as they were.
                if (result.body == null) {
                    return;
                }
                // The adapter is given the same list object that allInfos now refers to.
                allInfos = result.body;
                mAdapter.setList(allInfos);
            }
        });
    }
}
