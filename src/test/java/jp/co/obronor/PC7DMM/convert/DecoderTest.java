package jp.co.obronor.PC7DMM.convert;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Decodes frames built here from each meter's bit layout. */
public class DecoderTest {
	// PC-7000: 7-segment codes (bits 7..1), bit 0 = decimal point before the digit
	private static final int[] SEG7000 = {0xbe, 0xa0, 0xda, 0xf8, 0xe4, 0x7c, 0x7e, 0xa8, 0xfe, 0xfc, 0x16};
	// PC-7x0: codes without bit 4, bit 4 = decimal point after the digit
	private static final int[] SEG7 = {175, 160, 203, 233, 228, 109, 111, 168, 239, 237, 7};

	private static byte[] frame(int... setBytes) {
		byte[] b = new byte[24];
		for (int i = 0; i < setBytes.length; i += 2) {
			b[setBytes[i]] = (byte) setBytes[i + 1];
		}
		return b;
	}

	@Test
	public void pc7000Readings() {
		PC_7000 d = new PC_7000();
		// 1.234 V with sub 50.00 Hz
		String[] r = d.analyzeData(frame(3, SEG7000[1], 4, SEG7000[2] | 1, 5, SEG7000[3], 6, SEG7000[4], 8, 0x01,
				10, SEG7000[5], 11, SEG7000[0], 12, SEG7000[0] | 1, 13, SEG7000[0], 14, 0x04));
		assertArrayEquals(new String[] {"1.234", "V", "", "50.00", "Hz", ""}, r);
		// negative -0.567 mV, sub -1.5 mA
		r = d.analyzeData(frame(2, 0x80, 3, SEG7000[0], 4, SEG7000[5] | 1, 5, SEG7000[6], 6, SEG7000[7], 8, 0x01,
				15, 0x04, 9, 0x10 | 0x04 | 0x02, 10, SEG7000[1], 11, SEG7000[5] | 1));
		assertArrayEquals(new String[] {"-0.567", "V", "m", "-1.5", "A", "m"}, r);
		// overload on the kohm range
		r = d.analyzeData(frame(3, SEG7000[0], 4, SEG7000[10], 15, 0x10 | 0x40));
		assertEquals("OL", r[0]);
		assertEquals("kohm", r[2] + r[1]);
		// no unit: invalid, as ReadWriteThread skips values with a space
		r = d.analyzeData(frame(3, SEG7000[1], 4, SEG7000[2]));
		assertEquals(" ", r[0]);
		// digits that are neither a number nor an overload
		assertEquals(" ", d.analyzeData(frame(3, SEG7000[10], 4, SEG7000[1], 8, 0x01))[0]);
	}

	@Test
	public void pc7Readings() {
		PC_7 d = new PC_7();
		// 1.234 V
		String[] r = d.analyzeData(frame(3, SEG7[1] | 0x10, 4, SEG7[2], 5, SEG7[3], 6, SEG7[4], 14, 0x20));
		assertEquals("1.234", r[0]);
		assertEquals("V", r[1]);
		// -12.5 kohm, sub 3.3 V
		r = d.analyzeData(frame(2, 0x80, 3, SEG7[1], 4, SEG7[2] | 0x10, 5, SEG7[5], 13, 0x20 | 0x80,
				8, SEG7[3] | 0x10, 9, SEG7[3], 12, 0x10));
		assertArrayEquals(new String[] {"-12.5", "ohm", "k", "3.3", "V", ""}, r);
		// 1.234 V, sub 50.0 kHz and 2.2 Mohm: the sub display's own prefix bits
		r = d.analyzeData(frame(3, SEG7[1] | 0x10, 4, SEG7[2], 5, SEG7[3], 6, SEG7[4], 14, 0x20,
				8, SEG7[5], 9, SEG7[0] | 0x10, 10, SEG7[0], 13, 0x01 | 0x04));
		assertArrayEquals(new String[] {"1.234", "V", "", "50.0", "Hz", "k"}, r);
		r = d.analyzeData(frame(3, SEG7[1] | 0x10, 4, SEG7[2], 5, SEG7[3], 6, SEG7[4], 14, 0x20,
				8, SEG7[2] | 0x10, 9, SEG7[2], 13, 0x02 | 0x08));
		assertEquals("Mohm", r[5] + r[4]);
		// overload
		assertEquals("OL", d.analyzeData(frame(3, SEG7[0], 4, SEG7[10], 14, 0x20))[0]);
		// no unit
		assertEquals(" ", d.analyzeData(frame(3, SEG7[1], 4, SEG7[2]))[0]);
	}

	@Test
	public void pc20Reading() {
		// digits 1 2 3 4 as (high nibble & 7, low nibble) pairs, point after the first, mV
		String[] r = new PC_20().analyzeData(frame(2, 0x5, 3, 0x5 | 8, 4, 0xb, 5, 0x1, 6, 0xf, 7, 0x2, 8, 0x7,
				12, 4, 10, 8));
		assertArrayEquals(new String[] {"1.234", "V", "m"}, r);
		// frequency: only the Hz flag, kilo prefix
		r = new PC_20().analyzeData(frame(2, 0x5, 3, 0x5 | 8, 4, 0xb, 5, 0x1, 6, 0xf, 7, 0x2, 8, 0x7, 12, 2, 9, 2));
		assertArrayEquals(new String[] {"1.234", "Hz", "k"}, r);
	}

	@Test
	public void i0r100Reading() {
		// I0 with LPF on, ASCII digits 012.34
		String[] r = new I0R_100().analyzeData(frame(0, 0x20 | 0x08, 1, '0', 2, '1', 3, '2', 4, '3', 5, '4'));
		assertEquals("012.34", r[0]);
		assertEquals("mA", r[1]);
		assertEquals("I0", r[3]);
		assertEquals("LPF_ON", r[4]);
	}
}
