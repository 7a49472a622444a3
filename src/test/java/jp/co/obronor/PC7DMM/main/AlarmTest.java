/*
 * Alarm tests on the app as AppTestBase starts it: preferences set an Over 5 V condition for
 * schedule 0, the meter shows readings, and the tests check the alarm menu icon and the mails a
 * local SMTP server receives. They also check the dialog shown when sending fails, and the event
 * file written while recording. Mail is routed through the host and port system properties
 * SendMailThread reads, and these are cleared after each test.
 */
package jp.co.obronor.PC7DMM.main;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ListView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTestBase {
	private GreenMail mail;

	@After
	public void stopMail() {
		if (mail != null) {
			mail.stop();
		}
		// Left set, these properties would send later tests' mail to a server that has been
		// stopped.
		System.clearProperty("pc7dmm.smtp.host");
		System.clearProperty("pc7dmm.smtp.port");
	}

	/** Alarm over 5 V for schedule 0, mail to two recipients through a local SMTP server. */
	private void alarmOver5V(boolean withMail, String password) {
		// Port 0 lets the server choose a free port, which is read back and handed to the app.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		mail.setUser("alice@gmail.com", "alice@gmail.com", "secret");
		System.setProperty("pc7dmm.smtp.host", "127.0.0.1");
		System.setProperty("pc7dmm.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		// Keys ending in _no0 belong to schedule 0; the sender is stored as a bare name and the
		// recipients as one comma-separated string, and the password is passed through so a wrong
		// one makes authentication fail.
		prefs().edit().putString("conditionList_no0", "Over").putString("unitList_no0", "V").putString("max_alarm_num_no0", "5")
				.putBoolean("mailsend_no0", withMail).putBoolean("alert_save_no0", true)
				.putString("myEditAddress", "alice").putString("myPassward", password)
				.putString("checkdRegisteredAddress", "bob@example.com,carol@example.com").commit();
	}

	private SharedPreferences prefs() {
		return host.connectService.getSharedPreferences(host.connectService.getPackageName() + "_preferences", 0);
	}

	private int alarmIcon() {
		Drawable icon = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_alarm).getIcon();
		// Compares icons by the drawable resource they were created from, so the assertion can
		// name an R.drawable id.
		return shadowOf(icon).getCreatedFromResId();
	}

	private void reading(String volts) throws Exception {
		Meter.show(volts, "V", "", "");
		readings();
	}

	@Test
	public void alarmEnteredAndLeftMailsEachRecipient() throws Exception {
		alarmOver5V(true, "secret");
		startConnected();
		reading("3.000");
		assertEquals(R.drawable.ic_menu_alarm_off, alarmIcon());
		reading("6.000");
		assertEquals(R.drawable.ic_menu_alarm, alarmIcon());
		reading("4.000");
		assertEquals(R.drawable.ic_menu_alarm_off, alarmIcon());
		// Entering and leaving the alarm each send a mail to both recipients, so four mails are
		// awaited, for up to 10 s.
		assertTrue(mail.waitForIncomingEmail(10000, 4));
		for (String to : new String[] {"bob@example.com", "carol@example.com"}) {
			MimeMessage[] got = mail.getReceivedMessagesForDomain(to);
			int toThis = 0;
			StringBuilder text = new StringBuilder();
			for (MimeMessage m : mail.getReceivedMessages()) {
				// Mails are grouped by their first TO address; each recipient must get exactly
				// two, the put-in one with 6V and the put-out one with 4V.
				if (m.getRecipients(Message.RecipientType.TO)[0].toString().equals(to)) {
					toThis++;
					text.append(m.getSubject()).append(": ").append(GreenMailUtil.getBody(m)).append('\n');
				}
			}
			assertEquals(text.toString(), 2, toThis);
			assertTrue(text.toString(), text.toString().contains(activity.getString(R.string.putInAlarm) + ": "));
			assertTrue(text.toString(), text.toString().contains("6V"));
			assertTrue(text.toString(), text.toString().contains(activity.getString(R.string.putOutAlarm) + ": "));
			assertTrue(text.toString(), text.toString().contains("4V"));
		}
	}

	@Test
	public void readingsKeepArrivingWithTheAlarmSwitchedOff() throws Exception {
		alarmOver5V(false, "secret");
		// Setting the condition to the no-setting text turns the alarm off, and the reading must
		// still reach the list.
		prefs().edit().putString("conditionList_no0", host.connectService.getString(R.string.no_setting)).commit();
		startConnected();
		reading("3.000");
		assertEquals(1, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void alarmFollowsTheChosenSchedule() throws Exception {
		// No.2 is chosen; it alone has an alarm condition
		prefs().edit().putInt("selectScheduleNo", 1).putString("conditionList_no1", "Over").putString("unitList_no1", "V")
				.putString("max_alarm_num_no1", "5").commit();
		startConnected();
		reading("6.000");
		// The icon turns on because selectScheduleNo 1 picks the second schedule, the one with the
		// Over 5 V condition; the last check makes sure that preference was not overwritten.
		assertEquals(R.drawable.ic_menu_alarm, alarmIcon());
		assertEquals("Over", prefs().getString("conditionList_no1", null));
	}

	@Test
	public void alarmUnitChangedWhileConnectedIsChecked() throws Exception {
		alarmOver5V(false, "secret");
		startConnected();
		reading("6.000");
		assertEquals(R.drawable.ic_menu_alarm, alarmIcon());
		// Detail settings -> Alarm values: Over 20 mA
		controller.pause();
		prefs().edit().putString("unitList_no0", "mA").putString("max_alarm_num_no0", "20").commit();
		controller.resume();
		Meter.show("35.00", "mA", "", "");
		readings();
		assertEquals(R.drawable.ic_menu_alarm, alarmIcon());
	}

	@Test
	public void mailStatesTheReadingAsMeasured() throws Exception {
		alarmOver5V(true, "secret");
		prefs().edit().putString("unitList_no0", "mA").putString("max_alarm_num_no0", "20").commit();
		startConnected();
		// 0.0301 A is 30.1 mA, over the 20 mA limit, and the mail must quote the reading in the
		// meter's own unit as 0.0301A.
		Meter.show("0.0301", "A", "", "");
		readings();
		assertTrue(mail.waitForIncomingEmail(10000, 2));
		String body = GreenMailUtil.getBody(mail.getReceivedMessages()[0]);
		assertTrue(body, body.contains("0.0301A"));
	}

	@Test
	public void wrongPasswordShowsSendingFailed() throws Exception {
		alarmOver5V(true, "wrong");
		startConnected();
		reading("6.000");
		// Authentication fails, SendMailThread posts SEND_MAIL_ERROR, and a dialog with the
		// send-failed text must appear within the wait.
		waitFor(() -> dialog() != null && activity.getString(R.string.sendingEmailFail).equals(message()));
	}

	@Test
	public void eventFileGetsRowsInAlarm() throws Exception {
		alarmOver5V(false, "secret");
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
		reading("3.000");
		reading("6.000");
		reading("7.000");
		reading("4.000");
		File[] events = new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal/PC7")
				.listFiles((dir, name) -> name.startsWith("!EVENT!"));
		assertEquals(1, events.length);
		List<String> lines = Files.readAllLines(events[0].toPath(), StandardCharsets.UTF_8);
		// Only the 6 and 7 V readings, taken while in alarm, follow the header, numbered from 1.
		int first = lines.indexOf("[Measured value]") + 1;
		assertEquals(first + 2, lines.size());
		assertTrue(lines.get(first), lines.get(first).startsWith("1,6,V,,,"));
		assertTrue(lines.get(first + 1), lines.get(first + 1).startsWith("2,7,V,,,"));
	}
}
