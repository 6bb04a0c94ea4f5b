/*
 * Connects WorkerDetailAct's fields to its layout. bind walks the layout ids one by one: each view
 * is found as required, cast to the field's type and stored on the target. The back, favourite and
 * share areas and the order button also get a click listener that forwards the clicked view to
 * target.clickView, which then switches on the view id. unbind only sets every bound field back to
 * null; it does not detach the listeners, which stay on the views themselves.
 */
package pw.zalvitix.xftec.act.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;

public class WorkerDetailAct$$ViewBinder<T extends pw.zalvitix.xftec.act.home.WorkerDetailAct> implements ButterKnife.ViewBinder<T> {
  /**
   * The single view variable is reused for each lookup so the listener set right after a cast
   * attaches to the view just found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description mentions both the field and the method, so a missing view reports that the
    // click handler depends on it too.
    view = finder.findRequiredView(source, R.id.worker_detail_rl_back, "field 'rl_back' and method 'clickView'");
    target.rl_back = finder.castView(view, R.id.worker_detail_rl_back, "field 'rl_back'");
    // DebouncingOnClickListener wraps the call so rapid repeated taps do not invoke clickView
    // several times in a row; all four clickable views share this same forwarding pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    // Views without a click handler are only found and cast; the cast checks that the view's class
    // fits the field's declared type.
    view = finder.findRequiredView(source, R.id.worker_detail_tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.worker_detail_tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.worker_detail_rl_soucang, "field 'rl_soucang' and method 'clickView'");
    target.rl_soucang = finder.castView(view, R.id.worker_detail_rl_soucang, "field 'rl_soucang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_detail_rl_share, "field 'rl_share' and method 'clickView'");
    target.rl_share = finder.castView(view, R.id.worker_detail_rl_share, "field 'rl_share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_detail_iv_head, "field 'iv_head'");
    target.iv_head = finder.castView(view, R.id.worker_detail_iv_head, "field 'iv_head'");
    view = finder.findRequiredView(source, R.id.worker_detail_ll_star, "field 'll_star'");
    target.ll_star = finder.castView(view, R.id.worker_detail_ll_star, "field 'll_star'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_info, "field 'tv_info'");
    target.tv_info = finder.castView(view, R.id.worker_detail_tv_info, "field 'tv_info'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_zy, "field 'tv_zy'");
    target.tv_zy = finder.castView(view, R.id.worker_detail_tv_zy, "field 'tv_zy'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_gt, "field 'tv_gt'");
    target.tv_gt = finder.castView(view, R.id.worker_detail_tv_gt, "field 'tv_gt'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_ss, "field 'tv_ss'");
    target.tv_ss = finder.castView(view, R.id.worker_detail_tv_ss, "field 'tv_ss'");
    view = finder.findRequiredView(source, R.id.worker_detail_iv_soucang, "field 'iv_soucang'");
    target.iv_soucang = finder.castView(view, R.id.worker_detail_iv_soucang, "field 'iv_soucang'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_desc, "field 'tv_desc'");
    target.tv_desc = finder.castView(view, R.id.worker_detail_tv_desc, "field 'tv_desc'");
    view = finder.findRequiredView(source, R.id.worker_detail_tv_comment_count, "field 'tv_comment_count'");
    target.tv_comment_count = finder.castView(view, R.id.worker_detail_tv_comment_count, "field 'tv_comment_count'");
    view = finder.findRequiredView(source, R.id.worker_detail_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.worker_detail_ll_content, "field 'll_content'");
    // The order button is the last lookup and the fourth view that is routed to clickView.
    view = finder.findRequiredView(source, R.id.worker_detail_btn_ordain, "field 'btn_ordain' and method 'clickView'");
    target.btn_ordain = finder.castView(view, R.id.worker_detail_btn_ordain, "field 'btn_ordain'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  /**
   * Clearing the fields drops the activity's references to the views; the fields read null until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.rl_back = null;
    target.tv_title = null;
    target.rl_soucang = null;
    target.rl_share = null;
    target.iv_head = null;
    target.ll_star = null;
    target.tv_info = null;
    target.tv_zy = null;
    target.tv_gt = null;
    target.tv_ss = null;
    target.iv_soucang = null;
    target.tv_desc = null;
    target.tv_comment_count = null;
    target.ll_content = null;
    target.btn_ordain = null;
  }
}
