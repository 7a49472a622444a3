/*
 * Turns one raw frame of bytes from the meter into display strings: a main reading with unit and
 * prefix, and a sub reading with its own unit and prefix. analyzeData decodes digits by matching
 * each byte, with bit 0 masked off, against a segment pattern table, and treats bit 0 as a decimal
 * point. It then picks the unit and prefix from bit fields in bytes 8, 14 and 15 and checks the
 * pair with UnitCheck. Only when that check passes does it decode the sub reading from bytes 10 to
 * 13. The class keeps no state between calls, and convertNum uses its own table and is not called
 * by analyzeData.
 */
package jp.co.obronor.PC7DMM.convert;

import jp.co.obronor.PC7DMM.main.UnitCheck;

public class PC_7000 {

	/**
	 * Frame indexes; RCV_REPORT_ID and RCV_MARK both name index 0, and RCV_MARK plus OFFSET_FUNC1
	 * reaches byte 9 in analyzeData.
	 */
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

	public final byte POINT						= 8;	// 小数点
	public final byte SIGN						= 8;	// 極性
	public final byte AC							= 8;	// AC
	public final byte DC							= 4;	// DC
	public final byte k							= 2;	// k
	public final byte n							= 4;	// n
	public final byte u							= 8;	// u
	public final byte M							= 2;	// M
	public final byte m							= 8;	// m
	public final byte DIO						= 1;	// DIOテスタ
	public final byte BUZZER						= 1;	// BUZZER
	public final byte DH							= 1;	// DH 10A
	public final byte REL							= 2;	// REL
	public final byte ohm						= 4;	// ohm
	public final byte F							= 8;	// F
	public final byte Hz							= 2;	// Hz
	public final byte V							= 4;	// V
	public final byte A							= 8;	// A
	public final byte BATTERY					= 1;	// BATTERY
	// データ配列のオフセット値
	public final int OFFSET_SIGN					= 1;	// 極性符号のオフセット値
	/**
	 * Offsets added to a frame index; OFFSET_PREFIX1 and OFFSET_FUNC1 are both 9.
	 */
	public final int OFFSET_ACDC					= 0;	// AC DCのオフセット値
	public final int OFFSET_PREFIX1				= 9;	// 単位1接頭辞のオフセット値
	public final int OFFSET_PREFIX2				= 10;
	public final int OFFSET_FUNC1					= 9;	// 単位1のオフセット値
	public final int OFFSET_FUNC2					= 10;
	public final int OFFSET_FUNC3					= 11;
	public final int OFFSET_FUNC4					= 12;

	public PC_7000(){
	}

	/**
	 * readBuff must hold at least 16 bytes, since indexes up to 15 are read. A frame rejected
	 * early comes back with slot 0 as a single space and the other slots null. A frame rejected
	 * later has slot 0 as a space, slot 1 empty and slots 2 to 5 null.
	 */
	public String[] analyzeData(byte[] readBuff) {
		//[0]:計測値、[1]:計測単位、[2]:接頭辞単位、[3]:サブ表示の計測値、[4]:単位、[5]:サブ単位 の順で格納していく
		String[] returnStr = new String[6];
		String valueStr = "";
		
		// Index j of this table yields sNum[j]; a byte that matches no pattern adds nothing to the
		// string, so the result can be shorter than six characters.
		short seg7[] = {0xbe, 0xa0, 0xda, 0xf8, 
						0xe4, 0x7c, 0x7e, 0xa8, 
						0xfe, 0xfc, 0x16
					   };
		String sNum[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "L"};
					 
		byte[] nData = new byte[8];
		boolean bIsValidData = true;
		
		nData[0] = readBuff[3];
		nData[1] = readBuff[4];
		nData[2] = readBuff[5];
		nData[3] = readBuff[6];
		nData[4] = readBuff[7];
		nData[5] = readBuff[8];
		boolean bIsSetPoint = false;
		for(int i = 0; i < 6; i++) {
			// 小数点の抽出
			if((nData[i]&0x1) != 0){
				// Only one point is kept, and only on bytes 1 to 4, so a point bit on the first or
				// last byte is dropped. The point goes before that byte's digit: for digits 1, 2,
				// 3, 4 with the point bit on the second byte, the string becomes 1.234.
				if(bIsSetPoint == false && i > 0 && i < 5) {
					valueStr += ".";
					bIsSetPoint = true;
				}
			}

			for(int j = 0; j < seg7.length; j++) {
				// 桁数字の抽出
				if( (nData[i]&0xfe) == seg7[j] ) {
			   		valueStr += sNum[j];
			   		break;
				}
			}
		}

		returnStr[0] = valueStr;

		// A string that does not parse as a number, such as one containing L, goes to the overload
		// test below instead of being signed.
		try{
			// データの整合性チェック
			Double.parseDouble(valueStr);
		} catch (NumberFormatException e) {
			bIsValidData = false;
		}
		
		if(bIsValidData == false) {
			// An L right after a 0, with or without a point around it, is reported as OL. Any
			// other unparseable string rejects the whole frame before any unit is looked at.
			boolean chkZeroL = (valueStr.indexOf("0L") == -1) ? false : true;
			boolean chkpZeroL = (valueStr.indexOf(".0L") == -1) ? false : true;
			boolean chkZeroPointL = (valueStr.indexOf("0.L") == -1) ? false : true;
			boolean chkZeroLPoint = (valueStr.indexOf("0L.") == -1) ? false : true;
			if((chkZeroL | chkpZeroL | chkZeroPointL | chkZeroLPoint) == true)  returnStr[0] = "OL";
			else {
				returnStr[0] = " ";
				return returnStr;
			}
		}
		else {
			// 極性 (-)
			if((readBuff[2] & 0x80) != 0){
				// The sign bit in byte 2 is applied only to numeric readings, never to OL.
				returnStr[0] = "-" + returnStr[0];
			}
		}

		// 計測単位
			returnStr[1] = null;
			// 温度
			if(nData[5] == 0x1e){
				// nData[5] is byte 8, so the byte that held the last digit also selects a
				// temperature unit here.
				returnStr[1] = "oC";
			}
			else if(nData[5] == 0x4e){
				returnStr[1] = "oF";
			}
			else {
				returnStr[1] = null;
			}
			// 電圧
			byte auni = (byte)(readBuff[8]&0x1);
			// Bit 0 of byte 8 is also the point bit of the last digit byte. When it is set, fixed
			// values in bytes 10 to 13 choose DIO over V.
			if(auni == 0x1){
				// 連続性
				if((readBuff[10]&0xfe) == 0xf2 &&
					readBuff[11] == 0x20 &&
					readBuff[12] == 0x72 &&
					readBuff[13] == (byte)0xf2){
					returnStr[1] = "DIO";
				}
				else {
					returnStr[1] = "V";
				}
			}

			// 測定単位（電流、コンダクタンス、静電容量）
			switch(readBuff[14] & 0xb0){
				case 0x80:
					returnStr[1] = "A";
					break;
				case 0x10:
					returnStr[1] = "S";
					break;
				case 0x20:
					returnStr[1] = "F";
					break;
			}
			// 測定単位（デュティ、周波数、抵抗、デシベル）
			switch(readBuff[15] & 0x93){
				case 0x80:
					returnStr[1] = "%dt";
					break;
				case 0x10:
					returnStr[1] = "ohm";
					break;
				case 0x01:
					returnStr[1] = "Hz";
					break;
				case 0x02:
					returnStr[1] = "dBm";	//対応単位はdBm
					break;
				default:
					break;
			}
			// 計測単位でnullの場合、つまり不正情報である場合は正しい計測情報を送らない
			if(returnStr[1] == null) {
				// 不正情報
				returnStr[0] = " ";
				// No unit matched, so the reading is blanked and the prefix and sub reading slots
				// stay null.
				returnStr[1] = "";
			}
			else{
				// 接頭辞
				switch(readBuff[15]&0x6c){
					case 0x4:
						// dBm takes no milli prefix even when that bit is set.
						if(returnStr[1] != "dBm"){
							returnStr[2] = "m";
						}
						break;
					case 0x8:
						returnStr[2] = "u";
						break;
					case 0x20:
						returnStr[2] = "M";
						break;
					case 0x40:
						returnStr[2] = "k";
						break;
				}
				// The nano bit in byte 14 is tested last, so it overrides any prefix taken from
				// byte 15.
				switch(readBuff[14]&0x40){
					case 0x40:
						returnStr[2] = "n";
						break;
				}
				if(returnStr[2] == null){
					returnStr[2] = "";
				}
				// 不正な情報が含まれていないか
				UnitCheck unitCheck = new UnitCheck();
				// Prefix and unit are joined before the check, e.g. m and V give mV. A rejected
				// pair blanks the reading and skips the sub reading.
				if(!unitCheck.isValid(returnStr[2] + returnStr[1])){
					returnStr[0] = " ";
					returnStr[1] = "";
				}
				else{
					// 2回目の桁情報を抽出
					nData[0] = readBuff[10];
					nData[1] = readBuff[11];
					nData[2] = readBuff[12];
					nData[3] = readBuff[13];

					valueStr = "";
					bIsValidData = true;
					bIsSetPoint = false;
					// Unlike the main reading, a point is allowed before the last sub digit too,
					// as long as it is not the first.
					for(int i = 0; i < 4; i++) {
						// 小数点の抽出
						if((nData[i]&0x1) != 0){
							if(bIsSetPoint == false && i > 0) {
								valueStr += ".";
								bIsSetPoint = true;
							}
						}

						for(int j = 0; j < seg7.length; j++) {
							// 桁数字の抽出
							if( (nData[i]&0xfe) == seg7[j] ) {
								valueStr += sNum[j];
								break;
							}
						}
					}

					returnStr[3] = valueStr;

					try{
						// データの整合性チェック
						Double.parseDouble(valueStr);
					} catch (NumberFormatException e) {
						bIsValidData = false;
					}

					if(bIsValidData == false) {
						// An unparseable sub reading without an overload pattern keeps its raw
						// string, e.g. 1L2, because no early return happens here.
						boolean chkZeroL = (valueStr.indexOf("0L") == -1) ? false : true;
						boolean chkpZeroL = (valueStr.indexOf(".0L") == -1) ? false : true;
						boolean chkZeroPointL = (valueStr.indexOf("0.L") == -1) ? false : true;
						boolean chkZeroLPoint = (valueStr.indexOf("0L.") == -1) ? false : true;
						if((chkZeroL | chkpZeroL | chkZeroPointL | chkZeroLPoint) == true)  returnStr[3] = "OL";
					}
					else {
						// 極性 (-)
						if((readBuff[9] & 0x10) != 0){
							// The sub reading's sign comes from bit 4 of byte 9, not from the main
							// sign in byte 2.
							returnStr[3] = "-" +returnStr[3];
						}
					}

					// 計測値の単位
					returnStr[4] = null;
					// A DIO main unit leaves slot 4 empty. Otherwise byte 14 is checked after byte
					// 9, so a unit it gives replaces one from byte 9.
					if(returnStr[1] != "DIO"){	// 連続性のときは単位を打たない
						switch(readBuff[RCV_MARK + OFFSET_FUNC1]&0xc){
							case 0x8:
								returnStr[4] = "%";
								break;
							case 0x4:
								returnStr[4] = "A";
								break;
						}

						switch(readBuff[14]&0xc){
							case 0x8:
								returnStr[4] = "V";
								break;
							case 0x4:
								returnStr[4] = "Hz";
								break;
						}
					}
					if(returnStr[4] == null){
						returnStr[4] = "";
					}
					// 計測値の接頭辞
					switch(readBuff[RCV_MARK + OFFSET_FUNC1]&0x3){
						case 0x1:
							returnStr[5] = "u";
							break;
						case 0x2:
							returnStr[5] = "m";
							break;
					}

					switch(readBuff[14]&0x3){
						case 0x1:
							returnStr[5] = "M";
							break;
						case 0x2:
							returnStr[5] = "k";
							break;
					}
					if(returnStr[5] == null){
						returnStr[5] = "";
					}
				}
			}
		return returnStr;
	}

	/**
	 * Maps one byte to a digit character through a fixed table of its own, and returns a single
	 * space for any byte not in that table.
	 */
	public String convertNum(byte data){
		String ret = " ";
		// 0
		if(data == 0x7d){
			ret = "0";
		}		// 1
		else if(data == 0x5){
			ret = "1";
		}		// 2
		else if(data == 0x5b){
			ret = "2";
		}		// 3
		else if(data == 0x1f){
			ret = "3";
		}		// 4
		else if(data == 0x27){
			ret = "4";
		}		// 5
		else if(data == 0x3e){
			ret = "5";
		}		// 6
		else if(data == 0x7e){
			ret = "6";
		}		// 7
		else if(data == 0x15){
			ret = "7";
		}		// 8
		else if(data == 0x7f){
			ret = "8";
		}		// 9
		else if(data == 0x3f){
			ret = "9";
		}
		return ret;
	}
}
