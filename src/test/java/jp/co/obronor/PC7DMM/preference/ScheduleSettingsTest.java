/*
 * Drives the schedule editor for schedule 0: the on switch, four date and time entries set through
 * a dialog holding a date picker and a time picker, and the OK, cancel and back-key checks. pick
 * opens an entry, fills both pickers and closes the dialog with the given button, then idles the
 * main looper so the stored value is written before a test reads it. The ok and confirm helpers
 * are shared with DetailSettingsTest.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.co.obronor.PC7DMM.R;

import static jp.co.obronor.PC7DMM.preference.DetailSettingsTest.confirm;
import static jp.co.obronor.PC7DMM.preference.DetailSettingsTest.ok;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSettingsTest {
	/**
	 * Set by open at the start of each test and used by pick.
	 */
	private MyTimePreferenceActivity screen;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void open() {
		screen = Robolectric.buildActivity(MyTimePreferenceActivity.class,
				new Intent().putExtra("scheduleNo", 0)).setup().get();
	}

	/** Sets one date/time entry through MyDatePreferenceActivity's dialog. */
	private void pick(String key, int year, int month, int day, int hour, int minute, int button) {
		DialogPreference entry = (DialogPreference) screen.findPreference(key);
		entry.performClick(screen.getPreferenceScreen());
		Dialog dialog = entry.getDialog();
		DatePicker date = dialog.findViewById(R.id.datePicker1);
		TimePicker time = dialog.findViewById(R.id.timePicker1);
		// Only date entries show the date picker; both pickers are filled either way.
		assertEquals(key.contains("date"), date.getVisibility() == View.VISIBLE);
		// DatePicker counts months from 0, so month 3 is passed as 2.
		date.updateDate(year, month - 1, day);
		time.setHour(hour);
		time.setMinute(minute);
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void entriesStoreDateAndTimeAndCancelRestores() {
		open();
		((SwitchPreference) screen.findPreference("schedule_Is_On")).performClick(screen.getPreferenceScreen());
		pick("schedule_start_date_no0", 2027, 3, 4, 10, 30, DialogInterface.BUTTON_POSITIVE);
		// A date entry stores both the date and the time picked.
		assertEquals("2027/03/04 10:30", prefs().getString("schedule_start_date_no0", null));
		pick("schedule_start_time_no0", 2027, 3, 4, 9, 5, DialogInterface.BUTTON_NEGATIVE);
		// The negative button stores nothing, so the key stays absent.
		assertNull(prefs().getString("schedule_start_time_no0", null));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancelbutton));
		confirm();
		// Confirmed cancel turns the switch off again and writes the no_setting text over the
		// entry saved above.
		assertFalse(prefs().getBoolean("schedule_Is_On", true));
		assertEquals(screen.getString(R.string.no_setting), prefs().getString("schedule_start_date_no0", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void okChecksUnsetOrderAndEqualTimes() {
		open();
		((SwitchPreference) screen.findPreference("schedule_Is_On")).performClick(screen.getPreferenceScreen());
		// With the switch on and no entries set, OK gives the setting error.
		assertEquals(screen.getString(R.string.setting_error), ok(screen));
		pick("schedule_start_date_no0", 2027, 3, 4, 0, 0, DialogInterface.BUTTON_POSITIVE);
		pick("schedule_start_time_no0", 2027, 3, 4, 12, 0, DialogInterface.BUTTON_POSITIVE);
		pick("schedule_end_date_no0", 2027, 3, 4, 0, 0, DialogInterface.BUTTON_POSITIVE);
		pick("schedule_end_time_no0", 2027, 3, 4, 11, 0, DialogInterface.BUTTON_POSITIVE);
		// An end of 11:00 before a start of 12:00 on the same day is refused.
		assertEquals(screen.getString(R.string.startAfterEndTime), ok(screen));
		pick("schedule_end_time_no0", 2027, 3, 4, 12, 0, DialogInterface.BUTTON_POSITIVE);
		// Equal start and end give the same-time message.
		assertEquals(screen.getString(R.string.sameStartEndDate), ok(screen));
		pick("schedule_end_time_no0", 2027, 3, 4, 13, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.save_check), ok(screen));
		confirm();
		assertTrue(screen.isFinishing());
		// Saving finishes the screen with result code 1.
		assertEquals(1, shadowOf(screen).getResultCode());
	}

	@Test
	public void heldBackKeyAsksOnceAndKeepsTheScreen() {
		open();
		((SwitchPreference) screen.findPreference("schedule_Is_On")).performClick(screen.getPreferenceScreen());
		int shown = ShadowDialog.getShownDialogs().size();
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		screen.dispatchKeyEvent(down);
		screen.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1));
		screen.dispatchKeyEvent(new KeyEvent(0, 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		// A back press held until it repeats once at 500 ms and then released shows exactly one
		// more dialog, and the screen stays open.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(screen.isFinishing());
	}
}
