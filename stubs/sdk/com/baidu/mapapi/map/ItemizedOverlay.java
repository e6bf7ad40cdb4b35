package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay, the layer of marked points on a map (the SDK is
 * not served by any registry). The screens only clear it, so it holds its items and can remove them.
 */
public class ItemizedOverlay {

	private final List<Object> mItems = new ArrayList<Object>();

	/** Removes every item from the layer; true when the layer is empty afterwards. */
	public boolean removeAll() {
		mItems.clear();
		return mItems.isEmpty();
	}
}
