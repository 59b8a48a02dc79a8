// Stand-in for ViewPagerLayoutManager's listener (com.dingmouren.layoutmanagergroup.viewpager).
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {
    /** The first page has been laid out. */
    void onInitComplete();

    /** A page left the screen; isNext when the scroll went towards the next page. */
    void onPageRelease(boolean isNext, int position);

    /** A scroll settled on a page; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);
}
