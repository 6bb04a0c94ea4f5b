/*
 * Presents one text field with the top bar's right text view acting as a confirm button that hides
 * the soft keyboard, shows a success toast and closes the screen without animation.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;

public class ModifyHuHaoAct extends BaseAct {
	
	@Bind(R.id.modify_hu_hao_et_name)
	EditText et_name;
	
	public static void show(Context context) {
		Intent intent = new Intent(context, ModifyHuHaoAct.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.modify_hu_hao_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		// The third view is passed because processLogic sets text and a click listener on
		// mTVTopRight.
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void processLogic() {
		setTopTitle("修改户号");
		mTVTopRight.setText("确定");
		mTVTopRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput(et_name);
				toast("修改成功！");
				finishWithOutAnim();
			}
		});
		
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected BaseAct getAct() {
		return ModifyHuHaoAct.this;
	}
	
	/**
	 * Overrides the base version so the keyboard is hidden in a Runnable posted to this screen's
	 * handler rather than at once; the window token of the given view identifies the window whose
	 * input is dismissed, so the view must still be attached when the Runnable runs.
	 */
	@Override
	public void hideSoftInput(final View v) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		mHandler.sendEmptyMessageDelayed(1, 200);
	}

}
