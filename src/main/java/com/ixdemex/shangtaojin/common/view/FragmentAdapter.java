/*
 * Serves ViewPager pages from the fragment list given at construction, with the count and each
 * position mapped directly onto that list.
 */
package com.ixdemex.shangtaojin.common.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fragmentManager,
                           List<Fragment> list) {
        super(fragmentManager);
        // The list is stored by reference, not copied. A null list makes getCount throw.
        this.fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
