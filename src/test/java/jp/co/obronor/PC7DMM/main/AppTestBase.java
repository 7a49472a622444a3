package jp.co.obronor.PC7DMM.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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
	public void startHost() throws Exception {
		// each test is a fresh process: statics start at their initial values
		setStatic(MainActivity.class, "DEVICE_INIT_FINISHED", false);
		setStatic(MainActivity.class, "bIsLoadedData", false);
		setStatic(MainActivity.class, "devCnt", 0);
		setStatic(MainActivity.class, "waitDialog", null);
		MainActivity.bIsFirst = true;
		setStatic(DigitalActivity.class, "saveValue", null);
		setStatic(DigitalActivity.class, "saveSubValue", null);
		host = new AppHost();
	}

	@After
	public void endReader() {
		if (activity != null && activity.rwm != null) {
			activity.rwm.end();
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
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
		waitFor(() -> activity.communicationFlag);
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

	protected AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses the shown dialog's positive button. */
	protected void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected boolean select(int id) {
		MenuItem item = new RoboMenuItem(id);
		return activity.onOptionsItemSelected(item);
	}
}
