/*
 * Shows the signed-in user's profile header and a menu of rows that open other screens. The name
 * and phone are first filled from the cached MyApp.mUser. loadDatas then fetches the customer info
 * endpoint and, on success, replaces MyApp.mUser and redraws through updateUI, which also loads
 * the circular head picture. The fetch runs on view creation, in onResume and in onShow, so the
 * shared MyApp.mUser is refreshed whenever the fragment resumes or is shown.
 */
package pw.zalvitix.xftec.act.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.AddressListAct;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.UserInfoResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;

@SuppressLint("InflateParams")
public class MeFmt extends BaseFmt {

	@Bind(R.id.me_view_status)
	View view_status;

	@Bind(R.id.me_tv_name)
	TextView tv_name;
	@Bind(R.id.me_tv_phone)
	TextView tv_phone;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_me_fmt, null);
		ButterKnife.bind(this, rootView);

		initStatusView();

		// The cached values appear at once, before the network response arrives.
		tv_name.setText(MyApp.mUser.realname);
		tv_phone.setText(MyApp.mUser.phone);
		loadDatas();
		return rootView;
	}

	private void loadDatas() {
		OkHttpHelper.getInstance().post("http://api.example:8080/app-api/api/customer/info",
				null, new LoadingCallback<UserInfoResult>(getActivity(),
						false, null) {
					
					public void success(UserInfoResult result) {
						if (result != null && result.body != null) {
							// The response becomes the shared user object, so other code reading
							// MyApp.mUser sees the new data.
							MyApp.mUser = result.body;
							updateUI();
						}
					}
				});

	}

	private void updateUI() {
		// Guards the case where no user object is set, leaving the views as they were.
		if (MyApp.mUser == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(
				Config.getImagePath(MyApp.mUser.headPic), me_iv_head,
				Config.OptionsCircle);
		tv_name.setText(MyApp.mUser.realname);
		tv_phone.setText(MyApp.mUser.phone);
	}

	@Bind(R.id.me_iv_head)
	ImageView me_iv_head;

	@Bind(R.id.me_rl_login)
	RelativeLayout me_rl_login;

	@Bind(R.id.me_rl_sc)
	RelativeLayout me_rl_sc;

	@Bind(R.id.me_rl_jf)
	RelativeLayout me_rl_jf;

	@Bind(R.id.me_rl_address)
	RelativeLayout me_rl_address;

	@Bind(R.id.me_rl_yj)
	RelativeLayout me_rl_yj;

	@Bind(R.id.me_rl_setting)
	RelativeLayout me_rl_setting;

	@OnClick({ R.id.me_rl_login, R.id.me_rl_jf, R.id.me_rl_address,
			R.id.me_rl_setting, R.id.me_rl_yj, R.id.me_rl_sc })
	public void clickView(View view) {
		switch (view.getId()) {
		case R.id.me_rl_login:
			MyInfoAct.show(getActivity());
			break;
		case R.id.me_rl_sc:
			MyCollectListAct.show(getActivity());
			break;
		case R.id.me_rl_jf:
			IntegralAct.show(getActivity());
			break;
		case R.id.me_rl_address:
			AddressListAct.show(getActivity(), 2, "");
			break;
		case R.id.me_rl_yj:
			SuggestAct.show(getActivity());
			break;
		case R.id.me_rl_setting:
			SettingAct.show(getActivity());
			break;
		}
	}

	private void initStatusView() {
		// The cast requires view_status to sit in a LinearLayout in tab_me_fmt; any other parent
		// would throw ClassCastException. Its height is then set, in pixels, to
		// MyApp.STATUS_HEIGHT.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_status.getLayoutParams();
		params.height = MyApp.STATUS_HEIGHT;
		view_status.setLayoutParams(params);
	}

	public void onShow() {
		loadDatas();
	}

	public void onHide() {
	}

	@Override
	public void onResume() {
		super.onResume();
		loadDatas();
	}
}
