/*
 * Shows one of three fixed HTML pages in a full-screen WebView, picked by a type code. show puts
 * the code in the intent; processLogic reads it back to choose both the header title and the page
 * name in the server URL. The layout and the WebView binding come from loadLayout, so processLogic
 * needs mWebView to have been bound first. The page always loads fresh from the network with
 * JavaScript enabled.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebPageAct extends BaseAct {

    // Type codes passed to show and read back from the "int_one" extra.
    public static final int TYPE_ABOUT = 1, TYPE_REG = 2, TYPE_PAY = 3;

    public static void show(Context context, int type) {
        Intent intent = new Intent(context, WebPageAct.class);
        intent.putExtra("int_one", type);
        context.startActivity(intent);
    }

    @Bind(R.id.web_page_webview)
    WebView mWebView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.web_page_act);
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    public int mType = TYPE_ABOUT;

    @Override
    protected void processLogic() {
        // A missing extra falls back to TYPE_ABOUT. A code outside the three cases leaves title
        // and filename empty, so the header is blank and the page name becomes just ".html".
        mType = getIntent().getIntExtra("int_one", TYPE_ABOUT);
        String url = "";
        String title = "", filename = "";
        switch (mType) {
            case TYPE_ABOUT:
                title = "关于我们";
                filename = "ABOUT";
                break;
            case TYPE_PAY:
                title = "缴费协议";
                filename = "PAYP";
                break;
            case TYPE_REG:
                title = "注册协议";
                filename = "REGP";
                break;
        }
       
        setTopTitle(title);
        // The filename chosen above fills the single %s, for example TYPE_PAY gives the path
        // ending in PAYP.html.
        url = String.format("http://app.repair-service.example:8080/service-api/api/public/basic/props/%s.html", filename);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each opening fetch the page from the server rather than a stored
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        mWebView.loadUrl(url);
    }

}
