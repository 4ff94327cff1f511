/*
 * Supplies a view pager with fragments, by position, from a list the caller passes in.
 */
package com.calvobex.jmsht.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> _fragmentlist;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentlist) {
		super(fm);
		// The list reference is stored as given, so later changes by the caller change the pages.
		// An index outside the list throws.
		this._fragmentlist = fragmentlist;
	}

	// 返回哪一个
	@Override
	public Fragment getItem(int arg0) {
		return _fragmentlist.get(arg0);
	}

	// 返回多少
	@Override
	public int getCount() {
		return _fragmentlist.size();
	}
}
