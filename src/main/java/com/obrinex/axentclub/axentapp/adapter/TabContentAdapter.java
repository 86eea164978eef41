/*
 * Exposes a fixed list of fragments, given at construction, as ViewPager pages in list order. A
 * null list gives a count of zero and no pages.
 */
package com.obrinex.axentclub.axentapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinex.axentclub.axentapp.fragment.BaseFragment;

import java.util.List;

public class TabContentAdapter extends FragmentPagerAdapter
{
    private List<BaseFragment> fragments = null;
    
    public TabContentAdapter(FragmentManager fm, List<BaseFragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }
    
    @Override
    public int getCount()
    {
        if (fragments != null)
        {
            return fragments.size();
        }
        return 0;
    }
    
    @Override
    public Fragment getItem(int position)
    {
        // A position past the end gives null instead of throwing.
        if (fragments != null && position < fragments.size())
        {
            return fragments.get(position);
        }
        return null;
    }
}
