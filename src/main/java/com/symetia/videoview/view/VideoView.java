/*
 * Draws one channel of the video area and turns touches into focus and frame-type requests to the
 * owning FragmentVideoView. bind must be called first: until then the channel is -1 and taps reach
 * no fragment. Frames come in through showFrame, and onDraw paints the newest one or falls back to
 * the channel's picture in BitmapCache. setState, setFocus and setRecord only change the overlay
 * and redraw. LittleBitmap holds raw RGB_565 bytes and builds its Bitmap on first use.
 */
package com.symetia.videoview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.symetia.videoview.R;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.utils.BitmapCache;

import java.nio.ByteBuffer;

/**
 * One channel's frame: the newest frame, else the channel's cached picture, with a frame colour,
 * the state text and a record mark. A tap takes the focus, a double tap switches single/group.
 */
public class VideoView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Density converts dp sizes to pixels; at xhdpi (2.0) the 12 dp text becomes 24 px and the
     * frame stroke becomes 4 px.
     */
    private final float mDensity = getResources().getDisplayMetrics().density;
    private final GestureDetector mDetector;
    /**
     * volatile because showFrame may write it from another thread while onDraw reads it on the UI
     * thread.
     */
    private volatile LittleBitmap mFrame;
    private int mChannel = -1;
    private VideoFrameType mType;
    private FragmentVideoView mParentFragment;
    private String mStateText;
    private boolean mFocus;
    private boolean mRecord;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mPaint.setTextSize(12 * mDensity);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector receive the rest of the gesture;
                // without it, no tap or double tap would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout passes with no
                // second tap, so the focus change lags behind the touch.
                if (mParentFragment != null) {
                    mParentFragment.onVideoFrameFocusListener(mChannel);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mParentFragment != null) {
                    // The request carries the opposite of the bound type: a view bound as SINGLE
                    // asks for GROUP, and any other type asks for SINGLE.
                    mParentFragment.onVideoFrameChangedListener(mChannel,
                            mType == VideoFrameType.SINGLE ? VideoFrameType.GROUP : VideoFrameType.SINGLE);
                }
                return true;
            }
        });
    }

    /** Makes this the view of channel in a pager of that type inside parent. */
    public void bind(int channel, VideoFrameType type, FragmentVideoView parent) {
        mChannel = channel;
        mType = type;
        mParentFragment = parent;
    }

    /** Keeps the frame and redraws; safe from any thread. */
    public void showFrame(LittleBitmap frame) {
        mFrame = frame;
        // postInvalidate rather than invalidate, because frames can arrive off the UI thread.
        postInvalidate();
    }

    /** Drops the live frame: the cached picture shows again. */
    public void refresh() {
        // Uses plain invalidate, so refresh is meant for the UI thread, unlike showFrame.
        mFrame = null;
        invalidate();
    }

    /** State 0 playing, else stopped. */
    public void setState(String devName, int state) {
        Context c = getContext();
        // The channel is shown one-based, so channel 0 reads as 1 in the text.
        mStateText = c.getString(R.string.video_state, devName, mChannel + 1,
                c.getString(state == 0 ? R.string.video_playing : R.string.video_stopped));
        invalidate();
    }

    public void setFocus(boolean focus) {
        mFocus = focus;
        invalidate();
    }

    public void setRecord(boolean record) {
        mRecord = record;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no live frame the cached picture is drawn; with neither, only the black background
        // shows under the overlay.
        LittleBitmap frame = mFrame != null ? mFrame : BitmapCache.readBitmap(mChannel);
        int w = getWidth();
        int h = getHeight();
        float d = mDensity;
        if (frame != null) {
            canvas.drawBitmap(frame.toBitmap(), null, new Rect(0, 0, w, h), null);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * d);
        mPaint.setColor(ContextCompat.getColor(getContext(), mFocus ? R.color.video_focus : R.color.video_frame));
        // Inset by one density unit: the 2·d stroke is centred on the rectangle's edge, so it
        // spans 0 to 2·d and stays inside the view.
        canvas.drawRect(d, d, w - d, h - d, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        if (mStateText != null) {
            mPaint.setColor(Color.WHITE);
            canvas.drawText(mStateText, 6 * d, 16 * d, mPaint);
        }
        if (mRecord) {
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.video_record));
            // The record mark is a dot of 5 dp radius whose centre sits 12 dp in from the
            // top-right corner.
            canvas.drawCircle(w - 12 * d, 12 * d, 5 * d, mPaint);
        }
    }

    /** An RGB_565 frame (2 bytes a pixel). */
    public static class LittleBitmap {

        /**
         * Must hold width × height × 2 bytes; a 1×1 frame needs 2, and copyPixelsFromBuffer throws
         * if the buffer is too short.
         */
        private final byte[] mData;
        private final int mWidth;
        private final int mHeight;
        private Bitmap mBitmap;

        public LittleBitmap(byte[] rgb565, int width, int height) {
            mData = rgb565;
            mWidth = width;
            mHeight = height;
        }

        /** The frame as a Bitmap, made on first use. */
        public Bitmap toBitmap() {
            // Built once and reused, so redrawing or capturing the same frame does not allocate a
            // new Bitmap.
            if (mBitmap == null) {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
                mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mData));
            }
            return mBitmap;
        }
    }

    public interface OnVideoFrameFocusListener {
        void onVideoFrameFocusListener(int channel);
    }
}
