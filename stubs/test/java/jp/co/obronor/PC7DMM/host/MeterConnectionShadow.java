/*
 * Part of the meter stand-in (see Meter): a shadow of UsbDeviceConnection, registered for the
 * whole test run, that answers IN bulk transfers with the meter's frames. Like a PC-7000 it
 * answers only after the PC-7000 report request (0x86); otherwise, or with nothing queued, the
 * read times out.
 */
package jp.co.obronor.PC7DMM.host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class MeterConnectionShadow extends ShadowUsbDeviceConnection {
	private volatile boolean pc7000Request;

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		pc7000Request = buffer != null && buffer.length > 1 && buffer[1] == (byte) 0x86;
		return length;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint == null || endpoint.getDirection() != UsbConstants.USB_DIR_IN) {
			return super.bulkTransfer(endpoint, buffer, length, timeout);
		}
		try {
			byte[] frame = pc7000Request ? Meter.next(timeout) : null;
			if (frame == null) {
				if (!pc7000Request) {
					Thread.sleep(timeout);
				}
				return -1;
			}
			System.arraycopy(frame, 0, buffer, 0, Math.min(length, frame.length));
			return Math.min(length, frame.length);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
