/*
 * Shows a short countdown before moving on to the NFC card screen, carrying the purchase info
 * passed in through show. A Timer thread decrements mCount each second and posts it to handler,
 * which shows the number and, at zero, opens CongZiNFCCardGasAct_4442_BXD. onResume and a tap on
 * the panel restart the countdown. onPause cancels it and drops queued ticks, so the next screen
 * opens only while this one is in front.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.GasFeeInfo;

@SuppressLint("HandlerLeak")
public class CongZiNFCCardAct extends BaseAct {

    @Bind(R.id.gas_cz_dk_1)
    TextView tv_Scan;

    @Bind(R.id.gas_cz_dk_2)
    TextView tv_Time;

    @Bind(R.id.gas_cz_dk_3)
    TextView tv_Second;

    @Bind(R.id.gas_cz_nfc_ll_scan_panel)
    LinearLayout ll_Scan;

    private Timer mTimer;
    /**
     * Starting at 3, ticks at 0 s, 1 s and 2 s send 2, 1 and 0, so the next screen opens about two
     * seconds after a start. cancelTimer resets the count to 3.
     */
    private int mCount = 3;

    private GasFeeInfo mGasFeeInfo;

    /**
     * At 0 this opens the next screen and finishes this one, so going back does not return to a
     * new countdown.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_Time.setText(msg.what + "");
            } else {
                cancelTimer();
                CongZiNFCCardGasAct_4442_BXD.show(CongZiNFCCardAct.this, mGasFeeInfo);
                finish();
            }
        }
    };

    public static void show(Context context, GasFeeInfo gasFeeInfo) {
        Intent intent = new Intent(context, CongZiNFCCardAct.class);
        intent.putExtra("obj_one", gasFeeInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.gas_cong_zi_nfc_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("NFC卡");
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        // getCodeTime cancels a running timer and resets the count first, so a later start from
        // onResume replaces this one rather than adding a second.
        getCodeTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tv_Scan.setText("倒计时");
        tv_Time.setVisibility(View.VISIBLE);
        tv_Second.setVisibility(View.VISIBLE);
        getCodeTime();
    }

    /**
     * The timer is cancelled while paused and pending ticks are dropped; onResume starts a new
     * countdown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ticks run on the Timer thread; only the message to handler reaches the views.
     */
    public void getCodeTime() {
        this.cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mCount > 0) {
                    mCount--;
                    handler.sendEmptyMessage(mCount);
                } else {
                    cancelTimer();
                }
            }
        }, 0, 1000);
    }

    /**
     * The count is reset only when a timer existed, which lets each new getCodeTime count from 3
     * again.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 3;
        }
    }

    /**
     * Only restarts the countdown. No views are hidden at zero on this screen, because handler
     * leaves it instead.
     */
    @OnClick({R.id.gas_cz_nfc_ll_scan_panel})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.gas_cz_nfc_ll_scan_panel:
                tv_Scan.setText("倒计时");
                tv_Time.setVisibility(View.VISIBLE);
                tv_Second.setVisibility(View.VISIBLE);
                getCodeTime();
                break;
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
