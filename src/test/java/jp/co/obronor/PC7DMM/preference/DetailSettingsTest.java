/*
 * Drives the per-schedule detail, capture-interval and alarm screens under Robolectric by writing
 * values straight into the default shared preferences, then reading back summaries, dialog
 * messages and stored values. The static helpers are shared with OtherSettingsTest and
 * ScheduleSettingsTest, which import them, so a change to their signatures reaches those classes
 * too. A typical check commits values with prefs, presses OK through ok, compares the returned
 * message with a string resource, and uses confirm to accept the dialog.
 */
package jp.co.obronor.PC7DMM.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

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
public class DetailSettingsTest {
	/**
	 * Gives the same store the screens read, so a commit here is seen by a screen that is already
	 * open the next time it checks on OK.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static <T extends Activity> T open(Class<T> screen) {
		// The scheduleNo extra of 0 makes the screens use the keys ending in _no0, as the tests
		// below show; setup brings the activity to the resumed, visible state so menu presses
		// work.
		return Robolectric.buildActivity(screen, new Intent().putExtra("scheduleNo", 0)).setup().get();
	}

	/** Presses the screen's OK menu and returns the message of the dialog that shows. */
	static String ok(Activity screen) {
		// Calls the menu handler with a fake item, as a tap on the OK action would; the handler
		// must show an AlertDialog, since the next line reads the latest one.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_okbutton));
		// getLatestDialog is the most recently shown dialog, so this must run straight after the
		// press, before anything else opens one.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work the positive button posts, such as saving and finishing, run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a value in a list setting as the user does: the change listener sees it first. */
	static void choose(PreferenceActivity screen, String key, String value) {
		ListPreference list = (ListPreference) screen.findPreference(key);
		// Every list passed here must have a change listener; a value the listener rejects is
		// never set.
		if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
			list.setValue(value);
		}
	}

	@Test
	public void detailScreenSummariesShowStoredValues() {
		// Stored before the screen opens, so the summaries come from what it reads when it is
		// created.
		prefs().edit().putString("captureNum_no0", "5").putString("captureUnit_no0", "Second").putString("comment_no0", "line A")
				.putString("conditionList_no0", "Over").putString("unitList_no0", "V").putString("max_alarm_num_no0", "12").commit();
		MyPreferenceActivity detail = open(MyPreferenceActivity.class);
		assertEquals("5 Second", detail.pCaptureSetting.getSummary());
		assertEquals("line A", detail.pCommentSetting.getSummary());
		// For Over, only the upper limit shows: Over, 12 and V give the condition on one line and
		// Upper 12 V on the next.
		assertEquals("Condition Over\nUpper 12 V", detail.pAlermSetting.getSummary());
		// The next started activity is the intent the click recorded, so the capture entry must
		// launch the capture screen.
		detail.pCaptureSetting.performClick(detail.getPreferenceScreen());
		assertEquals(MyCapturePreferenceActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void intervalChecksRangesAndCancelRestores() {
		MyCapturePreferenceActivity capture = open(MyCapturePreferenceActivity.class);
		// Choosing a unit counts as a change, which is why the back key below asks first.
		choose(capture, "captureUnit_no0", "Second");
		// the back key asks before the change is dropped; the screen stays until then
		capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(capture.isFinishing());
		assertEquals(capture.getString(R.string.cancel_check),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Before the test writes any interval number, OK answers with the setting error.
		assertEquals(capture.getString(R.string.setting_error), ok(capture));
		prefs().edit().putString("captureNum_no0", "61").commit();
		// 61 with the unit Second is refused with the setIntervalWithinRangeMin message.
		assertEquals(capture.getString(R.string.setIntervalWithinRangeMin), ok(capture));
		// the field takes whole numbers only
		EditText field = ((EditTextPreference) capture.findPreference("captureNum_no0")).getEditText();
		for (int key : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// The keys 1, period, 5 leave 15 in the field, because the period produces no character.
		assertEquals("15", field.getText().toString());
		// Number and unit are written together so the check sees 2 with Hour.
		prefs().edit().putString("captureNum_no0", "2").putString("captureUnit_no0", "Hour").commit();
		assertEquals(capture.getString(R.string.setIntervalWithinRangeHour), ok(capture));
		capture.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancelbutton));
		confirm();
		// Confirmed cancel drops both the chosen Second and the Hour written directly; the unit
		// reads Shortest and the screen finishes.
		assertEquals("Shortest", prefs().getString("captureUnit_no0", null));
		assertTrue(capture.isFinishing());
	}

	@Test
	public void alarmScreenEnablesFieldsAndChecksValues() {
		MyAlarmPreferenceActivity alarm = open(MyAlarmPreferenceActivity.class);
		// Before any condition is chosen, the unit list is disabled.
		assertFalse(alarm.unitList.isEnabled());
		choose(alarm, "conditionList_no0", "Under");
		// Under enables only the lower limit.
		assertTrue(alarm.min_alarm_num.isEnabled());
		assertFalse(alarm.max_alarm_num.isEnabled());
		// With only the condition chosen, OK gives the setting error.
		assertEquals(alarm.getString(R.string.setting_error), ok(alarm));
		choose(alarm, "conditionList_no0", "Within range");
		choose(alarm, "unitList_no0", "V");
		prefs().edit().putString("max_alarm_num_no0", "1").putString("min_alarm_num_no0", "5").commit();
		// With Within range both limits count: an upper of 1 below a lower of 5 is refused.
		assertEquals(alarm.getString(R.string.UpperIsLowerThanLower), ok(alarm));
		prefs().edit().putString("max_alarm_num_no0", "5").commit();
		// 5 and 5 give the same-value message.
		assertEquals(alarm.getString(R.string.UpperAndLowerAreSame), ok(alarm));
		prefs().edit().putString("max_alarm_num_no0", "3000").commit();
		// 3000 passes the order check but is outside the range accepted for V.
		assertEquals(alarm.getString(R.string.OutOfUsableRange), ok(alarm));
		prefs().edit().putString("max_alarm_num_no0", "7.5").commit();
		// 7.5 is refused with the setting error, while 10 below is accepted.
		assertEquals(alarm.getString(R.string.setting_error), ok(alarm));
		prefs().edit().putString("max_alarm_num_no0", "10").commit();
		// Upper 10 over lower 5 passes every check, so OK moves on to asking whether to save.
		assertEquals(alarm.getString(R.string.save_check), ok(alarm));
		confirm();
		assertTrue(alarm.isFinishing());
	}
}
