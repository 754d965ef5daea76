/*
 * Supplies the main screen's pager with a new fragment for each position, while the page count
 * comes only from the number passed to the constructor.
 */
package com.gardatix.chocolate.san;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardatix.chocolate.san.activity.AllDiaryFragment;
import com.gardatix.chocolate.san.activity.CallsDiaryFragment;
import com.gardatix.chocolate.san.activity.LinksDiaryFragment;

/**
 * One page a tab, in MainActivity's tab order: All, Links, Calls.
 */
public class DiaryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed at construction, and getItem never checks it, so this number alone decides how many
     * pages the pager asks for.
     */
    private final int tabCount;

    public DiaryPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 get their own fragments, and every other position, 2 or beyond, falls
        // through to the calls fragment.
        switch (position) {
            case 0:
                return new AllDiaryFragment();
            case 1:
                return new LinksDiaryFragment();
            default:
                return new CallsDiaryFragment();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
