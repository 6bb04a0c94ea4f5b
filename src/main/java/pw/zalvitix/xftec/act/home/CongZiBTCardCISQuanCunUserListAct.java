/*
 * Shows a list of card information records passed in as JSON under the "result" extra, lets the
 * user tick one, and returns that record as JSON under "USERINFO" with RESULT_OK. onCreate sets
 * the layout, binds mListView through ButterKnife and then runs initView, which registers a
 * broadcast receiver, tints the status bar, wires the top bar and fills the list. The adapter
 * keeps a map of checked positions, and onViewClicked reads it to pick the record from mList, so
 * both must refer to the same list. The receiver registered at start is unregistered in onDestroy.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.CzQuanCunCisInfoListAdapter;
import pw.zalvitix.xftec.base.KillReceiver;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardCISReadInfo;
import pw.zalvitix.xftec.libs.swipeback.SwipeBackActivity;

public class CongZiBTCardCISQuanCunUserListAct extends SwipeBackActivity implements View.OnClickListener {

    public ImageView mIVTopLeft;

    public RelativeLayout mRLTopLeft;
    public TextView mTVTopTitle;

    public RelativeLayout mRLTopRightOne;
    public ImageView mIVTopRightOne;

    public TextView mTVTopRight;

    /**
     * Points to this instance. It is set in initView and again in onResume, and onClick finishes
     * the activity through it.
     */
    public CongZiBTCardCISQuanCunUserListAct mCurrentAct;

    public RelativeLayout mTopBar;
    /**
     * Held so that onDestroy can unregister the same instance that registerReceiver was given.
     */
    private KillReceiver mKillReceiver;
    @Bind(R.id.lv_user_info)
    ListView mListView;
    /**
     * Parsed records in the order the adapter shows them. A position taken from the adapter's
     * states map indexes straight into this list.
     */
    private ArrayList<CardCISReadInfo> mList;
    private CzQuanCunCisInfoListAdapter mCzQuanCunCisInfoListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cong_zi_card_cis_order_info_list);
        // Must run after setContentView, because it finds lv_user_info in the inflated layout. It
        // must also run before initView, whose loadDatas sets the adapter on mListView.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mCurrentAct = this;
        registKillReceiver(mCurrentAct);
        setStatusColor();
        // findTopView must come before showTopView and setTopTitle, because both return early
        // while the top-bar fields are still null.
        findTopView(mCurrentAct);
        // Only the left button and the title are passed in, so the two right-hand controls stay
        // hidden.
        showTopView(new TopView(mRLTopLeft, mTVTopTitle));
        setTopTitle("选择用户信息");

        loadDatas();
    }


    /**
     * Registers for the XFTEC_KILL_ALL broadcast action. onDestroy unregisters the same receiver,
     * so the two calls must stay paired.
     */
    public void registKillReceiver(CongZiBTCardCISQuanCunUserListAct act) {
        mKillReceiver = new KillReceiver(act);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XFTEC_KILL_ALL");
        registerReceiver(mKillReceiver, filter);
    }

    /**
     * From KitKat on, the status bar is made translucent before tinting. A resource id of -1 from
     * getStatusColorResId skips tinting, but the translucent flag stays set.
     */
    public void setStatusColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        int color = getStatusColorResId();
        if (color == -1) {
            return;
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
    }

    /**
     * Subclasses can override this to change the tint colour, or return -1 to turn tinting off.
     */
    protected int getStatusColorResId() {
        return R.color.status_default;
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
        // they were. The change takes effect only when setAttributes writes the params back.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void findTopView(CongZiBTCardCISQuanCunUserListAct act) {
        mTopBar = (RelativeLayout) act.findViewById(R.id.top_view);
        // With no top_view in the layout, every top-bar field stays null, which showTopView and
        // setTopTitle check for. Once top_view exists, its child views are expected to exist too,
        // because listeners are set on them without checks.
        if (mTopBar == null) {
            return;
        }
        mRLTopLeft = (RelativeLayout) act.findViewById(R.id.top_rl_left);
        mIVTopLeft = (ImageView) act.findViewById(R.id.top_iv_left);
        mTVTopTitle = (TextView) act.findViewById(R.id.top_tv_title);

        mRLTopRightOne = (RelativeLayout) act.findViewById(R.id.top_rl_right_one);
        mIVTopRightOne = (ImageView) act.findViewById(R.id.top_right_iv_one);
        mTVTopRight = (TextView) act.findViewById(R.id.top_right_tv);

        mRLTopLeft.setOnClickListener(act);
        mRLTopRightOne.setOnClickListener(act);
        mTVTopRight.setOnClickListener(act);
    }

    protected void showTopView(TopView topView) {
        if (mRLTopLeft == null) {
            return;
        }
        // Hides all four controls first, then shows only those listed in topView, so anything not
        // passed in stays hidden.
        mRLTopLeft.setVisibility(View.GONE);
        mTVTopTitle.setVisibility(View.GONE);
        mRLTopRightOne.setVisibility(View.GONE);
        mTVTopRight.setVisibility(View.GONE);
        if (topView == null || topView.mViews == null || topView.mViews.size() <= 0) {
            return;
        }
        for (View view : topView.mViews) {
            if (view == null) {
                continue;
            }
            view.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mCurrentAct = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mKillReceiver);
    }

    public void setTopTitle(String s) {
        if (mTVTopTitle == null || TextUtils.isEmpty(s)) {
            return;
        }
        // Concatenating with an empty string only turns s into a String for setText.
        mTVTopTitle.setText("" + s);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled. Clicks on the right-hand controls are wired in
        // findTopView but do nothing here.
        if (v.getId() == R.id.top_rl_left) {
            mCurrentAct.finishWithOutAnim();
            hideSoftInput(v);
        }
    }

    public void hideSoftInput(final View v) {
        // Posting defers hiding the keyboard until the current click has been handled. The Handler
        // is tied to the calling thread's looper, which is the main thread when called from
        // onClick.
        new Handler().post(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    private void loadDatas() {
        Intent data = getIntent();
        String result = data.getStringExtra("result");
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the element type, so Gson builds CardCISReadInfo objects
        // rather than generic maps.
        mList = gson.fromJson(result, new TypeToken<ArrayList<CardCISReadInfo>>() {
        }.getType());

        mCzQuanCunCisInfoListAdapter = new CzQuanCunCisInfoListAdapter(this);
        // The adapter gets the same list that mList holds, which lets onViewClicked map a checked
        // position back to a record.
        mCzQuanCunCisInfoListAdapter.setList(mList);
        mListView.setAdapter(mCzQuanCunCisInfoListAdapter);
    }

    @OnClick({R.id.cz_card_cis_order_tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cz_card_cis_order_tv_ok:
                //遍历获取点击的listitem信息
                int keyNUM = -1;
                HashMap<Integer, Boolean> states = mCzQuanCunCisInfoListAdapter.states;
                // Takes the first key whose state is true, and HashMap gives no order. If nothing
                // is checked, keyNUM stays -1 and nothing is returned.
                for (Integer key : states.keySet()) {
                    if (states.get(key)) {
                        keyNUM = key;
                        break;
                    }
                }
                // With no ticked item the switch ends here: no result is set and the activity
                // stays open. Example: states {0=false, 3=true} gives keyNUM 3, and mList.get(3)
                // is the record returned.
                if (keyNUM < 0) {
                    break;
                }
                CardCISReadInfo cardCISReadInfo = mList.get(keyNUM);


                Gson gson = new Gson();
                String data = gson.toJson(cardCISReadInfo);
                Intent intent = new Intent();
                intent.putExtra("USERINFO", data);
                // The caller receives RESULT_OK with the chosen record as JSON in the USERINFO
                // extra, and then the activity finishes.
                CongZiBTCardCISQuanCunUserListAct.this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
