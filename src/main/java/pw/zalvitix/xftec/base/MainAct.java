/*
 * Hosts the four main tabs in a ViewPager and builds one RadioButton per tab. Its id is the tab's
 * index, so the radio group and the pager drive each other through onCheckedChanged and
 * onPageSelected. It registers with EventBus for string events while it lives. It also takes
 * activity results started from the home tab: a picked city is stored in Config.CITY_DEFAULT and
 * broadcast, and every other result is passed to the HomeFmt instance.
 */
package pw.zalvitix.xftec.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.account.AccountFmt;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.act.home.HomeFmt;
import pw.zalvitix.xftec.act.home.HomeMsgAct;
import pw.zalvitix.xftec.act.me.MeFmt;
import pw.zalvitix.xftec.act.order.OrderFmt;

/**
 * 主页：底部四个标签 首页/订单/账户/我的
 */
public class MainAct extends BaseAct implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private RadioGroup mTabs;
	/**
	 * Kept in a field, not only in the adapter's list, because onActivityResult forwards results
	 * to this same instance.
	 */
	private HomeFmt mHomeFmt = new HomeFmt();

	public static void show(Context context) {
		context.startActivity(new Intent(context, MainAct.class));
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.main_act);
		mPager = (ViewPager) findViewById(R.id.main_vp);
		mTabs = (RadioGroup) findViewById(R.id.main_rg_tabs);
	}

	@Override
	protected TopView getTopViews() {
		return null;
	}

	@Override
	protected int getStatusColorResId() {
		// 各标签页自己画状态栏
		return -1;
	}

	@Override
	protected void processLogic() {
		ArrayList<BaseFmt> fmts = new ArrayList<BaseFmt>();
		ArrayList<String> titles = new ArrayList<String>();
		fmts.add(mHomeFmt);
		titles.add("首页");
		fmts.add(new OrderFmt());
		titles.add("订单");
		fmts.add(new AccountFmt());
		titles.add("账户");
		fmts.add(new MeFmt());
		titles.add("我的");

		// With four pages, a limit of 3 keeps every tab's fragment alive when another tab is
		// shown.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new BaseFmtAdapter(getSupportFragmentManager(), fmts, titles));
		mPager.addOnPageChangeListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < titles.size(); i++) {
			RadioButton tab = (RadioButton) inflater.inflate(R.layout.main_tab, mTabs, false);
			// The id equals the page index, which is what lets onCheckedChanged pass checkedId
			// straight to setCurrentItem.
			tab.setId(i);
			tab.setText(titles.get(i));
			mTabs.addView(tab);
		}
		// The listener is set before check(0), so the first check also moves the pager to page 0.
		mTabs.setOnCheckedChangeListener(this);
		if (!titles.isEmpty()) {
			mTabs.check(0);
		}
		// Paired with the unregister in onDestroy. Between the two, onEventMainThread receives the
		// string events.
		EventBus.getDefault().register(this);
	}

	/**
	 * 推送通知被点开：打开消息列表
	 */
	public void onEventMainThread(String event) {
		if (Config.EVENT_STRING_OPEN_MSG.equals(event)) {
			HomeMsgAct.show(this);
		}
	}

	/**
	 * 首页由本页发起的请求（选城市、打开 GPS 等）结果都到这里：选好的城市记下并通知首页，其余交回首页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000：CityListAct.show 的请求码
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			Config.CITY_DEFAULT = data.getStringExtra("city");
			// Sends the new city to HomeFmt's receiver, so the home tab updates without being
			// reloaded.
			sendBroadcast(new Intent(HomeFmt.SwitchCityReceiver.ACTION).putExtra("city", Config.CITY_DEFAULT));
		} else {
			mHomeFmt.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// false switches pages without the scroll animation when a tab is tapped.
		mPager.setCurrentItem(checkedId, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the checked tab in step when the user swipes pages.
		mTabs.check(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
