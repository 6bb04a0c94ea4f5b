/*
 * Closes the activity it was built with when the kill broadcast arrives. When finisheAll is true
 * or missing, it also ends the whole process half a second later.
 */
package pw.zalvitix.xftec.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 广播接收器，用于接收系统所有退出广播，以便根据具体业务关闭所有activity并退出系统
 */
@SuppressLint("HandlerLeak")
public final class KillReceiver extends BroadcastReceiver {

	private Activity mActivity;
	
	public static final String ACTION = "XFTEC_KILL_ALL";
	
	public KillReceiver(Activity act) {
		super();
		mActivity = act;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("---------------");
		// The extra defaults to true, so a broadcast without it kills the process; LoginAct sends
		// false to close other screens but keep the process alive.
		boolean finishAll = intent.getBooleanExtra("finisheAll", true);
		if(mActivity instanceof BaseAct){
			((BaseAct)mActivity).finishWithOutAnim();
		}else{
			mActivity.finish();
		}
		
		if(!finishAll) return ;
		
		Handler han = new Handler(){
			public void handleMessage(Message msg) {
				android.os.Process.killProcess(android.os.Process.myPid());    //获取PID 
				System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
			};
		};
		// The 500 ms delay gives the finish calls time to run before killProcess and System.exit.
		han.sendEmptyMessageDelayed(0, 500);
		
	}

}
