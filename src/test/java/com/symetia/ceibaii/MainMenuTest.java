/*
 * Exercises MainActivity's car tree and menu after the demo login. tree() renders every adapter
 * row as its name, its optional state text and ';', so whole tree states compare as strings such
 * as TREE, SHUT and DEF. The tests cover login errors, expand and collapse, refresh, search,
 * online and alarm updates, GPS subscription, back-key exit, logout, recreation and the
 * subscription diff helper. Timing matters: start() idles for a given number of milliseconds, and
 * the tree fills only after background loading, which the idles before each assertion allow for.
 */
package com.symetia.ceibaii;

import static android.view.KeyEvent.*;
import static com.symetia.ceibaii.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.symetia.ceibaii.asynctask.*;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.videoview.biz.BaseBiz;
import com.veltec.vplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;
import java.util.Set;

/** MainActivity's car list menu, from the login screen on, over the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * A leading "- " marks an expanded group; SHUT shows North with "+ " once it is collapsed.
	 */
	static final String TREE = "- North;- North Depot;Truck 02 Online Alarm;Truck 01 Online;- South;Van 01 Offline;";
	static final String SHUT = "+ North;- South;Van 01 Offline;";
	static final String DEF = "- North;- North Depot;Truck 02 Online Alarm;";
	MainActivity m;

	void start(long ms) throws Exception {
		m = demo();
		idle(ms);
	}

	ListView list() {
		return (ListView) m.findViewById(R.id.carlist_tree);
	}

	View row(int i) {
		// getView with no convertView builds a fresh row, so each call reflects the adapter's
		// current data.
		return list().getAdapter().getView(i, null, list());
	}

	String tree() {
		String s = "";
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			View r = row(i);
			TextView t = r.findViewById(R.id.tree_state);
			s += ((TextView) r.findViewById(R.id.tree_name)).getText()
					+ (t.getVisibility() == View.VISIBLE ? " " + t.getText() : "") + ";";
		}
		return s;
	}

	void click(int id) {
		m.findViewById(id).performClick();
	}

	void find(String key) {
		((EditText) m.findViewById(R.id.carlist_search_et)).setText(key);
		click(R.id.carlist_search_imageview);
	}

	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logIn() throws Exception {
		bindService();
		// Opening MainActivity without a login is expected to forward to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(MainActivity.class).setup().get()));
		Activity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, "localhost", "demo", "");
		assertEquals(l.getString(R.string.login_empty), getTextOfLatestToast());
		type(l, "localhost", "demo", "x");
		idle(200);
		// A wrong password is expected to give error code -2's message and to open no activity.
		assertEquals(ErrorCode.parseCode(-2), getTextOfLatestToast());
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNotNull(login(l, "localhost", "demo", "demo123"));
	}

	@Test
	public void carTree() throws Exception {
		start(1100);
		// At 1100 ms the tree is still empty; 300 ms more is enough for it to load fully.
		assertEquals("", tree());
		idle(300);
		assertEquals(TREE, tree());
		// Clicking row 0 collapses North and hides its depot and both trucks.
		list().performItemClick(row(0), 0, 0);
		assertEquals(SHUT, tree());
		Object south = list().getAdapter().getItem(1);
		click(R.id.carlist_refresh);
		idle(200);
		assertEquals(SHUT, tree());
		// Refresh is expected to replace the node objects while keeping North collapsed.
		assertNotSame(south, list().getAdapter().getItem(1));
		list().performItemClick(row(0), 0, 0);
		assertEquals(TREE, tree());
	}

	@Test
	public void search() throws Exception {
		start(1400);
		EditText e = (EditText) m.findViewById(R.id.carlist_search_et);
		e.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER));
		// The first Enter in the empty field shows no toast; only the second reports that the
		// field must not be empty.
		assertNull(getTextOfLatestToast());
		e.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER));
		assertEquals(m.getString(R.string.main_not_null), getTextOfLatestToast());
		list().performItemClick(row(0), 0, 0);
		find("DEF");
		// The search shows only the branch matching DEF; exiting returns to the collapsed tree
		// from before the search.
		assertEquals(DEF, tree());
		click(R.id.carlist_search_exit_imageview);
		assertEquals(SHUT, tree());
	}

	@Test
	public void status() throws Exception {
		start(1400);
		// Setting Truck 01 (id 10001) to 0 turns it Offline, and an empty alarm set drops Truck
		// 02's Alarm; the two tasks then restore both.
		m.updateTreeOLStatus(Map.of("10001", 0));
		m.updateTreeAlarmStatus(Set.of());
		assertEquals("- North;- North Depot;Truck 02 Online;Truck 01 Offline;- South;Van 01 Offline;", tree());
		new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
		new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), 1);
		idle(200);
		assertEquals(TREE, tree());
	}

	@Test
	public void gps() throws Exception {
		start(1400);
		// In the expanded tree, rows 3 and 2 are Truck 01 and Truck 02, so their boxes subscribe
		// ids 10001 and 10002.
		row(3).findViewById(R.id.tree_check).performClick();
		row(2).findViewById(R.id.tree_check).performClick();
		assertEquals(Set.of("10001", "10002"), SharedPreferencesUtil.getInstance().getGPSSubscribe());
		// Closing and reopening the menu loads the GPS list, with one line per subscribed car.
		m.toggleMenu(null);
		m.toggleMenu(null);
		idle(200);
		Adapter a = ((ListView) m.findViewById(R.id.options_gps_list)).getAdapter();
		assertEquals(2, a.getCount());
		assertEquals("Truck 01  online\n40.420000, -3.700000  42 km/h  09:30:00", a.getItem(0));
		assertEquals("Truck 02  online\n40.450000, -3.690000  0 km/h  09:12:00", a.getItem(1));
	}

	@Test
	public void logout() throws Exception {
		start(0);
		// Keys other than back are not consumed.
		assertFalse(m.onKeyDown(KEYCODE_VOLUME_UP, null));
		m.onKeyDown(KEYCODE_BACK, null);
		// The first back only warns; the second finishes the activity, kills the process and
		// clears the SDK handle, as logout does too.
		assertEquals(m.getString(R.string.main_exit), getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onKeyDown(KEYCODE_BACK, null);
		idle(100);
		assertTrue(m.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, CeibaiiApplication.newInstance().getmAPIsHandle());
		start(0);
		click(R.id.options_logout);
		idle(100);
		assertEquals(LoginActivity.class.getName(), next(m));
		assertEquals(0, CeibaiiApplication.newInstance().getmAPIsHandle());
	}

	@Test
	public void rotate() throws Exception {
		start(1400);
		find("DEF");
		Fragment d = m.getSupportFragmentManager().findFragmentByTag("maindata");
		MainActivity old = m;
		// The fragment tagged maindata is taken before recreate, and its getActivity() then yields
		// the new activity; the search result and the exit button must survive.
		m.recreate();
		idle(100);
		m = (MainActivity) d.getActivity();
		assertNotSame(old, m);
		assertEquals(DEF, tree());
		assertEquals(View.VISIBLE, m.findViewById(R.id.carlist_search_exit_imageview).getVisibility());
	}

	@Test
	public void changeSet() {
		MainActivity a = new MainActivity();
		Set<String> ab = Set.of("A", "B"), b = Set.of("B");
		// With true the result holds the ids of the second set that are missing from the first;
		// with false, the ids of the first missing from the second; a null first set acts as
		// empty.
		assertEquals(Set.of("C"), a.getChangeGPSSubscribe(ab, Set.of("A", "B", "C"), true));
		assertEquals(Set.of("A"), a.getChangeGPSSubscribe(ab, b, false));
		assertEquals(b, a.getChangeGPSSubscribe(null, b, true));
	}
}
