/*
 * Drives the live-video options page under Robolectric. Each test logs in as the demo user, opens
 * the video page and taps Truck 01 through truck(), then checks pages, focus, capture, recording
 * and full screen through the FragmentVideoView held by the options fragment. Internal state of
 * views and pagers is read by reflection with get(), so field names such as mFrame, mFocus, mPage,
 * mCount and mViews are part of what these tests depend on. touch() builds raw touch events whose
 * timing decides between a single and a double tap.
 */
package com.symetia.ceibaii;

import static com.symetia.ceibaii.AppStart.idle;
import static com.symetia.videoview.utils.BitmapCache.readBitmap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.util.SparseArray;
import android.view.*;

import com.symetia.ceibaii.fragment.FragmentOptions;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.veltec.vplayer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveVideoTest {

	MainActivity m;
	CeibaiiApplication app;
	FragmentVideoView f;

	@Test
	public void options() throws Exception {
		truck();
		int[] b = { R.id.options_gps, R.id.options_video, R.id.options_track, R.id.options_playback },
				p = { R.id.options_gps_page, R.id.options_video_page, R.id.options_track_page, R.id.realback_container };
		// Visits the options from playback back to GPS; option i must store i + 1 as the current
		// item and show only page p[i].
		for (int i = 3; i >= 0; i--) {
			click(b[i]);
			assertEquals(i + 1, app.getCurrentItemOptions());
			for (int j = 0; j < 4; j++)
				assertEquals(i == j, m.findViewById(p[j]).isShown());
		}
	}

	@Test
	public void tapCar() throws Exception {
		truck();
		// By the time the car has been tapped, channel 0 has already received a live frame.
		assertNotNull(get(view(0), "mFrame"));
		assertEquals("10001", app.getmConnectedCarInfoEntity().getId());
		tap("Van 01");
		// Van 01 is offline in the demo tree, so connecting to it is expected to fail with a
		// toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(m.getString(R.string.main_connect_failed)));
	}

	@Test
	public void videoArea() throws Exception {
		truck();
		f.showVideo("Truck 01", 4, 0b1110, false);
		// Down at 0 ms and up at 1 ms on channel 1 make one tap; the 400 ms idle in touch lets the
		// single tap be confirmed, moving the focus from channel 0 to 1.
		touch(1, 0, 1);
		assertTrue(is(1, "mFocus") && !is(0, "mFocus"));
		picture(2, R.drawable.preview_video_no_ch_icon);
		picture(3, R.drawable.no_device);
		click(R.id.options_capture);
		// Exactly one image is reported, named after channel 1 one-based as CH2_.
		assertEquals(m.getString(R.string.options_captured, 1), ShadowToast.getTextOfLatestToast());
		assertTrue(file("capture").startsWith("CH2_"));
		click(R.id.options_record);
		assertTrue(is(1, "mRecord") && !is(0, "mRecord"));
		// Two taps 100 ms apart make a double tap that switches the frame type; the recording must
		// stay on channel 1, now on page 1.
		touch(1, 0, 1, 100, 101);
		assertTrue(file("record").startsWith("CH2_"));
		assertEquals(1, pager("mPage"));
		assertTrue(is(1, "mRecord"));
		f.stopVideo();
		// After stopping, channel 2's cached picture reads black at its first pixel.
		assertEquals(Color.BLACK, readBitmap(2).toBitmap().getPixel(0, 0));
	}

	@Test
	public void pagesAndFrames() throws Exception {
		truck();
		VideoPreviewControl.getInstance().setPreviewBiz(6);
		f.showVideo("X", 6, 0, true);
		idle(50);
		assertEquals(6, pager("mCount"));
		for (var t : VideoFrameType.values()) {
			f.onVideoFrameChangedListener(5, t);
			idle(50);
			// A 1×1 RGB_565 frame needs exactly 2 bytes.
			f.RealPlayRGBFrame(5, new byte[2], 1, 1);
			idle(50);
			// The page is the channel divided by t.get(): a value of 1 puts channel 5 on page 5, a
			// value of 4 puts it on page 1.
			assertEquals(5 / t.get(), pager("mPage"));
			assertNotNull(get(view(5), "mFrame"));
		}
		// After the last type in values(), the first channel of the page holding channel 5 is
		// expected to be 4.
		assertEquals(4, f.getFirstChannelOfPage());
	}

	@Test
	public void fullScreen() throws Exception {
		truck();
		var mute = FragmentOptions.isMute();
		// Codes 25 and 26 are the result codes expected back from full screen; only the run with
		// 26 presses mute, so the mute state flips only then.
		for (int code = 25; code < 27; code++) {
			click(R.id.options_fullscreen);
			var r = shadowOf(m).getNextStartedActivityForResult();
			assertEquals(24, r.requestCode);
			assertEquals(VideoFullScreenActivity.class.getName(), r.intent.getComponent().getClassName());
			var v = Robolectric.buildActivity(VideoFullScreenActivity.class, r.intent).setup().get();
			if (code == 26)
				v.findViewById(R.id.fullscreen_mute).performClick();
			v.onBackPressed();
			assertEquals(code, shadowOf(v).getResultCode());
			shadowOf(m).receiveResult(r.intent, code, shadowOf(v).getResultIntent());
			assertEquals(code == 26 ^ mute, FragmentOptions.isMute());
		}
	}

	void truck() throws Exception {
		m = AppStart.demo();
		app = CeibaiiApplication.newInstance();
		// Waits for the car tree to load before opening the video page and tapping a car.
		idle(1300);
		click(R.id.options_video);
		tap("Truck 01");
		f = (FragmentVideoView) get(get(m, "mFragmentTabOptions"), "mVideo");
	}

	void click(int id) {
		m.findViewById(id).performClick();
	}

	void tap(String name) throws Exception {
		AppStart.tap(m, name);
		idle(300);
	}

	void touch(int ch, int... ms) throws Exception {
		var v = view(ch);
		for (int t : ms)
			v.dispatchTouchEvent(MotionEvent.obtain(0, t, t % 2, 9, 9, 0));
		idle(400);
	}

	String file(String dir) {
		// Takes the first listed file; each test run expects the directory to hold one.
		return new File(m.getFilesDir(), dir).list()[0];
	}

	void picture(int ch, int id) {
		Bitmap b = BitmapFactory.decodeResource(m.getResources(), id).copy(Bitmap.Config.RGB_565, false);
		assertTrue(b.sameAs(readBitmap(ch).toBitmap()));
	}

	static Object get(Object o, String n) {
		// Walks up the class chain until a class declares the field; an unknown name ends in a
		// NullPointerException once the walk passes Object.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				var d = c.getDeclaredField(n);
				d.setAccessible(true);
				return d.get(o);
			} catch (Exception e) {
			}
	}

	Object pager(String n) {
		// Frame types whose get() is above 1 use the group pager; the rest use the single pager.
		return get(get(f, "m" + (f.getmVideoFrameType().get() > 1 ? "Group" : "Single") + "ViewPager"), n);
	}

	View view(int ch) {
		return ((SparseArray<View>) pager("mViews")).get(ch);
	}

	boolean is(int ch, String n) {
		return (Boolean) get(view(ch), n);
	}
}
