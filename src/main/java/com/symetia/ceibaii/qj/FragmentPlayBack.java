/*
 * Lets the user pick a channel and a day, then lists that device's recordings for the day by start
 * and end time and plays a tapped one back into a VideoView. The search handler checks the input
 * and runs the query on the shared background pool. It then posts the result to the main thread,
 * where mFiles and the adapter rows are replaced together so a row position indexes the same
 * PBInfo. Decoded frames arrive through RealPlayRGBFrame. Playback is stopped before each new
 * start, on the stop button and when the view is torn down.
 */
package com.symetia.ceibaii.qj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.APIs;
import com.dvr.net.PBInfo;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.view.VideoView;
import com.veltec.vplayer.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists a channel's recordings of a day and plays one back. Argument DEVICEID.
 */
public class FragmentPlayBack extends Fragment implements View.OnClickListener, RealPlayInterface {

	private static final String TAG = "FragmentPlayBack";

	private final APIs mAPIs = APIs.getInstance();
	/**
	 * Handle passed to every SDK call here, read once when the fragment object is constructed.
	 */
	private final int mHandle = CeibaiiApplication.newInstance().getmAPIsHandle();
	private String mDevId;
	/**
	 * Channel count of the device, the upper bound for a valid 1-based channel entry.
	 */
	private int mCount;
	private EditText mChannel;
	private EditText mDay;
	private VideoView mVideoView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Recordings of the last search, in the same order as the adapter rows; null until a search
	 * completes.
	 */
	private List<PBInfo> mFiles;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments Bundle; a missing DEVICEID gives a null
		// id.
		mDevId = getArguments().getString("DEVICEID");
		View v = inflater.inflate(R.layout.fragment_playback, container, false);
		mChannel = (EditText) v.findViewById(R.id.playback_channel);
		// The host must be a MainActivity; the count fills the hint and bounds the channel check
		// in onClick.
		mCount = ((MainActivity) getActivity()).checkChannelCount(mDevId);
		mChannel.setHint(getString(R.string.options_channel_hint, mCount));
		mDay = (EditText) v.findViewById(R.id.playback_day);
		mVideoView = (VideoView) v.findViewById(R.id.playback_video);
		v.findViewById(R.id.playback_search).setOnClickListener(this);
		v.findViewById(R.id.playback_stop).setOnClickListener(this);
		mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
		ListView list = (ListView) v.findViewById(R.id.playback_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any running playback is stopped first, so a new file does not start over one
				// already playing. mFiles is set whenever rows exist, since rows are only added
				// right after it is assigned.
				mAPIs.StopPlayback();
				LogManager.d(TAG, "StartPlayback=" + mAPIs.StartPlayback(mHandle, mDevId, mFiles.get(position), FragmentPlayBack.this));
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		// Any click other than stop is taken as the search button, the only other view registered
		// to this listener.
		if (v.getId() == R.id.playback_stop) {
			mAPIs.StopPlayback();
			return;
		}
		String text = mChannel.getText().toString().trim();
		// At most four digits are accepted, so parseInt cannot overflow; anything else becomes 0,
		// which fails the range check. With mCount 4, "3" passes and "05" gives 5 and fails.
		final int channel = text.matches("\\d{1,4}") ? Integer.parseInt(text) : 0;
		if (channel < 1 || channel > mCount) {
			Toast.makeText(getActivity(), R.string.options_bad_channel, Toast.LENGTH_SHORT).show();
			return;
		}
		text = mDay.getText().toString().trim();
		// Non-lenient parsing rejects an impossible month or day instead of rolling it over; the
		// regex first forces the exact shape, and a failed parse with a ParsePosition returns null
		// rather than throwing.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		Date day = text.matches("\\d{4}-\\d{2}-\\d{2}") ? format.parse(text, new ParsePosition(0)) : null;
		if (day == null) {
			Toast.makeText(getActivity(), R.string.options_bad_day, Toast.LENGTH_SHORT).show();
			return;
		}
		// The day runs from local midnight to one millisecond before the next midnight; adding a
		// calendar day rather than 24 hours keeps the end right on days with a clock change.
		final Calendar end = Calendar.getInstance();
		end.setTime(day);
		end.add(Calendar.DATE, 1);
		final long start = day.getTime();
		BaseBiz.getMultiExe().execute(new Runnable() {
			@Override
			public void run() {
				// Channels are 1-based in the field and 0-based for the SDK; the query runs off
				// the main thread.
				final List<PBInfo> files = mAPIs.QueryRecordFiles(mHandle, mDevId, channel - 1, start, end.getTimeInMillis() - 1);
				// Results are applied on the main thread, where adapter changes must happen.
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						mFiles = files;
						mAdapter.clear();
						for (PBInfo f : files) {
							// %tT formats each time as hours, minutes and seconds.
							mAdapter.add(String.format(Locale.US, "%tT - %tT", f.startTime, f.endTime));
						}
					}
				});
			}
		});
	}

	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height) {
		// nChannel is not used; every frame goes to the single view of this fragment.
		mVideoView.showFrame(new VideoView.LittleBitmap(data, width, height));
	}

	@Override
	public void onDestroyView() {
		// Stops playback before the views go, so it does not outlive the view it draws into.
		mAPIs.StopPlayback();
		super.onDestroyView();
	}
}
