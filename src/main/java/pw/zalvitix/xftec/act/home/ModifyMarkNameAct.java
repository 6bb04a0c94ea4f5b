/*
 * Presents one text field whose top bar's right text view acts as a confirm button that shows a
 * success toast and closes the screen without animation.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;

public class ModifyMarkNameAct extends BaseAct {
	
	@Bind(R.id.modify_mark_name_et_name)
	EditText et_name;
	
	public static void show(Context context) {
		Intent intent = new Intent(context, ModifyMarkNameAct.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void loadLayout() {
		setContentView(R.layout.modify_mark_name_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		// The third view is needed because processLogic sets the confirm text and click listener
		// on mTVTopRight.
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}

	@Override
	protected void processLogic() {
		setTopTitle("修改家庭名称");
		mTVTopRight.setText("确定");
		mTVTopRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toast("修改成功！");
				finishWithOutAnim();
			}
		});
		
	}

	@Override
	protected BaseAct getAct() {
		return ModifyMarkNameAct.this;
	}

}
