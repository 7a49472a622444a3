/*
 * Decodes a PC-7 receive buffer that carries a main reading and, when UnitCheck accepts the main
 * unit, a sub reading. Each reading matches four bytes against a seven-segment pattern table and
 * uses Float.parseFloat to tell a number from an overload display. It then gets a sign, a unit and
 * a prefix from later flag bytes. The six returned slots are [0] main value, [1] main unit, [2]
 * main prefix, [3] sub value, [4] sub unit and [5] sub prefix; the sub slots are filled only after
 * the main unit and prefix are known.
 */
package jp.co.obronor.PC7DMM.convert;

import jp.co.obronor.PC7DMM.main.UnitCheck;

// PC-7データの解析
public class PC_7 {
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
	public final byte ohm = 4;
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
		String[] returnStr = new String[6];
		String valueStr = "";
		// The two tables are indexed together, so seg7[i] is the pattern for sNum[i], and the last
		// entry yields the letter L.
		short[] seg7={175,160,203,233,228,109,111,168,239,237,7};
		String[] sNum={"0","1","2","3","4","5","6","7","8","9","L"};

		byte nData[] = new byte[8];
		int i;
		boolean bIsSetPoint = false;
		boolean bIsValidData;
		
		nData[0] = readBuff[ 3];	// 1桁目
		nData[1] = readBuff[ 4];	// 2桁目
		nData[2] = readBuff[ 5];	// 3桁目
		nData[3] = readBuff[ 6];	// 4桁目
		// Each byte has bit 4 (0x10, the point) masked off before comparison, and bytes that match
		// no pattern are skipped. For example, 175, 176, 203, 233 give "0", "1." (176 without bit
		// 4 is 160), "2" and "3", which makes "01.23".
		for( i = 0; i < 4; i++ ){
			// 桁の数字
			for( int number = 0; number < seg7.length; number++ ){
				// Pointのビットを除いて7セグメントパターンと比較
				if( (nData[i] & 0x00EF) == seg7[number]){
					// 配列から値を返す
					valueStr += sNum[number];
					// Pointチェック
					if( (nData[i] & 0x0010) != 0 && bIsSetPoint == false){
						valueStr +=".";
						bIsSetPoint = true;
					}
					break;
				}
			}
		}

		returnStr[0] = valueStr;
		bIsValidData = true;
		// parseFloat throws for any string containing L and for an empty one, which separates
		// overload and unreadable displays from numbers. A non-numeric string that matches none of
		// the OL patterns is kept as it is.
		try{
			Float.parseFloat(valueStr);
		}catch(NumberFormatException e){
			bIsValidData = false;
		}
		
		if(bIsValidData == false){
			// 数値でない場合のOL判定
			if((valueStr.indexOf("0L") != -1) |
				(valueStr.indexOf(".0L") != -1) |
				(valueStr.indexOf("0.L") != -1) |
				(valueStr.indexOf("0L.") != -1)){
				returnStr[0] = "OL";
			}
		} else {										// 正常値の場合
			// The sign is applied only to numeric values, so "OL" never gets a minus.
			if ((readBuff[2] & 0x80) != 0) {			// 符号
				returnStr[0] = "-" + returnStr[0];
			}
		}
		
		returnStr[1] = null;
		byte unit;
		// Three flag groups are decoded in turn, and each later match overwrites slot 1. So
		// readBuff[13] wins over readBuff[14], which wins over the temperature bits. A case
		// matches only when the masked value equals it exactly, so a mix of bits within one group
		// matches nothing.
		unit = (byte) (readBuff[2] & 0x000B);			// ANALOG 温度
		switch( unit ){
			case 0x0001:	returnStr[1] = "T1";		break;// T1
			case 0x0008:	returnStr[1] = "T2";		break;// T2
			case 0x000B:	returnStr[1] = "T1-T2";		break;// T1-T2
				
		}
		
		if( returnStr[1] != null ){
			// The temperature scale comes from the raw fourth digit byte: 0x0F appends "oC", 0x4E
			// appends "oF", and any other value cancels the temperature unit.
			if( nData[3] == 0x0F ){
				returnStr[1] += "oC";					// 摂氏
			} else if(nData[3] == 0x4E ){
				returnStr[1] += "oF";					// 華氏
			} else {
				returnStr[1] = null;					// 不明
			}
		}

		unit = (byte) (readBuff[14] & 0x37);			// ANAOG その他
		switch( unit ){													
			case 0x0002:	returnStr[1] = "S";		break;	// S
			case 0x0020:	// V or DIO 判別
							if(	(readBuff[ 8] == (byte)0xE3) && 
								(readBuff[ 9] == (byte)0x20) && 
								(readBuff[10] == (byte)0x63) && 
								(readBuff[11] == (byte)0xE3) ) {
								returnStr[1] = "DIO";	// DIO
							} else {
								returnStr[1] = "V";		// V
							}
																		break;	
			case 0x0001:	returnStr[1] = "F";		break;	// F
			case 0x0004:	returnStr[1] = "%dt";	break;	// %dt
			case 0x0010:	returnStr[1] = "A";		break;	// A
		}

		unit = (byte) (readBuff[13] & 0x30);			// ANALOG HZ OHM
		switch( unit ){
			case 0x0010:	returnStr[1] = "Hz";	break;	// Hz
			case 0x0020:	returnStr[1] = "ohm";	break;	// ohm
		}
		// With no unit found, slot 0 becomes a space and slots 2-5 stay null.
		if( returnStr[1] == null ){
			// 不明
			returnStr[0] = " ";						// 値を空文字
			returnStr[1] = "";						// 単位空文字
		} else {
			unit = (byte) (readBuff[13] & 0xC0);		// ANALOG prefix Hz ohm
			switch( unit ){
				case (byte) 0x80:	returnStr[2] = "k";		break;	// k
				case 0x0040:		returnStr[2] = "M";		break;	// M
			}

			// This prefix group is checked second, so a prefix from readBuff[14] replaces one from
			// readBuff[13] when both are present.
			unit = (byte) (readBuff[14] & 0xC8);		// ANALOG prefix V A mA
			switch( unit ){													
				case (byte) 0x80:	returnStr[2] = "u";	break;	// u
				case 0x0008:		returnStr[2] = "n";	break;	// n
				case 0x0040:		returnStr[2] = "m";	break;	// m
			}
			if( returnStr[2] == null ){
				returnStr[2] = "";
			}

			UnitCheck unitCheck = new UnitCheck();
			// The prefix and unit are joined before the check, so "m" and "V" give "mV". If
			// UnitCheck refuses the text, the main value is blanked, slot 2 keeps its prefix, and
			// slots 3-5 stay null.
			if(unitCheck.isValid(returnStr[2] + returnStr[1])){
				nData[0] = readBuff[ 8];	// 1桁目
				nData[1] = readBuff[ 9];	// 2桁目
				nData[2] = readBuff[10];	// 3桁目
				nData[3] = readBuff[11];	// 4桁目
				valueStr = "";
				bIsSetPoint = false;
				// The sub reading uses the same decoding on bytes 8-11, and nData[3] now holds
				// readBuff[11] for the temperature check below.
				for( i = 0; i < 4; i++ ){
					// 桁の数字
					for( int number = 0; number < seg7.length; number++ ){
						// Pointのビットを除いて7セグメントパターンと比較
						if( (nData[i] & 0x00EF) == seg7[number]){
							// 配列から値を返す
							valueStr += sNum[number];
							// Pointチェック
							if( (nData[i] & 0x0010) != 0 && bIsSetPoint == false){
								valueStr +=".";
								bIsSetPoint = true;
							}
							break;
						}
					}
				}

				returnStr[3] = valueStr;
				bIsValidData = true;
				try{
					Float.parseFloat(valueStr);
				}catch(NumberFormatException e){
					bIsValidData = false;
				}

				if(bIsValidData == false){
					// 数値でない場合のOL判定
					if((valueStr.indexOf("0L") != -1) |
						(valueStr.indexOf(".0L") != -1) |
						(valueStr.indexOf("0.L") != -1) |
						(valueStr.indexOf("0L.") != -1)){
						returnStr[3] = "OL";
					}
				} else {												// 正常値の場合
					if ( (readBuff[7] & 0x20) != 0 ) {					// 符号
						returnStr[3] = "-" + returnStr[3];
					}
				}

				returnStr[4] = null;

				// Sub unit decoding is skipped when the main unit is DIO, which leaves slot 4 as
				// "". Otherwise later flag groups again override earlier ones, as for the main
				// unit.
				if( returnStr[1] != "DIO" ){
					unit = (byte) (readBuff[7] & 6);				// ANALOG 温度
					switch( unit ){
						case 2:		returnStr[4] = "T2";	break;	// T2
						case 4:		returnStr[4] = "T1";	break;	// T1
					}
					if( returnStr[4] != null ){
						if( nData[3] == 0x0F ){
							returnStr[4] += "oC";					// 摂氏
						} else if(nData[3] == 0x4E ){
							returnStr[4] += "oF";					// 華氏
						} else {
							returnStr[4] = null;					// 不明
						}
					}

					unit = (byte) (readBuff[12] & 0x3B);			// ANALOG その他
					switch( unit ){													// 単位
						case 0x0020:		returnStr[4] = "A";		break;	// A
						case 0x0010:		returnStr[4] = "V";		break;	// V
						case 0x0008:		returnStr[4] = "%dt";	break;	// %dt
						case 0x0002:		returnStr[4] = "S";		break;	// S
						case 0x0001:		returnStr[4] = "F";		break;	// F
					}

					unit = (byte) (readBuff[13] & 0x03);			// ANALOG HZ OHM
					switch( unit ){
						case 1:		returnStr[4] = "Hz";	break;		// Hz
						case 2:		returnStr[4] = "ohm";	break;		// ohm
					}
				}
				if( returnStr[4] == null ){
					returnStr[4] = "";	// 不明
				}

				unit = (byte) (readBuff[13] & 0x0C);			// ANALOG prefix Hz ohm
				switch( unit ){
					case 0x0008:	returnStr[5] = "M";		break;	// M
					case 0x0004:	returnStr[5] = "k";		break;	// k
				}

				// readBuff[12] is read after readBuff[13], so a V/A prefix overrides a Hz/ohm
				// prefix.
				unit = (byte) (readBuff[12] & 0xC4);			// ANALOG prefix V A mA
				switch( unit ){													// 単位接頭語
					case (byte) 0x0080:	returnStr[5] = "m";		break;		// m
					case (byte) 0x0040:	returnStr[5] = "u";	break;		// u
					case 0x0004:	returnStr[5] = "n";		break;		// n
				}

				if( returnStr[5] == null ){
					returnStr[5] = "";
				}
			} else {
				returnStr[0] = " ";						// 値を空文字
				returnStr[1] = "";						// 単位空文字
			}
		}
		return returnStr;
	}
	
	/**
	 * Maps the same ten byte values to digits as PC_20.convertNum does and returns a space for any
	 * other value.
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
