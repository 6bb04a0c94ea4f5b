/*
 * Lets the user add a new address or edit or delete an existing one, then closes once the request
 * succeeds. show passes a mode and an optional AddressInfo; processLogic reads them, sets the
 * title, hides the delete row when adding, fills the form from the passed address and turns the
 * top-right text into a save button. save validates the city and detail text and asks for
 * confirmation before doSave posts them; doRemove posts only the id after its own confirmation.
 * The chosen city comes back from CityListAct through onActivityResult.
 */
package pw.zalvitix.xftec.act.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.AddressInfo;
import pw.zalvitix.xftec.bean.AddressListResult;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 添加或修改地址
 */
public class AddressModifyAct extends BaseAct {
    public final static int TYPE_ADD = 1;
    public final static int TYPE_MODIFY = 2;
    @Bind(R.id.address_modify_rl_select_city)
    RelativeLayout rl_select_city;
    @Bind(R.id.address_modify_tv_city)
    TextView tv_city;
    @Bind(R.id.address_modify_et_address)
    EditText et_address;
    @Bind(R.id.address_modify_ll_delete)
    LinearLayout ll_delete;

    /**
     * Set from the int_one extra; it decides the title and whether the delete row shows, while the
     * add-or-modify endpoint is chosen by mAddressInfo instead.
     */
    private int mType = TYPE_ADD;
    /**
     * Stays null in add mode; in modify mode it holds whatever came in the obj_one extra, which
     * may itself be null.
     */
    private AddressInfo mAddressInfo = null;

    private final static String CITY_DEFAULT = "选择城市";

    public static void show(Context mContext, int type, AddressInfo addressInfo) {
        Intent intent = new Intent(mContext, AddressModifyAct.class);
        intent.putExtra("int_one", type);
        // AddressListAct passes null here when opening the screen to add an address.
        intent.putExtra("obj_one", addressInfo);
        mContext.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.address_modify_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
    }

    @Override
    protected void processLogic() {
        mType = getIntent().getIntExtra("int_one", TYPE_ADD);
        if (mType == TYPE_ADD) {
            setTopTitle("添加新地址");
            tv_city.setText(Config.CITY_DEFAULT);
            ll_delete.setVisibility(View.GONE);
        } else {
            setTopTitle("修改地址");
            mAddressInfo = (AddressInfo) getIntent().getSerializableExtra("obj_one");
            ll_delete.setVisibility(View.VISIBLE);
        }
        mTVTopRight.setText("保存");
        mTVTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Fields are filled only when an address was passed, so add mode keeps the default city
        // text and an empty address input.
        if (mAddressInfo != null) {
            tv_city.setText(mAddressInfo.city);
            et_address.setText(mAddressInfo.address);
        }
    }

    /**
     * 监听根容器布局内部视图的点击事件
     */
    @OnClick({R.id.address_modify_rl_select_city, R.id.address_modify_ll_delete})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.address_modify_rl_select_city:
                CityListAct.show(this);
                break;
            case R.id.address_modify_ll_delete:
                // Deletion needs an explicit yes in the dialog; the no button's listener is empty.
                new OarageAlertDialog(this).builder().setTitle("是否确认删除？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doRemove();
                            }
                        })
                        .setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void save() {
        // Both inputs are trimmed before the emptiness checks, so whitespace-only text counts as
        // missing, and the first missing field stops the save.
        if (TextUtils.isEmpty(tv_city.getText().toString().trim())) {
            toast("请选择城市！");
            return;
        }
        if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
            toast("请输入详细地址！");
            et_address.requestFocus();
            return;
        }
        new OarageAlertDialog(this).builder().setTitle("是否确认保存地址？")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSave();
                    }
                })
                .setNegativeButton("否", null).show();
    }

    private void doSave() {
        // An address without an id, or no address at all, sends an empty id.
        final String id = mAddressInfo != null && !TextUtils.isEmpty(mAddressInfo.id) ? mAddressInfo.id : "";
        String city = tv_city.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("id", id);
        mMap.put("city", city);
        mMap.put("address", address);

        // The endpoint follows mAddressInfo rather than mType: with a passed address the request
        // modifies it, otherwise it adds a new one.
        String actionUrl = mAddressInfo != null
                ? "http://app.shop.example:8080/app-api/api/customer/address/modify"
                : "http://app.shop.example:8080/app-api/api/customer/address/add";
        OkHttpHelper.getInstance().post(actionUrl, mMap, new LoadingCallback<AddressListResult>(this, true, null) {
            @Override
            public void success(AddressListResult result) {
                // The screen closes inside success, so the form stays open if that callback is
                // never reached.
                toast("保存成功！");
                finishWithOutAnim();
            }
        });
    }

    private void doRemove() {
        // Same id rule as doSave; the delete row is shown only in modify mode, so this normally
        // runs with a passed address.
        final String id = mAddressInfo != null && !TextUtils.isEmpty(mAddressInfo.id) ? mAddressInfo.id : "";
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("id", id);
        OkHttpHelper.getInstance().post("http://app.shop.example:8080/app-api/api/customer/address/remove", mMap, new LoadingCallback<AddressListResult>(this, true, null) {
            @Override
            public void success(AddressListResult result) {
                toast("删除成功！");
                finishWithOutAnim();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is used; request code 1000 carries the chosen city, and an
        // empty city keeps the current text.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    String city = data.getStringExtra("city");
                    if (!TextUtils.isEmpty(city))
                        tv_city.setText(city);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
