package jp.co.obronor.PC7DMM.main;

import android.os.Looper;
import android.view.MenuItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.obronor.PC7DMM.host.AppHost;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the host would and drives time for the meter's readings. */
public abstract class AppTestBase {
	protected AppHost host;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startHost() {
		host = new AppHost();
	}

	protected MainActivity start() {
		// the system gives the shown window focus
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		idle();
		return activity;
	}

	/** Attaches the meter stand-in and starts the app, which connects to it. */
	protected MainActivity startConnected() throws Exception {
		Meter.attach();
		start();
		waitFor(() -> activity.rwm != null);
		return activity;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the meter's queued readings be read, then the app's reading interval pass. */
	protected void readings() throws Exception {
		Meter.awaitRead();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	protected boolean select(int id) {
		MenuItem item = new RoboMenuItem(id);
		return activity.onOptionsItemSelected(item);
	}
}
