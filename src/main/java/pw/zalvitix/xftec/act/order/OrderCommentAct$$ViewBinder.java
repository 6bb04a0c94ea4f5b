/*
 * Binds the comment screen's views into the activity and routes two of them to its click handler.
 * For each view id, findRequiredView looks the view up in the source and castView assigns it to
 * the matching target field, so bind must run before the activity touches any of these fields. The
 * sign image and the submit text share one DebouncingOnClickListener pattern that forwards to
 * target.clickView. unbind clears the same fields again.
 */
package pw.zalvitix.xftec.act.order;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.view.FlowLayout;

/**
 * Binder for OrderCommentAct, typed on T so that subclasses of the activity can be bound with it.
 */
public class OrderCommentAct$$ViewBinder<T extends OrderCommentAct> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so every view listed here must exist in the
    // layout. The quoted text is used only in that error message.
    view = finder.findRequiredView(source, R.id.rb_rating_zh, "field 'rb_zh'");
    target.rb_zh = finder.castView(view, R.id.rb_rating_zh, "field 'rb_zh'");
    view = finder.findRequiredView(source, R.id.order_comment_tv_score_zh, "field 'tv_zh'");
    target.tv_zh = finder.castView(view, R.id.order_comment_tv_score_zh, "field 'tv_zh'");
    view = finder.findRequiredView(source, R.id.rb_rating_zy, "field 'rb_zy'");
    target.rb_zy = finder.castView(view, R.id.rb_rating_zy, "field 'rb_zy'");
    view = finder.findRequiredView(source, R.id.order_comment_tv_score_zy, "field 'tv_zy'");
    target.tv_zy = finder.castView(view, R.id.order_comment_tv_score_zy, "field 'tv_zy'");
    view = finder.findRequiredView(source, R.id.rb_rating_gt, "field 'rb_gt'");
    target.rb_gt = finder.castView(view, R.id.rb_rating_gt, "field 'rb_gt'");
    view = finder.findRequiredView(source, R.id.order_comment_tv_score_gt, "field 'tv_gt'");
    target.tv_gt = finder.castView(view, R.id.order_comment_tv_score_gt, "field 'tv_gt'");
    view = finder.findRequiredView(source, R.id.rb_rating_ss, "field 'rb_ss'");
    target.rb_ss = finder.castView(view, R.id.rb_rating_ss, "field 'rb_ss'");
    view = finder.findRequiredView(source, R.id.order_comment_tv_score_ss, "field 'tv_ss'");
    target.tv_ss = finder.castView(view, R.id.order_comment_tv_score_ss, "field 'tv_ss'");
    view = finder.findRequiredView(source, R.id.order_comment_et_comment, "field 'et_comment'");
    target.et_comment = finder.castView(view, R.id.order_comment_et_comment, "field 'et_comment'");
    // The message names both the field and clickView because this single view receives both the
    // field binding and the click listener.
    view = finder.findRequiredView(source, R.id.order_comment_iv_sign, "field 'iv_sign' and method 'clickView'");
    target.iv_sign = finder.castView(view, R.id.order_comment_iv_sign, "field 'iv_sign'");
    // DebouncingOnClickListener ignores further clicks until it re-enables on a later main-thread
    // post, so a fast double tap calls clickView only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickView(view);
      }
    });
    // The submit view uses the same handler. clickView tells the two apart by view id.
    view = finder.findRequiredView(source, R.id.order_comment_tv_sure, "field 'tv_sure' and method 'clickView'");
    target.tv_sure = finder.castView(view, R.id.order_comment_tv_sure, "field 'tv_sure'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickView(view);
      }
    });
    view = finder.findRequiredView(source, R.id.worker_ordain_ll_content, "field 'll_content'");
    target.ll_content = finder.castView(view, R.id.worker_ordain_ll_content, "field 'll_content'");
  }

  @Override
  public void unbind(T target) {
    // Clears each of the twelve bound fields, so the activity stops holding references to its
    // views after unbind.
    target.rb_zh = null;
    target.tv_zh = null;
    target.rb_zy = null;
    target.tv_zy = null;
    target.rb_gt = null;
    target.tv_gt = null;
    target.rb_ss = null;
    target.tv_ss = null;
    target.et_comment = null;
    target.iv_sign = null;
    target.tv_sure = null;
    target.ll_content = null;
  }
}
