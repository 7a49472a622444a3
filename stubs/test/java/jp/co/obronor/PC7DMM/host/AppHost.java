/*
 * Stand-in for the Android host's part under Robolectric: it creates ConnectService and answers
 * the app's bindService with it, as the system would, and answers the billing intent with the
 * unpaid billing stand-in, with external storage mounted. Used by the launcher (AppLauncher) and by the tests.
 */
package jp.co.obronor.PC7DMM.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.obronor.PC7DMM.connect.ConnectService;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
	public final ConnectService connectService;

	public AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		connectService = Robolectric.setupService(ConnectService.class);
		Intent connect = new Intent(app, ConnectService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(connect,
				new ComponentName(app, ConnectService.class), connectService.onBind(connect));
		ServiceController<UnpaidBillingService> billing = Robolectric.buildService(UnpaidBillingService.class).create();
		Intent bill = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bill,
				new ComponentName(app, UnpaidBillingService.class), billing.get().onBind(bill));
	}
}
