/*
 * Hosts the live video preview for one device account and switches between a single-channel pager
 * and a four-channel group pager, each added as a child fragment in R.id.container. It registers
 * with the shared VideoPreviewControl singleton, and decoded RGB frames and session errors arrive
 * through the RealPlayInterface and IRegisterIOTCListener callbacks. Those are handed to whichever
 * pager the current mVideoFrameType selects, by way of BaseBiz.executeSingle. Page, focus and
 * frame-type changes update both the Account and VideoPreviewControl, then start or stop each
 * channel from the show-channel bitmask in videoControl. Most IRegisterIOTCListener callbacks are
 * answered with 0 and otherwise ignored.
 */
package com.symetia.videoview.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.symetia.videoview.R;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.symetia.videoview.utils.BitmapCache;
import com.symetia.videoview.utils.LogManager;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.symetia.videoview.view.IndicatorViewPager;
import com.symetia.videoview.view.VideoView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * 视频显示区域
 *
 */
public class FragmentVideoView extends Fragment implements VideoView.OnVideoFrameFocusListener, OnVideoFrameChangedListener, RealPlayInterface, OnVideoPageChangeListener,
        IRegisterIOTCListener, IndicatorViewPager {

    private static final String TAG = "FragmentVideoView";

    /**
     * Picks which pager exists and receives frames; every dispatch method branches on it, so it
     * must change together with the pager in the container.
     */
    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    /**
     * At most one of these two is rebuilt at a time, and the other may still hold an older
     * instance, so the dispatch code reads only the one matching mVideoFrameType.
     */
    private FragmentSingleViewPager mSingleViewPager;
    private FragmentgGroupViewPager mGroupViewPager;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private Bitmap mUnableBitmap;    //预览背景图片
    private Bitmap mNoDeviceBitmap; //无镜头
    /**
     * Both buffers hold RGB_565 pixels with the same dimensions as mUnableBitmap, because
     * onChannelUIRefresh pairs the black buffer with that bitmap's width and height.
     */
    private byte[] mUnableBitmapBuff; //预览背景
    private byte[] mBlackBitmapBuff; //黑色背景
    private byte[] mNoDeviceBitmapBuff;

    private VideoPreviewControl mVideoPreviewControl;
    public static final String ACCOUNT = "account";
    private Account mAccount;

    /**
     * Channel index shown first on the current page; after a frame-type change in group mode it is
     * a multiple of 4 (channel 6 gives 4).
     */
    private int mFirstChannelOfPage;
    private int mFocusChannel = 0;
    /**
     * Passed to every newly built pager and pushed into existing ones by setmRecordingchennel, so
     * a pager built later still gets the current value.
     */
    private int mRecordingchannel = 0;

    private OnVideoFrameChangedListener onVideoFrameChangedListener;
    private OnVideoPageChangeListener onVideoPageChangeListener;
    /**
     * Outer receiver of the ViewPager indicator calls that the child pagers send to this fragment.
     */
    private IndicatorViewPager mIndicatorViewPager;

    /**
     * Created with the fragment on the main thread, so posted runnables, such as the frame-colour
     * repaint in setmFocusChannel, run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Passes the account through the argument bundle, so onCreate can read it back when the
     * framework recreates the fragment through its no-argument constructor.
     */
    public static FragmentVideoView newInstance(Account account) {
        FragmentVideoView fragmentVideoView = new FragmentVideoView();
        Bundle args = new Bundle();
        args.putParcelable(ACCOUNT, account);
        fragmentVideoView.setArguments(args);

        return fragmentVideoView;
    }

    /**
     * Stores the current account under ACCOUNT so that onCreate can rebuild page, focus and frame
     * type from savedInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle args = outState == null ? new Bundle() : outState;
        args.putParcelable(ACCOUNT, mAccount);

    }

    /**
     * Restores the account, builds the matching pager, prepares the placeholder pixel buffers and
     * registers with VideoPreviewControl, then starts playback after a short delay. An account
     * must come from either the arguments or the saved state, because the rest of the method
     * dereferences mAccount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().size() > 0) {
            Bundle args = getArguments();
            LogManager.d(TAG, "getArguments()=" + getArguments() + "\nargs.size()=" + args.size());
            mAccount = args.getParcelable(ACCOUNT);
            mFirstChannelOfPage = mAccount.getCurChannel();
            mFocusChannel = mFirstChannelOfPage;
            int type = mAccount.getFrameType();
            if (type == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP;
            }
            // The arguments are cleared once consumed, so a later recreation skips this branch and
            // only the saved-state branch below sets the account.
            getArguments().clear();
        }

        // When both sources exist, the saved state is read second and wins.
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getParcelable(ACCOUNT);
            mFirstChannelOfPage = mAccount.getCurChannel();
            mFocusChannel = mFirstChannelOfPage;
            int type = mAccount.getFrameType();
            if (type == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP;
            }
        }
        // The child manager puts the pager inside this fragment's own layout. The same
        // replace-and-commit sequence is repeated in onVideoFrameChangedListener and showVideo.
        mFragmentManager = getChildFragmentManager();
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            mSingleViewPager = FragmentSingleViewPager.newInstance(mAccount.getDevName(), mAccount.getChannelCount(), mFirstChannelOfPage, mRecordingchannel);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.setIndicatorViewPager(this);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mSingleViewPager);
            mFragmentTransaction.commit();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            // Group pager arguments are derived from the channel count. For 6 channels the page
            // count is ceil(6/4)=2 and the last page holds 6%4=2 channels; for 8 channels it is 2
            // pages with -1 for a full last page. A first channel of 5 opens page floor(5/4)=1.
            mGroupViewPager = FragmentgGroupViewPager.newInstance(mAccount.getDevName(), (int) Math.ceil(mAccount.getChannelCount() * 1f / 4), (int) Math.floor(mFirstChannelOfPage * 1.0f / 4), mAccount.getChannelCount() % 4 == 0 ? -1 : mAccount.getChannelCount() % 4, mRecordingchannel);
            mGroupViewPager.setmParentFragment(this);
            mGroupViewPager.setOnVideoPageChangeListener(this);
            mGroupViewPager.setIndicatorViewPager(this);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mGroupViewPager);
            mFragmentTransaction.commit();
        }

        mUnableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_video_no_ch_icon);
        // The copy uses RGB_565, which is 2 bytes per pixel, so getByteCount below sizes the
        // buffer for that layout.
        mUnableBitmap = mUnableBitmap.copy(Bitmap.Config.RGB_565, true);
        // A heap ByteBuffer is used so that array() can return its backing bytes after
        // copyPixelsToBuffer fills it; flip resets the position to the start.
        ByteBuffer buff = ByteBuffer.allocate(mUnableBitmap.getByteCount());
        mUnableBitmap.copyPixelsToBuffer(buff);
        buff.flip();
        mUnableBitmapBuff = buff.array();
        // A new byte array is all zeros, and zero in RGB_565 is a black pixel, so this serves as
        // the blank frame with the placeholder's dimensions.
        mBlackBitmapBuff = new byte[mUnableBitmap.getByteCount()];

        mNoDeviceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_device);
        mNoDeviceBitmap = mNoDeviceBitmap.copy(Bitmap.Config.RGB_565, true);
        buff = ByteBuffer.allocate(mNoDeviceBitmap.getByteCount());
        mNoDeviceBitmap.copyPixelsToBuffer(buff);
        buff.flip();
        mNoDeviceBitmapBuff = buff.array();

        // The control is a shared singleton, so registering here must be matched by the unregister
        // in onDestroy.
        mVideoPreviewControl = VideoPreviewControl.getInstance();
        mVideoPreviewControl.registerListener(this);

        // Pushes the restored channel into the account and the control, then schedules the
        // highlight repaint.
        setmFocusChannel(mFirstChannelOfPage);
        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);

        // The pager commit above only schedules the transaction, so playback starts from a posted
        // runnable on a later main-loop pass. Passing false makes showVideo go straight to
        // videoControl without rebuilding the pager.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                showVideo(mAccount.getDevName(), mAccount.getChannelCount(), mAccount.getShowChannel(), false);
            }
        }, 20);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        // Inflates the layout that supplies R.id.container, the view the child pager transactions
        // replace.
        return inflater.inflate(R.layout.main_activity, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        LogManager.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        LogManager.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogManager.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogManager.d(TAG, "onPause()");
        super.onPause();
    }

    /********************************************************************************************
     * The onDestroyView method is called when the Fragment's View has been detached from the Activity
     */
    @Override
    public void onDestroyView() {
        LogManager.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    /********************************************************************************************
     * The onDetach method is called when the Fragment has been detached from its hosting Activity.
     */
    @Override
    public void onDetach() {
        LogManager.d(TAG, "onDetach()");
        super.onDetach();

        // Reset the child fragment manager through reflection
        try {
            // Clears the support Fragment's private child manager by reflection, so a fragment
            // that is attached again gets a new child manager. A missing field or denied access is
            // rethrown unchecked and ends the detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /********************************************************************************************
     * Called when the fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        LogManager.d(TAG, "onDestroy()");
        super.onDestroy();
        // Unregistering first stops further callbacks. The bitmaps are then recycled and nulled,
        // and onChannelUIRefresh checks mUnableBitmap and returns early once it is null.
        mVideoPreviewControl.unregisterListener(this);
        mUnableBitmap.recycle();
        mUnableBitmap = null;

        mNoDeviceBitmap.recycle();
        mNoDeviceBitmap = null;

        mSingleViewPager = null;
        mGroupViewPager = null;
        mFragmentTransaction = null;
        mFragmentManager = null;
    }

    /**
     * Rebuilds the pager for a new frame type around the given channel, then notifies
     * VideoPreviewControl and the outer listener. It refocuses the channel and re-applies the show
     * mask 10 ms later, after the new pager has had a pass to attach.
     */
    @Override
    public void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType) {
        LogManager.d(TAG, "onVideoFrameChangedListener(" + channel + "," + videoFrameType + ")");
        long startTime = System.currentTimeMillis();
        mVideoFrameType = videoFrameType;
        mAccount.setFrameType(mVideoFrameType.get());
        // Rounds down to the first channel of its group of four: channel 6 gives floor(1.5)*4 = 4,
        // and channel 3 gives 0.
        mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 4) * 4;
        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);
        LogManager.d(TAG, "onVideoFrameChangedListener() mFirstChannelOfPage=" + mFirstChannelOfPage);
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            Log.e("lake", "fragmentvideoview onVideoFrameChangedListener chennel==" + mRecordingchannel);
            // Single mode opens on the chosen channel itself, while group mode opens on page
            // floor(channel/4), using the same count and last-page rules as in onCreate.
            mSingleViewPager = FragmentSingleViewPager.newInstance(mAccount.getDevName(), mAccount.getChannelCount(), channel, mRecordingchannel);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setmRecordingchannel(mRecordingchannel);

            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.setIndicatorViewPager(this);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mSingleViewPager);
            mFragmentTransaction.commit();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            mGroupViewPager = FragmentgGroupViewPager.newInstance(mAccount.getDevName(), (int) Math.ceil(mAccount.getChannelCount() * 1f / 4), (int) Math.floor(channel * 1.0f / 4), mAccount.getChannelCount() % 4 == 0 ? -1 : mAccount.getChannelCount() % 4, mRecordingchannel);
            mGroupViewPager.setmParentFragment(this);
            mGroupViewPager.setOnVideoPageChangeListener(this);
            mGroupViewPager.setIndicatorViewPager(this);
            mGroupViewPager.setmRecordingchannel(mRecordingchannel);

            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mGroupViewPager);
            mFragmentTransaction.commit();

        }

        long endTime = System.currentTimeMillis();
        LogManager.d(TAG, "Spend Time is " + (endTime - startTime));

        // The frame type and channel reach the control only after the new pager is committed, and
        // the outer listener is told last.
        mVideoPreviewControl.onVideoFrameChangedListener(videoFrameType, channel);
        if (onVideoFrameChangedListener != null) {
            onVideoFrameChangedListener.onVideoFrameChangedListener(channel, videoFrameType);
        }

        setmFocusChannel(channel);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                videoControl(mAccount.getShowChannel());
            }
        }, 10);

    }

    /**
     * Frames for channels outside 0 to channelCount-1 are dropped. Otherwise the frame is handed
     * to the pager for the current mode through BaseBiz.executeSingle. The pager field is read
     * again inside the runnable, so a pager nulled in onDestroy before the task runs is skipped.
     */
    @Override
    public void RealPlayRGBFrame(final int nChannel, byte[] data, int width, int height) {
        if (nChannel < 0 || nChannel >= mAccount.getChannelCount()) {
            return;
        }

        if (mVideoFrameType == VideoFrameType.SINGLE) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mSingleViewPager != null) {
                        mSingleViewPager.RealPlayRGBFrame(nChannel, data, width, height);
                    }
                }
            });
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mGroupViewPager != null) {
                        mGroupViewPager.RealPlayRGBFrame(nChannel, data, width, height);
                    }
                }
            });
        }
    }

    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener onVideoFrameChangedListener) {
        this.onVideoFrameChangedListener = onVideoFrameChangedListener;
    }

    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    /**
     * Only the single-channel pager takes the gesture flag, and in group mode the call does
     * nothing.
     */
    public void setGesture(boolean isGesture){
        if (mSingleViewPager != null){
            mSingleViewPager.setGesture(isGesture);
        }
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    public VideoFrameType getmVideoFrameType() {
        return mVideoFrameType;
    }

    public int getFirstChannelOfPage() {
        return mFirstChannelOfPage;
    }

    /**
     * Stores the channel for pagers built later and forwards it to whichever pagers currently
     * exist.
     */
    public void setmRecordingchennel(int chennel) {
        mRecordingchannel = chennel;
        if (mSingleViewPager != null) {
            mSingleViewPager.setmRecordingchannel(chennel);
            Log.e("lakechannel", String.valueOf(chennel));
        }
        if (mGroupViewPager != null) {
            mGroupViewPager.setmRecordingchannel(chennel);
        }
    }

    /**
     * The pager reports the first channel of the newly shown page. That channel becomes both the
     * page start and the focus, the outer listener is told, and then the show mask is applied
     * again for the new page.
     */
    @Override
    public void onVideoPageChangeListener(VideoFrameType frameType, int channel) {
        LogManager.d(TAG, "onVideoPageChangeListener(" + frameType + "," + channel + ")");
        mFirstChannelOfPage = channel;

        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);
        setmFocusChannel(channel);

        if (onVideoPageChangeListener != null) {
            onVideoPageChangeListener.onVideoPageChangeListener(frameType, channel);
        }
        videoControl(mAccount.getShowChannel());
    }

    /**
     * Focus is accepted only for channels from mFirstChannelOfPage through mFirstChannelOfPage+4
     * inclusive; with a page starting at 4, channels 4 to 8 pass and any other is ignored.
     */
    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (channel < mFirstChannelOfPage || channel > (mFirstChannelOfPage + 4)) {
            return;
        }
        setmFocusChannel(channel);
    }

    /**
     * Only error codes 0x1c and 0x52 are handled: each writes a different placeholder image into
     * BitmapCache for the channel, then asks the current pager to redraw it. Any other code is
     * ignored, and the method returns 0 in every case.
     */
    @Override
    public int receiveSessionInfo(final int nChannel, int errorCode, String errorCause) {
        LogManager.d(TAG, "receiveSessionInfo(" + nChannel + "," + errorCode + "," + errorCause + ")");
        if (errorCode == 0x1c || errorCode == 0x52) {
            if (errorCode == 0x1c) {
                BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(mUnableBitmapBuff, mUnableBitmap.getWidth(), mUnableBitmap.getHeight()));
            } else if (errorCode == 0x52) {
                BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(mNoDeviceBitmapBuff, mNoDeviceBitmap.getWidth(), mNoDeviceBitmap.getHeight()));
            }
            // The cache write above happens before this range check, so an out-of-range channel
            // still gets a cache entry but no redraw.
            if (nChannel < 0 || nChannel >= mAccount.getChannelCount()) {
                return 0;
            }
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        if (mSingleViewPager != null) {
                            mSingleViewPager.onChannelUIRefresh(nChannel);
                        }
                    }
                });
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        if (mGroupViewPager != null) {
                            mGroupViewPager.onChannelUIRefresh(nChannel);
                        }
                    }
                });
            }
        }
        return 0;
    }

    /****************************************************************************************
     * IRegisterIOTCListener
     ****************************************************************************************/
    @Override
    public int receiveFrameData(int sessionChannel, int frameType, int buflen, int framecount, int bufsize, long bufaddr) {
        // Raw frame data is not used here, and frames reach this class through RealPlayRGBFrame
        // instead. This and the other IRegisterIOTCListener callbacks below ignore their arguments
        // and return 0.
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] ioinfo,
                                   AccInfo accinfo,
                                   PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo obdinfo) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6info) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo gpsinfo) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo accelerateinfo) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo stateinfo) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo sessionInfo) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo info) {
        return 0;
    }

    @Override
    public int receiveEventStatusInfo(int taskid, int pro, int error) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo info) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int bbFrameLen, BlackBoxGpsFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int bbFrameLen, BlackBoxAlarmFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int bbFrameLen, BlackBoxAccelFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int bbFrameLen, BlackBoxStateFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String DeviceID, int operate, String sParam) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int state) {
        return 0;
    }

    @Override
    public int receiveParameter(String id, String rTunnelId) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] transBuf, int transLen) {
        return 0;
    }

    /****************************************************************************************
     * 设置焦点通道
     ****************************************************************************************/
    public void setmFocusChannel(final int channel) {
        // The account and the preview control are updated at once. The frame colours are repainted 10 ms later for every channel, and
        // only the focus channel is highlighted.
        this.mFocusChannel = channel;
        mAccount.setCurChannel(mFocusChannel);
        mVideoPreviewControl.setmFocusChannel(channel);
        // The channel count is read when the repaint is posted, so the loop covers the channels
        // known at that moment even if the account changes before it runs.
        final int ch = mAccount.getChannelCount();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ch; i++) {
                    if (i == channel) {
                        setCheckedChannelFrameColor(i);
                    } else {
                        restoreCheckedChannelFrameColor(i);
                    }
                }
            }
        }, 10);
    }

    /**
     * Has an effect only in group mode with a live group pager; the single-channel view gets no
     * frame highlight.
     */
    public void setCheckedChannelFrameColor(int channel) {
        // 设置当前选定通道的边框颜色
        if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
            mGroupViewPager.setCheckedChannelFrameColor(channel);
        }
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
            mGroupViewPager.restoreCheckedChannelFrameColor(channel);
        }
    }

    /**
     * Updates device name, channel count and show mask in the account, and starts or stops
     * channels to match. With isChangeConnDev true, the pager is rebuilt at channel 0 and focus
     * moves to channel 0. In that case videoControl waits 20 ms so the new pager's commit can run
     * first; otherwise it runs at once.
     */
    public void showVideo(String devName, final int channelCount, final int showChannel, boolean isChangeConnDev) {
        LogManager.d(TAG, "showVideo()");
        mAccount.setDevName(devName);
        mAccount.setChannelCount(channelCount);
        mAccount.setShowChannel(showChannel);
        if (isChangeConnDev) {
            // A newly connected device always starts from its first channel, whatever page was
            // showing before.
            mFirstChannelOfPage = 0;
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                mSingleViewPager = FragmentSingleViewPager.newInstance(mAccount.getDevName(), mAccount.getChannelCount(), mFirstChannelOfPage, mRecordingchannel);
                mSingleViewPager.setmParentFragment(this);

                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.setIndicatorViewPager(this);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.container, mSingleViewPager);
                mFragmentTransaction.commit();
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                mGroupViewPager = FragmentgGroupViewPager.newInstance(mAccount.getDevName(), (int) Math.ceil(mAccount.getChannelCount() * 1f / 4), (int) Math.floor(mFirstChannelOfPage * 1.0f / 4), mAccount.getChannelCount() % 4 == 0 ? -1 : mAccount.getChannelCount() % 4, mRecordingchannel);
                mGroupViewPager.setmParentFragment(this);
                mGroupViewPager.setOnVideoPageChangeListener(this);
                mGroupViewPager.setIndicatorViewPager(this);

                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.container, mGroupViewPager);
                mFragmentTransaction.commit();
            }
            setmFocusChannel(mFirstChannelOfPage);
        }
        LogManager.d(TAG, "showVideo() devName=" + devName);

        if (isChangeConnDev) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    videoControl(showChannel);
                }
            }, 20);
        } else {
            videoControl(showChannel);
        }


    }

    /**
     * Each bit of showChannel selects a channel, with bit i for channel i, so a mask of 5 (binary
     * 101) on a four-channel device plays channels 0 and 2 and stops 1 and 3. Group mode requests
     * PHONE_STREAM_TYPE and single mode MAIN_STREAM_TYPE, and both modes stop any channel whose
     * bit is clear.
     */
    private void videoControl(int showChannel) {
        for (int i = 0; i < mAccount.getChannelCount(); i++) {
            if (mVideoFrameType == VideoFrameType.GROUP) {
                if (((showChannel >> i) & 1) != 0) {
                    playVideo(i, StreamType.PHONE_STREAM_TYPE);
                } else {
                    stopVideo(i);
                }
            } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                if (((showChannel >> i) & 1) != 0) {
                    playVideo(i, StreamType.MAIN_STREAM_TYPE);
                } else {
                    stopVideo(i);
                }
            }
        }
    }

    public void recordingVideo(String BaseFullPath) {
        mVideoPreviewControl.recordVideo(BaseFullPath);

    }

    /**
     * Asks the control to play the channel with the given stream type, logs whether it reported a
     * change, then marks the channel's state as 0 on the pager.
     */
    private void playVideo(int i, StreamType streamType) {

        boolean isChange = mVideoPreviewControl.playVideo(i, streamType);
        LogManager.d(TAG, "playVideo(" + i + ") isChange:" + isChange);
        setmCurrentState(mAccount.getDevName(), i, 0);
    }

    /**
     * Blanks every channel and marks its state as 2 on the pager. Unlike the private overload, it
     * does not ask VideoPreviewControl to stop any stream.
     */
    public void stopVideo() {
        LogManager.d(TAG, "stopVideo()");
        for (int i = 0; i < mAccount.getChannelCount(); i++) {
            onChannelUIRefresh(i);
            setmCurrentState(mAccount.getDevName(), i, 2);
        }
    }

    /**
     * Changes the page only on the single-channel pager; in group mode it does nothing.
     */
    public void setPager(int mPage) {
        if (mSingleViewPager != null) {

            mSingleViewPager.setPager(mPage);
        }
    }

    /**
     * Blanks the tile and marks state 2 before the control stops the stream.
     */
    private void stopVideo(int i) {
        LogManager.d(TAG, "stopVideo(" + i + ")");
        onChannelUIRefresh(i);

        setmCurrentState(mAccount.getDevName(), i, 2);
        mVideoPreviewControl.stopVideo(i);
    }

    public void stoprecordingVideo() {
        mVideoPreviewControl.stoprecordvideo();
    }

    /**
     * Replaces the channel's cached image with the black buffer at the placeholder's dimensions,
     * then has the current pager redraw that channel. The early return covers the time after
     * onDestroy, when mUnableBitmap has been recycled and nulled.
     */
    private void onChannelUIRefresh(final int i) {
        if (mUnableBitmap == null || mBlackBitmapBuff == null) {
            return;
        }
        try {
            // An exception from the cache write is only printed, so the pager redraw below still
            // runs.
            BitmapCache.wirteBitmap(i, new VideoView.LittleBitmap(mBlackBitmapBuff, mUnableBitmap.getWidth(), mUnableBitmap.getHeight()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mSingleViewPager != null) {
                        mSingleViewPager.onChannelUIRefresh(i);
                    }
                }
            });
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mGroupViewPager != null) {
                        mGroupViewPager.onChannelUIRefresh(i);
                    }
                }
            });
        }
    }

    /**
     * Routes the record indicator for a channel to the pager for the current mode, and does
     * nothing if that pager is null.
     */
    public void setmRecordIcon(int nChannel, boolean state) {
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (mSingleViewPager != null) {
                mSingleViewPager.setCurrentRecord(nChannel, state);
            }
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager != null) {
                mGroupViewPager.setCurrentRecord(nChannel, state);
            }
        }
    }

    /**
     * Passes the device name and a channel state code to the pager for the current mode. playVideo
     * passes 0 and both stop methods pass 2.
     */
    private void setmCurrentState(String devName, int nChannel, int currentState) {
        LogManager.d(TAG, "setmCurrentState() devName=" + devName);
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (mSingleViewPager != null) {
                mSingleViewPager.setmCurrentState(devName, nChannel, currentState);
            }
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager != null) {
                mGroupViewPager.setmCurrentState(devName, nChannel, currentState);
            }
        }
    }

    /**
     * Delegates to VideoPreviewControl and returns its list as is; the file path is only passed
     * through.
     */
    public List<Map<String ,Object>> CaptureImage(String BaseFullPath){
        LogManager.d(TAG, "CaptureImage( )");
        return mVideoPreviewControl.captureImage(BaseFullPath);
    }

    public void setMute(boolean bMute){
        LogManager.d(TAG, "setMute(" +bMute +")");
        mVideoPreviewControl.setMute(bMute);
    }

    /**
     * The child pagers were given this fragment as their IndicatorViewPager. This method and the
     * page callbacks below forward to the outer indicator when one has been set, and are dropped
     * otherwise.
     */
    @Override
    public void setIndicatorViewPager(ViewPager mViewPager) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(mViewPager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageSelected(position);
        }
    }
}
