/*
 * Sets up a pager of four channels a page, each page a two-by-two grid of VideoViews, and lets the
 * host highlight a channel's frame. The total channel count is derived from the page count so that
 * the shared pager base can split it back into pages.
 */
package com.symetia.videoview.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.symetia.videoview.common.VideoFrameType;

/** Four channels a page in a 2x2 grid. */
public class FragmentgGroupViewPager extends VideoPagerFragment {

    public FragmentgGroupViewPager() {
        super(VideoFrameType.GROUP);
    }

    /**
     * The last page holds lastPageCount channels, four when -1; recordingChannel is a bit mask;
     * devName comes with each state.
     */
    public static FragmentgGroupViewPager newInstance(String devName, int pageCount, int page, int lastPageCount, int recordingChannel) {
        // Full pages hold four each; 3 pages with 2 on the last give 2*4 + 2 = 10 channels, and -1
        // gives 12. devName is not stored.
        int count = (pageCount - 1) * 4 + (lastPageCount == -1 ? 4 : lastPageCount);
        return withArgs(new FragmentgGroupViewPager(), count, page, recordingChannel);
    }

    @Override
    View createPage(int first, int count) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // row takes 0 and 2, the first cell of each line: cells 0 and 1 on top, 2 and 3 below.
        for (int row = 0; row < 4; row += 2) {
            LinearLayout line = new LinearLayout(getContext());
            page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            for (int i = row; i < row + 2; i++) {
                // Cells past count get an empty View, so a short last page keeps the same grid
                // size; count 2 fills only the top line.
                line.addView(i < count ? newView(first + i) : new View(getContext()),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        return page;
    }

    public void setCheckedChannelFrameColor(int channel) {
        // Stored so a view built later for this channel starts highlighted.
        mFocus = channel;
        setFocus(channel, true);
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        // mFocus is kept, so a view rebuilt later for this channel is still highlighted.
        setFocus(channel, false);
    }
}
