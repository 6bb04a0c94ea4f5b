package pw.zalvitix.xftec.libs.pay.zfb;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Starts an Alipay payment for an order string the server has already signed. The SDK's pay()
 * blocks until the user is done, so it runs on a worker thread; its raw answer
 * (resultStatus={…};memo={…};result={…}, read with PayResult) goes to the handler as a Message
 * with what == 1 and obj = the answer String.
 */
public class Alipay {

	/** The Message.what the handler gets the answer with. */
	private static final int SDK_PAY_FLAG = 1;

	private final Activity mActivity;
	private final String mOrderInfo;
	private final Handler mHandler;

	public Alipay(Activity act, String orderInfo, Handler handler) {
		mActivity = act;
		mOrderInfo = orderInfo;
		mHandler = handler;
	}

	public void pay() {
		// The thread holds mActivity until the SDK returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(mOrderInfo, true);
				// The Message is delivered on the handler's own thread, so a main-looper handler
				// gets the answer on the UI thread.
				Message.obtain(mHandler, SDK_PAY_FLAG, result).sendToTarget();
			}
		}, "alipay").start();
	}
}
