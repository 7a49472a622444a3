/*
 * Maps zoom-step indices to scale factors for two axes: X steps double from 1 to 64, and Y steps
 * double from 1/64 to 64. An index below zero or past the end is clamped to the nearest end, and
 * only in that case is the matching axis pointer reset to that end.
 */
package jp.co.obronor.PC7DMM.main;

//****************************************************************************************************
// Class   :ペインのScale値を保持するリストクラス
// Module  :
// Comment :
//****************************************************************************************************
public class ScaleGesture {
	//lastScaleListの初期値
	final int X_DEFAULTNUM = 0;
	/**
	 * Index 6 of Y_scaleList is 1, and index 0 of X_scaleList is also 1, so both defaults start at
	 * an unscaled view.
	 */
	final int Y_DEFAULTNUM = 6;

	int X_scalePointer = 0;
	double[] X_scaleList = { 1, 2, 4, 8, 16, 32, 64 };

	int Y_scalePointer = 6;
	double[] Y_scaleList = { 0.015625, 0.03125, 0.0625, 0.125, 0.25, 0.5, 1, 2, 4, 8, 16, 32, 64 };

	//*******************************************************************************
	// Func.  getX_scale
	// Param. pointer:保持ペインリストのID
	// Ret    保持ペインリストのIDに該当するScale値
	//*******************************************************************************
	public double getX_scale( int pointer ) {
		//-----scaleを取得
		if ( pointer < 0 ) {
			// The pointer field is written back only when clamping, so a caller that stepped past
			// an end is pulled back to the valid range.
			X_scalePointer = 0;
			return X_scaleList[0];
		} else if ( pointer > X_scaleList.length - 1 ) {
			X_scalePointer = X_scaleList.length - 1;
			return X_scaleList[X_scaleList.length - 1];
		} else {
			// An in-range index leaves X_scalePointer untouched, so the caller keeps the pointer
			// itself.
			return X_scaleList[pointer];
		}
	}

	//*******************************************************************************
	// Func.   getY_scale
	// Param. pointer:保持ペインリストのID
	// Ret.   保持ペインリストのIDに該当するScale値
	//*******************************************************************************
	public double getY_scale( int pointer ) {
		//-----scaleを取得
		if ( pointer < 0 ) {
			Y_scalePointer = 0;
			return Y_scaleList[0];
		} else if ( pointer > Y_scaleList.length - 1 ) {
			Y_scalePointer = Y_scaleList.length - 1;
			return Y_scaleList[Y_scaleList.length - 1];
		} else {
			return Y_scaleList[pointer];
		}

	}

}
