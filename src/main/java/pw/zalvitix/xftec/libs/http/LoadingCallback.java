/*
 * Adds loading feedback to a BaseCallback: before() records a start time and shows a SpotsDialog
 * when loading is enabled and no MaterialRefreshLayout is given, and after() dismisses the dialog
 * and finishes the refresh layout's refresh and load-more through a handler. fail() hands the code
 * and message to a second handler, which toasts the message and, for code E1002, broadcasts
 * XFTEC_KILL_ALL and opens LoginAct. Both handlers use the no-argument Handler constructor, so
 * they run on the looper of the thread that constructs the callback.
 */
package pw.zalvitix.xftec.libs.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;

import pw.zalvitix.xftec.base.LoginAct;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;

public abstract class LoadingCallback<T> extends BaseCallback<T> {
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private SpotsDialog dialog;
    private Context mContext;
    private boolean mShowLoading = true;
    private long startTime;
    private long endTime;

    public LoadingCallback(Context context, MaterialRefreshLayout materialRefreshLayout) {
        dialog = new SpotsDialog(context);
        mContext = context;
        mMaterialRefreshLayout = materialRefreshLayout;
    }

    public LoadingCallback(Context context, boolean showLoading, MaterialRefreshLayout materialRefreshLayout) {
        dialog = new SpotsDialog(context);
        mContext = context;
        mShowLoading = showLoading;
        mMaterialRefreshLayout = materialRefreshLayout;
    }

    public void showLoading() {
        startTime = System.currentTimeMillis();
        // With a refresh layout its own indicator is used instead of the dialog; startTime is
        // still recorded for after().
        if (mShowLoading&&dialog != null&&mMaterialRefreshLayout == null) {
            dialog.show();
        }

    }

    public void dismissLoading() {
        // Only dismisses when the context is an Activity that isn't finishing; with any other
        // context the dialog stays up.
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity != null && !activity.isFinishing() && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void before() {
        showLoading();
    }


    @Override
    public void after() {
        endTime = System.currentTimeMillis();
            Log.i("访问耗时",
                    (endTime - startTime) + "ms");
        long delayMillis = 0;
        // Keeps the indicator up at least 5 ms: a request that took 2 ms delays the dismissal by 3
        // ms, one that took 40 ms by 0.
        if (endTime - startTime < 5) {
            System.out.println("加载太快了，要慢点");
            delayMillis = 5 - (endTime - startTime);
        }
        afterHandler.sendEmptyMessageDelayed(0, delayMillis);
    }

    public final Handler afterHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoading();
            if (mMaterialRefreshLayout != null) {
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
            }
        }

        ;
    };

    @Override
    public void fail(String code, String msg, Exception e) {
        // fail may be called from the network thread, so the toast is posted to mHandler instead
        // of being shown here.
        CodeMsg codeMsg = new CodeMsg(code, msg);
        Message message = Message.obtain();
        message.obj = codeMsg;
        mHandler.sendMessage(message);
    }

    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            CodeMsg codeMsg = (CodeMsg) msg.obj;
            Toast toast = Toast.makeText(mContext, codeMsg.msg, Toast.LENGTH_LONG);
            toast.show();
            if ("E1002".equals(codeMsg.code)) {
                Intent intent = new Intent("XFTEC_KILL_ALL");
                intent.putExtra("finisheAll", false);
                mContext.sendBroadcast(intent);
                LoginAct.show(mContext);
            }

        }

        ;
    };

    class CodeMsg implements Serializable {
        private static final long serialVersionUID = 1L;
        public String code;
        public String msg;

        public CodeMsg(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
