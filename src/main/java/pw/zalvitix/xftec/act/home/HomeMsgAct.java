/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more, plus a top-right
 * action that clears all messages after confirmation. mCurrentPage is the shared state. Refresh
 * resets it to START_COUNT and load-more increments it. loadDatas sends it as the page parameter
 * and uses it to decide whether the response replaces the list or is appended. Clearing posts to
 * the server and then reloads from the first page.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.HomeMsgListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.MsgInfo;
import pw.zalvitix.xftec.bean.MsgListResult;
import pw.zalvitix.xftec.libs.dialog.OarageAlertDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;

public class HomeMsgAct extends BaseAct {

  /**
   * First page number requested; pages count from 1.
   */
  private static final int START_COUNT = 1;

  public static void show(Context ctx) {
    ctx.startActivity(new Intent(ctx, HomeMsgAct.class));
  }

  @Override protected BaseAct getAct() {
    return this;
  }

  @Override protected void loadLayout() {
    setContentView(R.layout.home_msg_act);
    ButterKnife.bind(this);
  }

  @Override protected TopView getTopViews() {
    return new TopView(mRLTopLeft, mTVTopTitle, mTVTopRight);
  }

  @Override protected void processLogic() {
    setTopTitle("消息");
    // getTopViews passes mTVTopRight into the TopView; here that view gets its text and click
    // handler.
    mTVTopRight.setText("清空");
    mTVTopRight.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        new OarageAlertDialog(HomeMsgAct.this).builder()
            .setTitle("清空消息")
            .setMsg("是否确定清空消息？")
            .setPositiveButton("确认", new View.OnClickListener() {
              @Override public void onClick(View v) {
                deteleAllMsg();
              }
            })
            .setNegativeButton("取消", new View.OnClickListener() {
              @Override public void onClick(View v) {

              }
            })
            .show();
      }
    });

    mAdapter = new HomeMsgListAdapter(this);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the ViewHolder stored as the row's tag. A row with no bean returns at once.
        HomeMsgListAdapter.ViewHolder h = (HomeMsgListAdapter.ViewHolder) view.getTag();
        if (h.bean == null) {
          return;
        }
      }
    });

    // Turns on the load-more gesture, which leads to onRefreshLoadMore.
    mMaterialRefreshLayout.setLoadMore(true);
    mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
      @Override public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
        mCurrentPage = START_COUNT;
        loadDatas();
      }

      @Override public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
        // The page advances before the request and is not stepped back when the page comes back
        // empty. From page 1, two empty load-mores leave mCurrentPage at 3, and the next asks for
        // page 4.
        mCurrentPage++;
        loadDatas();
      }
    });

    loadDatas();
  }

  private int mCurrentPage = START_COUNT;
  @Bind(R.id.home_msg_list_refresh) MaterialRefreshLayout mMaterialRefreshLayout;
  @Bind(R.id.home_msg_list_lv) ListView mListView;
  private HomeMsgListAdapter mAdapter;
  private ArrayList<MsgInfo> mMsgInfoList = new ArrayList<MsgInfo>();

  private void loadDatas() {
    HashMap<String, String> datas = new HashMap<String, String>();
    // The page goes out as text; the first load sends "1".
    datas.put("page", mCurrentPage + "");
    OkHttpHelper.getInstance()
        .post("http://app.gasservice.example:8080/app-api/api/other/message/list", datas,
            new LoadingCallback<MsgListResult>(this, mMaterialRefreshLayout) {
              @Override public void success(MsgListResult model) {
                if (model == null || model.body == null) return;
                ArrayList<MsgInfo> list = model.body;
                // Page 1 replaces the list with the response, so an empty first page shows no
                // messages. Later pages are appended, and an empty later page only shows the
                // no-more-data toast.
                if (mCurrentPage == START_COUNT) {
                  mMsgInfoList.clear();
                  // From here on, mMsgInfoList is the response's own list, so later pages are
                  // appended to that list.
                  mMsgInfoList = list;
                  mAdapter.setList(mMsgInfoList);
                } else {
                  if (list.size() == 0) {
                    toast(R.string.no_more_data);
                  } else {
                    mMsgInfoList.addAll(list);
                    mAdapter.setList(mMsgInfoList);
                  }
                }
              }
            });
  }

  /**
   * On success it resets to the first page and reloads, so the list shows whatever the server
   * still returns. MsgListResult serves only as the callback's type.
   */
  private void deteleAllMsg() {
    OkHttpHelper.getInstance()
        .post("http://app.gasservice.example:8080/app-api/api/other/message/clear", null,
            new LoadingCallback<MsgListResult>(this, true, null) {
          @Override public void success(MsgListResult model) {
            mCurrentPage = START_COUNT;
            loadDatas();
          }
        });
  }
}
