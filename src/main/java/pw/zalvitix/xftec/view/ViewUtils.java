/*
 * Builds detail views for an item that has a description and media: a thumbnail grid in a
 * FlowLayout, where tapping any image opens ImageBroseAct over the whole list with that image's
 * original selected. getDetailView adds a header with a round avatar, a phone string with a
 * placeholder fallback, a formatted time and a row of star views. getDetailView2 shows only the
 * description and the images.
 */
package pw.zalvitix.xftec.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.home.ImageBroseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.bean.MediaInfo;
import pw.zalvitix.xftec.bean.MediaTag;

public class ViewUtils {
    /**
     * count sets how many star views are added, so zero or a negative count leaves the star row
     * empty. A null or empty list adds no images.
     */
    public static View getDetailView(final Context context, String imagePath,String phone, String submitTime, int count, String desc, ArrayList<MediaInfo> list){
        View view= View.inflate(context,R.layout.common_item_view,null);
        ImageView head= (ImageView) view.findViewById(R.id.comment_item_iv_head);
        TextView phoneTextView= (TextView) view.findViewById(R.id.comment_item_tv_phone);
        TextView time= (TextView) view.findViewById(R.id.comment_item_tv_time);
        LinearLayout starLayout= (LinearLayout) view.findViewById(R.id.comment_item_ll_star);
        TextView descTextView= (TextView) view.findViewById(R.id.comment_item_tv_desc);
        FlowLayout flowLayout= (FlowLayout) view.findViewById(R.id.comment_item_fl_content);
        ImageLoader.getInstance().displayImage(Config.getImagePath(imagePath),head,Config.OptionsCircle);
        phoneTextView.setText(BaseUtil.getStringValue(phone,"186****0000"));
        time.setText(BaseUtil.getTimeStr(submitTime));
        descTextView.setText(desc);
        // Clears any children the inflated layout already holds, so the row ends with exactly
        // count stars.
        starLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            starLayout.addView(BaseUtil.getStarView(context));
        }
        if (list != null && list.size() > 0) {
            // A single 90 by 90 LayoutParams, sized through MyApp.dip2px, is shared by every
            // thumbnail.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));
            for (MediaInfo info : list) {
                // Each thumbnail is inflated with no parent, so the size has to be set by hand on
                // the next line.
                ImageView imageView= (ImageView) View.inflate(context, R.layout.comment_item_view_image,null);
                imageView.setLayoutParams(layoutParams);
                ImageLoader.getInstance().displayImage(Config.getImagePath(info.multimediaThumbnail),imageView,Config.Options160);
                // The tag pairs this thumbnail's own entry with the whole list. That lets the
                // click handler read both back from whichever view was tapped.
                MediaTag mediaTag=new MediaTag(info,list);
                imageView.setTag(mediaTag);
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        MediaTag mediaTag= (MediaTag) v.getTag();
                        // The viewer opens only when the tag, its entry and a non-empty list are
                        // all present. The URLs come from the whole list, and the starting image
                        // is this entry's original rather than its thumbnail.
                        if(mediaTag!=null && mediaTag.mCurrent!=null && mediaTag.mList!=null &&mediaTag.mList.size()>0){
                            MediaInfo info1=mediaTag.mCurrent;
                            ArrayList<String> urls = BaseUtil.getUrlList(mediaTag.mList);
                            String s = Config.getImagePath(info1.multimediaOriginal);
                            ImageBroseAct.show(context,urls,s);
                        }
                    }
                });
                flowLayout.addView(imageView);
            }
        }
        return  view;
    }
    /**
     * Builds the same image grid and click behaviour as getDetailView, using a layout without the
     * avatar, phone, time or stars.
     */
    public static View getDetailView2(final Context context,String desc, ArrayList<MediaInfo> list){
        View view= View.inflate(context,R.layout.common_item_view2,null);
        TextView descTextView= (TextView) view.findViewById(R.id.comment_item_tv_desc);
        FlowLayout flowLayout= (FlowLayout) view.findViewById(R.id.comment_item_fl_content);
        descTextView.setText(desc);
        if (list != null && list.size() > 0) {
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(MyApp.dip2px(context, 90), MyApp.dip2px(context, 90));
            for (MediaInfo info : list) {
                ImageView imageView= (ImageView) View.inflate(context, R.layout.comment_item_view_image,null);
                imageView.setLayoutParams(layoutParams);
                ImageLoader.getInstance().displayImage(Config.getImagePath(info.multimediaThumbnail),imageView,Config.Options160);
                MediaTag mediaTag=new MediaTag(info,list);
                imageView.setTag(mediaTag);
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        MediaTag mediaTag= (MediaTag) v.getTag();
                        if(mediaTag!=null && mediaTag.mCurrent!=null && mediaTag.mList!=null &&mediaTag.mList.size()>0){
                            MediaInfo info1=mediaTag.mCurrent;
                            ArrayList<String> urls = BaseUtil.getUrlList(mediaTag.mList);
                            String s = Config.getImagePath(info1.multimediaOriginal);
                            ImageBroseAct.show(context,urls,s);
                        }
                    }
                });
                flowLayout.addView(imageView);
            }
        }
        return  view;
    }
}
