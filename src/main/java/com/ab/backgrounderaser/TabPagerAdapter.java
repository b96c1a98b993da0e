/*
 * Supplies the pages behind the main screen's tabs: position 0 builds ImageSourceFragment, 1
 * AppListFragment and 2 AlbumFragment.
 */
package com.ab.backgrounderaser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * WelcomeActivity passes its tab count, three, which matches the positions getItem handles.
     */
    int pageCount;

    public TabPagerAdapter(FragmentManager fm, int rowCount) {
        super(fm);
        this.pageCount = rowCount;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ImageSourceFragment();
                break;
            case 1:
                fragment = new AppListFragment();
                break;
            case 2:
                fragment = new AlbumFragment();
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return pageCount;
    }

}
