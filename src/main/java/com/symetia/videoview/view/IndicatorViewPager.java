package com.symetia.videoview.view;

import android.support.v4.view.ViewPager;

/** An indicator that is handed the video ViewPager and follows its page changes. */
public interface IndicatorViewPager extends ViewPager.OnPageChangeListener {
    void setIndicatorViewPager(ViewPager viewPager);
}
