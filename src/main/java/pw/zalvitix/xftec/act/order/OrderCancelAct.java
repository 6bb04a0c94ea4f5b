/*
 * Screen where a customer enters a reason and cancels a repair order. show starts it with the
 * order id in an intent extra, and processLogic reads that id back. Tapping confirm checks that
 * the reason is non-empty, then asks for confirmation in a dialog. Only after confirmation does it
 * post the order id to the cancel endpoint. On success it broadcasts a close event for the order
 * detail screen, shows a toast and finishes. The soft keyboard is hidden on pause through a
 * main-thread handler.
 */
package pw.zalvitix.xftec.act.order;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

/**
 * 取消订单
 */

public class OrderCancelAct extends BaseAct {

    /**
     * Holds the order id from the launching intent; after processLogic it is an empty string
     * rather than null. It is the only value sent with the cancel request.
     */
    private String mOrderId;

    @Bind(R.id.order_cancel_et)
    EditText et;
    @Bind(R.id.order_cancel_tv_sure)
    TextView tv_sure;

    public static void show(Context context, String orderId) {
        Intent i = new Intent(context, OrderCancelAct.class);
        // This key must match the one read back in processLogic.
        i.putExtra("string_one", orderId);
        context.startActivity(i);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.order_cancel_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("取消订单");
        mOrderId = getIntent().getStringExtra("string_one");
        // Null and empty extras both become "", so the request map never holds null.
        mOrderId = !TextUtils.isEmpty(mOrderId) ? mOrderId : "";
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @OnClick({R.id.order_cancel_tv_sure})
    public void clickView(View v) {
        // The text is trimmed so that a reason made only of spaces counts as empty and is
        // rejected.
        String desc = et.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            toast("请输入取消原因！");
            et.requestFocus();
            return;
        }
        // Cancellation runs only from the dialog's positive button; the negative button is given
        // no listener.
        new OarageAlertDialog(this).builder()
                .setTitle("是否确认取消？")
                .setPositiveButton("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                }).setNegativeButton("否", null)
                .show();
    }

    private void cancelOrder() {
        /*取消订单
        orderId:订单id*/
        Map<String, String> parames = new HashMap<>();
        parames.put("orderId", mOrderId);
        // Only success is overridden, so failures fall to LoadingCallback's own handling.
        OkHttpHelper.getInstance().post("http://app.example:8080/service-api/api/customer/repair/order/cancel", parames, new LoadingCallback<BaseResult>(this, true, null) {

            @Override
            public void success(BaseResult response) {
                // This string event lets any subscriber, such as the order detail screen, close
                // now that the order is cancelled.
                EventBus.getDefault().post("event_string_close_order_detail");
                OrderCancelAct.this.toast("取消成功！");
                OrderCancelAct.this.finishWithOutAnim();
            }
        });
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground.
        hideSoftInput(et);
        super.onPause();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * 收起软键盘
     */
    @Override
    public void hideSoftInput(final View v) {
        // Posting defers the hide until the main thread reaches the runnable; the view's window
        // token is read at that point.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Message 1 arrives after 200 ms at handleMessage, which does nothing with it.
        mHandler.sendEmptyMessageDelayed(1, 200);
    }
}
