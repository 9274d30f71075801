package com.symetia.ceibaii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.symetia.treeview.helper.Node;
import com.veltec.vplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part under Robolectric (binds the service as Android would), starts
 * LoginActivity and saves target/login.png; with -Dserver, -Duser and -Dpassword it logs in through
 * the Login button and saves target/main.png with the car list open. Tests reuse its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		bindService();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		save(login, "target/login.png");
		if (System.getProperty("user") == null) {
			return;
		}
		MainActivity main = login(login, System.getProperty("server", "localhost"), System.getProperty("user"),
				System.getProperty("password", ""));
		idle(2000);
		main.toggleMenu(null);
		idle(1000);
		save(main, "target/main.png");
	}

	/** Registers CeibaiiLocalService's binder, as Android does when an activity binds it. */
	public static void bindService() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CeibaiiLocalService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), CeibaiiLocalService.class),
				Robolectric.setupService(CeibaiiLocalService.class).onBind(intent));
	}

	/** Binds the service and logs in as the sample user of stubs/server.json. */
	public static MainActivity demo() throws Exception {
		return demo("localhost");
	}

	/** The same, with the server as typed into the login screen (ip or ip:port). */
	public static MainActivity demo(String server) throws Exception {
		bindService();
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), server, "demo", "demo123");
	}

	/** Types into the login screen, presses Login and starts the MainActivity it asks for (or null). */
	public static MainActivity login(Activity login, String server, String user, String password) throws Exception {
		type(login, server, user, password);
		for (int i = 0; i < 50; i++) {
			idle(100);
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null) {
				return Robolectric.buildActivity(MainActivity.class, next).setup().get();
			}
		}
		return null;
	}

	/** Types into the login screen and presses Login. */
	public static void type(Activity login, String server, String user, String password) {
		((EditText) login.findViewById(R.id.login_server)).setText(server);
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** Lets background threads finish, then runs what they posted to the main looper. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits for the car tree, then taps the row of the node named name. */
	public static void tap(MainActivity main, String name) throws Exception {
		ListView tree = (ListView) main.findViewById(R.id.carlist_tree);
		for (int t = 0; t < 60; t++, idle(50)) {
			for (int i = 0; i < tree.getAdapter().getCount(); i++) {
				if (name.equals(((Node) tree.getAdapter().getItem(i)).getName())) {
					tree.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
