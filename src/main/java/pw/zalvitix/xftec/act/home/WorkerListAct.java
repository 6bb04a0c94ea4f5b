/*
 * Shows a paged, filterable list of repair workers. processLogic requests a location, sets up the
 * search button, the list and pull-to-refresh, fills the sort options and fetches the gas-company
 * and city options. The first page is fetched only once getLocation reports back. Each filter bar
 * opens a popup built from its option list; picking an entry stores its value as the filter,
 * updates the bar's header and reloads page 1. loadDatas sends the page, the three filters and the
 * coordinates when known, then replaces or extends mWorkerInfoList depending on mCurrentPage.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CityListResult;
import pw.zalvitix.xftec.bean.KeyValue;
import pw.zalvitix.xftec.bean.SupplierInfo;
import pw.zalvitix.xftec.bean.SupplierListResult;
import pw.zalvitix.xftec.bean.WorkerInfo;
import pw.zalvitix.xftec.bean.WorkerListResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.utils.LocationUtil;

/**
 * 维修人员列表
 *
 */
public class WorkerListAct extends BaseAct implements LocationUtil.ILocation {

    @Bind(R.id.worker_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.worker_list_lv)
    ListView mListView;
    @Bind(R.id.worker_list_ll_sort)
    LinearLayout ll_sort;
    @Bind(R.id.worker_list_tv_sort_text)
    TextView tv_sort_text;
    @Bind(R.id.worker_list_iv_sort_iv)
    ImageView iv_sort_iv;
    @Bind(R.id.worker_list_ll_gas)
    LinearLayout ll_gas;
    @Bind(R.id.worker_list_tv_gas_text)
    TextView tv_gas_text;
    @Bind(R.id.worker_list_iv_gas_iv)
    ImageView iv_gas_iv;
    @Bind(R.id.worker_list_ll_area)
    LinearLayout ll_area;
    @Bind(R.id.worker_list_tv_area_text)
    TextView tv_area_text;
    @Bind(R.id.worker_list_iv_area_iv)
    ImageView iv_area_iv;

    /**
     * These codes tell initKeyValuePopup and its click handler which query field and which header
     * views to read and update.
     */
    private static final int TYPE_SORT=1;
    private static final int TYPE_GAS=2;
    private static final int TYPE_AREA=3;
    private WorkerListAdapter mAdapter;

    /**
     * Each filter starts equal to the value of the entry highlighted on first opening: the first
     * sort option, and for gas and area the 全部 entry, whose value is an empty string.
     */
    private String mQuerySort="evaluate_synthesis desc";
    private String mQueryGas="";
    private String mQueryArea="";
    /**
     * This is the 1-based page number sent as "page". Refresh and every filter pick reset it to 1;
     * load-more increments it.
     */
    private int mCurrentPage=1;
    private ArrayList<WorkerInfo> mWorkerInfoList=new ArrayList<>();
    private PopupWindow mPopupWindow;
    private int mColorSelected,mColorNormal;
    private ArrayList<KeyValue> mSortList=new ArrayList<>();
    private ArrayList<KeyValue> mGasList=new ArrayList<>();
    private ArrayList<KeyValue> mAreaList=new ArrayList<>();
    /**
     * This stays null until a location fix arrives, and while it is null no coordinates are sent.
     */
    private LatLng mLatLng=null;
    public static void show(Context context){
        context.startActivity(new Intent(context,WorkerListAct.class));
    }
    @Override
    protected void loadLayout() {
        setContentView(R.layout.worker_list_act);
        // Binding must follow setContentView, because the fields are looked up in the layout that
        // was just set.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle,mRLTopRightOne);
    }

    @Override
    protected void processLogic() {
        setTopTitle("维修服务");
        // The result arrives in getLocation, which triggers the first list load, so no request for
        // workers is made before that.
        new LocationUtil(this,this).startLocation();
        //跳转至搜索页面
        mRLTopRightOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至搜索
                WorkerSearchAct.show(WorkerListAct.this);
            }
        });
        //初始化listview
        mAdapter=new WorkerListAdapter(this,mLatLng);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is expected to be the adapter's ViewHolder, and the worker id is
                // read from the bean bound to that row.
                WorkerListAdapter.ViewHolder holder= (WorkerListAdapter.ViewHolder) view.getTag();
                WorkerInfo workerInfo=holder.bean;
                //跳转至详情页
                WorkerDetailAct.show(WorkerListAct.this,workerInfo.id);
            }
        });
        //初始化刷新事件
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts at page 1 so that a successful response replaces the list
                // instead of appending to it.
                mCurrentPage=1;
                loadDatas();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page is advanced before the request. For example, after pages 1 and 2 are
                // shown, load-more asks for page 3 and appends it.
                mCurrentPage++;
                loadDatas();
            }
        });
        // The sort options are local and ready at once. The gas and area lists fill only when
        // their responses arrive, so their popups open empty until then, or for good if nothing
        // comes back.
        initKeyValues();
        loadCompanys();
        loadCitys();


    }

    @Override
    public void getLocation(BDLocation location) {
        // A failed fix only shows a toast; the list is still loaded, just without coordinates.
        if(location==null){
            toast("定位失败！");
        }else {
            mLatLng=new LatLng(location.getLatitude(),location.getLongitude());
        }
        loadDatas();
    }

    /**
     * 加载列表数据
     */
    private void loadDatas() {
        //加载数据
        Map<String,String> querys=new HashMap<>();
        // All values go as strings; choosing a 全部 entry leaves supplierId or areaId as an empty
        // string, which is still sent.
        querys.put("page",mCurrentPage+"");
        querys.put("orderBy",mQuerySort);
        querys.put("supplierId",mQueryGas);
        querys.put("areaId", mQueryArea);
        // 定位失败时不带坐标
        if(mLatLng!=null){
            querys.put("lat",mLatLng.latitude+"");
            querys.put("lng",mLatLng.longitude+"");
        }
        OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/repair/worker/list", querys, new LoadingCallback<WorkerListResult>(this,mMaterialRefreshLayout) {
            @Override
            public void success(WorkerListResult result) {
                ArrayList<WorkerInfo> workerInfoList= result.body.list;
                // Page 1 swaps in the response list, while later pages append to it; for example,
                // 10 rows from page 1 plus 10 from page 2 show 20.
                if(mCurrentPage==1){
                    mWorkerInfoList.clear();
                    mWorkerInfoList=workerInfoList;
                    mAdapter.setList(mWorkerInfoList,mLatLng);
                }else {
                    mWorkerInfoList.addAll(result.body.list);
                    mAdapter.setList(mWorkerInfoList,mLatLng);
                }
            }
        });

    }

    @OnClick({R.id.worker_list_ll_sort,R.id.worker_list_ll_gas,R.id.worker_list_ll_area})
    public void clickView(View v){
        // Each bar opens a popup over the options for its own filter, using the matching type
        // code.
        switch (v.getId()){
            case R.id.worker_list_ll_sort:
                //获得综合排序的KeyValue
                initKeyValuePopup(v ,TYPE_SORT, mSortList);
                break;
            case R.id.worker_list_ll_gas:
                //获得燃气公司列表
                initKeyValuePopup(v,TYPE_GAS, mGasList);
                break;
            case R.id.worker_list_ll_area:
                //获得地区列表
                initKeyValuePopup(v,TYPE_AREA, mAreaList);
                break;
        }
    }

    /**
     * 获得绑定的燃气公司
     */
    public void loadCompanys(){
        HashMap<String,String> params=new HashMap<>();
        // Suppliers are fetched for the fixed default city, not for the area chosen in the area
        // filter.
        params.put("city",Config.CITY_DEFAULT);
        OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/supplier/list", params, new LoadingCallback<SupplierListResult>(this,mMaterialRefreshLayout) {
            @Override
            public void success(SupplierListResult result) {
                // The leading 全部 entry is added only when at least one supplier comes back. Each
                // supplier becomes a label-to-supplierId pair, and an empty or missing body leaves
                // mGasList empty.
                if(result.body!=null&&result.body.size()>0){
                    mGasList.add(new KeyValue("全部",""));
                    for (SupplierInfo supplierInfo:result.body){
                        mGasList.add(new KeyValue(supplierInfo.name,supplierInfo.supplierId));
                    }
                }
            }
        });
    }

    private void loadCitys() {
        // No request parameters are sent, and no refresh layout is handed to this callback, unlike
        // the other two requests.
        OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/supplier/city/list", null, new LoadingCallback<CityListResult>(this, false, null) {
            @Override
            public void success(CityListResult result) {

                if(result.body!=null&&result.body.size()>0){
                    mAreaList.add(new KeyValue("全部",""));
                    for (String city:result.body
                         ) {
                        // Blank city names are skipped, and each city's name serves as both the
                        // label and the areaId value.
                        if(!TextUtils.isEmpty(city)){
                            mAreaList.add(new KeyValue(city,city));
                        }
                    }
                    }
                }
        });
    }


    private void initKeyValues() {
        mColorSelected = getColorByResId(R.color.text_color_blue);
        mColorNormal = getColorByResId(R.color.text_color_black);
        // Each entry pairs a label with the orderBy value sent to the server. The first entry
        // equals the initial mQuerySort, so it starts highlighted.
        mSortList.add(new KeyValue("综合排序","evaluate_synthesis desc"));
        mSortList.add(new KeyValue("人气排序","worker_order_times desc"));
        mSortList.add(new KeyValue("星级排序","worker_stars desc"));
        mSortList.add(new KeyValue("距离排序","distance"));
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @SuppressLint("InflateParams")
    public void initKeyValuePopup(View anchor,final int type,ArrayList<KeyValue> data){
        // A new popup is built on every call: one container, plus one inflated row for each
        // KeyValue in data.
        View content = LayoutInflater.from(WorkerListAct.this).inflate(
                R.layout.popup_list, null);
        LinearLayout ll_content=( LinearLayout) content.findViewById(R.id.popup_list_ll_content);
        for(final KeyValue kv:data){
            View item = LayoutInflater.from(WorkerListAct.this).inflate(
                    R.layout.popup_item, null);
            TextView tv=(TextView) item.findViewById(R.id.popup_item_tv);
            ImageView iv=(ImageView) item.findViewById(R.id.popup_item_iv);
            tv.setText(kv.key);
            // The entry is stored as the tag so the shared click handler can read it back from
            // whichever row was tapped.
            tv.setTag(kv);
            // A row is highlighted, with the selected colour and a visible image, when its value
            // equals the current filter. For example, on first opening the gas popup, 全部 ("")
            // matches mQueryGas ("") and is highlighted.
            if(type==TYPE_SORT){
                tv.setTextColor(kv.value.equals(mQuerySort)?mColorSelected:mColorNormal);
                iv.setVisibility(kv.value.equals(mQuerySort)?View.VISIBLE:View.INVISIBLE);
            }else  if(type==TYPE_GAS){
                tv.setTextColor(kv.value.equals(mQueryGas)?mColorSelected:mColorNormal);
                iv.setVisibility(kv.value.equals(mQueryGas)?View.VISIBLE:View.INVISIBLE);
            }else if(type==TYPE_AREA){
                tv.setTextColor(kv.value.equals(mQueryArea)?mColorSelected:mColorNormal);
                iv.setVisibility(kv.value.equals(mQueryArea)?View.VISIBLE:View.INVISIBLE);
            }
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final KeyValue kv=(KeyValue) v.getTag();
                    if(type==TYPE_SORT){
                        mQuerySort=kv.value;
                        // Choosing the default sort puts the header back to the normal colour and
                        // sanjiao_01, as if nothing were picked. Any other sort, being non-empty,
                        // gets the selected colour and sanjiao_02.
                        if(mQuerySort.equals("evaluate_synthesis desc")){
                            tv_sort_text.setTextColor(mColorNormal);
                            iv_sort_iv.setImageResource(R.drawable.sanjiao_01);
                        }else{
                            tv_sort_text.setTextColor(!TextUtils.isEmpty(mQuerySort)?mColorSelected:mColorNormal);
                            iv_sort_iv.setImageResource(!TextUtils.isEmpty(mQuerySort)?R.drawable.sanjiao_02:R.drawable.sanjiao_01);
                        }
                        tv_sort_text.setText(kv.key);
                    }else if(type==TYPE_GAS){
                        mQueryGas=kv.value;
                        // The header shows the selected style only for a non-empty value, so
                        // picking 全部 returns it to the normal style.
                        tv_gas_text.setTextColor(!TextUtils.isEmpty(mQueryGas)?mColorSelected:mColorNormal);
                        iv_gas_iv.setImageResource(!TextUtils.isEmpty(mQueryGas)?R.drawable.sanjiao_02:R.drawable.sanjiao_01);
                        tv_gas_text.setText(kv.key);
                    }else if(type==TYPE_AREA){
                        mQueryArea=kv.value;
                        tv_area_text.setTextColor(!TextUtils.isEmpty(mQueryArea)?mColorSelected:mColorNormal);
                        iv_area_iv.setImageResource(!TextUtils.isEmpty(mQueryArea)?R.drawable.sanjiao_02:R.drawable.sanjiao_01);
                        tv_area_text.setText(kv.key);
                    }
                    // Any pick restarts at page 1, so the results for the new filter replace the
                    // old list.
                    mCurrentPage=1;
                    loadDatas();
                    // mPopupWindow is assigned before the popup can be tapped, so this closes the
                    // popup that holds the tapped row.
                    mPopupWindow.dismiss();

                }
            });
            ll_content.addView(item);
        }

        // The popup fills the screen, and the true argument makes it focusable so it takes input
        // while it is open.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setTouchable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // It opens just below the tapped filter bar.
        mPopupWindow.showAsDropDown(anchor);
    }


}
