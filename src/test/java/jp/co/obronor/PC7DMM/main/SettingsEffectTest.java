/*
 * Changes preferences and checks that the main screen applies them: reading pace, graph colours, Y
 * scale and save folder. Preferences are written through the activity's own sharedPreferences.
 * They are then picked up either by a pause and resume or by onActivityResult, the two ways the
 * app returns from its settings screens. Graph output is checked in the bitmap behind the graph
 * layout.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsEffectTest extends AppTestBase {
	private int rows() {
		return ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount();
	}

	private String label(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Returns from a settings screen as the user does: the activity resumes. */
	private void backFromSettings() {
		controller.pause().resume();
		idle();
	}

	@Test
	public void intervalSetsReadingPace() throws Exception {
		startConnected();
		// Sets a two-second interval in schedule 0's settings.
		activity.sharedPreferences.edit().putString("captureNum_no0", "2").putString("captureUnit_no0", "Second").commit();
		backFromSettings();
		Meter.show("1.000", "V", "", "");
		readings();
		// Right after the first reading nothing is listed. The adapter may not exist yet, and that
		// counts as zero rows.
		assertEquals(0, ((ListView) activity.findViewById(R.id.list_view)).getAdapter() == null ? 0 : rows());
		// 1.7 s later, the paced reading appears as the only row.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertEquals(1, rows());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void coloursReachGraph() throws Exception {
		startConnected();
		activity.sharedPreferences.edit().putString("myBackgroundColor", "Blue").putString("myGraphLineColor", "Green").commit();
		// This result path makes the activity reload the colours without a pause and resume.
		activity.onActivityResult(0, Activity.RESULT_OK, null);
		Meter.show("1.000", "V", "", "");
		readings();
		Meter.show("3.000", "V", "", "");
		readings();
		// The corner pixel shows the blue background, rgb(0, 0, 128).
		assertEquals(Color.rgb(0, 0, 128), graph().getPixel(5, 5));
		int green = linePixels(p -> Color.green(p) > 150 && Color.red(p) < 100 && Color.blue(p) < 150);
		assertTrue("line pixels: " + green, green > 5);
	}

	private Bitmap graph() {
		return ((BitmapDrawable) activity.findViewById(R.id.graphShowLayout).getBackground()).getBitmap();
	}

	/**
	 * Counts every pixel of the graph bitmap that passes the colour test.
	 */
	private int linePixels(java.util.function.IntPredicate colour) {
		Bitmap graph = graph();
		int n = 0;
		for (int x = 0; x < graph.getWidth(); x++) {
			for (int y = 0; y < graph.getHeight(); y++) {
				if (colour.test(graph.getPixel(x, y))) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void manualScaleThatCannotBeReadDrawsOnAutoScale() throws Exception {
		startConnected();
		// "-" cannot be read as a number for either bound.
		activity.sharedPreferences.edit().putBoolean("pYAutoScale", false).putString("y_scaleMax", "-")
				.putString("y_scaleMin", "-").putString("y_scaleUnit", "V").commit();
		backFromSettings();
		Meter.show("1.000", "V", "", "");
		readings();
		Meter.show("3.000", "V", "", "");
		readings();
		// the default yellow line
		int yellow = linePixels(p -> Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < 150);
		assertTrue("line pixels: " + yellow, yellow > 5);
	}

	@Test
	public void manualScaleDrivesLabelsAndOtherUnitAsksForAuto() throws Exception {
		startConnected();
		activity.sharedPreferences.edit().putBoolean("pYAutoScale", false).putString("y_scaleMax", "2.5")
				.putString("y_scaleMin", "-1.5").putString("y_scaleUnit", "V").commit();
		backFromSettings();
		Meter.show("5.000", "V", "", "");
		readings();
		assertEquals("[V]", label(R.id.unitTextView));
		// With bounds of 2.5 and -1.5, the top label reads 1.5 and the bottom one reads -1.5.
		assertEquals("1.5", label(R.id.leftScaleView1));
		assertEquals("-1.5", label(R.id.leftScaleView4));
		// A reading in a unit other than the manual scale's V brings up a dialog, and confirming
		// it switches to auto scale.
		Meter.show("5.000", "A", "", "");
		readings();
		assertEquals(activity.getString(R.string.DifferenceErrorAndChangeAuto), message());
		confirm();
		assertTrue(activity.sharedPreferences.getBoolean("pYAutoScale", false));
	}

	@Test
	public void saveDestinationExternal() throws Exception {
		startConnected();
		// Setting pSaveSelect to true selects the external folder.
		activity.sharedPreferences.edit().putBoolean("pSaveSelect", true).commit();
		select(R.id.menu_rec_stop);
		confirm();
		assertTrue(activity.rec_sdWidget.getFilePath(), activity.rec_sdWidget.getFilePath().startsWith(
				new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_external/PC7").getPath()));
	}
}
