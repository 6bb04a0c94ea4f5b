/*
 * Screen for booking a repair visit, either with a chosen worker passed in the launching Intent
 * or, without one, with a contact phone number. On start it asks for a location fix. The location
 * callback fills the worker card, including the distance from that fix. Clicks on the time,
 * address and gas-company rows open a date-time picker or other screens, and their results come
 * back through onActivityResult into the text views and mGasId. Up to six photos can be attached
 * through a tile grid backed by mPhotoPaths. The order button checks every input, then posts a
 * multipart request with signed headers and reports the server's verdict.
 */
package pw.zalvitix.xftec.act.home;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.AddressInfo;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.SupplierInfo;
import pw.zalvitix.xftec.bean.WorkerInfo;
import pw.zalvitix.xftec.libs.dialog.OarageSheetDialog;
import pw.zalvitix.xftec.libs.dialog.ToastDialog;
import pw.zalvitix.xftec.libs.http.SpotsDialog;
import pw.zalvitix.xftec.libs.vedio.RecordVedioAct;
import pw.zalvitix.xftec.utils.AESUtil;
import pw.zalvitix.xftec.utils.LocationUtil;
import pw.zalvitix.xftec.view.FlowLayout;

/**
 * Implements the location callback so that the LocationUtil started in processLogic can report
 * back to this screen.
 */
public class OrdainRepairAct extends BaseAct implements LocationUtil.ILocation{


    /**
     * The worker card, shown only when a worker came in with the Intent. The next five fields live
     * inside it.
     */
    @Bind(R.id.ordain_repair_ll_worker)
    LinearLayout ll_worker;

    @Bind(R.id.worker_list_item_iv_icon)
    ImageView iv_icon;
    @Bind(R.id.worker_list_item_tv_name)
    TextView tv_name;
    @Bind(R.id.worker_list_item_ll_star)
    LinearLayout ll_star;
    @Bind(R.id.worker_list_item_tv_count)
    TextView tv_count;
    @Bind(R.id.worker_list_item_tv_info)
    TextView tv_info;

    /**
     * The phone row is shown instead of the worker card when no worker was given. Only in that
     * case is its text required on submit.
     */
    @Bind(R.id.ordain_repair_ll_phone)
    LinearLayout ll_phone;
    @Bind(R.id.ordan_repair_et_phone)
    EditText et_phone;

    /**
     * Row containers are the click targets, while the matching tv_ fields show the chosen value.
     * doAddOrder validates the text views, not the rows.
     */
    @Bind(R.id.ordain_repair_rl_fwsj)
    RelativeLayout rl_fwsj;
    @Bind(R.id.ordain_repair_rl_address)
    RelativeLayout rl_address;
    @Bind(R.id.ordain_repair_rl_gas)
    RelativeLayout rl_gas;
    @Bind(R.id.ordain_repair_tv_fwsj)
    TextView tv_fwsj;
    @Bind(R.id.ordain_repair_tv_address)
    TextView tv_address;
    @Bind(R.id.ordain_repair_tv_gas)
    TextView tv_gas;
    @Bind(R.id.ordain_repair_btn_ordain)
    Button btn_ordain;
    @Bind(R.id.latent_add_et_desc)
    EditText et_desc;
    /**
     * Holds the photo tiles. The add tile is kept as the last child, and each picked photo is
     * inserted before it.
     */
    @Bind(R.id.ordain_repair_ll_content)
    FlowLayout ll_content;

    private TimePickerView pvTime;
    /**
     * Stays null until the location callback succeeds. While it is null, getDistanceStr returns
     * "--".
     */
    private LatLng mLatLng = null;
    /**
     * Produces the "yyyy-MM-dd HH:mm" text shown in tv_fwsj. doAddOrder later passes that same
     * text to BaseUtil.getTimeLong for the serviceTime parameter.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Empty until a gas-company result arrives. doAddOrder refuses to submit while it is still
     * empty.
     */
    private String mGasId = "";

    /**
     * Read from the Intent in updateUI. Whether it is null decides which path the phone check and
     * the order parameters take.
     */
    private WorkerInfo mWorkerInfo = null;
    /**
     * Set from the address result. Its id is passed back to the address list so the current choice
     * can be preselected.
     */
    private AddressInfo mAddressInfo;
    private SpotsDialog dialog;

    /**
     * Starting point for this screen. A null worker is allowed and selects the phone-number path.
     */
    public static void show(Context context, WorkerInfo workerInfo) {
        Intent intent = new Intent(context, OrdainRepairAct.class);
        intent.putExtra("obj_one", workerInfo);
        context.startActivity(intent);
    }


    @Override
    protected void loadLayout() {
        setContentView(R.layout.ordain_repair_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Starts locating before anything else. The worker card is filled only later, from
     * getLocation, so it stays as the layout defines until the fix arrives or fails. Prefills the
     * phone from the logged-in user, and builds the photo grid and progress dialog.
     */
    @Override
    protected void processLogic() {
        setTopTitle("维修预约");
        new LocationUtil(this, this).startLocation();
        if (MyApp.mUser != null && !TextUtils.isEmpty(MyApp.mUser.phone)) {
            et_phone.setText(MyApp.mUser.phone);
        }
        initPhotoView();
        dialog = new SpotsDialog(this);
    }

    /**
     * Re-reads the worker from the Intent on each call, then toggles between the worker card and
     * the phone row. It is only called from getLocation, so the distance can use the fresh
     * mLatLng.
     */
    private void updateUI() {
        mWorkerInfo = (WorkerInfo) getIntent().getSerializableExtra("obj_one");
        mWorkerInfo = mWorkerInfo == null ? null : mWorkerInfo;
        if (mWorkerInfo != null) {
            ll_worker.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(Config.getImagePath(BaseUtil.getStringValue(mWorkerInfo, mWorkerInfo.workerHeadPic, "")), iv_icon, Config.OptionsCircle);
            tv_name.setText(BaseUtil.getStringValue(mWorkerInfo.workerRealName, ""));
            ll_star.removeAllViews();
            // One star view is added per unit of workerStars. For example "3" adds three views.
            // Earlier stars are removed first so repeated calls don't stack them.
            if (!TextUtils.isEmpty(mWorkerInfo.workerStars)) {
                int count = BaseUtil.stringToInt(mWorkerInfo.workerStars);
                for (int i = 0; i < count; i++) {
                    ll_star.addView(BaseUtil.getStarView(this));
                }
            }
            String sum = BaseUtil.getStringValue(mWorkerInfo.workerOrderTimes, "0");
            tv_count.setText(Html.fromHtml("接单<font color='red'>" + sum + "</font>次"));
            String number = BaseUtil.getStringValue(mWorkerInfo.workerNumber, "");
            // Kept as "--" when parsing the worker's coordinates throws. The card still renders,
            // for example with a non-numeric latitude string.
            String distance = "--";
            try {
                distance = getDistanceStr(mLatLng, mWorkerInfo.latitude, mWorkerInfo.longitude);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            String info = "工号：" + number + "  |  " + distance;
            tv_info.setText(Html.fromHtml(info));
        } else {
            ll_worker.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getLocation(BDLocation location) {
        if (location == null){
            toast("定位失败！");
        }else {
            mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }

        updateUI();
    }

    /**
     * Returns "--" unless there is a fix and both coordinates are non-empty. Otherwise it parses
     * them and lets BaseUtil.getRealDistance format the distance. A non-numeric string makes
     * Double.parseDouble throw, and the caller catches it.
     */
    public static String getDistanceStr(LatLng latLng, String latitude, String longitude) {
        String distance = "--";
        if (latLng != null && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            distance = BaseUtil.getRealDistance(latLng.latitude, latLng.longitude, lat, lng);
        }
        return distance;
    }

    @OnClick({R.id.ordain_repair_rl_fwsj, R.id.ordain_repair_rl_address, R.id.ordain_repair_rl_gas, R.id.ordain_repair_btn_ordain})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.ordain_repair_rl_fwsj:
                showTimePicker();
                break;
            case R.id.ordain_repair_rl_address:
                // Passes the current address id, or "" when none is chosen yet, so the list can
                // mark the selection.
                AddressListAct.show(this, 1, (mAddressInfo != null && !TextUtils.isEmpty(mAddressInfo.id)) ? mAddressInfo.id : "");
                break;
            case R.id.ordain_repair_rl_gas:
                GasCompanyListAct.show(this, Config.CITY_DEFAULT);
                break;
            case R.id.ordain_repair_btn_ordain:
                doAddOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh picker on every click. It shows year to minute (seconds hidden), does not
     * wrap, is modal and closes on an outside tap. The range runs from now to the end of next
     * year, and the start date is the current time.
     */
    private void showTimePicker() {

        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at zero, so month 11 here means December 31 of next year.
        Calendar endDate = Calendar.getInstance();
        //可选范围截止到明年的12月31日
        endDate.set(startDate.get(Calendar.YEAR) + 1, 11, 31);
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A null date hides the time text. doAddOrder then still reads the old text,
                // because hiding does not clear it.
                if (date != null) {
                    tv_fwsj.setText(mFormatter.format(date));
                    tv_fwsj.setVisibility(View.VISIBLE);
                } else {
                    tv_fwsj.setVisibility(View.GONE);
                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setBgColor(Color.WHITE)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .build();

        pvTime.show();
    }

    /**
     * Checks the inputs in a fixed order: phone (only without a worker), time, address, gas
     * company, description. It stops at the first failure with a toast. It then builds multipart
     * parameters, shows the progress dialog and posts asynchronously.
     */
    private void doAddOrder() {
        String phone = "";
        // With a worker, phone stays "", because the worker card replaces the phone row.
        if (mWorkerInfo == null) {
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toast("请输入您的联系方式！");
                et_phone.requestFocus();
                return;
            }
        }
        String fwsj = tv_fwsj.getText().toString().trim();
        if (TextUtils.isEmpty(fwsj)) {
            toast("请选择服务时间！");
            return;
        }
        String address = tv_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            toast("请选择服务地址！");
            return;
        }
        if (TextUtils.isEmpty(mGasId)) {
            toast("请选择燃气公司！");
            return;
        }
        String desc = et_desc.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            toast("请输入问题内容！");
            et_desc.requestFocus();
            return;
        }
        RequestParams params = new RequestParams();
        // Turns the displayed time text back into milliseconds and sends them as a decimal string.
        params.put("serviceTime", BaseUtil.getTimeLong(fwsj).longValue() + "");
        params.put("supplierId", mGasId);
        params.put("orderCustomerAddress", address);
        params.put("orderCustomerDesc", desc);
        // Sends workerUserId only when the worker has a non-empty id. A worker without an id falls
        // to the else branch and sends the still-empty phone as orderCustomerPhone.
        if (mWorkerInfo != null && !TextUtils.isEmpty(mWorkerInfo.id)) {
            params.put("workerUserId", BaseUtil.getStringValue(mWorkerInfo.id, ""));
        } else {
            params.put("orderCustomerPhone", phone);
        }

        // Attaches each existing file as _fire_0, _fire_1 and so on, indexed by list position. A
        // path whose file no longer exists is skipped, but its index is still used up, so the keys
        // can have gaps.
        for (int i = 1; i <= mPhotoPaths.size(); i++) {

            try {
                String filePath = mPhotoPaths.get(i - 1);
                File file = new File(filePath);
                if (file.exists()) {
                    params.put("_fire_" + (i-1), file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialog != null) {
            dialog.show();
        }

        // A new client per submit, so the headers added below apply only to this request.
        AsyncHttpClient client = new AsyncHttpClient();
        OkHttpHelper.setSystemProxy(client);
        String url = "http://app.repair-service.example:8080/service-api/api/customer/repair/order/add";
        // The same timestamp goes into the timestamp header and into the token, which
        // AESUtil.encrypt derives from the user's stored password. Each request therefore gets a
        // token tied to its own timestamp.
        String timeStamp = "" + System.currentTimeMillis();
        String password = MyApp.mUser.password;
        String userToken = AESUtil.encrypt(password, timeStamp);
        client.addHeader("ZZB-ACCESS-USER-TYPE", "customer");
        client.addHeader("ZZB-ACCESS-USER", MyApp.mUser.phone);
        client.addHeader("ZZB-ACCESS-TOKEN", userToken);
        client.addHeader("ZZB-ACCESS-OS", "Android");
        client.addHeader("ZZB-ACCESS-DEVICEID", MyApp.DEVICE_ID);
        client.addHeader("ZZB-ACCESS-TIMESTAMP", timeStamp);
        // Both callbacks dismiss the progress dialog, so it cannot stay on screen after a reply or
        // a transport failure.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                toast("提交失败");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String result = "";
                try {
                    // Decodes the body as UTF-8. If that fails, result stays "" and the outer else
                    // shows the generic failure toast.
                    result = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    BaseResult baseResult = null;
                    try {
                        baseResult = gson.fromJson(result, BaseResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counts as success only when the parsed code equals "00000". A parse failure,
                    // a missing code or any other code shows the server's msg when present, else
                    // the generic failure text.
                    if (baseResult == null || TextUtils.isEmpty(baseResult.code) || !"00000".equals(baseResult.code)) {
                        String msg = "提交失败";
                        if (baseResult != null && !TextUtils.isEmpty(baseResult.msg)) {
                            msg = baseResult.msg;
                        }
                        toast(msg);
                    } else {
                        new ToastDialog(OrdainRepairAct.this, R.color.yuyue_bg1, R.color.yuyue_bg2, R.drawable.icon_cz_gou_2, "预约成功", R.color.yuyue_text_color, true);
                    }
                } else {
                    toast("提交失败");
                }
            }
        });
    }

    /**
     * Dispatches the results of the four sub-screens by request code. Results that are not
     * RESULT_OK or that carry no Intent are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK && data != null) {
            // 5000 and 6000 are the codes the photo menu starts with. The camera screen returns a
            // path extra, and the gallery returns a Uri that has to be resolved to a file path.
            if (requestCode == 5000) {
                //拍的照片
                String photo = data.getStringExtra("path");
                if (!TextUtils.isEmpty(photo)) {
                    addImage(photo);
                }
            } else if (requestCode == 6000) {
                //从相册选取的图片
                Uri selectedImage = data.getData();
                String photo = getRealFilePath(selectedImage);
                if (!TextUtils.isEmpty(photo)) {
                    addImage(photo);
                }
            } else if (requestCode == 2000) {
                //选择燃气公司
                SupplierInfo gasCompany = (SupplierInfo) data.getSerializableExtra("company");
                // A missing company only hides the name. mGasId keeps any earlier value, so a
                // previous choice can still be submitted.
                if (gasCompany != null) {
                    tv_gas.setVisibility(View.VISIBLE);
                    tv_gas.setText(gasCompany.name);
                    mGasId = gasCompany.supplierId;
                } else {
                    tv_gas.setVisibility(View.GONE);
                }
            } else if (requestCode == 4000) {
                //选择地址
                mAddressInfo = (AddressInfo) data.getSerializableExtra("address");
                // The stored mAddressInfo is replaced even by null, which drops the preselection
                // id passed on the next visit.
                if (mAddressInfo != null) {
                    tv_address.setVisibility(View.VISIBLE);
                    tv_address.setText(mAddressInfo.address);
                } else {
                    tv_address.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 图片路径集合
     */
    private final ArrayList<String> mPhotoPaths = new ArrayList<>();
    /**
     * One 85 dp square size shared by every tile. It must be set in initPhotoView before any tile
     * is inflated.
     */
    private LinearLayout.LayoutParams mParams = null;

    /**
     * Called once from processLogic. It sets the tile size and then adds the single add tile that
     * all photos are inserted before.
     */
    private void initPhotoView() {

        mParams = new LinearLayout.LayoutParams(dip2px(this, 85), dip2px(this, 85));
        addFixView();
    }

    /**
     * 菜单：拍照、从相册选取
     */
    public OarageSheetDialog.OnSheetItemClickListener mListener=new OarageSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // 1 opens the camera screen with type 1 for a result under 5000. 2 opens the system
            // gallery for a result under 6000. Other values do nothing.
            switch (which) {
                case 1:
                    Intent intent = new Intent(OrdainRepairAct.this, RecordVedioAct.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 5000);
                    break;
                case 2:
                    Intent intent2 = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent2, 6000);
                    break;
            }
        }
    };

    /**
     * The add tile uses the photo layout with its delete icon hidden and a fixed image. Tapping it
     * opens the camera/gallery menu.
     */
    public void addFixView() {

        View view = View.inflate(this, R.layout.photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.photo_iv_delete);
        iv_delete.setVisibility(View.GONE);
        iv_icon.setImageResource(R.drawable.tupian_08);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap counts entries in mPhotoPaths. With six photos the menu is not shown. A
                // photo that is already pending can still be added through onActivityResult.
                if (mPhotoPaths.size() >= 6) {
                    toast("达到最大照片数限制");
                } else {
                    new OarageSheetDialog(OrdainRepairAct.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("拍照", OarageSheetDialog.SheetItemColor.Blue,
                                    mListener)
                            .addSheetItem("从相册选取", OarageSheetDialog.SheetItemColor.Blue,
                                    mListener).show();
                }
            }
        });
        // Index 0 on an empty grid, so this tile is the only child. Photos are later inserted
        // before it.
        ll_content.addView(view, 0);
    }

    /**
     * Keeps the path list and the visible tiles in step. Every stored path gets exactly one tile.
     */
    public void addImage(String photo) {

        mPhotoPaths.add(photo);
        addSubImage(photo);
    }

    public void addSubImage(String photo) {

        View view = View.inflate(this, R.layout.photo_item, null);
        view.setLayoutParams(mParams);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.photo_iv_icon);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.photo_iv_delete);
        ImageLoader.getInstance().displayImage("file://"+photo, iv_icon);
        iv_delete.setTag(photo);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first list entry equal to the tagged path and then the whole tile,
                // the icon's parent. If the same file was picked twice, one entry and one tile go
                // each time.
                mPhotoPaths.remove((String) view.getTag());
                ll_content.removeView((View) view.getParent());
            }
        });
        // Inserting at childCount - 1 places the photo just before the add tile. For example, with
        // two photos the children are [p1, p2, add], the count is 3, and the new photo goes in at
        // index 2.
        ll_content.addView(view, ll_content.getChildCount() - 1);
    }

    /**
     * Returns null for a null Uri. File or scheme-less Uris give their path directly. Content Uris
     * are queried for the media DATA column, which can still give null when there is no row or the
     * column is absent. Other schemes give null, and the caller then skips the photo.
     */
    public String getRealFilePath(Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closes the cursor whether or not a row was read.
                cursor.close();
            }
        }
        return data;
    }


}
