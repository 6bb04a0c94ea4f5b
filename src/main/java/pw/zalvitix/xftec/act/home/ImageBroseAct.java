/*
 * Shows a swipeable gallery of image URLs passed in through an Intent. show packs the list and the
 * URL to open first; processLogic reads them back, picks the start page, sets up Universal Image
 * Loader options and attaches a ViewPager whose adapter loads one page per URL. A page-change
 * listener keeps the "n / total" counter up to date. A missing or empty list closes the screen at
 * once.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;

/**
 * Description:查看图片
 */
public class ImageBroseAct extends BaseAct {
	
	/**
	 * Intent extra keys that show writes and processLogic reads, so the two must stay paired.
	 */
	public static final String KEY_URLS="URLS";
	public static final String KEY_CURRENT_URL="CURRENT_URL";
	public ArrayList<String> mUrls=new ArrayList<>();
	public int mIndex;
	
	@Bind(R.id.image_brose_rl_back)RelativeLayout rl_back;
	@Bind(R.id.image_brose_tv)TextView tv;
	
    private DisplayImageOptions options;
	
	/**
	 * The ArrayList<String> goes through the Serializable putExtra overload, which is why
	 * processLogic reads it back with getSerializableExtra.
	 */
	public static void show(Context mContext,ArrayList<String> mUrls,String current){
	    Intent mIntent=new Intent(mContext,ImageBroseAct.class);
	    mIntent.putExtra(KEY_URLS, mUrls);
	    mIntent.putExtra(KEY_CURRENT_URL, current);
	    mContext.startActivity(mIntent);
	}
	
	@Override
	protected int getStatusColorResId() {
		return R.color.black;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.image_brose_act);
		// Binding has to come after setContentView, because the views are looked up in the
		// inflated layout.
		ButterKnife.bind(this);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected TopView getTopViews() {
		return null;
	}
	
	@Override
	protected void processLogic() {
		mUrls=(ArrayList<String>) getIntent().getSerializableExtra(KEY_URLS);
		if(mUrls!=null&&mUrls.size()>0){
			String current=getIntent().getStringExtra(KEY_CURRENT_URL);
			// The start page is the first position of current in the list, or 0 when current is
			// empty or not in the list. For [a, b, c] with current b, mIndex is 1 and the counter
			// reads "2 / 3".
			mIndex=(!TextUtils.isEmpty(current)&&mUrls.contains(current))?mUrls.indexOf(current):0;
			mIndex=mIndex<mUrls.size()?mIndex:0;
			tv.setText((mIndex+1)+" / "+mUrls.size());
			
			// Empty URIs and failed loads both show the launcher icon. RGB_565 uses two bytes per
			// pixel, half of ARGB_8888, and each image fades in over 300 ms.
			options=new DisplayImageOptions.Builder()
		    	.showImageForEmptyUri(R.drawable.ic_launcher)
		    	.showImageOnFail(R.drawable.ic_launcher)
		    	.resetViewBeforeLoading(true)
		    	.cacheOnDisk(true)
		    	.imageScaleType(ImageScaleType.EXACTLY)
		    	.bitmapConfig(Bitmap.Config.RGB_565)
		    	.considerExifParams(true)
		    	.displayer(new FadeInBitmapDisplayer(300)).build();
			
		    ViewPager mViewPager=(ViewPager) findViewById(R.id.image_brose_viewpager);
		    mViewPager.setAdapter(new ImageAdapter());
		    mViewPager.setCurrentItem(mIndex);
		    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int index) {
					// Pages are zero-based, so 1 is added for display.
					tv.setText((index+1)+" / "+mUrls.size());
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
		}else{
			// With no URLs there is nothing to show, so the screen closes.
			finish();
		}
	}

	@OnClick(R.id.image_brose_rl_back)public void back(){
		finish();
	}
	
    /**
     * Creates one page view per URL on demand. The inflated layout itself is the key that
     * instantiateItem returns; isViewFromObject compares against it and destroyItem removes it.
     */
    private class ImageAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        ImageAdapter() {
            inflater = LayoutInflater.from(ImageBroseAct.this);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return mUrls.size();
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the pager adds it explicitly below.
            View imageLayout=inflater.inflate(R.layout.image_brose_item, view, false);
            final ImageView mImageView=(ImageView) imageLayout.findViewById(R.id.image_brose_item_iv);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.image_brose_item_loading);
            // Each list entry goes through Config.getImagePath before loading. The spinner is
            // visible while loading and hidden once loading completes or fails.
            ImageLoader.getInstance().displayImage(Config.getImagePath(mUrls.get(position)), mImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            view.addView(imageLayout, 0);
            return imageLayout;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
        /**
         * No pager state is saved or restored, so pages are always rebuilt from mUrls.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
	
}
