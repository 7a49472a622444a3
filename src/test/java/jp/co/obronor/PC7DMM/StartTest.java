/*
 * Robolectric checks of startup: a first start creates the temp file and shows the guidance
 * dialog, every resource id matches the generated R class, and the landscape layout has the cursor
 * view but no list.
 */
package jp.co.obronor.PC7DMM;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.obronor.PC7DMM.host.AppHost;
import jp.co.obronor.PC7DMM.main.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartInPortrait() {
		new AppHost();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The temp file must exist right after setup, on the emulated external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal/temp.txt").isFile());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(a.getString(R.string.guidance), shadowOf(d).getMessage().toString());
		assertEquals("Data", ((TextView) a.findViewById(R.id.dataTextView)).getText().toString());
	}

	/** Every resource that exists answers to the id the committed R.java gives it. */
	@Test
	public void resourcesKeepRJavaIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		// Walks every nested resource class of R; ids the resources do not know are skipped, and
		// each known id must resolve to exactly its package:type/name.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals("jp.co.obronor.PC7DMM:" + type.getSimpleName() + "/" + f.getName(), name);
				found++;
			}
		}
		// Keeps the test from passing when almost nothing matched, for example if most lookups
		// threw and were skipped.
		assertTrue(found > 250);
	}

	@Test
	@Config(qualifiers = "land")
	public void startsInLandscape() {
		new AppHost();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.cursor_pointView));
		assertNull(a.findViewById(R.id.list_view));
	}
}
