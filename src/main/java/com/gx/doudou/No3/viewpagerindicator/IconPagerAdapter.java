package com.gx.doudou.No3.viewpagerindicator;

/**
 * Adapter that also supplies an icon resource ID for each page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
