package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of prebuilt page views, each shown at its own index.
 */
public class HomeViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> mViewList = null;
    private Context mContext = null;

    public HomeViewPagerAdapter(Context ctx, ArrayList<View> list) {
        // A null or empty list is replaced by a new empty list, so mViewList is never null.
        if (list != null && list.size() > 0) {
            mViewList = list;
        } else {
            mViewList = new ArrayList<View>();
        }

        mContext = ctx;
    }

    public void setList(ArrayList<View> list) {

        // This clears the old list before it is replaced, unless the same list is passed again; if it
        // was the caller's list, the caller sees it emptied. With a null argument the pager ends up with no pages.
        if (list != mViewList) {
            mViewList.clear();
        }

        if (list != null) {
            mViewList = list;
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        View page = mViewList.get(position);
        // The tag is read as a String but not used yet, so a click has no effect.
        page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof String) {

                    String value = (String) tag;

                }
            }
        });

        ((ViewPager) container).addView(page, 0);

        // The page itself is the key object, which is why isViewFromObject compares by identity.
        return page;

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
