/*
 * Holds the state shared by both pagers: channel count, first page, recording mask and focused
 * channel come from arguments or setters, and a ViewPager builds pages on demand through the
 * subclass's createPage. Each VideoView made by newView is registered by channel in mViews and
 * removed when its page is destroyed, so frame, state, record and refresh calls reach only
 * channels whose page exists. Page changes go to the listener as the first channel of the new
 * page.
 */
package com.symetia.videoview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.symetia.videoview.utils.LogManager;
import com.symetia.videoview.view.IndicatorViewPager;
import com.symetia.videoview.view.VideoView;

/**
 * What both video pagers share: a ViewPager of VideoViews, type.get() channels a page. Calls for a
 * channel whose page is not attached are skipped (FVV sends states again on each page change).
 */
abstract class VideoPagerFragment extends Fragment {

    private static final String TAG = "VideoPagerFragment";

    /**
     * Sets channels a page: 1 or 4.
     */
    private final VideoFrameType mType;
    /**
     * Live views by channel; entries exist only for pages the ViewPager has built.
     */
    private final SparseArray<VideoView> mViews = new SparseArray<>();
    private FragmentVideoView mParentFragment;
    private OnVideoPageChangeListener mListener;
    private IndicatorViewPager mIndicator;
    private int mCount;
    /**
     * Bit i set means channel i is recording; newView reads it for each new view.
     */
    private int mRecording;
    /**
     * -1 means no channel is focused, since channels start at 0.
     */
    int mFocus = -1;
    int mPage;
    boolean mGesture = true;
    ViewPager mViewPager;

    VideoPagerFragment(VideoFrameType type) {
        mType = type;
    }

    /**
     * Stores the count, starting page and recording mask in the arguments, which onCreate reads
     * back, so they survive re-creation.
     */
    static <T extends VideoPagerFragment> T withArgs(T fragment, int count, int page, int recording) {
        Bundle args = new Bundle();
        args.putInt("count", count);
        args.putInt("page", page);
        args.putInt("recording", recording);
        fragment.setArguments(args);
        return fragment;
    }

    /** The view of a page holding count channels from first. */
    abstract View createPage(int first, int count);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mCount = args.getInt("count");
        mPage = args.getInt("page");
        mRecording = args.getInt("recording");
        LogManager.d(TAG, mType + " count=" + mCount + " page=" + mPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int perPage = mType.get();
        // With mGesture false the pager neither intercepts nor handles touches, so swipes do not
        // turn pages while touches still reach the video views.
        mViewPager = new ViewPager(inflater.getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mGesture && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return mGesture && super.onTouchEvent(ev);
            }
        };
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division: 10 channels at 4 a page give (10 + 3) / 4 = 3 pages; 0
                // channels give 0.
                return (mCount + perPage - 1) / perPage;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page holds the channels left, capped at perPage; for page 2 of 10 channels,
                // first is 8 and count 2.
                View page = createPage(position * perPage, Math.min(perPage, mCount - position * perPage));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // Every slot of the page is removed, empty cells included, so later calls for
                // those channels are skipped.
                for (int i = position * perPage; i < (position + 1) * perPage; i++) {
                    mViews.remove(i);
                }
            }
        });
        // Called after setAdapter, as a ViewPager with no adapter ignores it; the page listener is
        // added later, so no onPageSelected fires for this first page.
        mViewPager.setCurrentItem(mPage);
        // A pager restored by the child manager has no indicator until FVV replaces it.
        if (mIndicator != null) {
            mIndicator.setIndicatorViewPager(mViewPager);
            mViewPager.addOnPageChangeListener(mIndicator);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reports the first channel of the new page, page 2 of a group pager giving
                // channel 8; the listener must be set before the user changes pages.
                mListener.onVideoPageChangeListener(mType, position * perPage);
            }
        });
        return mViewPager;
    }

    VideoView newView(int channel) {
        VideoView view = new VideoView(getContext());
        // Bound to the parent fragment, which must be set before any page is built.
        view.bind(channel, mType, mParentFragment);
        view.setFocus(channel == mFocus);
        // Reads bit channel of the mask; mask 0b110 marks channels 1 and 2.
        view.setRecord(((mRecording >> channel) & 1) != 0);
        // Registered so later calls find the view; replaced when the page is built again.
        mViews.put(channel, view);
        return view;
    }

    void setFocus(int channel, boolean focus) {
        VideoView view = mViews.get(channel);
        if (view != null) {
            view.setFocus(focus);
        }
    }

    public void setmParentFragment(FragmentVideoView parentFragment) {
        mParentFragment = parentFragment;
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener) {
        mListener = listener;
    }

    /** The indicator gets the ViewPager and its page changes. */
    public void setIndicatorViewPager(IndicatorViewPager indicator) {
        mIndicator = indicator;
    }

    /** Record marks from a bit mask of recording channels (0: none). */
    public void setmRecordingchannel(int recording) {
        // All 32 bits are walked so channels no longer recording are cleared too, and the stored
        // mask is rebuilt for views made later.
        for (int i = 0; i < 32; i++) {
            setCurrentRecord(i, ((recording >> i) & 1) != 0);
        }
    }

    public void RealPlayRGBFrame(int channel, byte[] data, int width, int height) {
        VideoView view = mViews.get(channel);
        if (view != null) {
            // Frames for a channel whose page is not built are dropped.
            view.showFrame(new VideoView.LittleBitmap(data, width, height));
        }
    }

    /** The channel's view shows its cached picture again. */
    public void onChannelUIRefresh(int channel) {
        VideoView view = mViews.get(channel);
        if (view != null) {
            view.refresh();
        }
    }

    public void setmCurrentState(String devName, int channel, int state) {
        VideoView view = mViews.get(channel);
        if (view != null) {
            view.setState(devName, state);
        }
    }

    public void setCurrentRecord(int channel, boolean record) {
        // The stored bit changes even when no view exists, so the mark appears once the page is
        // built; mask 0b0010 with channel 2 turned on gives 0b0110.
        mRecording = record ? mRecording | 1 << channel : mRecording & ~(1 << channel);
        VideoView view = mViews.get(channel);
        if (view != null) {
            view.setRecord(record);
        }
    }
}
