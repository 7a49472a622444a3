/*
 * Works out a graph's vertical range and common display unit from the logged rows in
 * ReadWriteThread.receiveListString. Each row is comma-separated: field 1 holds the main reading
 * and field 2 an optional sub reading, each written as "value unit". getShowGraphRange and its Sub
 * twin first pick the largest unit in the shown window of rows. They then rescale each reading
 * into that unit by powers of 1000 and round its magnitude up to a 1-5-10 scale limit. The chosen
 * unit stays in fields, so getMaxUnit and getMaxUnitString are meaningful only after a range call.
 */
package jp.co.obronor.PC7DMM.main;

import android.annotation.SuppressLint;

import java.util.HashMap;

import jp.co.obronor.PC7DMM.connect.ReadWriteThread;

public class GetMaxScale {

	/**
	 * Power-of-1000 exponent for each unit name, e.g. mV is -1, V is 0 and kohm is 1; readings in
	 * different units are compared and converted through it.
	 */
	HashMap<String, Integer> unitMap = new HashMap<String, Integer>();
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> unitsMap = new HashMap<Integer, String>();
	/**
	 * Exponents keyed by prefix letter, with V standing for no prefix; read only through
	 * getInfoUnit.
	 */
	HashMap<String, Integer> unitInfoMap = new HashMap<String, Integer>();
	/**
	 * -32767 is below every exponent in unitMap, so the first real unit beats it; unitMax and
	 * unitMaxSub reset to this value at their start.
	 */
	int maxUnitNo = -32767;
	String m_tempUnit = null;
	int maxUnitNoSub = -32767;
	String m_tempUnitSub = null;

	/**
	 * Scale limits in descending order, alternating 1 and 5 mantissas from 1e9 down to 1e-15;
	 * getMaxScale depends on this order.
	 */
	public double[] limits = { 1000000000.0,   		//  1G 10^9
							   500000000.0,
							   100000000.0,
							   50000000.0,
							   10000000.0,
							   5000000.0,
							   1000000.0,				//  1M 10^6
							   500000.0,
							   100000.0,
							   50000.0,
							   10000.0,
							   5000.0,
							   1000.0, 				//  1k 10^3
							   500.0,
							   100.0,
							   50.0,
							   10.0,
							   5.0,
							   1.0, 					//  1  10^0
							   0.5,
							   0.1,
							   0.05,
							   0.01, 					// 10m 10^(-2)
							   0.005,
							   0.001,
							   0.0005,
							   0.0001,   			 	//100u 10^(-4)
							   0.00005,
							   0.00001,
							   0.000005,
							   0.000001,   		 	//1u	10^(-6)
							   0.0000005,
							   0.0000001,
							   0.00000005,
							   0.00000001,   		 	//10n	10^(-8)
							   0.000000005,
							   0.000000001,
							   0.0000000005,
							   0.0000000001,   	 	//0.1n	10^(-10)
							   0.00000000005,
							   0.00000000001,
							   0.000000000005,
							   0.000000000001,     //1p	10^(-12)
							   0.0000000000005,
							   0.0000000000001,
							   0.00000000000005,
							   0.00000000000001,  	//10f	10^(-14)
							   0.000000000000005,
							   0.000000000000001,	
							};			   
	public GetMaxScale (){ 
		unitsMap.put(0, "mV");
		unitsMap.put(1, "V"); 
		unitsMap.put(2, "ohm"); 
		unitsMap.put(3, "kohm"); 
		unitsMap.put(4, "Mohm");
		unitsMap.put(5, "nF"); 
		unitsMap.put(6, "uF"); 
		unitsMap.put(7, "mF");
		unitsMap.put(8, "F"); 
		unitsMap.put(9, "uA"); 
		unitsMap.put(10, "mA");
		unitsMap.put(11, "A");	
		unitsMap.put(12, "Hz"); 
		unitsMap.put(13, "kHz"); 
		unitsMap.put(14, "mHz");
		unitsMap.put(15, "nS");
		unitsMap.put(16, "T1oC"); 
		unitsMap.put(17, "T2oC"); 
		unitsMap.put(18, "T1oF"); 
		unitsMap.put(19, "T2oF"); 
		unitsMap.put(20, "T1-T2oC"); 
		unitsMap.put(21, "T1-T2oF"); 
		unitsMap.put(22, "%dt"); 
		unitsMap.put(23, "%"); 
		unitsMap.put(24, "dBm");
		unitsMap.put(25, "oC");
		unitsMap.put(26, "oF");
		unitsMap.put(27, "DIO");
		
		unitMap.put("mV", -1);
		unitMap.put("V", 0); 
		unitMap.put("ohm", 0); 
		unitMap.put("kohm", 1); 
		unitMap.put("Mohm", 2);
		unitMap.put("nF", -3); 
		unitMap.put("uF", -2); 
		unitMap.put("mF", -1);
		unitMap.put("F", 0); 
		unitMap.put("nA", -3);
		unitMap.put("uA", -2); 
		unitMap.put("mA", -1);
		unitMap.put("A", 0);	
		unitMap.put("Hz", 0); 
		unitMap.put("kHz", 1); 
		unitMap.put("MHz", 2);
		unitMap.put("nS", -3);
		unitMap.put("T1oC", 0); 
		unitMap.put("T2oC", 0); 
		unitMap.put("T1oF", 0); 
		unitMap.put("T2oF", 0); 
		unitMap.put("T1-T2oC", 0); 
		unitMap.put("T1-T2oF", 0);
		unitMap.put("%dt", 0);
		unitMap.put("%", 0);
		unitMap.put("dBm", 0);
		unitMap.put("oC", 0);
		unitMap.put("oF", 0);
		unitMap.put("DIO", 0);
		
		unitInfoMap.put("n", -3);
		unitInfoMap.put("u", -2);
		unitInfoMap.put("m", -1);
		unitInfoMap.put("V", 0);
		unitInfoMap.put("k", 1);
		unitInfoMap.put("M", 2);
	}

	// Smallest scale limit at or above val; 0 if none applies
	public double getMaxScale(float val) {
		double reObj = 0;
		// Walks down to the first limit strictly below val and returns the one before it. E.g. val
		// 7 passes 10 and stops at 5, giving 10, while val 5 stops at 1 and gives 5. A val above
		// 1e9, or at or below 1e-15 (including 0 and negatives), gives 0.
		for (int k=0; k < limits.length; k++) {
			if (!(val > limits[k])) {
				continue;
			} else {
				if(k > 0){
					reObj = limits[k - 1];
				}
				break;
			}
		}
		return reObj;
	}
	
	public double[] getShowGraphRange(ReadWriteThread rwm,int receiveBufShowBottom , int receiveBufShowTop){
		double max[] = {5,0,0};
		double temp = 0;
		int unitDifference = 0;
		boolean negativeNumberFlag = false;
		boolean bIsMainValidData = false;
		String[] tempBuf;
		// Sets maxUnitNo and m_tempUnit for the same window before any value is converted.
		unitMax(rwm,receiveBufShowBottom, receiveBufShowTop);
		// The window runs from bottom up to, but not including, top; a top of 0 means every row
		// from bottom to the end of the list, and the size check stops both cases there.
		for(int i = receiveBufShowBottom; (i < receiveBufShowTop) || (receiveBufShowTop == 0); i++){
			if(i >= rwm.receiveListString.size()){
				break;
			}
			// Field 1 split on a space gives the value and its unit, e.g. "2.5 mV" becomes
			// {"2.5","mV"}.
			tempBuf = rwm.receiveListString.get(i).split(",")[1].split(" ");
            if(tempBuf[0].equals("OL")){
                continue;
            }
            bIsMainValidData = true;
            try {
            	temp = Double.parseDouble(tempBuf[0]);
			} catch (NumberFormatException nfe) {
				bIsMainValidData = false;
			}
			// -32767 marks an invalid reading
            if(bIsMainValidData && (temp != -32767)){
				negativeNumberFlag = false;
				if(temp >= 0 || temp == 0){
					// Converts into the largest unit before scaling: with maxUnitNo 0 (V), "3 mV"
					// has difference 1, becomes 0.003 and scales to 0.005.
					unitDifference = maxUnitNo - getNowUnitNo(tempBuf[1]);
					float finalValue = getFinalValue(unitDifference,tempBuf[0]);
					
					temp = getMaxScale(finalValue);
					
				}else{
					// Negative readings are scaled by their magnitude; the sign survives only as
					// the max[2] flag.
					negativeNumberFlag = true;
					unitDifference = maxUnitNo - getNowUnitNo(tempBuf[1]);
					float finalValue = getFinalValue(unitDifference,tempBuf[0]);
					
					temp = getMaxScale(finalValue*(-1));
					
				}
				// max[1]=1: a positive value raised the range, max[2]=1: negative values present
				if(temp > max[0] && !negativeNumberFlag){
					// Results at or below the starting 5 leave max[0] unchanged, so the range
					// never drops below 5; e.g. "12 V" alone scales to 50 and gives {50,1,0}.
					max[0] = temp;
					max[1] = 1;
				}else if(temp > max[0] && negativeNumberFlag){
					max[0] = temp;
					max[2] = 1;
				}else if(negativeNumberFlag){
					max[2] = 1;
				}
			
			}
		}
		// Any negative reading flips max[0], so the caller gets the largest magnitude with a
		// negative sign; e.g. "-7 V" alone gives {-10,0,1}.
		if(max[2] == 1){
			max[0] = max[0] * (-1);
		}

		return max;
		
	}
	
		/**
		 * Same scaling as getShowGraphRange, applied to field 2 and converted into maxUnitNoSub; a
		 * sub field is skipped when it lacks a unit, is not a float, or is OL.
		 */
		public double[] getShowGraphRangeSub(ReadWriteThread rwm,int receiveBufShowBottom , int receiveBufShowTop){
			double max[] = {5,0,0};
			double temp = 0;
			int unitDifference = 0;
			boolean negativeNumberFlag = false;
			String[] tempBuf;
			unitMaxSub(rwm,receiveBufShowBottom, receiveBufShowTop);
			for(int i = receiveBufShowBottom; (i < receiveBufShowTop) || (receiveBufShowTop == 0); i++){
				if(i >= rwm.receiveListString.size()){
					break;
				}
				tempBuf = rwm.receiveListString.get(i).split(",");
				// the sub value is the third field
				if(tempBuf.length > 2 && tempBuf[2] != "" && tempBuf[2] != null	){
					tempBuf = tempBuf[2].split(" ");
					if (tempBuf.length > 1 && isFloat(tempBuf[0])
							&& !tempBuf[0].equals("OL")){

						temp = Float.valueOf(tempBuf[0]);
						// -32767 marks an invalid reading
						if(temp != -32767){
							negativeNumberFlag = false;
							if(temp >= 0 || temp == 0){
								unitDifference = maxUnitNoSub - getNowUnitNo(tempBuf[1]);
								float finalValue = getFinalValue(unitDifference,tempBuf[0]);
								
								temp = getMaxScale(finalValue);
								
							}else{
								negativeNumberFlag = true;
								unitDifference = maxUnitNoSub - getNowUnitNo(tempBuf[1]);
								float finalValue = getFinalValue(unitDifference,tempBuf[0]);
								
								temp = getMaxScale(finalValue*(-1));
								
							}
							// max[1]=1: a positive value raised the range, max[2]=1: negative values present
							if(temp > max[0] && !negativeNumberFlag){
								max[0] = temp;
								max[1] = 1;
							}else if(temp > max[0] && negativeNumberFlag){
								max[0] = temp;
								max[2] = 1;
							}else if(negativeNumberFlag){
								max[2] = 1;
							}
						}
					}
				}
			}
			if(max[2] == 1){
				max[0] = max[0] * (-1);
			}

			return max;
			
		}
	
		/**
		 * True when Float.parseFloat accepts the text; used to skip sub fields that are not
		 * readings.
		 */
		public boolean isFloat(String val) {
			boolean bIsValidData = true;
			try {
				Float.parseFloat(val);
			} catch (NumberFormatException nfe) {
				bIsValidData = false;
			}
			return bIsValidData;
		}
	
	// Finds the largest unit among the shown main values; falls back to the OL unit
	private void unitMax(ReadWriteThread rwm,int receiveBufShowBottom , int receiveBufShowTop) {
		String[] temp;
		// Reset on each call so a unit from an earlier window cannot carry over.
		maxUnitNo = -32767;
                int OLunitNo = 0;
                String tempOLUnit = null;
                boolean bIsValidData = false;
		for(int i = receiveBufShowBottom; (i < receiveBufShowTop) || (receiveBufShowTop == 0); i++){
			if(i >= rwm.receiveListString.size()){
				break;
			}
			temp = rwm.receiveListString.get(i).split(",")[1].split(" ");
			if (!temp[0].equals("OL")) {
				// Only a strictly larger exponent replaces the current one, so between equal
				// exponents, such as V and ohm, the earlier row's unit name is kept.
				if(unitMap.get(temp[1]) > maxUnitNo ){
					maxUnitNo = unitMap.get(temp[1]);
					m_tempUnit = temp[1];
					bIsValidData = true;
				}
			} else {
			    // Until a non-OL reading is found, each OL row records its unit, so an all-OL
			    // window ends with the last OL row's unit.
			    if (bIsValidData == false) {
                                OLunitNo = unitMap.get(temp[1]);
                                tempOLUnit = temp[1];
                            }
			}
		}
		// An empty window takes this fallback too, leaving maxUnitNo 0 and m_tempUnit null.
		if (bIsValidData == false) {
		    maxUnitNo = OLunitNo;
		    m_tempUnit = tempOLUnit;
		}
	}
	
	// Finds the largest unit among the shown sub values
		private void unitMaxSub(ReadWriteThread rwm,int receiveBufShowBottom , int receiveBufShowTop) {
			String[] temp;
			int SUB_NUM = 2;
			// There is no OL fallback here: a window with no usable sub reading leaves
			// maxUnitNoSub at -32767 and m_tempUnitSub as the previous call left it.
			maxUnitNoSub = -32767;
			for(int i = receiveBufShowBottom; (i < receiveBufShowTop) || (receiveBufShowTop == 0); i++){
				if(i >= rwm.receiveListString.size()){
					break;
				}
				temp = rwm.receiveListString.get(i).split(",");
				if(temp.length > SUB_NUM){
					temp = temp[SUB_NUM].split(" ");
					if (temp.length > 1 && !temp[0].equals("OL")) {
						// getNowUnitNo: a sub field that is no reading (an I0R-100 row's date) has no unit
						if(getNowUnitNo(temp[1]) > maxUnitNoSub ){
							maxUnitNoSub = getNowUnitNo(temp[1]);
							m_tempUnitSub = temp[1];
							
						}
					}
				}
			}
		}
		

	
	/**
	 * Needs at least one row; reads the last row's main field and returns "OL" or the unit text
	 * that follows the value.
	 */
	public String getShowNowUnit(ReadWriteThread rwm) {
		String[] temp_unit_h = rwm.receiveListString
				.get(rwm.receiveListString.size() - 1).split(",");

		temp_unit_h = temp_unit_h[1].split(" ");
		String temp_unit ;
		if (temp_unit_h[0].equals("OL")) {
			temp_unit = "OL";
		} else {
			temp_unit = temp_unit_h[1];
		}
		return temp_unit;
	}
	
	public int getMaxUnit() {
		return maxUnitNo;
	}
	
	/**
	 * A value set here is overwritten by the next unitMax run inside getShowGraphRange.
	 */
	public void setMaxUnit(int max){
		maxUnitNo = max;
	}
	
	public int getMaxUnitSub() {
		return maxUnitNoSub;
	}
	
	/**
	 * Unknown unit names count as exponent 0, the same as V, instead of failing.
	 */
	public int getNowUnitNo(String nowUnit){
		int unitNo;
		if(unitMap.containsKey(nowUnit)){
			unitNo = unitMap.get(nowUnit);		
		}else{
			unitNo = 0;
		}	
		return unitNo;
	}

	/**
	 * Returns the unit chosen by the last unitMax run; null before the first run or after an empty
	 * window.
	 */
	public String getMaxUnitString(int unitNo) {
		return m_tempUnit;
	}
	
		/**
		 * Returns the unit chosen by the last unitMaxSub run that found a sub reading.
		 */
		public String getMaxUnitStringSub(int unitNo) {
			return m_tempUnitSub;
		}
		
	// Value rescaled for the unit difference; 0 for non-numeric input
	public float getFinalValue(int unitDifference, String valueString){
		float value;
		
		try {
			// each pass below scales the value once more
			value = Float.parseFloat(valueString);
		} catch (NumberFormatException nfe) {
			value = 0;
			return value;
		}
		// Each step divides by 1000 for a positive difference or multiplies by 1000 for a negative
		// one, moving the difference toward 0. E.g. difference 1 turns "2500" into 2.5, and
		// difference -1 turns "0.003" into 3. Both sign branches do the same arithmetic.
		while(unitDifference != 0){
			if(Float.valueOf(valueString) >= 0){
				if (unitDifference > 0) {
					value = value / 1000;
					unitDifference--;
				}else if (unitDifference < 0) {
					value = value * 1000;
					unitDifference++;
				}else {
					value = Float.valueOf(valueString);
				}
				
			}else{
				if (unitDifference > 0) {
					value = 0 + value / 1000;
					unitDifference--;
				} else if (unitDifference < 0) {
					value = 0 + value * 1000;
					unitDifference++;
				}else {
					value = 0 + Float.valueOf(valueString);
				}
			}
		}
		
		// If the scaled result is exactly 0, the unscaled parsed value is returned instead, so "0"
		// stays 0 and a value lost to float underflow comes back unconverted.
		if (value == 0) {
			if (valueString.equals("OL")) {
				value = 0;
				
			}else {
				value = Float.valueOf(valueString);
			}
		}
		return value;
	}
	
	/**
	 * Exponent for the prefix keys n, u, m, k or M, or for V meaning no prefix.
	 */
	public int getInfoUnit(String unit){
		return unitInfoMap.get(unit);
	}
}
