/*
 * Feeds a ViewPager with a fixed list of BaseFmt pages and their tab titles, matching the two
 * lists by index.
 */
package pw.zalvitix.xftec.act.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import pw.zalvitix.xftec.base.BaseFmt;

//Fmt的adapter
public class BaseFmtAdapter extends FragmentPagerAdapter
{
	private ArrayList<BaseFmt> mFmts;//要显示的Fmt
	private ArrayList<String> mTitles;//Fmt对应的title
	
	public BaseFmtAdapter(FragmentManager fm,ArrayList<BaseFmt> fmts,ArrayList<String> titles) 
	{
		super(fm);
		mFmts = fmts;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) 
	{
		return mFmts.get(position);
	}
	
	public CharSequence getPageTitle(int position)
	{
        return mTitles.get(position).toString();
    }
	
	/**
	 * The page count comes from the titles, so both lists must be the same length; if there are
	 * more titles than fragments, getItem fails for the extra indexes.
	 */
	@Override
	public int getCount() 
	{
		return mTitles.size();
	}
}
