/*
 * Stand-in for the USB multimeter (a device outside the app). attach() puts a meter with vendor
 * 4525 and product 1792 (one interface, one bulk IN endpoint) into UsbManager with permission.
 * show() queues a reading; MeterConnectionShadow answers the app's 24-byte IN reads with one frame
 * per queued reading, encoded here in the PC-7000 layout that convert/PC_7000 decodes. With no
 * reading queued, a read times out as a silent meter's would.
 */
package jp.co.obronor.PC7DMM.host;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class Meter {
	static final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
	// reads asked for, and the read that took the last frame: a later read means it was handled
	private static volatile int reads;
	private static volatile int lastFrameRead;

	// seven-segment codes of 0-9 and L, as the meter drives its display digits
	private static final int[] SEG = {0xbe, 0xa0, 0xda, 0xf8, 0xe4, 0x7c, 0x7e, 0xa8, 0xfe, 0xfc, 0x16};

	private Meter() {
	}

	public static UsbDevice attach() {
		frames.clear();
		reads = 0;
		lastFrameRead = 0;
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 1);
		UsbInterface usbIf = new UsbInterface(0, 0, "meter", UsbConstants.USB_CLASS_HID, 0, 0);
		usbIf.setEndpoints(new Parcelable[] {in});
		UsbConfiguration config = new UsbConfiguration(1, "meter", 0, 50);
		config.setInterfaces(new Parcelable[] {usbIf});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 4525, 1792, 0, 0, 0, "meter",
				"PC7000", "1.0", new UsbConfiguration[] {config}, null, false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usb).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/** Queues a reading: value ("-1.234", "OL"), unit with prefix ("mV"), sub value and sub unit or "". */
	public static void show(String value, String unit, String subValue, String subUnit) {
		frames.add(encode(value, unit, subValue, subUnit));
	}

	/** Waits (real time) until the app has read and handled every queued reading. */
	public static void awaitRead() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while ((!frames.isEmpty() || reads <= lastFrameRead) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	static byte[] next(int timeout) throws InterruptedException {
		int read = ++reads;
		byte[] f = frames.poll(timeout, TimeUnit.MILLISECONDS);
		if (f != null) {
			lastFrameRead = read;
		}
		return f;
	}

	static byte[] encode(String value, String unit, String subValue, String subUnit) {
		int[] b = new int[24];
		if (value.startsWith("-")) {
			b[2] |= 0x80;
		}
		digits(value.equals("OL") ? "0L" : value.replace("-", ""), b, 3, 5);
		String base = unit.length() > 1 && "munMk".indexOf(unit.charAt(0)) >= 0
				? unit.substring(1) : unit;
		String prefix = unit.substring(0, unit.length() - base.length());
		switch (base) {
			case "V": b[8] |= 0x01; break;
			case "oC": b[8] = 0x1e; break;
			case "oF": b[8] = 0x4e; break;
			case "A": b[14] |= 0x80; break;
			case "S": b[14] |= 0x10; break;
			case "F": b[14] |= 0x20; break;
			case "%dt": b[15] |= 0x80; break;
			case "ohm": b[15] |= 0x10; break;
			case "Hz": b[15] |= 0x01; break;
			case "dBm": b[15] |= 0x02; break;
			default: throw new IllegalArgumentException(unit);
		}
		switch (prefix) {
			case "m": b[15] |= 0x04; break;
			case "u": b[15] |= 0x08; break;
			case "M": b[15] |= 0x20; break;
			case "k": b[15] |= 0x40; break;
			case "n": b[14] |= 0x40; break;
			default: break;
		}
		if (!subValue.isEmpty()) {
			if (subValue.startsWith("-")) {
				b[9] |= 0x10;
			}
			digits(subValue.equals("OL") ? "0L" : subValue.replace("-", ""), b, 10, 4);
			String subBase = subUnit.length() > 1 ? subUnit.substring(subUnit.length() - (subUnit.endsWith("Hz") ? 2 : 1)) : subUnit;
			switch (subBase) {
				case "%": b[9] |= 0x08; break;
				case "A": b[9] |= 0x04; break;
				case "V": b[14] |= 0x08; break;
				case "Hz": b[14] |= 0x04; break;
				default: break;
			}
			switch (subUnit.substring(0, subUnit.length() - subBase.length())) {
				case "u": b[9] |= 0x01; break;
				case "m": b[9] |= 0x02; break;
				case "M": b[14] |= 0x01; break;
				case "k": b[14] |= 0x02; break;
				default: break;
			}
		}
		byte[] frame = new byte[24];
		for (int i = 0; i < 24; i++) {
			frame[i] = (byte) b[i];
		}
		return frame;
	}

	// one display digit per position; bit 0 marks a decimal point before that digit
	private static void digits(String text, int[] b, int first, int count) {
		int pos = first;
		boolean point = false;
		for (char c : text.toCharArray()) {
			if (c == '.') {
				point = true;
				continue;
			}
			if (pos >= first + count) {
				throw new IllegalArgumentException(text);
			}
			b[pos++] |= SEG[c == 'L' ? 10 : c - '0'] | (point ? 1 : 0);
			point = false;
		}
	}
}
