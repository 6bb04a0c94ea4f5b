/*
 * Receives WeChat Pay results and notifies the rest of the app through a broadcast or an EventBus
 * string event. onCreate and onNewIntent pass the incoming intent to the WeChat API, which calls
 * back onResp with this activity as handler. On success, the shared Config gas-fee info and
 * background flag choose the notification; the activity finishes after every result.
 */
package pw.zalvitix.xftec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.bean.GasFeeInfo;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pay_result);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent reflects the latest result when this activity
        // instance is reused.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        Log.i(ImageLoader.TAG, "onResp: " + new Gson().toJson(resp));
        // errCode 0 is WeChat's success code; any other result sends nothing and only finishes.
        if (resp.errCode == 0) {
            Config.isWXPay = 1;
            GasFeeInfo gasfeeinfo = Config.GASFEEINFO;
            // Without gas-fee info the finish broadcast is sent.
            if (gasfeeinfo == null) {
                Intent intent = new Intent("XF_FINISH_ACTIVITY_WX_CONG_ZI");
                sendBroadcast(intent);
            } else {
                if (gasfeeinfo.payMode.intValue() == 1 || gasfeeinfo.payMode.intValue() == 2 || gasfeeinfo.payMode.intValue() == 5) {
                    Intent sendIntent = new Intent("XF_FINISH_ACTIVITY_WX_CONG_ZI");
                    sendBroadcast(sendIntent);
                } else if (gasfeeinfo.payMode.intValue() == 6 || gasfeeinfo.payMode.intValue() == 7) {
                    // For modes 6 and 7, an ICORBACKGROUND of 0 sends the broadcast and any other
                    // value posts the event.
                    if (Config.ICORBACKGROUND == 0) {
                        Intent sendIntent2 = new Intent("XF_FINISH_ACTIVITY_WX_CONG_ZI");
                        sendBroadcast(sendIntent2);
                    } else {
                        EventBus.getDefault().post("event_string_pay_msg");
                    }
                } else if (gasfeeinfo.payMode.intValue() == 3 || gasfeeinfo.payMode.intValue() == 4 || gasfeeinfo.payMode.intValue() == 6 || gasfeeinfo.payMode.intValue() == 7) {
                    EventBus.getDefault().post("event_string_pay_msg");
                }
            }
        }
        finish();
    }
}
