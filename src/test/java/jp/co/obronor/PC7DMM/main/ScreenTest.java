/*
 * Checks the main screen's behaviour under touch, rotation, menus and the back key, with readings
 * fed in through the meter host. touch and pinch build synthetic MotionEvents timed from t and
 * pass them straight to the activity's onTouch, so gestures run without a real window. rotate
 * changes the qualifiers and recreates the activity, after which the activity field must point at
 * the new instance. Several tests read fields of MainActivity, or the bitmap it draws into, to
 * check scrolling, zoom, cursor placement and trace position.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends AppTestBase {
	/**
	 * Event clock: each synthetic event is stamped 60 ms after the one before, so times always
	 * increase and taps in a row stay close together.
	 */
	private long t = SystemClock.uptimeMillis();

	private void feed(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Values cycle through 0, 1 and 2 volts, with the last digit varying: i = 4 gives
			// "1.254" and i = 12 gives "0.252".
			Meter.show((i % 3) + ".25" + i % 10, "V", "", "");
			readings();
		}
	}

	private void touch(View v, int action, float x, float y) {
		t += 60;
		// One pointer, with the down time equal to the event time and no meta state.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		activity.onTouch(v, e);
		e.recycle();
	}

	private void pinch(View v, int action, float span) {
		t += 60;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The two pointers sit on the same row, centred on x = 400 and span apart; that
			// distance is what a pinch changes.
			coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = 100;
		}
		// Two pointers, no meta or button state, precision 1 on both axes, and device id, edge
		// flags, source and flags all 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.onTouch(v, e);
		e.recycle();
	}

	private double factorX() throws Exception {
		// factorX is private, so it is read by reflection.
		Field f = MainActivity.class.getDeclaredField("factorX");
		f.setAccessible(true);
		return f.getDouble(activity);
	}

	@Test
	public void graphGestures() throws Exception {
		startConnected();
		feed(25);
		View graph = activity.findViewById(R.id.graphShowLayout);
		assertTrue(activity.scrollStartFlag);
		int bottom = activity.rwm.receiveBufShowBottom;
		// One twentieth of the graph width. A move of whole steps plus 2 px shifts the view by
		// that many readings.
		float step = activity.graphShowWidth / 20f;
		touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
		// Dragging right by three steps moves the shown range back three readings.
		touch(graph, MotionEvent.ACTION_MOVE, 100 + 3 * step + 2, 100);
		assertEquals(bottom - 3, activity.rwm.receiveBufShowBottom);
		// A 50 px move upward at the same x changes the Y scroll count, not the X range.
		touch(graph, MotionEvent.ACTION_MOVE, 100 + 3 * step + 2, 50);
		assertEquals(1, activity.y_scrollCount);
		touch(graph, MotionEvent.ACTION_UP, 100 + 3 * step + 2, 50);
		// After the finger lifts and 4.1 s pass, the view goes back to following the newest
		// reading.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(activity.rwm.receiveListString.size() - 1, activity.rwm.receiveBufShowTop);

		// fingers closing along X zoom the X axis out (spans stay above the platform's minimum)
		pinch(graph, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600);
		// The span shrinks from 600 to 350, and the zoom ends at a factor of 2.
		pinch(graph, MotionEvent.ACTION_MOVE, 500);
		pinch(graph, MotionEvent.ACTION_MOVE, 350);
		assertEquals(2.0, factorX(), 0);
		// Two quick taps reset both the zoom and the Y scroll, and show the default-settings
		// toast.
		touch(graph, MotionEvent.ACTION_DOWN, 50, 50);
		touch(graph, MotionEvent.ACTION_UP, 50, 50);
		touch(graph, MotionEvent.ACTION_DOWN, 50, 50);
		touch(graph, MotionEvent.ACTION_UP, 50, 50);
		assertEquals(activity.getString(R.string.setting_default), ShadowToast.getTextOfLatestToast());
		assertEquals(1.0, factorX(), 0);
		assertEquals(0, activity.y_scrollCount);
	}

	@Test
	public void listHoldsEachReadingOnceAfterSeveralHolds() throws Exception {
		startConnected();
		feed(2);
		// the list is rebuilt after turns
		rotate("+land");
		rotate("+port");
		feed(1);
		View graph = activity.findViewById(R.id.graphShowLayout);
		// Each hold touches the graph, feeds two readings while it is held down, then lifts and
		// waits for the view to resume.
		for (int hold = 0; hold < 2; hold++) {
			touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
			feed(2);
			touch(graph, MotionEvent.ACTION_UP, 100, 100);
			shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4100));
		}
		feed(1);
		ListView list = activity.findViewById(R.id.list_view);
		// 2 + 1 + 2 × 2 + 1 = 8 readings, each listed once.
		assertEquals(8, list.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			// The list runs newest first, so item i carries the number 8 - i.
			assertEquals(String.valueOf(8 - i), ((ItemBean) list.getAdapter().getItem(i)).getNo());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void cursorShowsReadingAndFollowsDrag() throws Exception {
		startConnected();
		select(R.id.menu_cursor_show);
		// With no readings yet, the cursor menu is refused.
		assertEquals(activity.getString(R.string.cursor_error_dialog_message), message());
		Meter.show("1.500", "V", "", "");
		readings();
		Meter.show("2.500", "V", "", "");
		readings();
		select(R.id.menu_cursor_show);
		TextView cursor = activity.findViewById(R.id.cursorText_view);
		assertEquals(View.VISIBLE, cursor.getVisibility());
		// The fourth comma-separated field of the first reading is its date; the label splits it
		// over two lines.
		String date = activity.rwm.receiveListString.get(0).split(",")[3];
		assertEquals("1.5 V\n" + date.substring(5, 10) + "\n" + date.substring(11), cursor.getText().toString());
		// Lets the label be laid out at its final place before its visible area is measured.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
		Rect shown = new Rect();
		assertTrue(cursor.getGlobalVisibleRect(shown));
		// the whole label shows (to a pixel: it is moved by fractions)
		assertEquals(cursor.getWidth(), shown.width(), 1);
		assertEquals(cursor.getHeight(), shown.height(), 1);
		View arrow = activity.findViewById(R.id.cursorView);
		touch(arrow, MotionEvent.ACTION_DOWN, 0, 0);
		// Dragging the arrow one step right moves the cursor to the second reading.
		touch(arrow, MotionEvent.ACTION_MOVE, activity.graphShowWidth / 20f + 2, 0);
		assertTrue(cursor.getText().toString(), cursor.getText().toString().startsWith("2.5 V\n"));
		select(R.id.menu_cursor_show);
		assertEquals(View.GONE, cursor.getVisibility());
	}

	private static int centreY(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The vertical centre of the view, in window coordinates.
		return at[1] + v.getHeight() / 2;
	}

	/** Where the trace is drawn in the window at x (graph pixels): the middle of its yellow pixels. */
	private float traceY(float x) {
		View graph = activity.findViewById(R.id.graphShowLayout);
		Bitmap drawn = activity.bitmap;
		// Maps graph x to a bitmap column, because the bitmap may not be the same size as the
		// view.
		int bx = (int) (x * drawn.getWidth() / graph.getWidth());
		float sum = 0;
		int count = 0;
		for (int y = 0; y < drawn.getHeight(); y++) {
			int c = drawn.getPixel(bx, y);
			// Counts as yellow when red and green are high and blue is low.
			if (Color.red(c) > 128 && Color.green(c) > 128 && Color.blue(c) < 128) {
				sum += y;
				count++;
			}
		}
		assertTrue("no trace at x " + x, count > 0);
		int[] at = new int[2];
		graph.getLocationInWindow(at);
		// The mean row of those pixels, scaled from bitmap rows back to view pixels and offset by
		// the graph's position in the window.
		return at[1] + sum / count * graph.getHeight() / drawn.getHeight();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void tracesLieBetweenTheLabelsOfTheirValues() throws Exception {
		startConnected();
		// Three readings at 3.8 V and then three at 2.6 V; the auto scale must place labels around
		// both values.
		for (String volts : new String[] {"3.800", "3.800", "3.800", "2.600", "2.600", "2.600"}) {
			Meter.show(volts, "V", "", "");
			readings();
		}
		TextView label1 = activity.findViewById(R.id.leftScaleView1);
		TextView label2 = activity.findViewById(R.id.leftScaleView2);
		assertEquals("3.75", label1.getText().toString().trim());
		assertEquals("2.5", label2.getText().toString().trim());
		View graph = activity.findViewById(R.id.graphShowLayout);
		int[] top = new int[2];
		graph.getLocationInWindow(top);
		float step = activity.graphShowWidth / 20f;
		float at38 = traceY(step * 1.5f);
		float at26 = traceY(step * 5f);
		// y grows downwards: 5 (the graph's top) > 3.8 > 3.75 > 2.6 > 2.5
		assertTrue(top[1] + " < " + at38 + " < " + centreY(label1), top[1] < at38 && at38 < centreY(label1));
		assertTrue(centreY(label1) + " < " + at26 + " < " + centreY(label2), centreY(label1) < at26 && at26 < centreY(label2));
		// the time label under the graph shows its date and time lines whole
		TextView time = activity.findViewById(R.id.bottomScaleView1);
		assertEquals(2, time.getLineCount());
		assertTrue(time.getHeight() >= 2 * time.getLineHeight());
	}

	@Test
	public void rotateMenuLocksAndUnlocks() {
		start();
		// A RoboMenuItem keeps the icon the activity sets on it, so the test can read it back.
		MenuItem rotate = new RoboMenuItem(R.id.menu_rotate);
		activity.onOptionsItemSelected(rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(activity.getString(R.string.prohibit_rotation), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_menu_rotate_lock, shadowOf(rotate.getIcon()).getCreatedFromResId());
		// A second press unlocks rotation and reports auto rotation.
		activity.onOptionsItemSelected(rotate);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertEquals(activity.getString(R.string.auto_rotation), ShadowToast.getTextOfLatestToast());
	}

	private void rotate(String orientation) {
		// A qualifier that starts with + is added to the current ones, so only the orientation
		// changes.
		RuntimeEnvironment.setQualifiers(orientation);
		// the system recreates the activity, shows its window and gives it focus
		controller.configurationChange().visible().windowFocusChanged(true);
		// The configuration change builds a new instance, so the old reference is stale.
		activity = controller.get();
		idle();
	}

	@Test
	public void rotationCarriesConnectionAndReadings() throws Exception {
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
		feed(2);
		MainActivity portrait = activity;
		rotate("+land");
		assertNotSame(portrait, activity);
		// The landscape layout has no list view, yet the connection stays up.
		assertNull(activity.findViewById(R.id.list_view));
		assertTrue(activity.communicationFlag);
		feed(1);
		// Readings taken in landscape still go into the same reading list.
		assertEquals(3, activity.rwm.receiveListString.size());
		rotate("+port");
		ListView list = activity.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount());
		feed(1);
		assertEquals(4, list.getAdapter().getCount());
		// The recording's own path; tempFile.csv lies in the same folder.
		File rec = new File(activity.rec_sdWidget.getFilePath());
		File temp = new File(rec.getParentFile(), "tempFile.csv");
		// the rows are numbered on across the turns, in the recording and in the temp file
		for (File f : new File[] {rec, temp}) {
			List<String> lines = Files.readAllLines(f.toPath());
			// The rows follow the [Measured value] header line.
			List<String> rows = lines.subList(lines.indexOf("[Measured value]") + 1, lines.size());
			assertEquals(f.getName(), 4, rows.size());
			for (int i = 0; i < 4; i++) {
				assertTrue(rows.get(i), rows.get(i).startsWith((i + 1) + ","));
			}
		}
		// stopped right after a turn, the recording keeps its rows
		rotate("+land");
		select(R.id.menu_rec_stop);
		confirm();
		// The file survives because it holds rows; a recording with none would be removed.
		assertTrue(rec.exists());
	}

	@Test
	@Config(qualifiers = "land")
	public void digitalDisplayFollowsReadings() throws Exception {
		startConnected();
		Meter.show("1.234", "V", "50.00", "Hz");
		readings();
		// Clicking this scale view starts DigitalActivity. The captured intent is then used to
		// build that activity.
		activity.findViewById(R.id.bottomScaleView4).performClick();
		Intent digitalIntent = shadowOf(activity).getNextStartedActivity();
		DigitalActivity digital = Robolectric.buildActivity(DigitalActivity.class, digitalIntent).setup().get();
		idle();
		assertEquals("1.234 V", ((TextView) digital.findViewById(R.id.pc7_value)).getText().toString());
		// Later readings reach the open digital screen, with trailing zeros dropped: "2.500" shows
		// as 2.5 and "49.90" as 49.9.
		Meter.show("2.500", "V", "49.90", "Hz");
		readings();
		assertEquals("2.5 V", ((TextView) digital.findViewById(R.id.pc7_value)).getText().toString());
		assertEquals("49.9 Hz", ((TextView) digital.findViewById(R.id.pc7_Sub_value)).getText().toString());
	}

	@Test
	public void helpPageFollowsLocale() throws Exception {
		start();
		select(R.id.menu_help);
		Intent help = shadowOf(activity).getNextStartedActivity();
		HelpDialog page = Robolectric.buildActivity(HelpDialog.class, help).setup().get();
		// Under the default locale, the default help page loads.
		assertEquals("file:///android_asset/help-def.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// Locale.setDefault is process-wide, so the finally block restores US for later tests.
		Locale.setDefault(Locale.JAPAN);
		try {
			page = Robolectric.buildActivity(HelpDialog.class, help).setup().get();
			assertEquals("file:///android_asset/help.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		} finally {
			Locale.setDefault(Locale.US);
		}
		// Opening both assets throws if either one is missing from the package.
		page.getAssets().open("help.html").close();
		page.getAssets().open("help-def.html").close();
	}

	/** The back key's down goes to the activity; its up goes to the end dialog, which has focus then. */
	private AlertDialog back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return dialog;
	}

	@Test
	public void backAsksBeforeEnding() throws Exception {
		startConnected();
		// Kept in a local, because the activity clears rwm when it ends.
		ReadWriteThread reader = activity.rwm;
		AlertDialog dialog = back();
		assertEquals(activity.getString(R.string.completeAPP), shadowOf(dialog).getMessage().toString());
		// Cancel keeps the app running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		// A second back, then OK: the activity finishes, drops its reader, and the reader thread
		// stops.
		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertNull(activity.rwm);
		assertFalse(reader.bIsStart());
	}
}
