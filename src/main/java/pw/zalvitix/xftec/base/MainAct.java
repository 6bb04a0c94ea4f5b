package pw.zalvitix.xftec.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.account.AccountFmt;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.act.me.MeFmt;
import pw.zalvitix.xftec.act.order.OrderFmt;

/**
 * 主页：底部四个标签 首页/订单/账户/我的
 */
public class MainAct extends BaseAct implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private RadioGroup mTabs;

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
		fmts.add(new OrderFmt());
		titles.add("订单");
		fmts.add(new AccountFmt());
		titles.add("账户");
		fmts.add(new MeFmt());
		titles.add("我的");

		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new BaseFmtAdapter(getSupportFragmentManager(), fmts, titles));
		mPager.addOnPageChangeListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < titles.size(); i++) {
			RadioButton tab = (RadioButton) inflater.inflate(R.layout.main_tab, mTabs, false);
			tab.setId(i);
			tab.setText(titles.get(i));
			mTabs.addView(tab);
		}
		mTabs.setOnCheckedChangeListener(this);
		if (!titles.isEmpty()) {
			mTabs.check(0);
		}
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mPager.setCurrentItem(checkedId, false);
	}

	@Override
	public void onPageSelected(int position) {
		mTabs.check(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
