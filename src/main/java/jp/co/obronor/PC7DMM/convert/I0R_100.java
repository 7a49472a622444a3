/*
 * Decodes one I0/I0R-100 receive buffer into display strings. analyzeData reads the mode flags in
 * the first byte and, unless the overload bit is set, turns ASCII digit bytes into decimal strings
 * through convertNum. The result slots are fixed: [0] main value, [1] unit, [2] prefix, [3]
 * measurement mode, [4] LPF state, and [5] and [6] extra readings in the two I0R modes.
 */
package jp.co.obronor.PC7DMM.convert;

// I0/I0R-100データの解析
public class I0R_100 {
	private final int RCV_DATA1 = 0;
	private final int RCV_DATA2 = 1;
	private final int RCV_DATA3 = 2;
	private final int RCV_DATA4 = 3;
	private final int RCV_DATA5 = 4;
	private final int RCV_DATA6 = 5;
	private final int RCV_DATA7 = 6;
	private final int RCV_DATA8 = 7;
	private final int RCV_DATA9 = 8;
	private final int RCV_DATA10 = 9;
	private final int RCV_DATA11 = 10;
	private final int RCV_DATA12 = 11;
	private final int RCV_DATA13 = 12;
	private final int RCV_DATA14 = 13;
	private final int RCV_DATA15 = 14;
	private final int RCV_DATA16 = 15;

	//  【表示内容】  
	private final byte FUNC_I0       = 0x20;	// 1: ON，  0: OFF
	private final byte FUNC_I0R_ALONE= 0x40;	// 1: ON，  0: OFF  (I0R単体計測)
	private final byte FUNC_I0R_MULTI= 0x60;	// 1: ON，  0: OFF  (I0R多点差分計測)
	private final byte FUNC_LPF      = 0x08;	// 1: ON，  0: OFF
	private final byte FUNC_I0_OL    = 0x04;	// 0: 正常データ，  1: OL

	//--------------------------------------------------------------------------------------------------------------
	// 解析
	//--------------------------------------------------------------------------------------------------------------
	public String[] analyzeData(byte[] readBuff){
		// Slots 1, 2, 5 and 6 stay null when the overload bit is set, and slots 5 and 6 also stay
		// null in plain I0 mode.
		String[] returnStr = new String[7];
		byte tempData;

		// RCV DATA1
		tempData = readBuff[RCV_DATA1];
		// 測定機能 <RCV_DATA1 b6,b5>
		if((tempData & 0x60) == FUNC_I0R_MULTI){
			returnStr[3] = "I0R_MULTI";
		} else if((tempData & 0x40) == FUNC_I0R_ALONE){
			returnStr[3] = "I0R_ALONE";
		} else if((tempData & 0x20) == FUNC_I0){
			returnStr[3] = "I0";
		} else {
			returnStr[3] = "ERROR";
		}
		// LPF <RCV_DATA1 b3>
		if((tempData & 0x08) == FUNC_LPF){
			returnStr[4] = "LPF_ON";
		} else {
			returnStr[4] = "LPF_OFF";
		}

		// OL <RCV_DATA1 b2>
		if((tempData & 0x04) == FUNC_I0_OL){
			returnStr[0] = "OL";
		} else {
			// Bytes 2-6 give three integer digits and two decimals, so 0x31 0x32 0x33 0x34 0x35
			// becomes "123.45". Bytes 7-12 give slot 5 with four integer digits, and bytes 13-16
			// give slot 6 with one decimal.
			if( returnStr[3].equals("I0R_MULTI") | returnStr[3].equals("I0R_ALONE")){
				// 表示桁数(I0R多点差分、I0R単体計測)
				returnStr[0] = convertNum(readBuff[RCV_DATA2])
								+ convertNum(readBuff[RCV_DATA3])
								+ convertNum(readBuff[RCV_DATA4]) + "."
								+ convertNum(readBuff[RCV_DATA5])
								+ convertNum(readBuff[RCV_DATA6]);
				returnStr[5] = convertNum(readBuff[RCV_DATA7])
								+ convertNum(readBuff[RCV_DATA8])
								+ convertNum(readBuff[RCV_DATA9])
								+ convertNum(readBuff[RCV_DATA10]) + "."
								+ convertNum(readBuff[RCV_DATA11])
								+ convertNum(readBuff[RCV_DATA12]);
				returnStr[6] = convertNum(readBuff[RCV_DATA13])
								+ convertNum(readBuff[RCV_DATA14])
								+ convertNum(readBuff[RCV_DATA15]) + "."
								+ convertNum(readBuff[RCV_DATA16]);
			} else {
				// 表示桁数(I0)
				returnStr[0] = convertNum(readBuff[RCV_DATA2])
								+ convertNum(readBuff[RCV_DATA3])
								+ convertNum(readBuff[RCV_DATA4]) + "."
								+ convertNum(readBuff[RCV_DATA5])
								+ convertNum(readBuff[RCV_DATA6]);
			}
			returnStr[1] = "mA";
			returnStr[2] = "";
		}
		return returnStr;
	}
	
	/**
	 * Maps the ASCII characters '0' to '9' to their digit, and any other byte yields "0".
	 */
	public String convertNum(byte data){
		String ret;

		switch(data){
		case 0x30:	ret = "0";	break;
		case 0x31:	ret = "1";	break;
		case 0x32:	ret = "2";	break;
		case 0x33:	ret = "3";	break;
		case 0x34:	ret = "4";	break;
		case 0x35:	ret = "5";	break;
		case 0x36:	ret = "6";	break;
		case 0x37:	ret = "7";	break;
		case 0x38:	ret = "8";	break;
		case 0x39:	ret = "9";	break;
		default:	ret = "0";	break;
		}
		return ret;
	}
	
}
