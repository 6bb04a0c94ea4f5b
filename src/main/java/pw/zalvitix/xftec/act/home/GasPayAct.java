/*
 * Shows the gas-payment screen: a tab strip over a ViewPager with one GasPayFmt page per gas-fee
 * record fetched from the server, and an image that opens the address-add screen. processLogic
 * registers a FinishActReceiver for the XF_FINISH_ACTIVITY_GAS_PAY broadcast, starts the fee-list
 * request, and asks the user to turn Bluetooth on if it is off. onDestroy unregisters that
 * receiver. The pages are built only in the request's success callback, so the pager has no pages
 * until a response with a body arrives.
 */
package pw.zalvitix.xftec.act.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.GasFeeResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.vpi.TabPageIndicator;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

public class GasPayAct extends BaseAct {

  /**
   * Starts this screen from any context; it passes no extras.
   */
  public static void show(Context ctx) {
    ctx.startActivity(new Intent(ctx, GasPayAct.class));
  }

  @Override protected BaseAct getAct() {
    return this;
  }

  @Override protected void loadLayout() {
    setContentView(R.layout.gas_pay_act);
    // The binding fills mIndicator, mViewPager and iv_add_address. The request callback in
    // loadDatas uses those fields directly.
    ButterKnife.bind(this);
  }

  @Override protected TopView getTopViews() {
    return new TopView(mRLTopLeft, mTVTopTitle);
  }

  @Bind(R.id.gas_pay_indicator) TabPageIndicator mIndicator;
  @Bind(R.id.gas_pay_viewpager) ViewPager mViewPager;

  @Override protected void processLogic() {
    setTopTitle("燃气缴费");
    // Registered here and unregistered in onDestroy. The pair must stay balanced, because
    // unregistering a receiver that was never registered throws IllegalArgumentException.
    mFinishActReceiver = new FinishActReceiver(this);
    IntentFilter intent = new IntentFilter();
    intent.addAction("XF_FINISH_ACTIVITY_GAS_PAY");
    registerReceiver(mFinishActReceiver, intent);

    loadDatas();

    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    mBluetoothAdapter = bluetoothManager.getAdapter();

    // Devices without Bluetooth have no adapter
    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
      // Runs only when the device has an adapter and it is off, so a device without Bluetooth or
      // with Bluetooth on sees no prompt.
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mFinishActReceiver);
  }

  private BaseFmtAdapter mAdapter;
  private FinishActReceiver mFinishActReceiver;

  /**
   * Turns each fetched gas-fee record into one tab. The record's tag becomes the title and
   * GasPayFmt.show(info) the page, so titles and fragments stay index-aligned.
   */
  private void loadDatas() {
    OkHttpHelper.getInstance()
        .post("http://app.gasservice.example:8080/app-api/api/customer/gasfee/list", null,
            new LoadingCallback<GasFeeResult>(this, false, null) {
              @Override public void success(GasFeeResult model) {
                // A response with no body returns before any adapter is set, leaving the screen
                // without tabs.
                if (model.body == null) return;
                ArrayList<BaseFmt> fragments = new ArrayList<BaseFmt>();
                ArrayList<String> titles = new ArrayList<String>();
                for (GasFeeInfo info : model.body) {
                  titles.add(info.tag);
                  fragments.add(GasPayFmt.show(info));
                }
                // The indicator takes its tabs from the pager's adapter, so setAdapter must come
                // before setViewPager. notifyDataSetChanged then redraws the tabs.
                mAdapter = new BaseFmtAdapter(getSupportFragmentManager(), fragments, titles);
                mViewPager.setAdapter(mAdapter);
                mIndicator.setViewPager(mViewPager);
                mIndicator.notifyDataSetChanged();

                // A limit equal to the page count keeps every fee page alive while swiping; three
                // records give 3, so no page is destroyed. An empty body gives 0, which ViewPager
                // raises to its default of 1.
                mViewPager.setOffscreenPageLimit(titles.size());
              }
            });
  }

  @Bind(R.id.gas_pay_iv_add) ImageView iv_add_address;

  /**
   * Runs when the add image is tapped, through its binder. Opens the address-add screen and
   * ignores the clicked view.
   */
  @OnClick(R.id.gas_pay_iv_add) public void addAddress(View v) {
    AddressAddAct.show(this);
  }

  private BluetoothAdapter mBluetoothAdapter;
  /**
   * Request code sent with the enable-Bluetooth prompt; the prompt's result comes back under this
   * code.
   */
  private static final int REQUEST_ENABLE_BT = 1;
}
