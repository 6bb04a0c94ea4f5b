/*
 * Shows the meter balance for the GasFeeInfo passed in the obj_one extra, with the time of the
 * last meter update and a button that requests a fresh reading. processLogic fills the views from
 * that record. It puts the button in its disabled look when meterInfoState is 0, and in its
 * enabled look otherwise. Tapping the button opens a confirmation dialog. Confirming disables the
 * button and posts the record's supplier and account numbers to the meter query endpoint.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.libs.dialog.GasDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class GasYueAct extends BaseAct {

  /**
   * processLogic reads the record back with getSerializableExtra under the same obj_one key, so
   * both sides must keep that key.
   */
  public static void show(Context ctx, GasFeeInfo model) {
    Intent intent = new Intent(ctx, GasYueAct.class);
    intent.putExtra("obj_one", model);
    ctx.startActivity(intent);
  }

  @Override protected BaseAct getAct() {
    return this;
  }

  @Override protected void loadLayout() {
    setContentView(R.layout.gas_yu_e_act);
    ButterKnife.bind(this);
  }

  @Override protected TopView getTopViews() {
    return new TopView(mRLTopLeft, mTVTopTitle);
  }

  @Bind(R.id.gas_yu_e_tv_money) TextView tv_money;
  @Bind(R.id.gas_yu_e_btn_query) Button btn_query;
  @Bind(R.id.gas_yu_e_tv_meterInfoUpdateTime) TextView tv_updateTime;

  private GasFeeInfo mGasFeeInfo;

  @Override protected void processLogic() {
    setTopTitle("表具余额");
    mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
    // With no record or no balance, the screen shows 0.00 and leaves the update time and the
    // button as the layout defines them.
    if (mGasFeeInfo != null && mGasFeeInfo.surplusMoney != null) {
      // Concatenation turns surplusMoney into text whatever its type; for example, 12.5 becomes
      // "12.5".
      tv_money.setText(mGasFeeInfo.surplusMoney + "");
      tv_updateTime.setText("最后更新时间：" + BaseUtil.getTimeStr(mGasFeeInfo.meterInfoUpdateTime));
      // State 0 gives the same disabled button that confirming the dialog gives, so no second
      // query can start. A null state or any other value leaves it enabled, and the null check
      // keeps intValue from unboxing null.
      if (mGasFeeInfo.meterInfoState != null && mGasFeeInfo.meterInfoState.intValue() == 0) {
        btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
        btn_query.setFocusable(false);
        btn_query.setEnabled(false);
        btn_query.setText("查询中");
      } else {
        btn_query.setBackgroundResource(R.drawable.icon_cz_aa);
        btn_query.setFocusable(true);
        btn_query.setEnabled(true);
        btn_query.setText("查询最新");
      }
    } else {
      tv_money.setText("0.00");
    }
  }

  @OnClick(R.id.gas_yu_e_btn_query) public void query() {
    showDialog();
  }

  public void showDialog() {
    new GasDialog(this).builder()
        .setMsg("确定是否查询表具余额？")
        .setPositiveButton("确定", new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Switches the button to the same disabled look processLogic uses for meterInfoState
            // 0, before any request is sent.
            btn_query.setBackgroundResource(R.drawable.icon_cz_aa2);
            btn_query.setFocusable(false);
            btn_query.setEnabled(false);
            btn_query.setText("查询中");
            // loadDatas reads fields of mGasFeeInfo, so the request is sent only when a record
            // came with the intent.
            if (mGasFeeInfo != null) {
              loadDatas();
            }
          }
        })
        .setNegativeButton("取消", new View.OnClickListener() {
          @Override public void onClick(View v) {

          }
        })
        .show();
  }

  /**
   * Sends supplierId and accountNo from the record as the post parameters. The success handler
   * leaves the screen unchanged.
   */
  private void loadDatas() {
    HashMap<String, String> datas = new HashMap<String, String>();
    datas.put("supplierId", mGasFeeInfo.supplierId);
    datas.put("accountNo", mGasFeeInfo.accountNo);
    OkHttpHelper.getInstance()
        .post("http://app.gasservice.example:8080/app-api/api/customer/gasfee/meter/info/query", datas,
            new LoadingCallback<BaseResult>(GasYueAct.this, null) {
          @Override public void success(BaseResult model) {

          }
        });
  }
}
