/*
 * Checks the track list and recorded-video playback for the demo cars. login() logs in fresh
 * before each test, and zone() resets the default time zone afterwards, because trackOfToday
 * changes it. search() fills in the channel and day, presses search, waits 200 ms and returns the
 * list rows joined by '|', so "" means no recordings. shot() draws the playback view after a 400
 * ms wait, so two shots show whether the video is moving.
 */
package com.symetia.ceibaii;

import static org.junit.Assert.*;

import android.graphics.*;
import android.view.View;
import android.widget.*;

import com.symetia.ceibaii.qj.FragmentPlayBack;
import com.veltec.vplayer.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackPlaybackTest {

	MainActivity main;

	@Before
	public void login() throws Exception {
		main = AppStart.demo();
	}

	@After
	public void zone() {
		TimeZone.setDefault(null);
	}

	View v(int id) {
		return main.findViewById(id);
	}

	void tap(int option, String car) throws Exception {
		v(option).performClick();
		AppStart.tap(main, car);
		AppStart.idle(200);
	}

	String rows(int id) {
		ListAdapter a = ((ListView) v(id)).getAdapter();
		String s = "";
		for (int i = 0; i < a.getCount(); s += a.getItem(i++) + "|");
		return s;
	}

	String search(String ch, String day) throws Exception {
		((EditText) v(R.id.playback_channel)).setText(ch);
		((EditText) v(R.id.playback_day)).setText(day);
		v(R.id.playback_search).performClick();
		AppStart.idle(200);
		return rows(R.id.playback_list);
	}

	void toast(String ch, String day, int msg) throws Exception {
		search(ch, day);
		assertEquals(main.getString(msg), ShadowToast.getTextOfLatestToast());
	}

	Bitmap shot() throws Exception {
		AppStart.idle(400);
		View w = v(R.id.playback_video);
		Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(b));
		return b;
	}

	@Test
	public void trackOfToday() throws Exception {
		// noon: Truck 01 drove at 8:00, Van 01 at 17:30
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (48 - System.currentTimeMillis() / 3600000 % 24) % 24 - 12)));
		tap(R.id.options_track, "Truck 01");
		assertEquals("ABC-123", "" + ((TextView) v(R.id.options_track_title)).getText());
		// Expects exactly two rows, each starting with its time.
		assertTrue(rows(R.id.options_track_list).matches("08:00:00[^|]+\\|08:05:00[^|]+\\|"));
		tap(R.id.options_track, "Van 01");
		assertEquals(main.getString(R.string.options_no_track) + "|", rows(R.id.options_track_list));
	}

	@Test
	public void playbackUntilStop() throws Exception {
		tap(R.id.options_playback, "Truck 01");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realback_container) instanceof FragmentPlayBack);
		assertEquals("08:00:00 - 08:10:00|", search("2", "2026-12-01"));
		((ListView) v(R.id.playback_list)).performItemClick(null, 0, 0);
		// While playing, two shots 400 ms apart differ; after stop they must match.
		assertFalse(shot().sameAs(shot()));
		v(R.id.playback_stop).performClick();
		assertTrue(shot().sameAs(shot()));
	}

	@Test
	public void badInputToasts() throws Exception {
		tap(R.id.options_playback, "Truck 01");
		toast("", "2026-12-01", R.string.options_bad_channel);
		toast("1", "", R.string.options_bad_day);
		// Channel 5 is rejected as out of range, and a day missing from the calendar is rejected
		// just like an empty one.
		toast("5", "2026-12-01", R.string.options_bad_channel);
		toast("1", "2026-02-30", R.string.options_bad_day);
	}

	@Test
	public void searchBounds() throws Exception {
		tap(R.id.options_playback, "Truck 01");
		// Only channel 2 on the one stubbed day has a recording; the days on either side and
		// channel 3 give empty lists.
		assertEquals("", search("2", "2026-11-30"));
		assertEquals("08:00:00 - 08:10:00|", search("2", "2026-12-01"));
		assertEquals("", search("2", "2026-12-02"));
		assertEquals("", search("3", "2026-12-01"));
	}
}
