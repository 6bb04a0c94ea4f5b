/*
 * Shows a titled screen with one text view for the meter's remaining gas volume. loadDatas writes
 * the fixed text 300 into it and sends no request.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;

public class GasYongLiangAct extends BaseAct {

  /**
   * Starts this screen; it passes no extras.
   */
  public static void show(Context ctx) {
    ctx.startActivity(new Intent(ctx, GasYongLiangAct.class));
  }

  @Override protected BaseAct getAct() {
    return this;
  }

  @Override protected void loadLayout() {
    setContentView(R.layout.gas_yong_liang_act);
    ButterKnife.bind(this);
  }

  @Override protected TopView getTopViews() {
    return new TopView(mRLTopLeft, mTVTopTitle);
  }

  @Override protected void processLogic() {
    setTopTitle("表具剩余气量");
    loadDatas();
  }

  @Bind(R.id.gas_yong_lian_tv) TextView tv;

  /**
   * Writes to tv, so it relies on loadLayout having bound the views.
   */
  private void loadDatas() {
    tv.setText("300");
  }
}
