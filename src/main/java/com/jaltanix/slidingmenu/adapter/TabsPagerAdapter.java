/*
 * Builds two list-fragment pages for a swiping pager, with keyword search at position 0 and
 * location search at position 1; getCount sets the page count and getItem creates each page.
 */
package com.jaltanix.slidingmenu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.jaltanix.govtjobs.Swipeforkeyword;
import com.jaltanix.govtjobs.Swipeforlocation;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}



	@Override
	public Fragment getItem(int index) {
		ListFragment fragment = null;
		switch (index) {
		case 0:
			// Keyword search tab
			 fragment = new Swipeforkeyword();
			break;
		case 1:
			// Location search tab
			 fragment = new Swipeforlocation();
			break;

		}
		// Indices other than 0 or 1 return null, so getCount must match the switch cases.
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
