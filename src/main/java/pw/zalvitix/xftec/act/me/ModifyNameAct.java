/*
 * Lets the user edit their real name. The field starts with MyApp.mUser.realname, the top-right
 * button validates the trimmed input, and modifyName posts it to the customer modify endpoint. On
 * success the cached user is updated and saved, a result intent is set and the screen closes.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

public class ModifyNameAct extends BaseAct {
	
	@Bind(R.id.modify_name_et_name)
	EditText et_name;

	public static void show(Context context) {
		Intent intent = new Intent(context, ModifyNameAct.class);
		context.startActivity(intent);
	}
	
	protected void loadLayout() {
		setContentView(R.layout.modify_name_act);
		ButterKnife.bind(this);
	}
	
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
	}
	
	protected void processLogic() {
		setTopTitle("修改名字");
		mTVTopRight.setText("确定");
		mTVTopRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes input made only of spaces count as empty, which shows a prompt
				// instead of sending a request.
				String name = et_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					toast("请输入名字！");
				} else {
					modifyName(name);
				}
			}
		});
		
		et_name.setText(MyApp.mUser.realname);
		setSelection(et_name);
	}
	
	private void modifyName(final String name) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("realname", name);
		OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/customer/modify", map, new LoadingCallback<BaseResult>(ModifyNameAct.this, null) {
			
			public void success(BaseResult result) {
				// The local copy changes only after the server accepts the name, so a failed
				// request leaves the cached user as it was.
				MyApp.mUser.realname = name;
				MyApp.mUser.save();
				toast("修改成功！");
				Intent intent = new Intent();
				// Callers that started this screen for a result can read the new name from the
				// "name" extra.
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finishWithOutAnim();
			}
		});
	}

	
	protected BaseAct getAct() {
		return this;
	}
}
