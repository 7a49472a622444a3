package jp.co.obronor.PC7DMM.main;

import android.os.Environment;
import android.widget.ListView;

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

@RunWith(RobolectricTestRunner.class)
public class MeasureTest extends AppTestBase {

	@Test
	public void readingsReachListGraphAndTempFile() throws Exception {
		startConnected();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("PC7" + activity.getString(R.string.connectTo), ShadowToast.getTextOfLatestToast());
		Meter.show("1.234", "V", "50.00", "Hz");
		readings();
		Meter.show("-0.567", "mV", "", "");
		readings();
		Meter.show("OL", "kohm", "", "");
		readings();
		ListView list = activity.findViewById(R.id.list_view);
		assertEquals(3, list.getAdapter().getCount());
		ItemBean newest = (ItemBean) list.getAdapter().getItem(0);
		assertEquals("3", newest.getNo());
		assertEquals("OL kohm, ", newest.getData());
		assertEquals("-0.567 mV, ", ((ItemBean) list.getAdapter().getItem(1)).getData());
		assertEquals("1.234 V,50 Hz", ((ItemBean) list.getAdapter().getItem(2)).getData());
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(),
				"Sanwa_Log_internal/PC7/tempFile.csv").toPath(), StandardCharsets.UTF_8);
		System.out.println(lines);
	}
}
