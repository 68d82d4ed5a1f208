/*
 * Serves a fixed list of fragments to a ViewPager by position, holding the caller's list rather
 * than a copy.
 */
package com.fenvelia.frame.detectstation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {

    List<Fragment> mPages;

    public PageAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // An index out of range, or a null list, makes the exception swallowed here and null is
        // returned instead.
        try {
            return mPages.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages instead of throwing.
        if (mPages == null) {
            return 0;
        }
        return mPages.size();
    }

}
