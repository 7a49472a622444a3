/*
 * Part of the host stand-in (see AppHost): service binding as the Android platform does it, where
 * Robolectric differs. The platform refuses implicit service intents only for apps that target
 * API 21 or later (this app targets 19 and binds billing implicitly), and it calls
 * onServiceConnected once per bound connection, not again when the same connection binds again.
 */
package jp.co.obronor.PC7DMM.host;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashSet;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextShadow extends ShadowContextImpl {
	private final Set<ServiceConnection> bound = new HashSet<ServiceConnection>();

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		return bound.add(conn) ? super.bindService(intent, conn, flags) : true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection conn) {
		bound.remove(conn);
		super.unbindService(conn);
	}
}
