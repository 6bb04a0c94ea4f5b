/*
 * Shows a page in a WebView. loadLayout sets act_web_view and binds mWebView through ButterKnife.
 * processLogic loads the URL from the "URI" intent extra and enables overview mode, and
 * getTopViews gives the base class its top-left control and title.
 */
package pw.zalvitix.xftec.base;

import android.content.Intent;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class WebViewActivity extends BaseAct {
    @Bind(R.id.web_page_webview)
    WebView mWebView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.act_web_view);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("URI");
        mWebView.loadUrl(url);
        mWebView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
