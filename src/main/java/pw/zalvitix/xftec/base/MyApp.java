/*
 * Sets up process-wide state when the app starts: the static instance, a private "setting"
 * preferences file, the package name and version, the screen width and status-bar height, then the
 * database, image loader and push service. The push device id is read only after the push service
 * is initialised. Other classes read these static fields, which hold their defaults until onCreate
 * has run.
 */
package pw.zalvitix.xftec.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.activeandroid.ActiveAndroid;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import pw.zalvitix.xftec.bean.UserInfo;

/**
 * The static fields are written only in onCreate, so they are ready before any activity is
 * created.
 */
public class MyApp extends Application {

	public static MyApp instance;
	/** 当前登录用户，密码为md5值 */
	public static UserInfo mUser;

	public static String DEVICE_ID;
	public static String PACKAGE_NAME;
	public static int VERSION_CODE;
	public static String VERSION_NAME;
	/** 状态栏高度 px */
	public static int STATUS_HEIGHT;
	/** 屏幕宽度 px */
	public static int mWidth;

	public SharedPreferences pre;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pre = getSharedPreferences("setting", Context.MODE_PRIVATE);

		PACKAGE_NAME = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			VERSION_CODE = info.versionCode;
			VERSION_NAME = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure VERSION_CODE stays 0 and VERSION_NAME stays null.
			e.printStackTrace();
		}
		mWidth = getResources().getDisplayMetrics().widthPixels;
		// Looks up the platform's status-bar height resource by name. A lookup that finds nothing
		// returns 0, which leaves STATUS_HEIGHT at 0.
		int statusId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusId > 0) {
			STATUS_HEIGHT = getResources().getDimensionPixelSize(statusId);
		}

		// ActiveAndroid must be ready before SplashAct runs its first Select on the saved user.
		ActiveAndroid.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		PushServiceFactory.init(this);
		// Needs PushServiceFactory.init on the line above to have run first.
		DEVICE_ID = PushServiceFactory.getCloudPushService().getDeviceId();
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Same result as BaseAct.dip2px, for code that holds no activity.
		return BaseAct.dip2px(context, dpValue);
	}
}
