/*
 * A horizontal scroller whose one child holds the menu and the content side by side: scroll x 0
 * shows the menu, scroll x equal to the menu width shows the content. Widths are set on every
 * measure, a layout change snaps to the current state, a finger lift settles on the nearer side,
 * and each change of state goes to the host activity, which must be set first.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.symetia.ceibaii.MainActivity;

/**
 * The car list menu left of the content, as wide as the screen less a margin; closed at the start.
 */
public class SlidingMenu extends HorizontalScrollView {

	private MainActivity mParentActivity;
	private int mMenuWidth;
	private boolean mOpen;
	private boolean mAllowScroll = true;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentActivity(MainActivity activity) {
		mParentActivity = activity;
	}

	public void setAllowScroll(boolean allow) {
		mAllowScroll = allow;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		// Menu width is the view width minus 64 dp; 720 px wide at density 2 gives 720 − 128 = 592
		// px.
		mMenuWidth = width - (int) (64 * getResources().getDisplayMetrics().density);
		// The layout needs one child that holds at least two children, menu then content, the
		// content as wide as the view.
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only after a size change is the position reset, without animation, so the menu keeps its
		// open or closed state at the new width.
		if (changed) {
			scrollTo(mOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mAllowScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAllowScroll && ev.getAction() == MotionEvent.ACTION_UP) {
			// On lift the menu opens if less than half of it is hidden; with a menu width of 592,
			// a scroll of 200 opens it and 400 closes it. Returning true keeps the scroller's own
			// fling from running.
			setOpen(getScrollX() < mMenuWidth / 2);
			return true;
		}
		// When scrolling is disallowed, all touches are refused.
		return mAllowScroll && super.onTouchEvent(ev);
	}

	public void toggleMenu() {
		setOpen(!mOpen);
	}

	private void setOpen(boolean open) {
		smoothScrollTo(open ? 0 : mMenuWidth, 0);
		// The scroll always runs to settle a partial drag, but the activity is told only on a real
		// change.
		if (open != mOpen) {
			mOpen = open;
			mParentActivity.openMenuStateChange(open);
		}
	}
}
