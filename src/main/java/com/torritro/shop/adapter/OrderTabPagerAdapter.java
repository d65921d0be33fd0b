/*
 * Supplies fragments and upper-cased tab titles to a ViewPager, taking the page count from the
 * titles array. getItem indexes the fragment list with the same positions, so it needs at least as
 * many fragments as there are titles.
 */
package com.torritro.shop.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torritro.shop.base.BaseFragment;

import java.util.ArrayList;

/**
 * 订单切换列表
 */
public final class OrderTabPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> fragments;
	private String[] titles;

	public OrderTabPagerAdapter(FragmentManager fm,
			ArrayList<BaseFragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int index) {

		// A null or empty fragment list returns null instead of indexing into it.
		if (fragments == null || fragments.size() == 0) {
			return null;
		} else {
			return fragments.get(index);
		}
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range for any non-negative position, e.g. with 3 titles
		// position 4 reads titles[1]; toUpperCase uses the default locale.
		return titles[position % titles.length].toUpperCase();
	}

}
