/*
 * Runs the main screen's option area. Four pages are chosen by index, and the choice is stored in
 * the application so a recreated view reopens the same page. Buttons handle logout, the alarm
 * center, mute, full screen, capture and recording. The GPS page is rebuilt from the subscribed
 * ids pushed through GPSSubscribeListener, the online states, and positions from the service's
 * local GPS broadcasts. Live video is a child FragmentVideoView under the tag fvv, and the track
 * page lists today's GPS points.
 */
package com.symetia.ceibaii.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dvr.net.SimpleGPSInfo;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.callback.GPSSubscribeListener;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.veltec.vplayer.R;

import java.util.*;

/**
 * The option pages of the main screen: 1 GPS, 2 live video, 3 track, 4 playback.
 */
public class FragmentOptions extends Fragment implements View.OnClickListener, GPSSubscribeListener {

	private static final String TAG = "FragmentOptions";
	/**
	 * The first four entries must keep the order of PAGES, since onClick maps BUTTONS[i] to page i
	 * + 1.
	 */
	private static final int[] BUTTONS = { R.id.options_gps, R.id.options_video, R.id.options_track,
			R.id.options_playback, R.id.options_logout, R.id.options_alarm_center, R.id.options_mute,
			R.id.options_fullscreen, R.id.options_capture, R.id.options_record };
	/**
	 * Indexed by page - 1: page 2 shows the video page, page 4 the playback container.
	 */
	private static final int[] PAGES = { R.id.options_gps_page, R.id.options_video_page, R.id.options_track_page,
			R.id.realback_container };

	/** Mute state of the live video, shared with the full screen view. */
	private static boolean mMute;

	private final CeibaiiApplication mApp = CeibaiiApplication.newInstance();
	private View mView;
	private FragmentVideoView mVideo;
	private boolean mRecording;
	/**
	 * The channel that had focus when recording started, so stopping updates that same channel's
	 * icon even if focus has moved.
	 */
	private int mRecordChannel;
	private CheckBox mAlarmBox;
	private ListView mGpsList;
	private ArrayAdapter<String> mGpsAdapter;
	private ArrayAdapter<String> mTrackAdapter;
	/**
	 * Parallel to the GPS adapter rows, so a row position maps back to its device id.
	 */
	private final List<String> mGpsIds = new ArrayList<>();
	private Set<String> mSubscribe = new HashSet<>();
	private Map<String, Integer> mOLStatus = new HashMap<>();
	/**
	 * Latest formatted position per device id; entries stay when a device is unsubscribed, so
	 * resubscribing shows its last known position.
	 */
	private final Map<String, String> mPositions = new HashMap<>();
	private boolean mAlarmCenter;
	private String mSelectedDevId;

	private final BroadcastReceiver mGPSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// Missing extras fall back to 0. %tT turns the epoch-millisecond time into
			// hour:minute:second in the default zone, e.g. "19.432600, -99.133200  40 km/h
			// 14:05:09".
			mPositions.put(i.getStringExtra("devId"), String.format(Locale.US, "%.6f, %.6f  %d km/h  %tT",
					i.getDoubleExtra("latitude", 0), i.getDoubleExtra("longitude", 0), i.getIntExtra("speed", 0),
					i.getLongExtra("time", 0)));
			refreshGPS();
		}
	};

	public static FragmentOptions newInstance() {
		return new FragmentOptions();
	}

	public static boolean isMute() {
		return mMute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_options, container, false);
		for (int id : BUTTONS) {
			mView.findViewById(id).setOnClickListener(this);
		}
		mAlarmBox = (CheckBox) mView.findViewById(R.id.options_alarm_center);
		mGpsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1);
		mGpsList = (ListView) mView.findViewById(R.id.options_gps_list);
		mGpsList.setAdapter(mGpsAdapter);
		mGpsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				main().showVideo(mGpsIds.get(position));
			}
		});
		mTrackAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) mView.findViewById(R.id.options_track_list)).setAdapter(mTrackAdapter);
		// After recreation the child manager still holds the video fragment under fvv, so it is
		// reused rather than added again.
		mVideo = (FragmentVideoView) getChildFragmentManager().findFragmentByTag("fvv");
		// Restores the page last chosen, which is 1 (GPS) on first start.
		showPage(mApp.getCurrentOptions());
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGPSReceiver,
				new IntentFilter(CeibaiiLocalService.ACTION_GPS));
		main().setGPSSubscribeListener(this);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, so broadcasts stop reaching a view
		// that is gone.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGPSReceiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < 4; i++) {
			if (id == BUTTONS[i]) {
				showPage(i + 1);
			}
		}
		if (id == R.id.options_logout) {
			main().settingLogOut();
		} else if (id == R.id.options_alarm_center) {
			main().setChangeAlarmCenter(mAlarmBox.isChecked());
			SharedPreferencesUtil.getInstance().putAlarmCenter(mAlarmBox.isChecked());
		} else if (id == R.id.options_mute) {
			setMute();
		} else if (mVideo != null && id == R.id.options_fullscreen) {
			main().OnVideoFullScreen();
		} else if (mVideo != null && id == R.id.options_capture) {
			// Images go under the app's files directory in capture; the toast shows how many were
			// returned.
			int count = mVideo.CaptureImage(getActivity().getFilesDir() + "/capture").size();
			Toast.makeText(getActivity(), getString(R.string.options_captured, count), Toast.LENGTH_SHORT).show();
		} else if (mVideo != null && id == R.id.options_record) {
			mRecording = !mRecording;
			if (mRecording) {
				mRecordChannel = VideoPreviewControl.getInstance().getmFocusChannel();
				mVideo.recordingVideo(getActivity().getFilesDir() + "/record");
			} else {
				mVideo.stoprecordingVideo();
			}
			mVideo.setmRecordIcon(mRecordChannel, mRecording);
			// One bit per channel: recording on channel 2 sets 1 << 2 = 4, and stopping clears it
			// to 0.
			mVideo.setmRecordingchennel(mRecording ? 1 << mRecordChannel : 0);
		}
	}

	private MainActivity main() {
		return (MainActivity) getActivity();
	}

	private void showPage(int page) {
		LogManager.d(TAG, "showPage(" + page + ")");
		mApp.setCurrentItemOptions(page);
		mApp.setCurrentOptions(page);
		for (int i = 0; i < PAGES.length; i++) {
			// Shows only the page at index page - 1; a page outside 1..4 hides them all.
			mView.findViewById(PAGES[i]).setVisibility(i == page - 1 ? View.VISIBLE : View.GONE);
		}
	}

	/** Plays the connected car, opening the video page when isOpenVideo. */
	public void showVideo(boolean isOpenVideo, boolean isRefresh) {
		LogManager.d(TAG, "showVideo(" + isOpenVideo + "," + isRefresh + ")");
		if (isOpenVideo) {
			showPage(2);
		}
		// Expects a connected car in the application; both branches read it.
		ConnectedCarInfoEntity car = mApp.getmConnectedCarInfoEntity();
		if (mVideo == null) {
			// The first call builds the fragment from the car's details; later calls pass the
			// current car to the existing fragment and forward isRefresh.
			mVideo = newVideo();
			getChildFragmentManager().beginTransaction().replace(R.id.options_video_container, mVideo, "fvv").commit();
		} else {
			mVideo.showVideo(car.getName(), car.getChannelCount(), car.getChannel(), isRefresh);
		}
	}

	/** A video area showing the connected car's open channels, four a page. */
	public static FragmentVideoView newVideo() {
		ConnectedCarInfoEntity car = CeibaiiApplication.newInstance().getmConnectedCarInfoEntity();
		return FragmentVideoView.newInstance(new Account(car.getName(), car.getChannelCount(), car.getChannel(), 0,
				VideoFrameType.GROUP.get()));
	}

	public void stopVideo() {
		if (mVideo != null) {
			mVideo.stopVideo();
		}
	}

	/** Toggles the sound. */
	public void setMute() {
		// Static, and flipped even without a video, so the state carries over to the next video
		// and to the full-screen view.
		mMute = !mMute;
		if (mVideo != null) {
			mVideo.setMute(mMute);
		}
	}

	public void setPager(int pager) {
		if (mVideo != null) {
			mVideo.setPager(pager);
		}
	}

	/** Shows the track page with today's GPS track of the device. */
	public void loadTrackPlayBack(String carLicence, String ip, String port, final String devId) {
		LogManager.d(TAG, "loadTrackPlayBack(" + devId + ")");
		showPage(3);
		((TextView) mView.findViewById(R.id.options_track_title)).setText(carLicence);
		// Cleared at once so the previous device's points do not show while the query runs.
		mTrackAdapter.clear();
		final long now = System.currentTimeMillis();
		// Local midnight, found by subtracting the time elapsed since midnight in the default
		// zone: with offset +1 h and now at 23:30 UTC, local time is 00:30, so start is 23:00 UTC.
		final long start = now - (now + TimeZone.getDefault().getOffset(now)) % 86400000L;
		BaseBiz.getMultiExe().execute(new Runnable() {
			@Override
			public void run() {
				final List<SimpleGPSInfo> track = mApp.getmAPIs().GetGPSTrack(mApp.getmAPIsHandle(), devId, start, now);
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						for (SimpleGPSInfo p : track) {
							mTrackAdapter.add(String.format(Locale.US, "%tT  %.6f, %.6f  %d km/h", p.time, p.latitude,
									p.longitude, p.speed));
						}
						// An empty track shows a single no-track line instead of a blank list.
						if (track.isEmpty()) {
							mTrackAdapter.add(mView.getContext().getString(R.string.options_no_track));
						}
					}
				});
			}
		});
	}

	private void refreshGPS() {
		// Needs the fragment attached to MainActivity, since both lookups go through main().
		Map<String, String> names = main().getCarLicence();
		Map<String, Long> alarms = main().getCarAlarmStatus();
		mGpsIds.clear();
		mGpsAdapter.clear();
		// Rebuilt from scratch each time; the TreeSet sorts the ids so rows keep a stable order.
		for (String id : new TreeSet<>(mSubscribe)) {
			Integer ol = mOLStatus.get(id);
			String pos = mPositions.get(id);
			mGpsIds.add(id);
			// Each row shows the licence name if known, else the id; online when the status is 1;
			// an alarm tag only while the alarm center is on and the id is in the alarm map; then
			// the position, or "-".
			mGpsAdapter.add((names.containsKey(id) ? names.get(id) : id) + "  "
					+ getString(ol != null && ol == 1 ? R.string.options_online : R.string.options_offline)
					+ (mAlarmCenter && alarms.containsKey(id) ? "  " + getString(R.string.options_alarm) : "") + "\n"
					+ (pos == null ? "-" : pos));
			mGpsList.setItemChecked(mGpsIds.size() - 1, id.equals(mSelectedDevId));
		}
	}

	@Override
	public void onSelectedDevId(String devId) {
		mSelectedDevId = devId;
		// Selecting a device also adds it to the list shown here; this changes no SDK
		// subscription.
		mSubscribe.add(devId);
		refreshGPS();
	}

	@Override
	public void onChangeGPSSubscribe(Set<String> set, boolean isChecked) {
		if (isChecked) {
			mSubscribe.addAll(set);
		} else {
			mSubscribe.removeAll(set);
		}
		refreshGPS();
	}

	@Override
	public void onChangeAlarmCenter(boolean isAlarmCenter) {
		mAlarmCenter = isAlarmCenter;
		mAlarmBox.setChecked(isAlarmCenter);
		refreshGPS();
	}

	@Override
	public void setOLStatus(Map<String, Integer> map) {
		// Replaces the whole map with a copy, whereas onChangeOLStatus merges per id and leaves
		// ids it is not given as they were.
		mOLStatus = new HashMap<>(map);
		refreshGPS();
	}

	@Override
	public void setGPSSubscribe(Set<String> set) {
		mSubscribe = new HashSet<>(set);
		refreshGPS();
	}

	@Override
	public void onChangeOLStatus(Map<String, Integer> map) {
		mOLStatus.putAll(map);
		refreshGPS();
	}
}
