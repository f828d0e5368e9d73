/*
 * FragmentPagerAdapter over a fragment list and title array supplied by the caller and held by
 * reference, so later changes to the list show through getCount and getFragments. Out-of-range
 * positions give an empty title or a new blank Fragment instead of throwing.
 */
package com.drasatro.plw.component;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;


    public TabPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.titles=titles;
        this.fragments=fragments;
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, and titles may be shorter.
        return fragments.size();
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        if(titles != null && position >= 0 && position < titles.length){
            return titles[position];
        }
        return "";
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {

        if(position>=0 && fragments != null && position < fragments.size()){
            return fragments.get(position);
        }
        return new Fragment();
    }
    public List<Fragment> getFragments() {
        return fragments;
    }
}
