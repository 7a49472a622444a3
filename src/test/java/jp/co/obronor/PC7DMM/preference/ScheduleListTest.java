/*
 * Checks the schedule list screen: each schedule_noN entry summarises schedule N's stored start
 * and end or shows the no_setting text, a menu dialog deletes a chosen schedule, and clicking an
 * entry opens the editor for that number. Values are committed before the screen is built, so its
 * summaries reflect them.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.co.obronor.PC7DMM.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {
	@Test
	public void summariesDeleteAndOpen() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("schedule_start_date_no2", "2027/03/04 00:00").putString("schedule_start_time_no2", "2027/03/04 10:00")
				.putString("schedule_end_date_no2", "2027/03/04 00:00").putString("schedule_end_time_no2", "2027/03/04 11:30")
				.putString("comment_no2", "night").commit();
		MySettingPreferenceActivity list = Robolectric.buildActivity(MySettingPreferenceActivity.class).setup().get();
		Preference no2 = list.findPreference("schedule_no2");
		// Only the start time is checked; the assert message prints the whole summary if it is
		// missing.
		assertTrue(no2.getSummary().toString(), no2.getSummary().toString().contains("10:00"));
		assertEquals(list.getString(R.string.no_setting), list.findPreference("schedule_no1").getSummary());

		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item01));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the delete dialog removes schedule 2, as the asserts below show.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deletion puts the no_setting text back into the times and an empty string into the
		// comment.
		assertEquals(list.getString(R.string.no_setting), prefs.getString("schedule_start_time_no2", null));
		assertEquals("", prefs.getString("comment_no2", null));
		// The entry's summary is refreshed at once, without reopening the screen.
		assertEquals(list.getString(R.string.no_setting), no2.getSummary());

		no2.performClick(list.getPreferenceScreen());
		// The default 0 differs from 2, so a missing extra fails this assert.
		assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("scheduleNo", 0));
	}
}
