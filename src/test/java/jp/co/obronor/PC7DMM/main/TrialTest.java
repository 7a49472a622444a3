/*
 * Tests the trial period and the purchase flow at start-up by writing the first-start record the
 * app reads. The record is built with a throwaway MainActivity whose makeSeed runs before
 * encryption; startRecord reads it back the same way, with makeSeed before decryption. A record 30
 * days old lets the app start with no dialog, and one 31 days old brings up the expiry dialog.
 * After a completed purchase, the next start opens without the dialog.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obronor.PC7DMM.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrialTest extends AppTestBase {
	private static File startFile() {
		return new File(Environment.getExternalStorageDirectory(), "Sanwa_Log_internal/temp.txt");
	}

	/** Writes the first-start record as the app does, dated the given number of days back. */
	private static void firstStartedDaysAgo(int days) throws Exception {
		// Created with new, outside Robolectric's lifecycle, just for its seed and cipher methods.
		MainActivity app = new MainActivity();
		app.makeSeed();
		// The long literal widens days, so the product cannot overflow int: 31 days is
		// 2,678,400,000 ms.
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
		startFile().getParentFile().mkdirs();
		Files.write(startFile().toPath(), app.encryption(date + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static String startRecord() throws Exception {
		MainActivity app = new MainActivity();
		app.makeSeed();
		return app.decryption(new String(Files.readAllBytes(startFile().toPath()), StandardCharsets.UTF_8));
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** An expired trial, and Buy pressed in its dialog: the app asks the billing service to buy. */
	private void buyAfterExpiry() throws Exception {
		firstStartedDaysAgo(31);
		start();
		press(DialogInterface.BUTTON_POSITIVE);
		// The buy request goes out as an intent sender, so the test waits until Robolectric has
		// recorded it.
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
	}

	@Test
	public void withinTrialNoDialog() throws Exception {
		// 30 days is still inside the trial.
		firstStartedDaysAgo(30);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void expiredTrialDeclinedFinishes() throws Exception {
		firstStartedDaysAgo(31);
		start();
		assertEquals(activity.getString(R.string.expireTrialExplane), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.pleaseBillAndFinish), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void expiredTrialBuyWithUnpaidStandInFinishes() throws Exception {
		buyAfterExpiry();
		// 1001 is the request code the purchase is sent with, and the one answered through
		// onActivityResult below.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// the purchase never completes: the host answers the buy intent as cancelled
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(activity.getString(R.string.pleaseBillAndFinish), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void completedPurchaseLiftsExpiry() throws Exception {
		buyAfterExpiry();
		// test code only: answer the purchase as done
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pc7_001\"}"));
		idle();
		assertFalse(activity.isFinishing());
		// The purchase is written into the start record.
		assertTrue(startRecord().contains("Done-P"));
		// Ends the activity and clears the recorded dialogs, so the next check sees only dialogs
		// from the new start.
		controller.pause().stop().destroy();
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
