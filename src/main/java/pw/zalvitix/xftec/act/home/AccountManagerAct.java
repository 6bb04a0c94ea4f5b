/*
 * Shows and manages one gas account handed in through the intent extra obj_one. processLogic fills
 * the tag, city, supplier and account number texts, and sets the meter and price sections and
 * their status dots from that object. Tapping the meter or price row refetches the account details
 * with the stored supplierId and accountNo before opening the matching screen. Tapping delete asks
 * for confirmation, posts a delete request, then reloads the account list to decide where to go
 * next. mGasFeeInfo is shared by these steps and is replaced whenever a detail fetch returns a
 * body; views must be bound in loadLayout before processLogic reads them.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeDetailResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.GasFeeResult;
import pw.zalvitix.xftec.bean.SupplierInfo;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class AccountManagerAct extends BaseAct {
    /**
     * These fields are package-private because the binder class in this package assigns and clears
     * them directly.
     */
    @Bind(R.id.account_manager_rl_address)
    RelativeLayout rl_address;
    @Bind(R.id.account_manager_tv_tag)
    TextView tv_tag;//标签
    @Bind(R.id.account_manager_rl_city)
    RelativeLayout rl_city;//城市
    @Bind(R.id.account_manager_tv_city)
    TextView tv_city;//城市
    @Bind(R.id.account_manager_rl_unit)
    RelativeLayout rl_unit;//供气单位
    @Bind(R.id.account_manager_tv_unit)
    TextView tv_unit;//供气单位


    @Bind(R.id.account_manager_rl_huHao)
    RelativeLayout rl_huHao;//燃气户号
    @Bind(R.id.account_manager_tv_huHao)
    TextView tv_huHao; //燃气户号

    @Bind(R.id.account_manager_tv_delete)
    TextView tv_delete;//删除


    @Bind(R.id.account_manager_rl_table_info)
    RelativeLayout rl_table_info;//表信息
    @Bind(R.id.account_manager_rl_prise_info)
    RelativeLayout rl_prise_info;//价格信息

    @Bind(R.id.account_manager_ll_1)
    LinearLayout account_manager_ll_1;//表信息是否出现
    @Bind(R.id.account_manager_ll_2)
    LinearLayout account_manager_ll_2;//价格信息是否出现

    @Bind(R.id.account_manager_iv_point1)
    ImageView iv_point1;//表信息
    @Bind(R.id.account_manager_iv_point2)
    ImageView iv_point2;//价格信息

    /**
     * Starts as the object passed to show and is replaced by each successful detail fetch, so
     * deleteAccount works from whichever copy is newest.
     */
    private GasFeeInfo mGasFeeInfo;

    /**
     * The key obj_one must match the one processLogic reads, and the info object travels as a
     * Serializable extra.
     */
    public static void show(Context mContext, GasFeeInfo mGasFeeInfo) {
        Intent intent = new Intent(mContext, AccountManagerAct.class);
        intent.putExtra("obj_one", mGasFeeInfo);
        mContext.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.account_manager_act);
        // Binding comes after setContentView because the binder's lookups search the layout just
        // set and fail on any missing required id.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("管理");

        // Expects the extra set by show. supplier is dereferenced below, so the passed object
        // needs a non-null supplier.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        // These two keys are copied out so that later detail requests keep sending them even after
        // mGasFeeInfo is replaced.
        supplierId = mGasFeeInfo.supplierId;
        accountNo = mGasFeeInfo.accountNo;

        tv_tag.setText(mGasFeeInfo.tag);
        tv_city.setText(mGasFeeInfo.supplier.city);
        tv_unit.setText(mGasFeeInfo.supplier.name);
        tv_huHao.setText(mGasFeeInfo.accountNo);

        account_manager_ll_1.setVisibility(mGasFeeInfo.showMeterInfo ? View.VISIBLE : View.GONE);
        account_manager_ll_2.setVisibility(mGasFeeInfo.showPriceInfo ? View.VISIBLE : View.GONE);

        // The null check comes first because the comparisons with 0 and 1 unbox the state, which
        // would throw on null. Null hides the dot, 0 shows it gray and 1 shows it red; any other
        // value leaves the dot as it was.
        if (mGasFeeInfo.meterInfoState == null) {
            iv_point1.setVisibility(View.GONE);
        } else
        {
            if (mGasFeeInfo.meterInfoState == 0) {
                iv_point1.setVisibility(View.VISIBLE);
                iv_point1.setImageResource(R.drawable.icon_p_gray);
            } else if (mGasFeeInfo.meterInfoState == 1) {
                iv_point1.setVisibility(View.VISIBLE);
                iv_point1.setImageResource(R.drawable.icon_p_red);
            }
        }
        // The price dot follows the same mapping: for example, a priceInfoState of 1 makes
        // iv_point2 visible with the red icon.
        if (mGasFeeInfo.priceInfoState == null) {
            iv_point2.setVisibility(View.GONE);
        } else
        {
            if (mGasFeeInfo.priceInfoState == 0) {
                iv_point2.setVisibility(View.VISIBLE);
                iv_point2.setImageResource(R.drawable.icon_p_gray);
            } else if (mGasFeeInfo.priceInfoState == 1) {
                iv_point2.setVisibility(View.VISIBLE);
                iv_point2.setImageResource(R.drawable.icon_p_red);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public String supplierId, accountNo;

    /**
     * Fetches the latest details for the stored supplierId and accountNo, and from decides what
     * happens with the result. A value of 1 opens TableInfoAct and 2 opens PriceInfoAct; any other
     * value redraws this screen's texts, sections and dots in place.
     */
    public void getLastestInfo(final int from) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("supplierId", supplierId);
        mParams.put("accountNo", accountNo);
        OkHttpHelper.getInstance().post("http://api.gasfee.example:8080/service-api/api/customer/gasfee/detail", mParams, new LoadingCallback<GasFeeDetailResult>(this, true, null) {
            @Override
            public void success(GasFeeDetailResult result) {
                // A null result or body leaves mGasFeeInfo and the screen unchanged and opens
                // nothing.
                if (result == null || result.body == null) return;
                mGasFeeInfo = result.body;
                if (from == 1) {
                    // The freshly fetched object, not the one from the intent, is passed on, so
                    // the next screen sees current data.
                    TableInfoAct.show(AccountManagerAct.this, mGasFeeInfo);
                } else if (from == 2) {
                    PriceInfoAct.show(AccountManagerAct.this, mGasFeeInfo);
                } else {
                    tv_tag.setText(mGasFeeInfo.tag);
                    tv_city.setText(mGasFeeInfo.city);
                    tv_unit.setText(mGasFeeInfo.supplier.name);
                    tv_huHao.setText(mGasFeeInfo.accountNo);

                    account_manager_ll_1.setVisibility(mGasFeeInfo.showMeterInfo ? View.VISIBLE : View.GONE);
                    account_manager_ll_2.setVisibility(mGasFeeInfo.showPriceInfo ? View.VISIBLE : View.GONE);
                    // Same null-first dot mapping as in processLogic, applied to the fetched
                    // object.
                    if (mGasFeeInfo.meterInfoState == null) {
                        iv_point1.setVisibility(View.GONE);
                    } else {
                        if (mGasFeeInfo.meterInfoState == 0) {
                            iv_point1.setVisibility(View.VISIBLE);
                            iv_point1.setImageResource(R.drawable.icon_p_gray);
                        } else if (mGasFeeInfo.meterInfoState == 1) {
                            iv_point1.setVisibility(View.VISIBLE);
                            iv_point1.setImageResource(R.drawable.icon_p_red);
                        }
                    }
                    if (mGasFeeInfo.priceInfoState == null) {
                        iv_point2.setVisibility(View.GONE);
                    } else {
                        if (mGasFeeInfo.priceInfoState == 0) {
                            iv_point2.setVisibility(View.VISIBLE);
                            iv_point2.setImageResource(R.drawable.icon_p_gray);
                        } else if (mGasFeeInfo.priceInfoState == 1) {
                            iv_point2.setVisibility(View.VISIBLE);
                            iv_point2.setImageResource(R.drawable.icon_p_red);
                        }
                    }
                }
            }
        });
    }

    @OnClick({R.id.account_manager_tv_delete, R.id.account_manager_rl_address, R.id.account_manager_rl_city, R.id.account_manager_rl_unit,
            R.id.account_manager_rl_table_info, R.id.account_manager_rl_prise_info, R.id.account_manager_rl_huHao})
    public void clickView(View mView) {
        switch (mView.getId()) {
            case R.id.account_manager_tv_delete:
                // Deletion waits for the confirmation dialog. Only the positive button calls
                // deleteAccount, and the negative handler does nothing itself.
                new OarageAlertDialog(AccountManagerAct.this).builder()
                        .setMsg("是否确认删除此户号？")
                        .setPositiveButton("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteAccount();
                            }
                        }).setNegativeButton("否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            case R.id.account_manager_rl_table_info:
                // Passing 1 refreshes the details before the meter info screen opens; the price
                // row passes 2 for the same refresh before the price screen.
                getLastestInfo(1);
                break;
            case R.id.account_manager_rl_prise_info:
                getLastestInfo(2);
                break;
        }
    }


    /**
     * Returns at once when there is no info object. Otherwise the endpoint depends on the
     * supplier's channelId: null or empty goes to the customer path, and any other value goes to
     * the vcc path.
     */
    public void deleteAccount() {
        if (mGasFeeInfo == null) return;
        String action;
        if (TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)) {
            action = "http://api.gasfee.example:8080/service-api/api/customer/gasfee/delete";
        } else {
            action = "http://api.gasfee.example:8080/service-api/api/vcc/gasfee/delete";
        }
        HashMap<String, String> mParams = new HashMap<>();
        // Both keys are read from the current mGasFeeInfo, which may be the copy returned by the
        // latest detail fetch.
        mParams.put("supplierId", mGasFeeInfo.supplierId);
        mParams.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post(action, mParams, new LoadingCallback<BaseResult>(AccountManagerAct.this, true, null) {
            @Override
            public void success(BaseResult result) {
                // The handler does not inspect the result. It reports success and reloads the
                // list, and that reload is what closes this screen.
                toast("删除成功！");
                loadDatas();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result code or missing data ends handling here, leaving the texts unchanged.
        if (resultCode != RESULT_OK || data == null) return;
        // Request 1000 carries a city string and request 2000 a SupplierInfo under company. Either
        // one only changes the displayed text, not mGasFeeInfo, and an empty city or a null
        // supplier leaves the text as it was.
        if (requestCode == 1000 && data != null) {
            String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                tv_city.setText(city);
            }
        } else if (requestCode == 2000 && data != null) {
            SupplierInfo mSupplierInfo = (SupplierInfo) data.getSerializableExtra("company");
            if (mSupplierInfo != null) {
                tv_unit.setText(mSupplierInfo.name);
            }
        }
    }

    /**
     * Reloads the account list, with no parameters, to decide where to go after a delete.
     */
    private void loadDatas() {
        OkHttpHelper.getInstance().post("http://api.gasfee.example:8080/service-api/api/customer/gasfee/list", null, new LoadingCallback<GasFeeResult>(this, false, null) {
            @Override
            public void success(GasFeeResult gasFeeResult) {
                // A null body keeps this screen open and sends nothing.
                if (gasFeeResult.body == null) return;
                // Otherwise this action is broadcast and this screen closes without its transition
                // animation. GasPayAct is opened again only when the list still has entries, so an
                // empty list just closes.
                AccountManagerAct.this.sendBroadcast(new Intent("XF_FINISH_ACTIVITY_GAS_PAY"));
                finishWithOutAnim();
                if (gasFeeResult.body.size() > 0) GasPayAct.show(AccountManagerAct.this);
            }
        });
    }
}
