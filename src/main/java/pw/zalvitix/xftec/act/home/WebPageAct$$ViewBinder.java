/*
 * Binds WebPageAct's WebView: bind looks it up by id and assigns it to mWebView, and unbind clears
 * the field again.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import pw.zalvitix.xftec.R;

public class WebPageAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.WebPageAct> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no such id; the quoted description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.web_page_webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_page_webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
