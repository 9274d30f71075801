/*
 * Keeps one shared registry of the device's live channels and routes the SDK's callbacks to the
 * video views. setPreviewBiz has to run first for a device, because it sizes the per-channel
 * arrays that playVideo, stopVideo, captureImage and RealPlayRGBFrame index; until then those
 * arrays are empty. Frames arrive through RealPlayRGBFrame, are kept per channel for capture and
 * are passed on to each registered FragmentVideoView, while session calls reach the same views
 * through a proxy. The focus channel, set from the views, decides which channel recordVideo
 * records.
 */
package com.symetia.videoview.utils;

import android.graphics.Bitmap;

import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.APIs;
import com.dvr.net.IRegisterIOTCListener;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.view.VideoView.LittleBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live channels of the connected device: plays and stops them, hands their frames and session
 * reports to every registered FragmentVideoView, records the focus channel, captures frames.
 */
public class VideoPreviewControl implements RealPlayInterface {

    private static final String TAG = "VideoPreviewControl";
    private static VideoPreviewControl sInstance;

    /**
     * Copy-on-write, so each loop over the views runs over a snapshot and is not disturbed by a
     * view registering or leaving during a callback.
     */
    private final List<FragmentVideoView> mListeners = new CopyOnWriteArrayList<>();
    /** Each SDK session call goes on to every registered view. */
    private final IRegisterIOTCListener mSession = (IRegisterIOTCListener) Proxy.newProxyInstance(
            IRegisterIOTCListener.class.getClassLoader(), new Class<?>[]{IRegisterIOTCListener.class},
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // The proxy returns the last view's result; with no view registered it returns
                    // Integer 0 for whatever method was called.
                    Object result = 0;
                    for (FragmentVideoView listener : mListeners) {
                        result = method.invoke(listener, args);
                    }
                    return result;
                }
            });
    /**
     * A null slot means that channel is not playing; both arrays stay at length zero until
     * setPreviewBiz sizes them.
     */
    private StreamType[] mPlaying = new StreamType[0];
    private LittleBitmap[] mFrames = new LittleBitmap[0];
    private int mFocusChannel;
    private int mRecordChannel;

    public static synchronized VideoPreviewControl getInstance() {
        if (sInstance == null) {
            sInstance = new VideoPreviewControl();
        }
        return sInstance;
    }

    /** A device of channelCount channels was connected: the old channels stop. */
    public void setPreviewBiz(int channelCount) {
        // Stops over the old length before the arrays are replaced, because stopVideo reads the
        // old arrays; moving from 8 channels to 4 still stops channels 4 to 7.
        for (int i = 0; i < mPlaying.length; i++) {
            stopVideo(i);
        }
        mPlaying = new StreamType[channelCount];
        mFrames = new LittleBitmap[channelCount];
    }

    public void registerListener(FragmentVideoView listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(FragmentVideoView listener) {
        mListeners.remove(listener);
    }

    /** False when the channel already plays that stream. */
    public boolean playVideo(int channel, StreamType type) {
        // Only a different stream replaces the current one; the old stream is stopped before the
        // new one starts.
        if (mPlaying[channel] == type) {
            return false;
        }
        stopVideo(channel);
        // The enum's ordinal is passed as the stream type; this object receives frames and the
        // proxy receives session calls.
        int ret = APIs.getInstance().StartRealPlay(channel, type.ordinal(), this, mSession);
        LogManager.d(TAG, "playVideo(" + channel + "," + type + ") " + ret);
        // Only a zero return marks the channel as playing. On failure the slot stays null, so the
        // next call for the same stream tries again, and the method still returns true.
        mPlaying[channel] = ret == 0 ? type : null;
        return true;
    }

    public void stopVideo(int channel) {
        if (mPlaying[channel] != null) {
            APIs.getInstance().StopRealPlay(channel);
            mPlaying[channel] = null;
            // Clearing the frame keeps captureImage from saving a picture of a stopped channel.
            mFrames[channel] = null;
        }
    }

    public void setmFocusChannel(int channel) {
        mFocusChannel = channel;
    }

    public int getmFocusChannel() {
        return mFocusChannel;
    }

    public void setmFirstChannelOfPage(int channel) {
        LogManager.d(TAG, "setmFirstChannelOfPage(" + channel + ")");
    }

    public void onVideoFrameChangedListener(VideoFrameType type, int channel) {
        LogManager.d(TAG, "onVideoFrameChangedListener(" + type + "," + channel + ")");
        // A frame switch also moves the focus to the switched channel, which later decides what
        // recordVideo records.
        mFocusChannel = channel;
    }

    /** Records the focus channel into a new file under dir. */
    public void recordVideo(String dir) {
        // The channel is kept apart from the focus, so stoprecordvideo stops the channel that is
        // recording even after the focus has moved.
        mRecordChannel = mFocusChannel;
        String path = newFile(dir, mRecordChannel, ".rec").getPath();
        LogManager.d(TAG, "recordVideo " + path + " " + APIs.getInstance().StartRecord(mRecordChannel, path));
    }

    public void stoprecordvideo() {
        APIs.getInstance().StopRecord(mRecordChannel);
    }

    /** The newest frame of each playing channel as a PNG under dir: one map ("channel", "path") each. */
    public List<Map<String, Object>> captureImage(String dir) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < mFrames.length; i++) {
            LittleBitmap frame = mFrames[i];
            // Skips channels that are not playing or have no frame yet; a failed write skips only
            // that channel, so the list can be shorter than the number of playing channels.
            if (mPlaying[i] == null || frame == null) {
                continue;
            }
            File file = newFile(dir, i, ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                LogManager.d(TAG, "captureImage " + e);
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("channel", i);
            map.put("path", file.getPath());
            list.add(map);
        }
        return list;
    }

    public void setMute(boolean mute) {
        APIs.getInstance().SetMute(mute);
    }

    @Override
    public void RealPlayRGBFrame(int channel, byte[] data, int width, int height) {
        // Frames for channels beyond the arrays are not kept, but they still reach the views.
        if (channel < mFrames.length) {
            mFrames[channel] = new LittleBitmap(data, width, height);
        }
        for (FragmentVideoView listener : mListeners) {
            listener.RealPlayRGBFrame(channel, data, width, height);
        }
    }

    private static File newFile(String dir, int channel, String ext) {
        File folder = new File(dir);
        folder.mkdirs();
        // The millisecond part makes two files from the same second differ; the name is one-based,
        // so channel 1 gives "CH2_" followed by the time and ext.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, "CH" + (channel + 1) + "_" + time + ext);
    }
}
