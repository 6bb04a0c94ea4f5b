/*
 * A broadcast receiver tied to one BaseAct, which it finishes without animation on any broadcast
 * delivered to it.
 */
package pw.zalvitix.xftec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pw.zalvitix.xftec.base.BaseAct;

/*
这个用来接收结束当前activity的广播
 */
public final class FinishActReceiver extends BroadcastReceiver {

    /**
     * onReceive never reads the intent's action, so these constants only matter for the filter the
     * receiver is registered with.
     */
    public static final String ACTION = "XF_FINISH_ACTIVITY";
    public static final String ACTION_GAS_PAY="XF_FINISH_ACTIVITY_GAS_PAY";
    public static final String ACTION_GAS_FEE="XF_FINISH_ACTIVITY_GAS_FEE";
    public static final String ACTION_WX_CONG_ZI="XF_FINISH_ACTIVITY_WX_CONG_ZI";
    public static final String ACTION_QC_CONG_ZI="XF_FINISH_ACTIVITY_QC_CONG_ZI";
    private BaseAct mActivity;

    public FinishActReceiver(BaseAct activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.finishWithOutAnim();
    }

}
