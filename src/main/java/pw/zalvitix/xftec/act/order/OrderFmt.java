/*
 * Builds the order screen: a themed tab layout whose ViewPager holds four OrderListFmt pages, one
 * per order-state filter, linked to a TabPageIndicator. onCreateView inflates and binds the
 * layout, sizes the status spacer, then loadDatas fills mTitles and mFmtList in the same order, so
 * tab i labels page i. onDetach uses reflection to clear the support Fragment's private child
 * fragment manager field. onShow and onHide do nothing.
 */
package pw.zalvitix.xftec.act.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.lang.reflect.Field;
import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BaseFmtAdapter;
import pw.zalvitix.xftec.base.BaseFmt;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.libs.vpi.TabPageIndicator;

@SuppressLint("InflateParams")
public class OrderFmt extends BaseFmt {
    @Bind(R.id.gas_pay_indicator)
    TabPageIndicator mIndicator;
    @Bind(R.id.gas_pay_viewpager)
    ViewPager mViewPager;
    /**
     * 标题
     */
    private ArrayList<String> mTitles = new ArrayList<String>();
    private ArrayList<BaseFmt> mFmtList;
    @Bind(R.id.view_status)
    View view_status;

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with a ContextThemeWrapper applies the order indicator theme only
        // to views inflated here, not to the rest of the activity.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults_order));
        View view = inflater.inflate(R.layout.tab_order_fmt, container, false);
        // Binding must come first because initStatusView and loadDatas both read the bound fields.
        ButterKnife.bind(this, view);
        initStatusView();
        loadDatas();
        return view;
    }

    private void loadDatas() {
        mTitles.add("全部");
        mTitles.add("未完成");
        mTitles.add("已完成");
        mTitles.add("已关闭");

        // Each string becomes the orderState request parameter in OrderListFmt: "" for the all
        // tab, "1,2", "3,4" and "5" for the other three tabs.
        mAllFmt = OrderListFmt.show("");
        mUnFinishFmt = OrderListFmt.show("1,2");
        mFinishedFmt = OrderListFmt.show("3,4");
        mClosedFmt = OrderListFmt.show("5");

        mFmtList = new ArrayList<>();

        mFmtList.add(mAllFmt);
        mFmtList.add(mUnFinishFmt);
        mFmtList.add(mFinishedFmt);
        mFmtList.add(mClosedFmt);
        // The adapter gets the activity's fragment manager and the two lists, which must stay the
        // same length and order.
        BaseFmtAdapter fmtAdapter = new BaseFmtAdapter(getActivity().getSupportFragmentManager(), mFmtList, mTitles);
        mViewPager.setAdapter(fmtAdapter);
        mIndicator.setViewPager(mViewPager);
        // A limit of 4 with only four pages keeps every page alive once it is created, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
    }

    private BaseFmt mAllFmt;
    private BaseFmt mUnFinishFmt;
    private BaseFmt mFinishedFmt;
    private BaseFmt mClosedFmt;

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // The field is looked up by name on the support Fragment class, and its value is set
            // to null on this instance after super.onDetach. A missing field or a denied access is
            // rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 调整状态高度
     */
    private void initStatusView() {
        // The cast requires view_status to sit inside a LinearLayout. Otherwise getLayoutParams
        // returns another type and a ClassCastException is thrown.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view_status.getLayoutParams();
        layoutParams.height = MyApp.STATUS_HEIGHT;
        view_status.setLayoutParams(layoutParams);
    }
}
