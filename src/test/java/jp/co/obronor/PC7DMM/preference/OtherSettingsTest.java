package jp.co.obronor.PC7DMM.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.ContactsApp;

import static jp.co.obronor.PC7DMM.preference.DetailSettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherSettingsTest {
	@Test
	public void colourChoiceIsStoredAndManualScaleOpensItsScreen() {
		MyOtherPreferenceActivity other = open(MyOtherPreferenceActivity.class);
		choose(other, "pWindowColor", "Blue");
		choose(other, "pGraphLineColor", "Green");
		// The list keys differ from the stored keys, so the screen's listener writes
		// myBackgroundColor and myGraphLineColor itself; setValue alone stores only under the
		// list's own key.
		assertEquals("Blue", prefs().getString("myBackgroundColor", null));
		assertEquals("Green", prefs().getString("myGraphLineColor", null));
		((SwitchPreference) other.findPreference("pYAutoScale")).performClick(other.getPreferenceScreen());
		// Clicking pYAutoScale starts MyYscalePreferenceActivity.
		assertEquals(MyYscalePreferenceActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void yScaleChecks() {
		MyYscalePreferenceActivity scale = open(MyYscalePreferenceActivity.class);
		// With nothing entered, OK gives the setting error.
		assertEquals(scale.getString(R.string.setting_error), ok(scale));
		prefs().edit().putString("y_scaleMax", "2").putString("y_scaleMin", "8").putString("y_scaleUnit", "V").commit();
		// A maximum of 2 under a minimum of 8 is refused.
		assertEquals(scale.getString(R.string.maxIsLowerThanMin), ok(scale));
		prefs().edit().putString("y_scaleMax", "8").commit();
		// 8 and 8 give the same-value message.
		assertEquals(scale.getString(R.string.maxIsSameAsMin), ok(scale));
		prefs().edit().putString("y_scaleMax", "-").commit();
		// A lone minus sign is refused with the setting error, while the signed decimal below is
		// accepted.
		assertEquals(scale.getString(R.string.setting_error), ok(scale));
		prefs().edit().putString("y_scaleMax", "2.5").putString("y_scaleMin", "-1.5").commit();
		// 2.5 over -1.5 passes, so decimals and negative values are allowed here.
		assertEquals(scale.getString(R.string.save_check), ok(scale));
	}

	@Test
	public void mailAccountNeedsNameAndPassword() {
		MyMailAddressPreferenceActivity account = open(MyMailAddressPreferenceActivity.class);
		// With neither name nor password, OK gives the setting error.
		assertEquals(account.getString(R.string.setting_error), ok(account));
		DialogPreference name = (DialogPreference) account.findPreference("myEditAddress");
		name.performClick(account.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) name.getDialog();
		// The name dialog shows a fixed mail-domain suffix beside the field for the name part.
		assertEquals("@gmail.com", ((TextView) dialog.findViewById(R.id.gmailText)).getText().toString());
		((EditText) dialog.findViewById(R.id.editMyAddress)).setText("alice");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the typed text is stored, without the suffix; idling lets the button's handling
		// finish before the read.
		assertEquals("alice", prefs().getString("myEditAddress", null));
		// A name alone is not enough while the password is still unset.
		assertEquals(account.getString(R.string.setting_error), ok(account));
		EditTextPreference password = (EditTextPreference) account.findPreference("myPassward");
		// The key is used as spelled; as in choose, the listener is asked first and the text is
		// stored only if it accepts.
		if (password.getOnPreferenceChangeListener().onPreferenceChange(password, "secret")) {
			password.setText("secret");
		}
		// With name and password both set, OK asks to save.
		assertEquals(account.getString(R.string.save_check), ok(account));
		confirm();
		assertTrue(account.isFinishing());
	}

	@Test
	public void recipientFromContactsIsRegistered() {
		ContactsApp.install();
		ContactsApp.add("bob@example.com");
		MyOtherPreferenceActivity other = open(MyOtherPreferenceActivity.class);
		other.findPreference("pAddSendAddress").performClick(other.getPreferenceScreen());
		Intent pick = shadowOf(other).getNextStartedActivityForResult().intent;
		// The add entry asks for a contact with an ACTION_PICK intent started for a result.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result carries only a data URI with the id, so the stored address must come from the
		// screen's query to the contacts provider.
		shadowOf(other).receiveResult(pick, Activity.RESULT_OK, ContactsApp.picked("bob@example.com"));
		assertEquals("bob@example.com", prefs().getString("registeredAddress", null));
	}

	@Test
	public void recipientsAreChosenAndDeleted() {
		// Registered addresses form one comma-separated string; the screen builds one checkbox per
		// address, mailAddress1 for the first.
		prefs().edit().putString("registeredAddress", "a@example.com,b@example.com,c@example.com").commit();
		MySendMailSelectActivity select = open(MySendMailSelectActivity.class);
		((CheckBoxPreference) select.findPreference("mailAddress1")).performClick(select.getPreferenceScreen());
		((CheckBoxPreference) select.findPreference("mailAddress3")).performClick(select.getPreferenceScreen());
		// Ticked addresses are stored in list order, joined by commas.
		assertEquals("a@example.com,c@example.com", prefs().getString("checkdRegisteredAddress", null));
		select.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item01));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The item01 menu shows the address list; item 0, the first address, is picked for
		// deletion and then confirmed.
		shadowOf(dialog).clickOnItem(0);
		confirm();
		// The first address goes and the other two keep their order.
		assertEquals("b@example.com,c@example.com", prefs().getString("registeredAddress", null));
		// the alarm mail goes only to the ticked recipient left
		assertEquals("c@example.com", prefs().getString("checkdRegisteredAddress", null));
		// opened again, each address keeps its own tick
		select = open(MySendMailSelectActivity.class);
		CheckBoxPreference second = (CheckBoxPreference) select.findPreference("mailAddress2");
		// After reopening, boxes are numbered by the new order: mailAddress2 now holds the
		// formerly third address and keeps its tick, while mailAddress1 is unticked.
		assertEquals("c@example.com", second.getTitle());
		assertTrue(second.isChecked());
		assertFalse(((CheckBoxPreference) select.findPreference("mailAddress1")).isChecked());
	}
}
