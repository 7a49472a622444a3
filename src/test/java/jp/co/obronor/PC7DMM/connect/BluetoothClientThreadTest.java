/*
 * Runs BluetoothClientThread against a Robolectric device and records every message code its
 * handler receives; each test checks only the last code. A successful connect ends with 3. A
 * failed connect ends with 5 when retryNum is 0 and with 4 when retryNum is 5.
 */
package jp.co.obronor.PC7DMM.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClientThreadTest {
	private final List<Integer> messages = new ArrayList<Integer>();

	private int connect(boolean fail, int retryNum) throws Exception {
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		BluetoothClientThread t = new BluetoothClientThread(device, adapter, handler, retryNum);
		if (fail) {
			// clientSocket is private and already set once the constructor returns, so it is
			// closed through reflection before start to make the connect fail.
			Field socket = BluetoothClientThread.class.getDeclaredField("clientSocket");
			socket.setAccessible(true);
			// a closed socket refuses to connect, as an unreachable device's does
			((BluetoothSocket) socket.get(t)).close();
		}
		t.start();
		// Waits up to 5 s for the thread, then runs the main looper so the messages it posted are
		// delivered before the last one is read.
		t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(messages.size() - 1);
	}

	@Test
	public void reportsSuccess() throws Exception {
		assertEquals(3, connect(false, 0));
	}

	@Test
	public void reportsRetryThenFailure() throws Exception {
		assertEquals(5, connect(true, 0));
		assertEquals(4, connect(true, 5));
	}
}
