/*
 * Base FragmentActivity that adds finishWithOutAnim: finish() followed by
 * overridePendingTransition(0, 0), so the page closes with no exit animation.
 */
package pw.zalvitix.xftec.libs.swipeback;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的父类
 */
public class SwipeBackActivity extends FragmentActivity {

	/**
	 * 关闭页面，不播放退出动画
	 */
	public void finishWithOutAnim() {
		finish();
		overridePendingTransition(0, 0);
	}
}
