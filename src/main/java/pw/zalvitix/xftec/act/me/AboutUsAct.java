/*
 * Shows a static about-us screen: its BaseAct hooks only load the layout, bind views and set the
 * title.
 */
package pw.zalvitix.xftec.act.me;

import android.content.Context;
import android.content.Intent;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;

public class AboutUsAct extends BaseAct {
    public static void show(Context context) {
        context.startActivity(new Intent(context, AboutUsAct.class));
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.about_us_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("关于我们");
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
