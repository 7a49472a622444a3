/*
 * Drives the main activity through manual and scheduled recording and checks the files it leaves
 * in the internal save folder. Scheduled tests move the app's wall clock by replacing the default
 * time zone with one whose offset carries an extra shift. advance keeps that shift in step with
 * the main looper, so delayed work fires at the shifted times. noon sets the shift before the app
 * starts, recordFrom writes schedule 0 and starts recording on it, and recordWindow steps the
 * clock through one window. appNow turns the shift back into an app-clock instant for those
 * helpers.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.host.Meter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTestBase {
	/**
	 * The default zone when the instance is made. Every shifted zone is built from its offset, and
	 * restoreClock puts it back, because TimeZone.setDefault is process-wide and would otherwise
	 * leak into later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Milliseconds the app's clock runs ahead of the real one, or behind it when negative. noon
	 * sets it and advance adds to it. It is cast to int when a zone is built, so it must stay
	 * under about 24.8 days; three daily windows bring it to about 3 days (259,200,000 ms).
	 */
	private long shift;

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	/** Moves the app's wall clock and the looper forward together. */
	private void advance(Duration d) {
		shift += d.toMillis();
		// The zone uses the current real offset plus the shift, so local wall time reads real time
		// plus shift while System.currentTimeMillis itself is unchanged.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + (int) shift, "shifted"));
		// Idling the looper for the same duration runs the app's delayed work that falls due
		// within it.
		shadowOf(activity.getMainLooper()).idleFor(d);
	}

	private static File saveDir() {
		return new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal/PC7");
	}

	private static List<File> recordings() {
		List<File> files = new ArrayList<File>();
		File[] all = saveDir().listFiles();
		// listFiles returns null when the folder does not exist yet; that counts as no recordings.
		for (File f : all == null ? new File[0] : all) {
			// tempFile.csv lies in the same folder and is left out, so the count covers recordings
			// only.
			if (!f.getName().equals("tempFile.csv")) {
				files.add(f);
			}
		}
		return files;
	}

	private int icon(int item) {
		// Gives the resource id the menu item's icon was created from, so tests can compare it
		// with drawable ids.
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
	}

	@Test
	public void recordingNeedsConnection() {
		start();
		select(R.id.menu_rec_stop);
		assertEquals(activity.getString(R.string.noconnect_message), message());
	}

	@Test
	public void manualRecordingWritesHeaderAndRows() throws Exception {
		// Set before the activity starts, so the comment appears in the header of the file it
		// writes.
		PreferenceManager.getDefaultSharedPreferences(activityContext()).edit().putString("comment_no0", "bench 3 測定").commit();
		startConnected();
		select(R.id.menu_rec_stop);
		assertEquals(activity.getString(R.string.startRecord), message());
		confirm();
		Meter.show("1.500", "V", "", "");
		readings();
		Meter.show("1.750", "V", "", "");
		readings();
		// While recording, the detail, schedule and disconnect menus are refused with their own
		// error messages.
		select(R.id.menu_detail_setting);
		assertEquals(activity.getString(R.string.detail_dialog_error), message());
		select(R.id.menu_schedule_select);
		assertEquals(activity.getString(R.string.schedule_dialog_error), message());
		select(R.id.menu_disconnect);
		assertEquals(activity.getString(R.string.stop_getting_error), message());
		assertEquals(R.drawable.ic_menu_manual_rec, icon(R.id.menu_schedule_state));
		select(R.id.menu_rec_stop);
		assertEquals(activity.getString(R.string.stopRecord), message());
		confirm();
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_schedule_state).getIcon());
		// Stopping with two rows keeps the file, unlike stoppingWithoutRowsDeletesFile.
		assertEquals(1, recordings().size());
		// written in the encoding that the Load menu reads
		List<String> lines = Files.readAllLines(recordings().get(0).toPath(), java.nio.charset.Charset.forName("Shift_JIS"));
		assertEquals(Arrays.asList("[Device name]", "PC7", "", "[Comment]", "bench 3 測定", "", "[Measured value]"),
				lines.subList(0, 7));
		// Seven header lines plus one row per reading, numbered from 1, with "1.500" written as
		// 1.5.
		assertEquals(9, lines.size());
		assertTrue(lines.get(7), lines.get(7).startsWith("1,1.5,V,,,"));
		assertTrue(lines.get(8), lines.get(8).startsWith("2,1.75,V,,,"));
	}

	@Test
	public void stoppingWithoutRowsDeletesFile() throws Exception {
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
		// Starting the recording creates the file at once; stopping before any reading removes it.
		assertEquals(1, recordings().size());
		select(R.id.menu_rec_stop);
		confirm();
		assertEquals(0, recordings().size());
	}

	/** The app's clock now, in ms (the real clock moved on by the shift). */
	private long appNow() {
		return System.currentTimeMillis() + shift;
	}

	/** Moves the app's clock to today's noon, away from midnight, before the app starts. */
	private void noon() {
		int offset = zone.getOffset(System.currentTimeMillis());
		// Sets the shift so that local wall time lands on 12:00. At a local time of 15:00, which
		// is 54,000,000 ms into the day, the shift is 43,200,000 - 54,000,000 = -10,800,000; at
		// 09:00 it is +10,800,000. The shift therefore lies between -12 h and +12 h.
		shift = 43200000L - (System.currentTimeMillis() + offset) % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone(offset + (int) shift, "shifted"));
	}

	/** Sets schedule 0 to the minute starting at startAt (app clock) and starts recording on it. */
	private void recordFrom(boolean everyday, long startAt) throws Exception {
		SimpleDateFormat minute = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// Formatting an app-clock instant with the unshifted zone gives the same wall text the app
		// shows under the shifted zone, because both add the offset and the shift.
		minute.setTimeZone(zone);
		String start = minute.format(new Date(startAt));
		// The window is one minute long, and the same full text fills both the date key and the
		// time key.
		String end = minute.format(new Date(startAt + 60000));
		PreferenceManager.getDefaultSharedPreferences(activityContext()).edit().putBoolean("schedule_Is_On", true)
				.putBoolean("everyday_save_no0", everyday)
				.putString("schedule_start_date_no0", start).putString("schedule_start_time_no0", start)
				.putString("schedule_end_date_no0", end).putString("schedule_end_time_no0", end).commit();
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
	}

	/** Lets the clock reach the window starting at startAt, records one reading in it and passes its end. */
	private List<String> recordWindow(long startAt, int files) throws Exception {
		// Moves to one second into the window. The assert then checks that this window's file has
		// just been created alongside the earlier ones.
		advance(Duration.ofMillis(startAt + 1000 - appNow()));
		assertEquals(files, recordings().size());
		assertNotNull(activity.rec_sdWidget);
		Meter.show("3.300", "V", "", "");
		Meter.awaitRead();
		// After the read completes, 400 ms lets the row be written. The 60 s step then carries the
		// clock past the window's end, which stops recording.
		advance(Duration.ofMillis(400));
		advance(Duration.ofSeconds(60));
		assertNull(activity.rec_sdWidget);
		List<File> all = recordings();
		// File.compareTo orders by path name; the file at index files - 1 in that order is the one
		// read as this window's.
		all.sort(null);
		return Files.readAllLines(all.get(files - 1).toPath(), StandardCharsets.UTF_8);
	}

	/** Records on a one-minute schedule that starts a minute or two ahead; returns the recorded rows. */
	private List<String> recordOnSchedule(boolean everyday) throws Exception {
		noon();
		// For example, appNow at 12:00:40 rounds down to 12:00 and adds two minutes, giving
		// 12:02:00, 80 s ahead.
		long startAt = (appNow() / 60000 + 2) * 60000;  // a whole minute, 60 to 120 s ahead
		recordFrom(everyday, startAt);
		// Ten seconds in, the clock is still before the window, so no file may exist yet.
		advance(Duration.ofSeconds(10));
		assertEquals(0, recordings().size());
		return recordWindow(startAt, 1);
	}

	@Test
	public void scheduleRecordsBetweenStartAndEnd() throws Exception {
		List<String> lines = recordOnSchedule(false);
		assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).startsWith("1,3.3,V,,,"));
		// A one-time schedule drops its timer once the window ends.
		assertNull(activity.scheduleTimer);
	}

	@Test
	public void everydayScheduleWaitsForNextDay() throws Exception {
		recordOnSchedule(true);
		// The plain formatter uses the default, shifted zone, so this is the app's date one day
		// from now. With the clock near noon, one day on always falls on the next date.
		String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() + 86400000L));
		assertTrue(activity.scheduleTimer.start_time_temp, activity.scheduleTimer.start_time_temp.startsWith(tomorrow));
	}

	@Test
	public void everydayScheduleRecordsEachDaysOwnWindow() throws Exception {
		noon();
		// Each loop pass advances about a day, so three passes leave the shift near three days.
		long startAt = (appNow() / 60000 + 2) * 60000;
		recordFrom(true, startAt);
		for (int day = 0; day < 3; day++) {
			// Each day's window must make a new file, so the expected count is day + 1.
			List<String> lines = recordWindow(startAt + day * 86400000L, day + 1);
			assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).startsWith("1,3.3,V,,,"));
		}
	}

	@Test
	public void everydayScheduleStartedAfterTodaysWindowRecordsTomorrow() throws Exception {
		noon();
		// Rounds down and goes back three minutes, so the window ended about two minutes ago. For
		// example, at 12:00:40 it ran from 11:57 to 11:58.
		long startAt = (appNow() / 60000 - 3) * 60000;
		recordFrom(true, startAt);
		// Ten minutes pass with no file, which shows the missed window is not recorded late.
		advance(Duration.ofMinutes(10));
		assertEquals(0, recordings().size());
		recordWindow(startAt + 86400000L, 1);
	}

	@Test
	public void stoppingWaitingScheduleEndsIt() throws Exception {
		// Uses the real clock and the default zone. The window begins an hour ahead and lasts an
		// hour, so recording is still waiting when it is stopped.
		String later = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000));
		String after = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 7200000));
		PreferenceManager.getDefaultSharedPreferences(activityContext()).edit().putBoolean("schedule_Is_On", true)
				.putString("schedule_start_date_no0", later).putString("schedule_start_time_no0", later)
				.putString("schedule_end_date_no0", after).putString("schedule_end_time_no0", after).commit();
		startConnected();
		select(R.id.menu_rec_stop);
		confirm();
		// While the recording waits, the timer exists but no file does.
		assertNotNull(activity.scheduleTimer);
		select(R.id.menu_rec_stop);
		assertEquals(activity.getString(R.string.stopRecord), message());
		confirm();
		assertNull(activity.scheduleTimer);
		assertEquals(0, recordings().size());
	}

	@Test
	public void scheduleChoiceSavesCompleteNumbersOnly() {
		// Only schedule 1's keys are set; the other schedule numbers have none.
		PreferenceManager.getDefaultSharedPreferences(activityContext()).edit()
				.putString("schedule_start_date_no1", "2027/03/04 00:00").putString("schedule_start_time_no1", "2027/03/04 10:00")
				.putString("schedule_end_date_no1", "2027/03/04 00:00").putString("schedule_end_time_no1", "2027/03/04 11:00")
				.putString("captureUnit_no1", "Shortest").commit();
		start();
		activity.schedule_dialog();
		// The item at index 2 has no stored schedule, so it is refused with its number in the
		// message and nothing is saved.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		assertEquals("No.2 " + activity.getString(R.string.nosetting_error), message());
		activity.schedule_dialog();
		// The item at index 1 has every key of schedule 1 set, so its number is stored.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		assertEquals(1, activity.sharedPreferences.getInt("selectScheduleNo", 0));
		// the schedule screen's result: the schedule icon follows the schedule switch
		activity.sharedPreferences.edit().putBoolean("schedule_Is_On", true).commit();
		activity.onActivityResult(1, 1, null);
		assertEquals(R.drawable.ic_action_schedule_no0, icon(R.id.menu_schedule_select));
		assertEquals(R.drawable.ic_menu_schedule_rec_wait, icon(R.id.menu_schedule_state));
	}

	private static android.content.Context activityContext() {
		// Default shared preferences are named after the package, so the application and the
		// activity read the same file.
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
