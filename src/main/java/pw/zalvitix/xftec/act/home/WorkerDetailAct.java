/*
 * Shows a repair worker's profile and lets the user favourite, share or book them. show passes the
 * worker id as an extra, processLogic stores it, and each onResume posts a detail request whose
 * result fills mWorkerInfo, the favourite flag, the title and then the rest of the screen through
 * updateUI. Taps on the back, favourite and share areas and the order button all go to clickView,
 * which dispatches by view id. Booking first asks the server for the user's order list and opens
 * the booking screen only when that list is empty. The favourite toggle changes the shared
 * isSouCang flag only after the server reports success.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.DiskManager;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BaseResult;
import pw.zalvitix.xftec.bean.CommentInfo;
import pw.zalvitix.xftec.bean.OrderListResult;
import pw.zalvitix.xftec.bean.WorkerDetailResult;
import pw.zalvitix.xftec.bean.WorkerInfo;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.view.ViewUtils;

public class WorkerDetailAct extends BaseAct {

    /**
     * The id travels under the "string_one" key, which processLogic reads back.
     */
    public static void show(Context context, String id) {
        Intent intent = new Intent(context, WorkerDetailAct.class);
        intent.putExtra("string_one", id);
        context.startActivity(intent);
    }

    @Bind(R.id.worker_detail_rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.worker_detail_tv_title)
    TextView tv_title;
    @Bind(R.id.worker_detail_rl_soucang)
    RelativeLayout rl_soucang;
    @Bind(R.id.worker_detail_rl_share)
    RelativeLayout rl_share;
    @Bind(R.id.worker_detail_iv_head)
    ImageView iv_head;
    @Bind(R.id.worker_detail_ll_star)
    LinearLayout ll_star;
    @Bind(R.id.worker_detail_tv_info)
    TextView tv_info;
    @Bind(R.id.worker_detail_tv_zy)
    TextView tv_zy;
    @Bind(R.id.worker_detail_tv_gt)
    TextView tv_gt;
    @Bind(R.id.worker_detail_tv_ss)
    TextView tv_ss;
    @Bind(R.id.worker_detail_iv_soucang)
    ImageView iv_soucang;
    @Bind(R.id.worker_detail_tv_desc)
    TextView tv_desc;
    @Bind(R.id.worker_detail_tv_comment_count)
    TextView tv_comment_count;
    @Bind(R.id.worker_detail_ll_content)
    LinearLayout ll_content;
    @Bind(R.id.worker_detail_btn_ordain)
    Button btn_ordain;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.worker_detail_act);
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle, mRLTopRightOne, mRLTopRightOne);
    }

    /**
     * mWorkerInfo holds the last detail response and stays null until the first successful load;
     * isSouCang mirrors the favourite state shown by iv_soucang.
     */
    private WorkerInfo mWorkerInfo = null;
    private String mWorkerId = "";
    private boolean isSouCang = false;
    /**
     * Sent as the "page" parameter of the detail request.
     */
    public int mCurrentPage = 1;

    @Override
    protected void processLogic() {
        mWorkerId = getIntent().getStringExtra("string_one");
        // A missing or empty extra is normalised to "" so the request parameters never carry null.
        mWorkerId = TextUtils.isEmpty(mWorkerId) ? "" : mWorkerId;
        setTopRightIv(R.drawable.icon_love_1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the profile each time the screen comes back to the front, for
        // example after returning from booking.
        loadDatas();
    }

    /**
     * Rebuilds every data-driven view from mWorkerInfo; it does nothing until a load has
     * succeeded.
     */
    private void updateUI() {
        if (mWorkerInfo == null)
            return;
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(Config.getImagePath(mWorkerInfo.workerHeadPic), iv_head, Config.OptionsCircle);
        // Clearing first matters because updateUI runs after every resume; without it the stars
        // would pile up on each reload.
        ll_star.removeAllViews();
        if (!TextUtils.isEmpty(mWorkerInfo.workerStars)) {
            // The star count is the parsed workerStars value, so "4" adds four star views in a
            // row.
            int sStar = BaseUtil.stringToInt(mWorkerInfo.workerStars);
            for (int i = 0; i < sStar; i++) {
                ll_star.addView(BaseUtil.getStarView(WorkerDetailAct.this));
            }
        }

        // Missing values fall back to the defaults given here, so an unknown order count shows as
        // 0 times.
        String gh = BaseUtil.getStringValue(mWorkerInfo.workerNumber, "");
        String jd = BaseUtil.getStringValue(mWorkerInfo.workerOrderTimes, "0");
        tv_info.setText(String.format("工号：%s     接单：%s次", gh, jd));

        // The three scores default to "0.0" and are shown as whole-number points after
        // stringToInt.
        String zy = BaseUtil.getStringValue(mWorkerInfo.evaluatePro, "0.0");
        String gt = BaseUtil.getStringValue(mWorkerInfo.evaluateLinkup, "0.0");
        String ss = BaseUtil.getStringValue(mWorkerInfo.evaluateTime, "0.0");
        tv_zy.setText(BaseUtil.stringToInt(zy) + "分");
        tv_gt.setText(BaseUtil.stringToInt(gt) + "分");
        tv_ss.setText(BaseUtil.stringToInt(ss) + "分");

        String desc = BaseUtil.getStringValue(mWorkerInfo.workerIntroduction, "暂无介绍");
        tv_desc.setText("维修工介绍：" + desc);
        tv_comment_count.setText("顾客评论(" + mWorkerInfo.evaluatesCount + ")");

        //评论
        ll_content.removeAllViews();
        if (mWorkerInfo.evaluates != null && mWorkerInfo.evaluates.size() > 0) {
            for (CommentInfo comment : mWorkerInfo.evaluates) {
                // A comment with no overall rating gets zero stars.
                int star = 0;
                if (!TextUtils.isEmpty(comment.evaluateSynthesis))
                    star = BaseUtil.stringToInt(comment.evaluateSynthesis);
                String headPic = "", name = "";
                // A comment without a customer record still shows, with an empty avatar and name.
                if (comment.customer != null) {
                    headPic = BaseUtil.getStringValue(comment.customer.headPic, "");
                    name = BaseUtil.getStringValue(comment.customer.realname, "");
                }
                View view = ViewUtils.getDetailView(this, headPic, name,
                        comment.createTime,
                        star, comment.evaluateBody, comment.medias);
                ll_content.addView(view);
                // Each comment view is followed by a separator line, including the last one.
                ll_content.addView(getLineView());
            }
        }
    }

    /**
     * One handler serves all four clickable views; the switch picks the action from the clicked
     * view's id.
     */
    @OnClick({R.id.worker_detail_rl_back, R.id.worker_detail_rl_soucang,
            R.id.worker_detail_rl_share, R.id.worker_detail_btn_ordain})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.worker_detail_rl_back:
                finishWithOutAnim();
                break;
            case R.id.worker_detail_rl_share:
                doShare();
                break;
            case R.id.worker_detail_rl_soucang:
                doFavorite();
                break;
            case R.id.worker_detail_btn_ordain:
                loadUnPays();
                break;
        }
    }

    /**
     * Before booking, fetches the first page of the user's orders filtered by orderState 2.
     */
    public void loadUnPays() {
        Map<String, String> params = new HashMap<>();
        params.put("orderState", "2");
        params.put("page", "1");
        OkHttpHelper.getInstance().post("http://app.repair-service.example:8080/service-api/api/repair/order/order/list", params, new LoadingCallback<OrderListResult>(this, false, null) {
            @Override
            public void success(OrderListResult result) {
                if (result.body == null)
                    return;
                // An empty list opens the booking screen for this worker; any entries instead show
                // a toast asking the user to settle unpaid orders first.
                if (result.body.size() == 0) {
                    OrdainRepairAct.show(WorkerDetailAct.this, mWorkerInfo);
                } else {
                    toast("您还有未付款的订单，请前往结清！");
                }
            }
        });
    }

    /**
     * Initialises the share library on every call, then opens its share panel with a fixed title,
     * text, app icon and download link.
     */
    private void doShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("下载燃气充值APP");
        oks.setText("下载燃气充值报修专业APP,在家轻松充值，报修，就是这么简单");
        oks.setImagePath(DiskManager.PATH_ICON);
        oks.setUrl("http://www.gas-app.example/");

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Posts the worker id and page number; a null result or null body leaves the current screen
     * unchanged.
     */
    private void loadDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("id", mWorkerId);
        params.put("page", "" + mCurrentPage);
        OkHttpHelper.getInstance().post("http://app.repair-service.example:8080/service-api/api/worker/detail", params, new LoadingCallback<WorkerDetailResult>(this, false, null) {
            @Override
            public void success(WorkerDetailResult result) {
                if (result == null)
                    return;
                if (result.body == null)
                    return;
                mWorkerInfo = result.body;
                // isFavorite is a Boolean that may be null, and null counts as not favourited.
                isSouCang = mWorkerInfo.isFavorite != null && mWorkerInfo.isFavorite;
                iv_soucang.setImageResource(isSouCang ? R.drawable.icon_love_2 : R.drawable.icon_love_1);
                tv_title.setText(BaseUtil.getStringValue(mWorkerInfo.workerRealName, ""));
                updateUI();
            }
        });
    }

    private void doFavorite() {
        // The request asks for the opposite of the current state, so tapping a favourited worker
        // removes the favourite.
        final boolean flag = !isSouCang;
        Map<String, String> params = new HashMap<>();
        params.put("workerUserId", mWorkerId);
        params.put("flag", String.valueOf(flag));
        OkHttpHelper.getInstance().post("http://app.repair-service.example:8080/service-api/api/customer/repair/worker/favorite",
                params, new LoadingCallback<BaseResult>(this, true, null) {
            @Override
            public void success(BaseResult result) {
                // The flag and the heart icon change only inside success, so a failed request
                // leaves both as they were.
                isSouCang = flag;
                if (isSouCang) {
                    iv_soucang.setImageResource(R.drawable.icon_love_2);
                    toast("收藏成功！");
                } else {
                    iv_soucang.setImageResource(R.drawable.icon_love_1);
                    toast("取消收藏成功！");
                }
            }
        });
    }
}
