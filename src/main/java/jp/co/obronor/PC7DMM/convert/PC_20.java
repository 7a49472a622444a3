/*
 * Decodes a PC-20 receive buffer into a value string, a unit name and a unit prefix, returned in
 * that order. analyzeData builds each of four digit codes from a pair of bytes and turns them into
 * characters with convertNum. The public bit constants serve as masks on fixed bytes 9-12 to
 * choose the unit and prefix. An overload pattern in the middle digits replaces the value with
 * "OL", but the unit decoding still runs.
 */
package jp.co.obronor.PC7DMM.convert;

// PC_20データの解析
public class PC_20 {
	public final int RCV_REPORT_ID = 0;
	public final int RCV_MARK = 0;
	public final int RCV_DIGIT1_1 = 1;
	public final int RCV_DIGIT1_2 = 2;
	public final int RCV_DIGIT2_1 = 3;
	public final int RCV_DIGIT2_2 = 4;
	public final int RCV_DIGIT3_1 = 5;
	public final int RCV_DIGIT3_2 = 6;
	public final int RCV_DIGIT4_1 = 7;
	public final int RCV_DIGIT4_2 = 8;
	public final int RCV_UNIT1 = 9;
	public final int RCV_UNIT2 = 10;
	public final int RCV_FUNC1 = 11;
	public final int RCV_FUNC2 = 12;
	public final int RCV_NOT_USE = 13;

	// 位置
	public final byte POINT = 8;
	public final byte SIGN = 8;
	// 交流・直流
	public final byte AC = 8;
	public final byte DC = 4;

	// 10^n
	public final byte k = 2;
	public final byte n = 4;
	public final byte u = 8;
	public final byte M = 2;
	public final byte m = 8;
	// その他
	public final byte DIO = 1;
	public final byte BUZZER = 1;
	public final byte DH = 1;
	public final byte REL = 2;
	public final byte OHM = 4;
	public final byte F = 8;
	public final byte Hz = 2;
	public final byte V = 4;
	public final byte A = 8;
	public final byte BATTERY = 1;

	// オフセット
	public final int OFFSET_SIGN = 1;
	public final int OFFSET_ACDC = 0;
	public final int OFFSET_PREFIX1 = 9;
	public final int OFFSET_PREFIX2 = 10;
	public final int OFFSET_FUNC1 = 9;
	public final int OFFSET_FUNC2 = 10;
	public final int OFFSET_FUNC3 = 11;
	public final int OFFSET_FUNC4 = 12;
	
	//--------------------------------------------------------------------------------------------------------------
	// 解析
	//--------------------------------------------------------------------------------------------------------------
	public String[] analyzeData(byte[] readBuff){
		// Slot 1 stays null when no unit flag matches, and slot 2 is set to "" at the end when no
		// prefix flag matched.
		String[] returnStr = new String[3];
		
		String valueStr = "";
		byte[] digitData = new byte[4];
		// For example, readBuff[1]=0x07 and readBuff[2]=0x0D give (7<<4)|0xD = 0x7D, which
		// convertNum turns into "0". Bit 3 of the odd bytes is masked off because the code reads
		// the sign and point flags from it.
		digitData[0] = (byte) ((((readBuff[1] & 7) << 4) | (readBuff[2] & 0xf)));
		digitData[1] = (byte) ((((readBuff[3] & 7) << 4) | (readBuff[4] & 0xf)));
		digitData[2] = (byte) ((((readBuff[5] & 7) << 4) | (readBuff[6] & 0xf)));
		digitData[3] = (byte) ((((readBuff[7] & 7) << 4) | (readBuff[8] & 0xf)));
		// Only the second and third digit codes are compared, so the overload test ignores digits
		// 1 and 4.
		if (digitData[1] == 0x7d && digitData[2] == 0x68) { //OL
			returnStr[0]="OL";
			// Units are tried in a fixed order: voltage, then current or capacitance, then
			// resistance, then frequency, and the first match wins. The prefix masks share values
			// (k and M are both 2) but are read from different bytes, 9 and 10.
			if ((readBuff[12] & V) != 0) {
				if ((readBuff[9] & DIO) != 0) {
					returnStr[1] = "DIO";
				} else {
					returnStr[1] = "V";
				}
				if ((readBuff[10] & m) != 0) {
					returnStr[2] = "m";
				}
			} else if(((readBuff[12] & A) != 0) || ((readBuff[11] & F) != 0)) {
				if ((readBuff[12] & A) == A) {
					returnStr[1] = "A";
				}else{
					returnStr[1] = "F";
				}
				if ((readBuff[9] & n) != 0) {
					returnStr[2] = "n";
				} else if((readBuff[9] & u) != 0){
					returnStr[2] = "u";
				} else if((readBuff[10] & m) != 0){
					returnStr[2] = "m";
				}
			} else if ((readBuff[11] & OHM) != 0) {
				returnStr[1] = "OHM";
				if ((readBuff[9] & k) != 0) {
					returnStr[2] = "k";
				} else if((readBuff[10] & M) != 0){
					returnStr[2] = "M";
				}
			} else if ((readBuff[12] & Hz) != 0) {
				returnStr[1] = "Hz";
				if ((readBuff[9] & k) != 0) {
					returnStr[2] = "k";
				} else if((readBuff[10] & M) != 0){
					returnStr[2] = "M";
				}
			}
			// The buzzer flag is checked last, so it overrides any unit chosen above while keeping
			// the prefix.
			if ((readBuff[10] & BUZZER) != 0) {
				returnStr[1] = "BUZZER";
			}
		}else{
			// A code that convertNum does not recognise becomes a space, so the string always has
			// four characters before a point is inserted.
			for(int digitCnt=0; digitCnt < digitData.length; digitCnt++){
				valueStr += convertNum(digitData[digitCnt]);
			}
			StringBuilder valueBuff = new StringBuilder();
			valueBuff.append(valueStr);
			// Only the first set point flag counts. With digits "1234" and the flag in readBuff[5]
			// the result is "12.34", and a sign bit in readBuff[1] then makes it "-12.34".
			if ((readBuff[3] & POINT) != 0) {
				valueBuff = valueBuff.insert(1, ".");
			} else if ((readBuff[5] & POINT) != 0) {
				valueBuff = valueBuff.insert(2, ".");
			} else if ((readBuff[7] & POINT) != 0) {
				valueBuff = valueBuff.insert(3, ".");
			}
			if ((readBuff[1] & SIGN) != 0) {
				valueBuff = valueBuff.insert(0, "-");
			}
			returnStr[0]=valueBuff.toString();
			if ((readBuff[12] & V) != 0) {
				if ((readBuff[9] & DIO) != 0) {
					returnStr[1] = "DIO";
				} else {
					returnStr[1] = "V";
				}
				if ((readBuff[10] & m) != 0) {
					returnStr[2] = "m";
				}
			} else if(((readBuff[12] & A) != 0) || ((readBuff[11] & F) != 0)) {
				if ((readBuff[12] & A) == A) {
					returnStr[1] = "A";
				}else{
					returnStr[1] = "F";
				}
				if ((readBuff[9] & n) != 0) {
					returnStr[2] = "n";
				} else if((readBuff[9] & u) != 0){
					returnStr[2] = "u";
				} else if((readBuff[10] & m) != 0){
					returnStr[2] = "m";
				}
			} else if ((readBuff[11] & OHM) != 0) {
				returnStr[1] = "OHM";
				if ((readBuff[9] & k) != 0) {
					returnStr[2] = "k";
				} else if((readBuff[10] & M) != 0){
					returnStr[2] = "M";
				}
			} else if ((readBuff[12] & Hz) != 0) {
				returnStr[1] = "Hz";
				if ((readBuff[9] & k) != 0) {
					returnStr[2] = "k";
				} else if((readBuff[10] & M) != 0){
					returnStr[2] = "M";
				}
			}
			if ((readBuff[10] & BUZZER) != 0) {
				returnStr[1] = "BUZZER";
			}
		}

		if(returnStr[2] == null){
			returnStr[2] = "";
		}
		return returnStr;
	}

	/**
	 * Maps ten specific byte values to the digits 0-9 and returns a single space for any other
	 * value.
	 */
	public String convertNum(byte data){
		String ret = " ";

		switch(data){
		case 0x7d:	ret = "0";	break;
		case 0x05:	ret = "1";	break;
		case 0x5b:	ret = "2";	break;
		case 0x1f:	ret = "3";	break;
		case 0x27:	ret = "4";	break;
		case 0x3e:	ret = "5";	break;
		case 0x7e:	ret = "6";	break;
		case 0x15:	ret = "7";	break;
		case 0x7f:	ret = "8";	break;
		case 0x3f:	ret = "9";	break;
		default:	break;
		}
		return ret;
	}

}
