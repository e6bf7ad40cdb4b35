/*
 * Serves a fixed list of prebuilt views as ViewPager pages. The page object is the view itself, so
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.evdatra.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 适配器: one page per view of the list (calendar pages, banner images).
 */
public class MyPagerAdapter extends PagerAdapter {
	ArrayList<View> list;

	public MyPagerAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent and addView throws on a view that is still attached, so
		// it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
