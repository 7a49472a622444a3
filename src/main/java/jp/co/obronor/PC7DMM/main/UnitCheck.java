/*
 * Groups measurement unit strings into families, one row of units per family, and checks whether
 * units belong to the same family as a reference unit. integrityCheck fixes its reference family
 * on the first call, and that choice lasts across calls in firstUnitNo. integrityDrawCheck does
 * the same over the visible rows of a ReadWriteThread receive buffer, using a reference held only
 * for that call. isValid just tests whether a string appears in any family.
 */
package jp.co.obronor.PC7DMM.main;

import jp.co.obronor.PC7DMM.connect.ReadWriteThread;

//****************************************************************************************************
// Class   :ユニットの整合性を管理するクラス
// Module  :
// Comment :
//****************************************************************************************************
public class UnitCheck {
    /**
     * A value of -1 means no reference family has been chosen yet, and no method here sets it back
     * to -1.
     */
    int firstUnitNo = -1;
    String[][] units = {
            {"V", "mV"}, {"Mohm", "kohm", "ohm"}, {"F", "mF", "nF", "uF"},
            {"A", "mA", "nA", "uA"}, {"MHz", "kHz", "Hz"}, {"nS"},
            {"T1oC", "T2oC", "T1-T2oC", "oC"}, {"T1oF", "T2oF", "T1-T2oF", "oF"},
            {"%dt"} , {"dBm"} , {"%"} , {"DIO"}
    };

    //*******************************************************************
    // Func.   integrityCheck
    // Param.  unit
    // Ret.    true:さしだし可能 false:さしだし不可能
    //*******************************************************************
    public boolean integrityCheck(String unit){
        boolean state = false;
        // The first call always returns true, even for an unknown unit. An unknown unit leaves
        // firstUnitNo at -1, so the next call is treated as the first again.
        if(firstUnitNo == -1){
            //----unitsと照合し、合ったタイプを最初のユニットに決める
            for(int i = 0; i < units.length; i++){
                for(int j = 0; j < units[i].length; j++){
                    if((units[i][j].equals(unit))){
                        firstUnitNo = i;
                        // This break leaves only the inner loop. That is enough because each unit
                        // string appears in just one row.
                        break;
                    }
                }
            }
            return true;
        }

        // With firstUnitNo 0 ("V"), "mV" returns true and "mA" (row 3) returns false, and a unit
        // found in no row also returns false.
        for(int i = 0; i < units.length; i++){
            if(state){
                break;
            }
            for(int j = 0; j < units[i].length; j++){
                if(!(units[i][j].equals(unit))){
                    continue;
                }
                if(firstUnitNo == i){
                    state = true;
                } else {
                    state = false;
                }
                // The first match decides the result. A true result stops the outer loop at the
                // next check, and a false one stays false because no other row holds this unit.
                break;
            }
        }
        return state;
    }

    //*******************************************************************
    // Func.   integrityDrawCheck
    // Param.  rwm:受信データ保持スレッド index:チェックする列
    // Ret.    true:表示範囲のユニットが全て同じタイプ false:異なるタイプあり
    //*******************************************************************
    public boolean integrityDrawCheck(ReadWriteThread rwm, int index){
        boolean state = true;
        //----unitsと照合し、合ったタイプを最初のユニットに決める
        int firstUnit = -1;
        // Rows are scanned from receiveBufShowBottom up to receiveBufShowTop, excluding Top. A Top
        // of 0 lifts the upper bound, so the size check below ends the scan.
        for(int i = rwm.receiveBufShowBottom; i < rwm.receiveBufShowTop || rwm.receiveBufShowTop == 0; i++) {
            if(i >= rwm.receiveListString.size()){
                break;
            }
            // Each row is comma-separated, and the column at index holds a value and unit split by
            // a space, as in "1.23 mV", where the unit is the second token.
            String[] tempBuf = rwm.receiveListString.get(i).split(",");
            tempBuf = tempBuf[index].split(" ");
            //----ユニットをチェック
            if(tempBuf.length > 1){
                // The first row whose unit is known sets the reference. An unknown unit leaves
                // firstUnit at -1, so the next row is tried.
                if(firstUnit == -1) {
                    for (int k = 0; k < units.length; k++) {
                        for (int j = 0; j < units[k].length; j++) {
                            if ((units[k][j].equals(tempBuf[1]))) {
                                firstUnit = k;
                                break;
                            }
                        }
                    }
                } else {
                    //----２個目以降が違うユニットは除外いれる
                    for (int k = 0; k < units.length; k++) {
                        if (!state) {
                            break;
                        }
                        for (int j = 0; j < units[k].length; j++) {
                            if (!(units[k][j].equals(tempBuf[1]))) {
                                continue;
                            }
                            if (firstUnit != k) {
                                // Once a row from another family is found, state stays false for
                                // all later rows. Units found in no family leave state unchanged.
                                state = false;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return state;
    }

    //*******************************************************************
    // Func.   isValid
    // Param.  unit
    // Ret.    true:既知のユニット false:未知のユニット
    //*******************************************************************
    public boolean isValid(String unit){
        for(int i = 0; i < units.length; i++){
            for(int j = 0; j < units[i].length; j++){
                if((units[i][j].equals(unit))){
                    return true;
                }
            }
        }
        return false;
    }
}
