/*
 * Tests loading saved CSV files through the Load menu. A file recorded live loads back the same
 * rows, and a file with a header but no rows is rejected. Files whose device name is I0R-100 show
 * their values, unit and time scale. Files are written directly into the PC7 folder, and load
 * accepts the extra confirmation the app asks for while connected.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadTest extends AppTestBase {
	private String rows() {
		ListView list = activity.findViewById(R.id.list_view);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is flattened to no|data|date so whole lists compare as one string.
			ItemBean row = (ItemBean) list.getAdapter().getItem(i);
			s.append(row.getNo()).append('|').append(row.getData()).append('|').append(row.getDate()).append('\n');
		}
		return s.toString();
	}

	/** Picks a file in the Load menu's list and waits until the app has taken the data. */
	private void load(String name) throws Exception {
		select(R.id.menu_dataload);
		CharSequence[] items = shadowOf(dialog()).getItems();
		// The file is found by name in the dialog's items, so a missing name fails here rather
		// than clicking the wrong entry.
		int which = Arrays.asList(items).indexOf(name);
		assertTrue(name, which >= 0);
		shadowOf(dialog()).clickOnItem(which);
		idle();
		// While connected, loading first asks to confirm deleting the current data, and the test
		// accepts.
		if (activity.communicationFlag) {
			assertEquals(activity.getString(R.string.confirmDaleteComment), message());
			confirm();
		}
		// Polled because loading finishes asynchronously: it is done when a dialog titled with the
		// loading-data text has a positive button.
		waitFor(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& activity.getString(R.string.loadingData).equals(shadowOf(dialog()).getTitle().toString()));
	}

	private static File saved(String name, String... lines) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal/PC7/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return f;
	}

	@Test
	public void recordedFileLoadsBackWhileConnected() throws Exception {
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
		Meter.show("1.500", "V", "50.00", "Hz");
		readings();
		Meter.show("OL", "V", "", "");
		readings();
		String live = rows();
		// The file name is the recording path after its last slash.
		String name = activity.rec_sdWidget.getFilePath().replaceAll(".*/", "");
		select(R.id.menu_rec_stop);
		confirm();

		load(name);
		assertEquals(name + " was read completely.", shadowOf(dialog()).getMessage().toString());
		assertFalse(activity.rwm.bIsStart());
		// Rows are compared without their date column; number and value must match the live list.
		assertEquals(live.replaceAll("\\|[^|\\n]*\\n", "\n"), rows().replaceAll("\\|[^|\\n]*\\n", "\n"));
		assertEquals(2, activity.rwm.receiveListString.size());

		// Connecting again clears the loaded rows, and a new reading then becomes the first row.
		select(R.id.menu_connect);
		idle();
		assertEquals("", rows());
		Meter.show("2.000", "V", "", "");
		readings();
		assertEquals("2 V, ", rows().split("\\|")[1]);
	}

	@Test
	public void fileWithoutRowsIsInvalid() throws Exception {
		saved("empty.csv", "[Device name]", "PC7", "", "[Measured value]");
		start();
		load("empty.csv");
		assertEquals(activity.getString(R.string.fileInvalidReadError), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void i0r100FileIsShown() throws Exception {
		saved("i0r.csv", "[Device name]", "I0R-100", "", "[Measured value]",
				"1,2026/12/01 10:00:00,012.34,mA,null,mA,LPF_OFF,100.0V",
				"2,2026/12/01 10:00:01,012.50,mA,null,mA,LPF_OFF,100.0V",
				"3,2026/12/01 10:00:02,OL,mA,null,mA,LPF_ON,100.0V",
				"4,2026/12/01 10:00:03,012.60,mA,null,mA,LPF_OFF,100.0V",
				"5,2026/12/01 10:00:04,012.70,mA,null,mA,LPF_OFF,100.0V",
				"6,2026/12/01 10:00:05,012.80,mA,null,mA,LPF_OFF,100.0V");
		start();
		load("i0r.csv");
		// The list shows the newest row first and keeps the OL row in place; the first bottom
		// label shows the fifth row's time.
		assertTrue(rows(), rows().endsWith("3|OL mA|2026/12/01 10:00:02\n2|012.50 mA|2026/12/01 10:00:01\n1|012.34 mA|2026/12/01 10:00:00\n"));
		assertEquals("[mA]", ((android.widget.TextView) activity.findViewById(R.id.unitTextView)).getText().toString());
		assertEquals("12/01\n10:00:04", ((android.widget.TextView) activity.findViewById(R.id.bottomScaleView1)).getText().toString());
	}

	@Test
	public void i0rModeFileShowsValueAndI0rValue() throws Exception {
		saved("i0r-mode.csv", "[Device name]", "I0R-100", "", "[Measured value]",
				"1,2026/12/01 10:00:00,012.34,mA,100.0,mA,LPF_OFF,100.0V",
				"2,2026/12/01 10:00:01,012.50,mA,101.3,mA,LPF_OFF,100.0V");
		start();
		load("i0r-mode.csv");
		// A non-null I0R value is added to the row's value after a comma.
		assertEquals("2|012.50 mA,101.3 mA|2026/12/01 10:00:01\n1|012.34 mA,100.0 mA|2026/12/01 10:00:00\n", rows());
	}

	@Test
	@Config(qualifiers = "land")
	public void digitalDisplayOfALoadedI0rFileLeftBeforeConnecting() throws Exception {
		saved("i0r.csv", "[Device name]", "I0R-100", "", "[Measured value]",
				"1,2026/12/01 10:00:00,012.34,mA,null,mA,LPF_OFF,100.0V");
		start();
		load("i0r.csv");
		// Opens the digital display from the loaded data, closes it, then plugs in a meter; one
		// live reading must leave receiveBufPoint at 1 rather than counting on from the loaded
		// row.
		activity.findViewById(R.id.bottomScaleView4).performClick();
		ActivityController<DigitalActivity> digital = Robolectric.buildActivity(DigitalActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		idle();
		digital.get().finish();
		digital.pause().stop().destroy();
		Meter.attach();
		// The attach intent reaches the running activity as a new intent, as a plugged-in USB
		// device would deliver it.
		controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		waitFor(() -> activity.communicationFlag);
		Meter.show("5.00", "V", "", "");
		readings();
		assertEquals(1, activity.rwm.receiveBufPoint);
	}
}
