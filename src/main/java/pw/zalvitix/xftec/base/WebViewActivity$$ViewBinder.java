/*
 * Finds the required web_page_webview view in the source, casts it and stores it in the activity's
 * mWebView. unbind sets that field back to null.
 */
package pw.zalvitix.xftec.base;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import pw.zalvitix.xftec.R;

public class WebViewActivity$$ViewBinder<T extends pw.zalvitix.xftec.base.WebViewActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_page_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_page_webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
