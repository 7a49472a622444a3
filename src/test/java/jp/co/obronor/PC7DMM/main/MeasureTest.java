/*
 * Measurement tests with a connected meter. Readings must reach the list newest first, the graph's
 * unit and scale labels, and tempFile.csv, and must stop after disconnecting. Other tests check
 * the scale labels per unit family, that readings continue when the temp file cannot be made, and
 * that a meter plugged in while the app runs connects.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends AppTestBase {

	private String row(int i) {
		return ((ItemBean) ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getItem(i)).getData();
	}

	private int rows() {
		return ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount();
	}

	@Test
	public void readingsReachListGraphAndTempFileUntilDisconnect() throws Exception {
		startConnected();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("PC7 connected", ShadowToast.getTextOfLatestToast());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertFalse(menu.findItem(R.id.menu_connect).isVisible());
		assertTrue(menu.findItem(R.id.menu_disconnect).isVisible());

		Meter.show("1.234", "V", "50.00", "Hz");
		readings();
		Meter.show("-0.567", "mV", "", "");
		readings();
		Meter.show("OL", "kohm", "", "");
		readings();
		assertEquals(3, rows());
		// Row 0 is the newest; an empty sub display leaves the text after the comma blank, and
		// 50.00 Hz is shown as 50.
		assertEquals("OL kohm, ", row(0));
		assertEquals("-0.567 mV, ", row(1));
		assertEquals("1.234 V,50 Hz", row(2));
		assertEquals("[V]", ((TextView) activity.findViewById(R.id.unitTextView)).getText().toString());
		// The left scale must have a label once data is drawn.
		assertFalse(((TextView) activity.findViewById(R.id.leftScaleView1)).getText().toString().trim().isEmpty());

		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(),
				"Sanwa_Log_internal/PC7/tempFile.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals("PC7", lines.get(1));
		assertTrue(lines.get(4), lines.get(4).matches("1,1\\.234,V,50,Hz,\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(lines.get(5), lines.get(5).startsWith("2,-0.567,mV,,,"));
		assertTrue(lines.get(6), lines.get(6).startsWith("3,OL,kohm,,,"));
		// Exactly one line per reading follows the four header lines.
		assertEquals(7, lines.size());

		select(R.id.menu_disconnect);
		idle();
		assertTrue(menu.findItem(R.id.menu_connect).isVisible());
		Meter.show("2.000", "V", "", "");
		// Real time passes for the reader thread and looper time for the reading interval, yet the
		// row count must stay 3.
		Thread.sleep(600);
		shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(3, rows());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	/** Each unit family is scaled in its largest unit: two readings, then the unit and scale labels. */
	@Test
	public void everyUnitFamilyIsScaledInItsLargestUnit() throws Exception {
		// Each case gives two readings, the expected unit label, and the top and third left-scale
		// labels; the bottom label is checked as 0.0 for every case.
		String[][] cases = {{"1.234 MHz", "2.500 MHz", "[MHz]", "3.75", "1.25"}, {"10.00 nA", "20.00 nA", "[nA]", "37.5", "12.5"},
				{"100.0 ohm", "1.500 kohm", "[kohm]", "3.75", "1.25"}, {"9000 ohm", "1.000 Mohm", "[Mohm]", "3.75", "1.25"}};
		for (String[] c : cases) {
			if (activity != null) {  // a fresh start for each family
				endReader();
				startHost();
			}
			startConnected();
			for (int i = 0; i < 2; i++) {
				Meter.show(c[i].split(" ")[0], c[i].split(" ")[1], "", "");
				readings();
			}
			assertNotEquals("Exception!", ShadowToast.getTextOfLatestToast());
			assertEquals(c[2], text(R.id.unitTextView));
			assertEquals(c[3], text(R.id.leftScaleView1));
			assertEquals(c[4], text(R.id.leftScaleView3));
			assertEquals("0.0", text(R.id.leftScaleView4));
		}
	}

	@Test
	public void readingsGoOnWhenTheTempFileCannotBeOpened() throws Exception {
		// a file where the save folder belongs: the folder and tempFile.csv cannot be made
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal").createNewFile());
		startConnected();
		Meter.show("1.000", "V", "", "");
		readings();
		Meter.show("2.000", "V", "", "");
		readings();
		assertEquals(2, rows());
		// Both readings still count, in the list and in receiveBufPoint, and no addData error
		// toast appears.
		assertEquals(2, activity.rwm.receiveBufPoint);
		assertNotEquals("addData() Exception!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meterPluggedInWhileRunningConnects() throws Exception {
		start();
		// Started without a meter, no reader exists until the attach intent arrives.
		assertNull(activity.rwm);
		Meter.attach();
		controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		waitFor(() -> activity.communicationFlag);
		Meter.show("5.00", "V", "", "");
		readings();
		// 5.00 V is listed as 5 V.
		assertEquals("5 V, ", row(0));
	}
}
