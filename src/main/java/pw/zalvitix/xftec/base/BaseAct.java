/*
 * Abstract base activity that runs one fixed setup sequence in onCreate and then gives subclasses
 * shared helpers. The setup order is: resolve the activity through getAct, register a receiver for
 * the "XFTEC_KILL_ALL" action, let the subclass set its layout, tint the status bar, find the
 * optional top-bar views, show the views the subclass picks, and finally run the subclass logic.
 * Later steps depend on earlier ones: the top-bar lookup only finds views after loadLayout has set
 * the content. Most helpers (dialogs, divider views, string and color lookup) read mCurrentAct, so
 * they work only after onCreate has run. Toasts go through getAct instead.
 */
package pw.zalvitix.xftec.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.swipeback.SwipeBackActivity;
import pw.zalvitix.xftec.utils.IdcardUtils;

/**
 * The top-bar views register this activity as their click listener, so a subclass that overrides
 * onClick loses the back handling unless it calls super.
 */
public abstract class BaseAct extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Set from getAct in initView and again in each onResume; it is null until onCreate runs.
	 */
	public BaseAct mCurrentAct;
	
	/**
	 * Null when the layout has no top_view; then the other top-bar fields also stay null and most
	 * top-bar helpers return early.
	 */
	public RelativeLayout mTopBar;
	// 左上返回按钮
	public RelativeLayout mRLTopLeft;
	// 左上返回按钮图标
	public ImageView mIVTopLeft;
	public TextView mTVTopTitle;
	// 右上第一个按钮
	public RelativeLayout mRLTopRightOne;
	public ImageView mIVTopRightOne;
	public TextView mTVTopRight;
	
	/**
	 * Created in registKillReceiver during onCreate and unregistered in onDestroy.
	 */
	private KillReceiver mKillReceiver;
	
	/**
	 * 加载页面布局文件
	 */
	protected abstract void loadLayout();
	
	/**
	 * 获取顶部需要显示的控件
	 */
	protected abstract TopView getTopViews();
	
	/**
	 * 处理页面逻辑
	 */
	protected abstract void processLogic();
	
	/**
	 * Used as the context, the click listener and the toast context, so it should return this
	 * activity's instance.
	 */
	protected abstract BaseAct getAct();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}
	private void initView() {
		
		mCurrentAct = getAct();
		
		registKillReceiver(mCurrentAct);
		
		loadLayout();
		
		setStatusColor();
		
		// Must follow loadLayout, because findViewById searches the content view set there.
		findTopView(mCurrentAct);
		
		// Must follow findTopView so that the hide-then-show step has views to act on.
		showTopView(getTopViews());
		
		// Last, so subclass logic sees a registered receiver, a tinted status bar and a configured
		// top bar.
		processLogic();
	}
	/**
	 * 注册kill receiver
	 */
	public void registKillReceiver(BaseAct act) {
		mKillReceiver = new KillReceiver(act);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("XFTEC_KILL_ALL");
		
		// Paired with unregisterReceiver in onDestroy, which needs this registration to have
		// happened.
		registerReceiver(mKillReceiver, filter);
	}
	
	/**
	 * 设置状态栏颜色
	 */
	public void setStatusColor() {
		// On API 19 and up the status bar is made translucent, so the tint view can draw behind
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
        }
		SystemBarTintManager tintManager = null;
		int color = getStatusColorResId();
		// A subclass returning -1 from getStatusColorResId skips the tint, but the translucent
		// flag set above stays on.
		if (color == -1) {
			return;
		}
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
	}
	/**
	 * FLAG_TRANSLUCENT_STATUS exists only from API 19, and the one caller checks KITKAT before
	 * calling this.
	 */
	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	private void findTopView(BaseAct act) {
		mTopBar = (RelativeLayout) act.findViewById(R.id.top_view);
		// Layouts without a top bar stop here, which is why the top-bar helpers check their fields
		// for null.
		if (mTopBar == null) {
			return;
		}
		
		mRLTopLeft = (RelativeLayout) act.findViewById(R.id.top_rl_left);
		mIVTopLeft = (ImageView) act.findViewById(R.id.top_iv_left);
		mTVTopTitle = (TextView) act.findViewById(R.id.top_tv_title);
		mRLTopRightOne = (RelativeLayout) act.findViewById(R.id.top_rl_right_one);
		mIVTopRightOne = (ImageView) act.findViewById(R.id.top_right_iv_one);
		mTVTopRight = (TextView) act.findViewById(R.id.top_right_tv);
		
		// These clicks reach onClick below, which handles only top_rl_left; the right-side clicks
		// are left for subclasses.
		mRLTopLeft.setOnClickListener(act);
		mRLTopRightOne.setOnClickListener(act);
		mTVTopRight.setOnClickListener(act);
	}

	/**
	 * Null or empty input gives "0.00"; otherwise the value is formatted to two decimals, e.g.
	 * "3.456" becomes "3.46".
	 */
	public String StringToDoubleStr(String number){
        if(!TextUtils.isEmpty(number)) {
            return BaseUtil.formatDouble(number);
        }
        return "0.00";
    }
	
	/**
	 * 顶部各部件显示
	 */
	protected void showTopView(TopView topView) {
		if (mRLTopLeft == null) {
			return;
		}
		// All four are hidden first so that only the views listed by getTopViews end up shown; the
		// icon views are not toggled.
		mRLTopLeft.setVisibility(View.GONE);
		mTVTopTitle.setVisibility(View.GONE);
		mRLTopRightOne.setVisibility(View.GONE);
		mTVTopRight.setVisibility(View.GONE);

		if (topView == null || topView.mViews == null || topView.mViews.size() <= 0) {
			return;
		}

		for (View v : topView.mViews) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置标题
	 */
	public void setTopTitle(String title) {
		// A null or empty title leaves the current title text unchanged.
		if (mTVTopTitle == null || TextUtils.isEmpty(title)) {
			return;
		}
		mTVTopTitle.setText("" + title);
	}
	
	/**
	 * 设置右上按钮图标
	 */
	public void setTopRightIv(int id) {
		// Ids of zero or below are ignored here, while setTopLeftIv applies any id.
		if (mIVTopRightOne != null && id > 0) {
			mIVTopRightOne.setImageResource(id);
		}
	}
	
	/**
	 * 设置左上角图标
	 */
	public void setTopLeftIv(int id) {
		if (mIVTopLeft != null) {
			mIVTopLeft.setImageResource(id);
		}
	}
	
	/**
	 * 设置顶部背景颜色
	 */
	public void setTopViewBackground(int id) {
		mTopBar.setBackgroundResource(id);
	}
	
	/**
	 * 设置状态栏颜色id
	 */
	protected int getStatusColorResId() {
		// Subclasses override this for another color; returning -1 disables the tint.
		return R.color.status_default;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCurrentAct = getAct();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
	}
	
	/**
	 * Returns true only when every argument is non-null and non-empty; the first empty one returns
	 * false at once, and no arguments returns true.
	 */
	public boolean isNotNull(String... params) {
		boolean notNull = false;
		for (String s : params) {
			if (TextUtils.isEmpty(s)) {
				return notNull;
			}
		}
		notNull = true;
		return notNull;
	}
	
	private SharedPreferences mSharedPreferences;
	
	/**
	 * 共享参数文件
	 */
	public SharedPreferences getSharedPreferences() {
		if (mSharedPreferences == null) {
			// Loaded lazily once and cached; this no-argument overload always opens the private
			// file "setting".
			mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}
	
	public void toast(String message) {
		Toast.makeText(getAct(), message, Toast.LENGTH_SHORT).show();
	}
	
	public void toast(int message) {
		// This message id is dropped without showing anything.
		if(message == R.string.no_more_data) return;

		Toast.makeText(getAct(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 判断手机号码是否合法
	 */
	protected boolean isMobileNo(String phoneNum) {
		// Matches exactly eleven digits that start with 13 and any digit, 15 and a digit other
		// than 4, or 180 or 185 to 189.
		String regExp = "^((13[0-9]|15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}
	
	/**
	 * 获取字符串
	 */
	public String getStringByResId(int resid) {
		// Relies on mCurrentAct, so it is usable only after onCreate.
		return mCurrentAct.getResources().getString(resid);
	}
	
	public LoadingDialog dialog;
	
	public void showLoading(String... msg) {
		// While a dialog is already showing, further calls are ignored and its message is not
		// updated.
		if (dialog != null && dialog.isShowing()) return;
		
		// Only msg[0] is used; any further arguments are ignored.
		if (msg == null || msg.length <=0) {
			dialog = new LoadingDialog(mCurrentAct);
		} else {
			dialog = new LoadingDialog(mCurrentAct, msg[0]);
		}
		configDialog();
		dialog.show();
	}
	
	public void hideLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void configDialog() {
		dialog.setCanceledOnTouchOutside(false);
		// The back key cancels the dialog but touches outside do not; the cancel goes through
		// hideLoading.
		dialog.setCancelable(true);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoading();
			}
		});
	}
	
	/**
	 * 获取apk versioncode
	 */
	public String getVersionCode(Context context) {
        PackageInfo packageInfo = null;  
        // "1" is returned when the package lookup fails.
        String versionCode = "1";
        try {  
            PackageManager packageManager =context.getPackageManager();  
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);  
            if (packageInfo != null) {  
            	versionCode = packageInfo.versionCode + "";
            }  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        } 
        return versionCode;
    }
	
	/**
	 * 设置分割线
	 * @return
	 */
	public View getLineView() {
		View view = new View(mCurrentAct);
		view.setBackgroundColor(0xfff0f4f9);
		// 0.5 dp high; at density 2.0 that is 1 px.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mCurrentAct, 0.5f));
		view.setLayoutParams(param);
		return view;
	}
	
	/**
	 * 设置分割线左右margin
	 * @param margin
	 * @return
	 */
	public View getLineViewWithMargin(int margin) {
		View view = new View(mCurrentAct);
		view.setBackgroundColor(0xfff0f4f9);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mCurrentAct, 0.5f));
		// Margins are taken in pixels, not dp.
		param.setMargins(margin, 0, margin, 0);
		view.setLayoutParams(param);
		return view;
	}
	
	/**
	 * 设置宽分割线
	 * @return
	 */
	public View getLineBroadView() {
		View view = new View(mCurrentAct);
		view.setBackgroundColor(0xfff6f8fb);
		// 10 dp high, used as a thick section gap.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mCurrentAct, 10));
		view.setLayoutParams(param);
		return view;
	}
	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 0.5 dp at
		// density 1.5 gives 0.75 + 0.5 = 1.25, so 1 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * px转dip
	 */
	protected int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * A second loading dialog with its own guard, separate from dialog, so both can be managed
	 * independently.
	 */
	protected LoadingDialog mOtherLoadingDialog;
	
	protected void showOtherLoading(String... msg) {
		if (mOtherLoadingDialog != null && mOtherLoadingDialog.isShowing()) return;
		
		if (msg == null || msg.length <= 0) {
			mOtherLoadingDialog = new LoadingDialog(this);
		} else {
			mOtherLoadingDialog = new LoadingDialog(this, msg[0]);
		}
		configOtherDialog();
		mOtherLoadingDialog.show();
	}
	
	protected void hideOtherLoading() {
		if (mOtherLoadingDialog != null && mOtherLoadingDialog.isShowing()) {
			mOtherLoadingDialog.dismiss();
		}
	}
	
	protected void configOtherDialog() {
		mOtherLoadingDialog.setCanceledOnTouchOutside(false);
		mOtherLoadingDialog.setCancelable(true);
		
		mOtherLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideOtherLoading();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.top_rl_left:
			mCurrentAct.finishWithOutAnim();
			// Hiding is posted to a Handler, so it runs on a later message-loop pass using v's
			// window token.
			hideSoftInput(v);
			break;
			
		}
	}
	
	public boolean checkIdCard(String idCard){
		return IdcardUtils.validateCard(idCard);
	}
	
	public boolean checkMobile(String mobile, String toastStr) {
		// Looser than isMobileNo: any eleven characters starting with "1" pass, e.g.
		// "12345678901"; on failure the given text is toasted.
		if (mobile.startsWith("1") && mobile.length() == 11) {
			return true;
		} else {
			toast(toastStr);
		}
		return false;
	}

	public boolean checkEditText(EditText et, String toastStr) {
		boolean isOk = true;
		// Whitespace-only input counts as empty; on failure the field is toasted and also given
		// focus.
		String str = et.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			toast(toastStr);
			et.requestFocus();
			isOk = false;
		}
		return isOk;
	}
	/**
	 * Same check for a TextView, but without requesting focus.
	 */
	public boolean checkEditText(TextView tv, String toastStr) {
		boolean isOk = true;
		String str = tv.getText().toString().trim();
		if (TextUtils.isEmpty(str)) {
			toast(toastStr);
			isOk = false;
		}
		return isOk;
	}
	/**
	 * 获取颜色
	 */
	public int getColorByResId(int resId) {
		return mCurrentAct.getResources().getColor(resId);
	}
	
	/**
	 * 隐藏键盘 延迟发送
	 */
	public void hideSoftInput(final View v) {
		// The Handler is created on the calling thread's looper, so this must be called from a
		// thread that has one, as the UI thread does.
		new Handler().post(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	
	public void showSoftInput(View view){
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED shows the keyboard even when the user has not asked for it.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	public void setSelection(EditText et){
		String str = et.getText().toString();
		// Places the cursor after the last character.
		et.setSelection(str.length());
	}
}
