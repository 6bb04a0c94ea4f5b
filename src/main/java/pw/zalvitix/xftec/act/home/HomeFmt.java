/*
 * Builds the home tab: a fixed four-image banner pager, a six-item menu grid, and rows for the
 * user's accounts fetched from the backend. Tapping a row routes to a payment or card screen
 * chosen by its payMode and cardType. The city label and the grid's sixth entry change when a
 * location fix matches the server's city list, or when a SwitchCityReceiver broadcast arrives.
 * onViewCreated sets up adapters and registers the receiver, which onDestroy unregisters, and
 * onResume reloads the rows and the message icon. Location starts only once the permissions are
 * present or granted, and a GPS check then offers the settings screen.
 */
package pw.zalvitix.xftec.act.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.ccb.companybank.CCBMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.HomeGridAdapter;
import pw.zalvitix.xftec.act.adapter.HomeViewPagerAdapter;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.CityListResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.GasFeeResult;
import pw.zalvitix.xftec.bean.Menu;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.libs.circleIndcator.CircleIndicator;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.utils.LocationUtil;
import pw.zalvitix.xftec.view.MyGridView;

/**
 * Silences lint about inflating with a null parent, which both onCreateView and updateListDatas
 * do.
 */
@SuppressLint("InflateParams")
public class HomeFmt extends BaseFmt implements LocationUtil.ILocation, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult; onActivityResult only acts on
     * REQUEST_CODE_OPEN_GPS.
     */
    private final static int REQUEST_CODE_OPEN_GPS = 1;
    private final static int REQUEST_ENABLE_BT = 2;

    /**
     * Registered with the host activity in onViewCreated and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private SwitchCityReceiver mSwitchCityReceiver;

    @Bind(R.id.home_ll_switch_city)
    LinearLayout home_ll_switch_city;
    @Bind(R.id.home_rl_msg)
    RelativeLayout home_rl_msg;
    @Bind(R.id.home_iv_msg)
    ImageView home_iv_msg;
    @Bind(R.id.home_grid_view)
    MyGridView mGridView;
    @Bind(R.id.home_tv_city)
    TextView tv_city;
    @Bind(R.id.home_ll_list)
    LinearLayout ll_list;
    @Bind(R.id.home_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.home_viewpager)
    ViewPager mViewPager;

    @Bind(R.id.home_view_status)
    View view_status;

    HomeGridAdapter mGridAdapter;
    HomeViewPagerAdapter mHomeViewPagerAdapter;
    /**
     * Computed lazily on the first updateBanners call and reused for every banner image after
     * that.
     */
    ViewGroup.LayoutParams mBannerParams = null;

    /**
     * Rebuilt wholesale by loadGrid, loadCitys and the receiver. Order matters because grid click
     * positions 0 to 5 map to these entries by index.
     */
    private ArrayList<Menu> mMenus;
    /**
     * Starts empty rather than null and is replaced only by non-null loadList bodies. While it is
     * empty, grid item 0 offers to add an account instead of opening payment.
     */
    private ArrayList<GasFeeInfo> mGasFeeInfoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root's XML layout params are not applied.
        View view = inflater.inflate(R.layout.tab_home_fmt, null);
        // Binding has to come first because initStatusView reads view_status.
        ButterKnife.bind(this, view);
        initStatusView();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mGridAdapter = new HomeGridAdapter(getActivity());
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow mMenus order. Item 0 opens payment only when at least one
                // account row is loaded. Item 3 appends the current user's phone and real name to
                // the URL. Item 5 acts only when the trimmed city label equals the same city
                // literal that gives the sixth menu entry its label.
                if (i == 0) {
                    if (mGasFeeInfoList != null && mGasFeeInfoList.size() > 0) {
                        GasPayAct.show(getActivity());
                    } else {
                        showAddDialog();
                    }
                } else if (i == 1) {
                    WorkerListAct.show(getActivity());
                } else if (i == 2) {
                    ServicePriceAct.show(getActivity());
                } else if (i == 3) {
                    String url = "http://203.0.113.10:9092/#/homepage/home?tel=" + MyApp.mUser.phone + "&name=" + MyApp.mUser.realname;
                    SmartKitchenAct.show(getActivity(), url);
                } else if (i == 4) {
                    String url = "https://c.pingan.com/ca/applyIndex?data=YOUR_PINGAN_DATA&sign=YOUR_PINGAN_SIGN";
                    PingAnBankAct.show(getActivity(), url);
                } else if (i == 5) {
                    if ("天水".equalsIgnoreCase(tv_city.getText().toString().trim())) {
                        getCCBUrl();
                    }
                }
            }
        });
        // Only pull-to-refresh is used. A refresh reloads the account rows, and the layout itself
        // is handed to loadList's callback.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
        mSwitchCityReceiver = new SwitchCityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SwitchCityReceiver.ACTION);
        // Registered on the activity, not the fragment, so it lives until onDestroy unregisters
        // it.
        getActivity().registerReceiver(mSwitchCityReceiver, filter);
        // The banner pager and indicator are set up before the grid and list load, and none of
        // these steps depends on the others' results.
        initViewPager(view);
        loadGrid();
        loadList();
        // checkMyPermission returns false when nothing is missing or the API level is below 23. In
        // that case location starts at once through onPermissionsGranted with request code 100 and
        // an empty list. When it returns true, a request dialog is shown and location waits for
        // the result.
        if (!checkMyPermission()) {
            onPermissionsGranted(100, new ArrayList<String>());
        }
    }

    /**
     * Posts the three ids, parses the response body as JSON with fastjson, and opens the bank
     * activity at its "url" field. The callback is created with a loading flag set to true.
     */
    private void getPingAnCreditCardUrl(String supplierId, String accountNo, String salesCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", supplierId);
        params.put("accountNo", accountNo);
        params.put("salesCode", salesCode);
        OkHttpHelper.getInstance().post("http://backend.example:8080/service-api/api/pingan/creditCard/getUrl", params,
                new LoadingCallback<StringResult>(getActivity(), true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        if (stringResult != null && stringResult.body != null) {
                            JSONObject object = JSONObject.parseObject(stringResult.body);
                            PingAnBankAct.show(getActivity(), object.getString("url"));
                        }
                    }
                });
    }

    /**
     * Sends the logged-in user's phone and passes the raw response body straight to the bank's
     * activity.
     */
    private void getCCBUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", MyApp.mUser.phone);
        OkHttpHelper.getInstance().post("http://backend.example:8080/service-api/api/ccbank/url", params,
                new LoadingCallback<StringResult>(getActivity(), true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        CCBMainActivity.show(getActivity(),stringResult.body);
                    }
                });
    }

    /**
     * The adapter starts with a null list and gets its pages from updateBanners. The indicator is
     * attached to the pager before the pages are set.
     */
    public void initViewPager(View view) {
        ArrayList<View> lists = null;
        mHomeViewPagerAdapter = new HomeViewPagerAdapter(getActivity(), lists);
        mViewPager.setAdapter(mHomeViewPagerAdapter);
        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.home_indicator);
        circleIndicator.setViewPager(mViewPager);
        updateBanners();
    }

    public void updateBanners() {
        if (mBannerParams == null) {
            int width = MyApp.mWidth;
            // Height keeps a 2.5:1 ratio to screen width. For example, a width of 1080 gives
            // (int)(1080 / 2.5f) = 432.
            int height = (int) (width / 2.5f);
            mBannerParams = new ViewGroup.LayoutParams(width, height);
        }
        ArrayList<View> lists = new ArrayList<>();
        // Always four pages. Index 3 falls into the else branch, so any other count would repeat
        // the last image.
        for (int i = 0; i < 4; i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(mBannerParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                iv.setImageResource(R.drawable.icon_home_0);
            } else if (i == 1) {
                iv.setImageResource(R.drawable.icon_home_1);
            } else if (i == 2) {
                iv.setImageResource(R.drawable.icon_home_2);
            } else {
                iv.setImageResource(R.drawable.icon_home_3);
            }
            lists.add(iv);
        }
        mHomeViewPagerAdapter.setList(lists);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy while getActivity() still returns the host.
        getActivity().unregisterReceiver(mSwitchCityReceiver);
        super.onDestroy();
    }

    /**
     * Posts with no parameters. A null body returns early, leaving the previous rows and list as
     * they were.
     */
    private void loadList() {
        String url = "http://backend.example:8080/service-api/api/customer/gasfee/list";
        OkHttpHelper.getInstance().post(url, null,
                new LoadingCallback<GasFeeResult>(getActivity(), mMaterialRefreshLayout) {
                    @Override
                    public void success(GasFeeResult gasFeeResult) {
                        if (gasFeeResult.body == null) {
                            return;
                        }
                        mGasFeeInfoList = gasFeeResult.body;
                        updateListDatas();
                    }
                });
    }

    /**
     * Takes the first server city whose name is a substring of the located city string. For
     * example, a located value "Foo City" matches a list entry "Foo". break stops at the first
     * match. With no match, or an empty location, the label, menu and Config.CITY_DEFAULT are left
     * untouched.
     */
    private void loadCitys(final String city) {
        String url = "http://backend.example:8080/service-api/api/customer/supplier/city/list";
        OkHttpHelper.getInstance().post(url, null,
                new LoadingCallback<CityListResult>(getActivity(), false, null) {
                    @Override
                    public void success(CityListResult cityListResult) {
                        if (cityListResult.body != null && cityListResult.body.size() > 0) {
                            for (String item : cityListResult.body) {
                                if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(city) && city.contains(item)) {
                                    // Stored in a shared static field, so other screens see the
                                    // matched city.
                                    Config.CITY_DEFAULT = item;
                                    tv_city.setText(item);
                                    mMenus = new ArrayList<>();
                                    mMenus.add(new Menu("1", "燃气缴费", "drawable://2131230955"));
                                    mMenus.add(new Menu("2", "售后维修", "drawable://2131230956"));
                                    mMenus.add(new Menu("3", "服务价格", "drawable://2131230954"));
                                    mMenus.add(new Menu("4", "智慧厨房", "drawable://2131230957"));
                                    mMenus.add(new Menu("5", "信用卡申请", "drawable://2131230944"));
                                    // Only this city gets a label on the sixth entry; any other
                                    // city gets an empty label and a different icon.
                                    if (item.equalsIgnoreCase("天水")) {
                                        mMenus.add(new Menu("6", "建行直销", "drawable://2131230922"));
                                        updateGridDatas();
                                    } else {
                                        mMenus.add(new Menu("6", "", "drawable://2131230953"));
                                        updateGridDatas();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A body equal to "false" selects one bell icon; any other body selects the other.
     */
    private void checkNewMsg() {
        String url = "http://backend.example:8080/service-api/api/other/message/hasnew";
        OkHttpHelper.getInstance().post(url, null,
                new LoadingCallback<StringResult>(getActivity(), false, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result.body.equals("false")) {
                            home_iv_msg.setImageResource(R.drawable.icon_home_ling);
                        } else {
                            home_iv_msg.setImageResource(R.drawable.icon_home_ling2);
                        }
                    }
                });
    }

    /**
     * Default menu shown before any location fix; the sixth entry has an empty label.
     */
    private void loadGrid() {
        mMenus = new ArrayList<>();
        mMenus.add(new Menu("1", "燃气缴费", "drawable://2131230955"));
        mMenus.add(new Menu("2", "售后维修", "drawable://2131230956"));
        mMenus.add(new Menu("3", "服务价格", "drawable://2131230954"));
        mMenus.add(new Menu("4", "智慧厨房", "drawable://2131230957"));
        mMenus.add(new Menu("5", "信用卡申请", "drawable://2131230944"));
        mMenus.add(new Menu("6", "", "drawable://2131230954"));
        updateGridDatas();
    }

    /**
     * Skips a null or empty menu, so the adapter keeps its last list.
     */
    private void updateGridDatas() {
        if (mMenus != null && mMenus.size() > 0) {
            mGridAdapter.setList(mMenus);
        }
    }

    /**
     * Clears every child and rebuilds one row per account, each followed by a divider from
     * getLineView. A null list returns before clearing, so the old rows stay.
     */
    private void updateListDatas() {
        if (mGasFeeInfoList == null) return;
        ll_list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (GasFeeInfo item : mGasFeeInfoList) {
            View view = inflater.inflate(R.layout.home_list_item, null);
            TextView tv1 = (TextView) view.findViewById(R.id.home_list_item_tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.home_list_item_tv2);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.home_list_item_iv_icon);
            TextView tv_txt = (TextView) view.findViewById(R.id.home_list_item_tv_txt);
            tv1.setText(item.tag);
            tv2.setText("户号：" + item.accountNo);
            iv_icon.setImageResource(R.drawable.icon_home_list_item_rq);
            // Rows with payMode 5 get a different action label from every other mode; a null
            // payMode falls to the second label.
            tv_txt.setText((item != null && item.payMode != null && item.payMode == 5) ? "账单查询" : "充值");
            // The click handler reads the item back through getTag instead of capturing the loop
            // variable.
            view.setTag(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GasFeeInfo gasFeeInfo = (GasFeeInfo) v.getTag();
                    if (gasFeeInfo == null || gasFeeInfo.payMode == null) return;
                    // Published to a shared static field before any screen opens, so the target
                    // screen can read it from Config.
                    Config.GASFEEINFO = gasFeeInfo;
                    // These are separate if blocks rather than else-ifs. Since payMode is not
                    // changed inside them, one value enters at most one block. Modes 1 and 2 open
                    // the same screen with arguments 1 and 3.
                    if (gasFeeInfo.payMode == 1) {
                        CongZiAct.show(getActivity(), gasFeeInfo, 1);
                    }
                    if (gasFeeInfo.payMode == 2) {
                        CongZiAct.show(getActivity(), gasFeeInfo, 3);
                    }
                    // Mode 3: an orgNo on the supplier goes straight to the card screen. Otherwise
                    // the first two characters of cardType decide: "01" is refused, "02" prompts
                    // for Bluetooth and opens the Bluetooth card screen, and "03" chooses between
                    // the NFC screens based on prepayCount. Any other prefix does nothing.
                    if (gasFeeInfo.payMode == 3) {
                        if (!TextUtils.isEmpty(gasFeeInfo.supplier.orgNo)) {
                            CongZiBTVCCCardAct.show(getActivity(), gasFeeInfo);
                        } else {
                            // The length check comes before substring(0, 2), so a one-character
                            // cardType shows the refusal instead of throwing.
                            if (gasFeeInfo.cardType.length() < 2) {
                                new CZCountDialog(getActivity()).builder().setMsg("对不起！您是普通卡用户,无法使用手机充值！").setPositiveButton("我知道了", null).show();
                                return;
                            }
                            String typeStr = gasFeeInfo.cardType.substring(0, 2);
                            if (typeStr.equals("01")) {
                                new CZCountDialog(getActivity()).builder().setMsg("对不起！您是普通卡用户,无法使用手机充值！").setPositiveButton("我知道了", null).show();
                            } else if (typeStr.equals("02")) {
                                // checkBle only shows the enable prompt; the card screen opens
                                // whatever the user chooses there.
                                checkBle();
                                CongZiBTCardAct_BXD.show(getActivity(), gasFeeInfo);
                            } else if (typeStr.equals("03")) {
                                if (gasFeeInfo.prepayCount != 0) {
                                    CongZiNFCCardQuanCunAct_4442_BXD.show(getActivity(), gasFeeInfo);
                                } else {
                                    if (gasFeeInfo.payMode == 4) {
                                        CongZiNFCCardGasAct_4442_BXD.show(getActivity(), gasFeeInfo);
                                    } else {
                                        CongZiNFCCardMoneyAct_4442_BXD.show(getActivity(), gasFeeInfo);
                                    }
                                }
                            }
                        }
                    }
                    // Mode 4: a channelId or an orgNo on the supplier opens the card screen and
                    // returns. Supplier 287001 is also blocked while Config.getDayMonth() is true.
                    // The cardType routing then matches mode 3, except that "03" with a zero
                    // prepayCount always opens the gas-amount NFC screen.
                    if (gasFeeInfo.payMode == 4) {
                        if (!TextUtils.isEmpty(gasFeeInfo.supplier.channelId)) {
                            CongZiBTVCCCardAct.show(getActivity(), gasFeeInfo);
                            return;
                        }
                        if (!TextUtils.isEmpty(gasFeeInfo.supplier.orgNo)) {
                            CongZiBTVCCCardAct.show(getActivity(), gasFeeInfo);
                            return;
                        }
                        if (gasFeeInfo.supplierId.equalsIgnoreCase("287001")) {
                            if (Config.getDayMonth()) {
                                new CZCountDialog(getActivity()).builder().setMsg("月末燃气公司轧账，无法充值！").setPositiveButton("我知道了", null).show();
                                return;
                            }
                        }
                        if (gasFeeInfo.cardType.length() < 2) {
                            new CZCountDialog(getActivity()).builder().setMsg("对不起！您是普通卡用户,无法使用手机充值！").setPositiveButton("我知道了", null).show();
                        } else {
                            String typeStr = gasFeeInfo.cardType.substring(0, 2);
                            if (typeStr.equals("01")) {
                                new CZCountDialog(getActivity()).builder().setMsg("对不起！您是普通卡用户,无法使用手机充值！").setPositiveButton("我知道了", null).show();
                            } else if (typeStr.equals("02")) {
                                checkBle();
                                CongZiBTCardAct_BXD.show(getActivity(), gasFeeInfo);
                            } else if (typeStr.equals("03")) {
                                if (gasFeeInfo.prepayCount != 0) {
                                    CongZiNFCCardQuanCunAct_4442_BXD.show(getActivity(), gasFeeInfo);
                                } else {
                                    CongZiNFCCardGasAct_4442_BXD.show(getActivity(), gasFeeInfo);
                                }
                            }
                        }
                    }
                    if (gasFeeInfo.payMode == 5) {
                        //账单查询
                        BillListAct.show(getActivity(), gasFeeInfo);
                    }
                    // Modes 6 and 7 open the same payment screen without passing the row's
                    // account.
                    if (gasFeeInfo.payMode == 6) {
                        GasPayAct.show(getActivity());
                    }
                    if (gasFeeInfo.payMode == 7) {
                        GasPayAct.show(getActivity());
                    }
                }
            });
            ll_list.addView(view);
            ll_list.addView(getLineView(getActivity()));
        }
    }

    /**
     * Fires ACTION_REQUEST_ENABLE only when the adapter is off; does nothing when Bluetooth is
     * already on.
     */
    private void checkBle() {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void initStatusView() {
        // The cast requires view_status's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_status.getLayoutParams();
        // Sizes the placeholder to the status bar height kept in MyApp.
        layoutParams.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(layoutParams);
    }

    /**
     * The generated binder calls this for both ids, so the switch covers exactly those two views.
     */
    @OnClick({R.id.home_ll_switch_city, R.id.home_rl_msg})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.home_ll_switch_city:
                CityListAct.show(getActivity());
                break;
            case R.id.home_rl_msg:
                HomeMsgAct.show(getActivity());
                break;
        }
    }

    /**
     * An inner, non-static class so it can update this fragment's label and grid directly. It
     * ignores a null intent or an empty "city" extra. Unlike loadCitys, it does not update
     * Config.CITY_DEFAULT, and both branches use the same sixth icon.
     */
    public class SwitchCityReceiver extends BroadcastReceiver {

        /**
         * Senders broadcast this action with the new name in the "city" extra.
         */
        public static final String ACTION = "XF_SWITCH_CITY";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String city = intent.getStringExtra("city");
            if (TextUtils.isEmpty(city)) return;
            tv_city.setText(city);
            mMenus = new ArrayList<>();
            mMenus.add(new Menu("1", "燃气缴费", "drawable://2131230955"));
            mMenus.add(new Menu("2", "售后维修", "drawable://2131230956"));
            mMenus.add(new Menu("3", "服务价格", "drawable://2131230954"));
            mMenus.add(new Menu("4", "智慧厨房", "drawable://2131230957"));
            mMenus.add(new Menu("5", "信用卡申请", "drawable://2131230944"));
            if (city.equalsIgnoreCase("天水")) {
                mMenus.add(new Menu("6", "建行直销", "drawable://2131230922"));
                updateGridDatas();
            }else{
                mMenus.add(new Menu("6", "", "drawable://2131230922"));
                updateGridDatas();
            }
        }
    }

    /**
     * Runs after onViewCreated, so on first display the rows are requested both there and here,
     * and again each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadList();
        checkNewMsg();
    }

    /**
     * Visibility hooks from BaseFmt; this fragment does nothing in them.
     */
    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    /**
     * "Yes" opens the add screen; "No" has an empty listener, so the dialog just closes.
     */
    public void showAddDialog() {
        new OarageAlertDialog(getActivity()).builder()
                .setTitle("新增户号")
                .setMsg("您当前没有绑定任何户号，是否新增？")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddressAddAct.show(getActivity());
                    }
                })
                .setNegativeButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * LocationUtil callback. A null fix is ignored, and the city string goes to loadCitys for
     * matching.
     */
    @Override
    public void getLocation(BDLocation location) {
        if (location == null) return;
        loadCitys(location.getCity());
    }

    /**
     * On API 23+, checks five location, Bluetooth and NFC permissions one by one, in order, and
     * asks for all the missing ones in a single request with code 100. Returns true only when a
     * request was issued.
     */
    private boolean checkMyPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permis = new ArrayList<>();
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                permis.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                permis.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.BLUETOOTH)) {
                permis.add(Manifest.permission.BLUETOOTH);
            }
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.BLUETOOTH_ADMIN)) {
                permis.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.NFC)) {
                permis.add(Manifest.permission.NFC);
            }
            if (permis.size() != 0) {
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,
                        100, permis.toArray(new String[0])).setRationale("为了更好的使用，请授予操作权限").setPositiveButtonText("允许").setNegativeButtonText("拒绝").build());
                return true;
            }
        }
        return false;
    }

    /**
     * Each call creates a new LocationUtil with this fragment as its callback. After location
     * starts, a disabled GPS provider brings up the settings dialog.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LocationUtil locationUtil = new LocationUtil(getActivity(), this);
        locationUtil.startLocation();
        if (!checkGPSIsOpen()) {
            showGPSDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The GPS state is checked again on return, but the result is not used, so the dialog is
        // not shown a second time.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            checkGPSIsOpen();
        }
    }

    /**
     * Returns false when the location service is unavailable; otherwise reports whether the GPS
     * provider specifically is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed with back, so the user must pick a button. "Open" launches
     * location settings under REQUEST_CODE_OPEN_GPS.
     */
    private void showGPSDialog() {
        new OarageAlertDialog(getContext()).builder()
                .setTitle("GPS未打开，可能无法连接蓝牙设备")
                .setCancelable(false)
                .setPositiveButton("去打开", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Shows only a toast; location is not started.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        toast("权限未授予无法执行后续操作！可能导致蓝牙读卡失败！");
    }

    /**
     * For request 100, the decision rests on grantResults[0] alone. That is the first permission
     * checkMyPermission found missing, which is fine location if it was missing and otherwise the
     * next missing one in the checked order. On a grant, it repeats the startup steps of
     * onPermissionsGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationUtil locationUtil = new LocationUtil(getActivity(), this);
                locationUtil.startLocation();
                if (!checkGPSIsOpen()) {
                    showGPSDialog();
                }
            } else {
                toast("权限未授予无法执行后续操作！可能导致蓝牙读卡失败！");
            }
        }
    }
}
