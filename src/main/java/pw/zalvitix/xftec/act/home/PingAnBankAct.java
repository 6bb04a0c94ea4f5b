/*
 * A WebViewActivity subclass whose only addition is show, which starts it with the page address in
 * the "URI" extra.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;

import pw.zalvitix.xftec.base.WebViewActivity;

/**
 * 平安银行的 H5 页面：信用卡申请、收银台
 */
public class PingAnBankAct extends WebViewActivity {

	public static void show(Context context, String url) {
		Intent intent = new Intent(context, PingAnBankAct.class);
		intent.putExtra("URI", url);
		context.startActivity(intent);
	}
}
