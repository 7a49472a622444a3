/*
 * Part of the host stand-in (see AppHost). Robolectric refuses every implicit service intent; the
 * Android platform refuses them only for apps that target API 21 or later. This app targets 19 and
 * binds billing with an implicit intent, so the host accepts it as the platform does.
 */
package jp.co.obronor.PC7DMM.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
