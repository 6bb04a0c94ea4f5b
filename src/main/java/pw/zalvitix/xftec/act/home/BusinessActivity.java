package pw.zalvitix.xftec.act.home;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.base.WebViewActivity;

/**
 * 保险业务
 */
public class BusinessActivity extends BaseAct {


    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_business);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft,mTVTopTitle);
    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4})
    public void onViewClicked(View view) {
        // One intent is built before the switch and given the URL of the tapped entry. An id
        // outside the four cases starts nothing.
        Intent intent = new Intent(this,WebViewActivity.class);
        switch (view.getId()) {
            case R.id.tv_1:
                // The path must match the asset's file name exactly, including its Chinese
                // characters, or the web view has no page to load.
                intent.putExtra("URI","file:///android_asset/重要告知-商用.html");
                startActivity(intent);
                break;
            case R.id.tv_2:
                intent.putExtra("URI","file:///android_asset/中国人民财产保险股份有限公司财产损失保险条款.html");
                startActivity(intent);
                break;
            case R.id.tv_3:
                intent.putExtra("URI","file:///android_asset/中国人民财产保险股份有限公司财产损失保险附加管理者额外费用损失条款.html");
                startActivity(intent);
                break;
            case R.id.tv_4:
                intent.putExtra("URI","file:///android_asset/商用方案.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
