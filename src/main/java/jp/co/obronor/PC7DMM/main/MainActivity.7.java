/*
 * Draws a scrolling line graph of meter readings held by a ReadWriteThread onto a Bitmap-backed
 * Canvas, then shows that bitmap as the background of a layout. upDataGraph takes the entries
 * between receiveBufShowBottom and receiveBufShowTop. It picks a unit and Y range for the main and
 * sub channels, either automatically through GetMaxScale or from SharedPreferences. It refreshes
 * the scale labels, then walks the entries and draws one segment per entry from the previous point
 * to the next. getGraphYPoint maps a value to a pixel row and subtracts the shared scroll offset
 * y_point_addScroll. upDataGraph also sets scrollStartFlag and clears rwm.endScrollFlag.
 */
package jp.co.obronor.PC7DMM.main;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;

/**
 * Implements several listener interfaces, but only the graph drawing and its helpers are in this
 * class body.
 */
public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {
	/**
	 * Supplies pYAutoScale, y_scaleMax, y_scaleMin, y_scaleUnit and myGraphLineColor, read on
	 * every upDataGraph call.
	 */
	SharedPreferences sharedPreferences;
	GetMaxScale m_getMaxScale;

	/**
	 * upDataGraph sets this once the next point would run past the right edge and never clears it;
	 * it then decides how the first segment's start point is chosen.
	 */
	public boolean scrollStartFlag;
    /**
     * Sets the horizontal step: step = graphShowWidth / (MAX_SHOW_DATA_NUM * factorX), e.g. width
     * 800 and factorX 1 give 40 px per entry.
     */
    private static int MAX_SHOW_DATA_NUM = 20;
    private double factorX;
    private double factorY;
    int graphShowWidth;
    int graphShowHeight;
    /**
     * Pixel offset subtracted from every Y value, recomputed as graphShowHeight / 8 *
     * y_scrollCount with integer division, e.g. height 600 and count 2 give 75 * 2 = 150.
     */
    private float y_point_addScroll;
    int y_scrollCount;
    Bitmap bitmap;
    TextView unitText,unitTextSub;
    LinearLayout graphShowLayout;
    Canvas canvas;
    /**
     * When true, main-channel segments are skipped, but the sub channel is still drawn and the x
     * position still moves.
     */
    boolean i0r_drawLineFlag;
    /**
     * Set before the unit error dialog is shown, so a bad manual unit on I0R-100 raises the dialog
     * only once.
     */
    boolean unitErrorDialogFlag;
    private String deviceName;
    ReadWriteThread rwm;
    /**
     * Cleared after the first finished draw, which also unlocks screen rotation.
     */
    boolean connectingFlag;
    
    /**
     * Holds the last exception toast so it can be cancelled before a new one appears.
     */
    Toast debug_toast;

	/**表示範囲に合わせてデータを取り出し、スケールを求めてグラフ表示する**/
	@SuppressWarnings("deprecation")
	public void upDataGraph(boolean scaleChangeFlag){

		String[] tempBuf = null;
		String[] old_tempBuf = null;
		String[] old_tempBufSub = null;
		float finalValue = 0;
		float old_finalValue = 0;
		float finalValueSub = 0;
		float old_finalValueSub = 0;
		int maxUnitNo = -1;
		int maxUnitNoSub = -1;
		int maxInfoUnitNo = 0;
		int maxInfoUnitNoSub = 0;
		String maxUnitString = null;
		boolean differentFlag = false;
		boolean differentFlagSub = false;
        // factorX is a double, so this step keeps its fraction instead of truncating.
        double nextPointPuls = graphShowWidth/(MAX_SHOW_DATA_NUM*factorX); //point
		float old_y_point = 0;
		float old_now_point = 0;
		float now_point = 0 ;
		float old_y_point_Sub = 0;
		float old_now_point_Sub = 0;
		float now_point_Sub = 0 ;
		double temp_scaleMax=0;
		double temp_scaleMin=0;
		String temp_selectUnit = null;
		// Halved later when the range holds signed values, so that zero sits mid-graph.
		double tempGraphShowHeight = graphShowHeight;
		double tempGraphShowHeightSub = graphShowHeight;
		boolean first_flag = false;
		boolean first_flagSub = false;
		UnitCheck unitCheck = new UnitCheck();
		// Defaults to auto scale, and falls back to it if the manual scale settings fail to parse.
		boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
		// Filled by GetMaxScale: [0] is the magnitude used as full scale, and [2] == 1 selects the
		// halved, signed layout below.
		double[] maxScale = new double[3];
		maxScale[0] = 0;
		maxScale[1] = 0;
		maxScale[2] = 0;
		double[] maxScaleSub = {0, 0, 0};
		int valueState = -1;
		int valueStateSub = -1;

		// Nothing is drawn until a ReadWriteThread exists.
		if(rwm != null){
			try{
				//表示データが少なければ最後のデータを単位取得用に取り出す
				if (rwm.receiveListString.size() < 20){
					if((rwm.receiveListString.size()>0) && (rwm.receiveListString.get(rwm.receiveListString.size()-1)!=null))
						tempBuf = rwm.receiveListString.get(rwm.receiveListString.size()-1).split(",");
				} else {
                    if (rwm.receiveBufShowTop > 0) {
                        String buf = rwm.receiveListString.get(rwm.receiveBufShowTop - 1);
                        if (null != buf) {
                            tempBuf = buf.split(",");
                        }
                    }
				}

                // Each entry is comma-separated: field 1 holds the main "value unit" pair and
                // field 2 holds the sub pair, split on a space.
                if (tempBuf != null && tempBuf.length >= 2) {
					String[] tempBufSub = tempBuf[2].split(" ");
					tempBuf = tempBuf[1].split(" ");
					if (tempBuf.length >= 2) {

						// Any parse failure in the manual limits switches this call back to auto
						// scale.
						if (!autoScaleFlag) {
							try {
								temp_scaleMax = Double.valueOf(sharedPreferences.getString("y_scaleMax", getString(R.string.no_setting)));
								temp_scaleMin = Double.valueOf(sharedPreferences.getString("y_scaleMin", getString(R.string.no_setting)));
								temp_selectUnit = sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting));
							} catch (Exception e) {
								autoScaleFlag = true;
							}
						}
						// ****************** MAIN SIDE ******************
						if (autoScaleFlag) {
							// The range starts one entry below the window when there is one,
							// because that entry feeds the first segment's start point.
							if ((rwm.receiveBufShowBottom - 1) >= 0) {
								maxScale = m_getMaxScale
										.getShowGraphRange(rwm,
												rwm.receiveBufShowBottom - 1,
												rwm.receiveBufShowTop);
							} else {
								maxScale = m_getMaxScale.getShowGraphRange(
										rwm, rwm.receiveBufShowBottom,
										rwm.receiveBufShowTop);
							}
							// When integrityDrawCheck fails and the reading is not OL, values are
							// scaled relative to this reading's own unit; otherwise GetMaxScale's
							// largest unit is used, and a missing unit string ends the call
							// without drawing.
							if (!unitCheck.integrityDrawCheck(rwm, 1)
									&& !tempBuf[0].equals("OL")) {
								differentFlag = true;
								maxUnitNo = m_getMaxScale.getNowUnitNo(tempBuf[1]);
								maxUnitString = tempBuf[1];
								maxInfoUnitNo = m_getMaxScale.getNowUnitNo(tempBuf[1]);
							} else {
								maxUnitNo = m_getMaxScale.getMaxUnit();
								maxUnitString = m_getMaxScale.getMaxUnitString(maxUnitNo);
								if (maxUnitString == null)
									return;
							}
							// factorY stretches the vertical magnitude; at 1 it is skipped.
							if(factorY!=1)
								maxScale[0] = maxScale[0] * factorY;
							unitText.setText("[" + chgUnitString(maxUnitString) + "]");

							// valueState 0 means full height from zero, 1 means half height with
							// the absolute magnitude, and 2 means the manual limits set below.
							if ((0 <= maxScale[0]) && (1 == maxScale[1]) && (0 == maxScale[2])) {
								valueState = 0;
							} else if (1 == maxScale[2]) {
								if (0 <= maxScale[0]) {
									maxScale[0] = maxScale[0];
								} else {
									maxScale[0] = maxScale[0] * (-1);
								}
								tempGraphShowHeight = tempGraphShowHeight / 2;
								valueState = 1;
							} else {
								valueState = 0;
							}
						} else {
							// For I0R-100 the manual unit must be A or mA.
							if (deviceName.equals("I0R-100")) {
								if (!temp_selectUnit.equals("A")
										&& !temp_selectUnit.equals("mA")
										&& !unitErrorDialogFlag) {
									unitErrorDialogFlag = true;
									y_scaleUnitErrorDialog();
								}
							}
							maxUnitNo = m_getMaxScale.getNowUnitNo(temp_selectUnit);
							if(factorY!=1){
								maxScale[0] = maxScale[0] * factorY;
								temp_scaleMax = temp_scaleMax * factorY;
								temp_scaleMin = temp_scaleMin * factorY;
							}
							// In manual mode the user maximum becomes the full-scale value.
							maxScale[0] = temp_scaleMax;
							unitText.setText("[" + chgUnitString(temp_selectUnit) + "]");

							valueState = 2;
						}

						// *****************************************************

						// ****************** SUB SIDE ******************

						if ((rwm.receiveBufShowBottom - 1) >= 0) {
							// Same one-below-bottom rule as the main range, using the sub-channel
							// figures.
							maxScaleSub = m_getMaxScale.getShowGraphRangeSub(rwm, rwm.receiveBufShowBottom - 1, rwm.receiveBufShowTop);
						} else {
							maxScaleSub = m_getMaxScale.getShowGraphRangeSub(rwm, rwm.receiveBufShowBottom, rwm.receiveBufShowTop);
						}

						// Sub data counts only when it has a value and a unit and the value is OL
						// or parses as a float; otherwise the sub unit label is blanked.
						boolean bIsSubDataValid = false;
						if (null != tempBufSub) {
							if (tempBufSub.length > 1) {
								if (tempBufSub[0].equals("OL")) {
									bIsSubDataValid = true;
								} else if (isFloat(tempBufSub[0])) {
									bIsSubDataValid = true;
								}
							}
							if (bIsSubDataValid) {
								if (!unitCheck.integrityDrawCheck(rwm, 2)
										&& !tempBufSub[0].equals("OL")) {
									differentFlagSub = true;
									maxUnitNoSub = m_getMaxScale
											.getNowUnitNo(tempBufSub[1]);
									maxUnitString = tempBufSub[1];
									maxInfoUnitNoSub = m_getMaxScale
											.getNowUnitNo(tempBufSub[1]);
								} else {
									maxUnitNoSub = m_getMaxScale.getMaxUnitSub();
									maxUnitString = m_getMaxScale.getMaxUnitStringSub(maxUnitNoSub);
								}
								if (factorY != 1) {
									maxScaleSub[0] = maxScaleSub[0] * factorY;
								}

								unitTextSub.setText("[" + chgUnitString(maxUnitString) + "]");

								if ((0 <= maxScaleSub[0]) && (1 == maxScaleSub[1]) && (0 == maxScaleSub[2])) {
									valueStateSub = 0;
								} else if (1 == maxScaleSub[2]) {
									if (0 <= maxScaleSub[0]) {
										maxScaleSub[0] = maxScaleSub[0];
									} else {
										maxScaleSub[0] = maxScaleSub[0] * (-1);
									}
									// graphShowHeight / 2 is integer division, done before
									// widening to double.
									tempGraphShowHeightSub = graphShowHeight / 2;
									valueStateSub = 1;
								} else {
									valueStateSub = 0;
								}
							} else {
								unitTextSub.setText("");
							}
						}

						// **********************************************
						// 取りだしたデータに基づいてスケール表示更新
						bottomDateUpData(rwm.receiveBufShowBottom,
								rwm.receiveBufShowTop);

						Paint line = new Paint();
						String myLineColor = sharedPreferences.getString(
								"myGraphLineColor", getString(R.string.Yellow));
						// The preference holds a colour name that getRBGColor turns into a string
						// Color.parseColor accepts.
						line.setColor(Color.parseColor(getRBGColor(myLineColor))); // 色
						line.setAntiAlias(true);

						Paint line_PC7 = new Paint();
						// The sub channel is always drawn in red, whatever the preference says.
						line_PC7.setColor(Color.parseColor("#ff0000")); // 色
						line_PC7.setAntiAlias(true);

						// Stops at receiveBufShowTop or receiveBufPoint, whichever comes first.
						for (int i = rwm.receiveBufShowBottom; (i < rwm.receiveBufShowTop)
								&& (i < rwm.receiveBufPoint); i++) {
							// Scrolling starts when two more steps would pass the edge, e.g. width
							// 800, step 40 and now_point 740 give 820 > 800.
							if ((now_point + nextPointPuls + nextPointPuls) > graphShowWidth) {
								if (!scrollStartFlag)
									scrollStartFlag = true;
							}

							tempBuf = rwm.receiveListString.get(i).split(","); //データを計算しやすい形に分解
							// The entry before the window is read only until the first segment is
							// drawn.
							if (((rwm.receiveBufShowBottom - 1) >= 0) && !first_flag)
								old_tempBuf = rwm.receiveListString.get(rwm.receiveBufShowBottom - 1).split(",")[1].split(" ");

							// Entries with fewer than three fields have no sub value, so the sub
							// side is skipped for them.
							tempBufSub = rwm.receiveListString.get(i).split(",");
							if (null != tempBufSub) {
								if (tempBufSub.length > 2) {
									tempBufSub = tempBufSub[2].split(" ");
								} else {
									tempBufSub = null;
								}
							}
							// The previous sub entry is kept only if it has a value and a unit and
							// the value parses as a float.
							if (((rwm.receiveBufShowBottom - 1) >= 0) && !first_flagSub) {
								old_tempBufSub = rwm.receiveListString.get(rwm.receiveBufShowBottom - 1).split(",");
								if (null != old_tempBufSub) {
									if (old_tempBufSub.length > 2) {
										old_tempBufSub = old_tempBufSub[2].split(" ");
										if (old_tempBufSub.length > 1) {
											if (!isFloat(old_tempBufSub[0])) {
												old_tempBufSub = null;
											}
										} else {
											old_tempBufSub = null;
										}
									} else {
										old_tempBufSub = null;
									}
								}
							}

							// ****************** MAIN SIDE ******************

							int length = tempBuf.length;
							tempBuf = tempBuf[1].split(" ");// 単位と値に分解
							// An OL (over-range) main reading draws no main segment and leaves
							// old_finalValue unchanged.
							if (!tempBuf[0].equals("OL")) {

								if (differentFlag) {
									int unitUifference = 0;
									if (tempBuf[1].length() > 1) {
										// A single-character unit leaves the difference at 0, so
										// the value is used unscaled.
										unitUifference = maxInfoUnitNo - m_getMaxScale.getNowUnitNo(tempBuf[1]);
									}

									//計測値とすべてのデータ中の最大単位の差分を計算して係数かける
									finalValue = m_getMaxScale.getFinalValue(unitUifference,
											tempBuf[0]);

									if ((null != old_tempBuf)
											&& (!first_flag)
											&& !old_tempBuf[0]
													.equals("OL")) {
										old_finalValue = m_getMaxScale.getFinalValue(unitUifference, old_tempBuf[0]);
									}
									Log.d("finalValue", finalValue + "");
								} else {
									// Converts the reading into the common unit by the unit-number
									// difference from maxUnitNo before plotting.
									int unitUifference = maxUnitNo - m_getMaxScale.getNowUnitNo(tempBuf[1]);
									//計測値とすべてのデータ中の最大単位の差分を計算して係数かける
									finalValue = m_getMaxScale.getFinalValue(
											unitUifference,
											tempBuf[0]);

									if ((old_tempBuf != null) && !first_flag
											&& !old_tempBuf[0]
													.equals("OL")) {
										old_finalValue = m_getMaxScale
												.getFinalValue(
														unitUifference,
														old_tempBuf[0]);
									}
								}

								//レンジが変化した時の動き
								if (!scaleChangeFlag) {
									// No range change, so the offset simply follows y_scrollCount.
									y_point_addScroll = graphShowHeight / 8 * y_scrollCount;
								} else {
									//レンジが変わったときに真ん中に近い値にスクロール位置を固定させる
									String[] fixValue = rwm.receiveListString
											.get(
													((rwm.receiveBufShowTop + rwm.receiveBufShowBottom) / 2)
															)
											.split(",")[1].split(" ");

									if (!fixValue[0]
											.equals("OL")) {
										int tempUnitNum;
										float tempFinalValue;
										if (differentFlag) {
											if (fixValue[1]
													.length() > 1) {
												tempUnitNum = maxInfoUnitNo -
														m_getMaxScale.getNowUnitNo(fixValue[1]);
											} else {
												tempUnitNum = 0;
											}
											tempFinalValue = m_getMaxScale
													.getFinalValue(
															tempUnitNum,
															fixValue[0]);

											Log.d("fixValue", finalValue
													+ "");
										} else {
											tempUnitNum = maxUnitNo
													- m_getMaxScale
															.getNowUnitNo(fixValue[1]);
											tempFinalValue = m_getMaxScale
													.getFinalValue(
															tempUnitNum,
															fixValue[0]);

											Log.d("fixValue", "" + fixValue);

										}

										// y_ScrollFix runs before the offset is recomputed, and
										// scaleChangeFlag is cleared so this happens only once per
										// call.
										y_ScrollFix(tempGraphShowHeight, tempFinalValue, maxScale[0], y_point_addScroll);
										
										y_point_addScroll = graphShowHeight / 8 * y_scrollCount;
										scaleChangeFlag = false;
									}
								}

								// Scale labels are rewritten for every plotted entry, using the
								// same range for the whole window.
								leftScaleSet(valueState, maxScale,
										temp_scaleMax, temp_scaleMin);
								//*************************
								// Y軸左スケール値表示
								//************************
								leftScaleSetSub(valueStateSub, maxScaleSub,
										temp_scaleMax, temp_scaleMin);

								//スクロール中でなかったら
								if ((!first_flag) && (!scrollStartFlag)) {
									// Not scrolling: the first segment starts level with the
									// current value at x = 0.
									first_flag = true;
									old_y_point = getGraphYPoint(
											tempGraphShowHeight, finalValue,
											maxScale[0], temp_scaleMax,
											temp_scaleMin);
									old_finalValue = finalValue;
								} else if (!first_flag) {
									// Scrolling: the first segment starts from the value of the
									// entry before the window.
									old_y_point = getGraphYPoint(
											tempGraphShowHeight, old_finalValue, maxScale[0], temp_scaleMax, temp_scaleMin);
									first_flag = true;
								}
								//スクロール中のデータがオーバーレンジなら
								else if (rwm.receiveListString
										.get(rwm.receiveBufShowBottom)
										.split(",")[1]
										.split(" ")[0]
										.equals("OL")) {
									// Walks back from the window bottom toward index 1, looking
									// for an entry that is not OL.
									boolean dataTrue = false;
									for (int y = rwm.receiveBufShowBottom;
										 (y != 0) && !dataTrue;
										 y--) {
										if (!rwm.receiveListString
												.get(y)
												.split(
														",")[1]
												.split(" ")[0]
												.equals("OL")) {
											dataTrue = true;
											old_y_point = getGraphYPoint(
													tempGraphShowHeight,
													old_finalValue, maxScale[0], temp_scaleMax, temp_scaleMin);
											break;
										}
									}
									if (!dataTrue)
										old_y_point = getGraphYPoint(
												tempGraphShowHeight, old_finalValue,
												maxScale[0], temp_scaleMax, temp_scaleMin);
									first_flag = true;
									rwm.endScrollFlag=false;
								}
								//スクロール中のデータがオーバーレンジじゃないなら
								else {
									old_y_point = getGraphYPoint(
											tempGraphShowHeight, old_finalValue,
											maxScale[0], temp_scaleMax,
											temp_scaleMin);
									first_flag = true;
									rwm.endScrollFlag=false;
								}
								
								//i0r_drawLineFlagが立っていない時だけ線を描く
								if(!i0r_drawLineFlag){
									// The y computed here is also stored by setValuePoint for
									// touch handling.
									float yPoint = getGraphYPoint(tempGraphShowHeight,finalValue,maxScale[0],temp_scaleMax,temp_scaleMin);
									//タッチ用に値を保持
									setValuePoint(yPoint);

									old_finalValue = finalValue;
									// Each segment runs from the last end point to one step
									// further right.
									canvas.drawLine(old_now_point, old_y_point, (float) (now_point+nextPointPuls), yPoint, line);
								}
							}// メインデータ
							
							// ****************** SUB SIDE ******************

							if(null!=tempBufSub){
								// Only a non-OL value that parses as a float is plotted on the sub
								// side.
								if ((tempBufSub.length > 0)
										&& !tempBufSub[0]
												.equals("OL")
										&& isFloat(tempBufSub[0])) {
									if (differentFlagSub) {
										int unitUifferenceSub = 0;
										if (tempBufSub[1].length() > 1) {
											unitUifferenceSub = maxInfoUnitNoSub - m_getMaxScale.getNowUnitNo(tempBufSub[1]);
										}

										// 計測値とすべてのデータ中の最大単位の差分を計算して係数かける
										finalValueSub = m_getMaxScale.getFinalValue(unitUifferenceSub, tempBufSub[0]);

										if ((null != old_tempBufSub)
												&& (!first_flagSub)
												&& !old_tempBufSub[0]
														.equals("OL")) {
											old_finalValueSub = m_getMaxScale
													.getFinalValue(unitUifferenceSub,
															old_tempBufSub[0]);
										}
									} else {
										if (tempBufSub.length > 1) {
											int unitUifferenceSub = 0;
											unitUifferenceSub = maxUnitNoSub - m_getMaxScale.getNowUnitNo(tempBufSub[1]);
											// 計測値とすべてのデータ中の最大単位の差分を計算して係数かける
											finalValueSub = m_getMaxScale.getFinalValue(unitUifferenceSub, tempBufSub[0]);

											if ((null != old_tempBufSub)
													&& (!first_flagSub)
													&& !old_tempBufSub[0]
															.equals("OL")
													&& !old_tempBufSub[0]
															.equals("null")) {
												old_finalValueSub = m_getMaxScale
														.getFinalValue(unitUifferenceSub, old_tempBufSub[0]);
											}
										}

									}

									//スクロール中でなかったら

									if (!first_flagSub) {
										if (null != tempBufSub) {
											first_flagSub = true;
											// Sub Y is height − value / max × height − offset,
											// e.g. height 300, value 2.5 and max 5 give 300 − 150
											// = 150 before the offset.
											old_y_point_Sub = (float) (tempGraphShowHeightSub - finalValueSub
													/ maxScaleSub[0] * tempGraphShowHeightSub)
													- y_point_addScroll;
										}
									} else if (!first_flagSub) {
										old_y_point_Sub = (float) (tempGraphShowHeightSub - old_finalValueSub
												/ maxScaleSub[0] * tempGraphShowHeightSub)
												- y_point_addScroll;
										first_flagSub = true;
									} else {
										// スクロール中のデータがオーバーレンジなら
										if (null != tempBufSub) {
											boolean bIsValid = false;
											// ここでSUBがNULLだと例外が発生
											tempBuf = rwm.receiveListString.get(rwm.receiveBufShowBottom).split(",")[2].split(" ");
											if (tempBuf.length > 0 && !tempBuf[0].equals("OL")) {
												old_y_point_Sub = (float) (tempGraphShowHeightSub - old_finalValueSub
														/ maxScaleSub[0] * tempGraphShowHeightSub - y_point_addScroll);
												bIsValid = true;
											}
											if (!bIsValid) {
												boolean dataTrue = false;
												// Scans backward for the nearest numeric, non-OL sub
												// reading.
												for (int y = rwm.receiveBufShowBottom; (y != 0) && !dataTrue; y--) {
													tempBuf = rwm.receiveListString.get(y).split(",")[2].split(" ");
													if ((tempBuf.length > 0)
															&& !tempBuf[0].equals("OL")
															&& isFloat(tempBuf[0])) {
														dataTrue = true;
														old_y_point_Sub = (float) (tempGraphShowHeightSub - old_finalValueSub
																/ maxScaleSub[0] * tempGraphShowHeightSub - y_point_addScroll);
														break;
													}
												}
												if (!dataTrue)
													old_y_point_Sub = (float) (tempGraphShowHeightSub - old_finalValueSub
															/ maxScaleSub[0] * tempGraphShowHeightSub - y_point_addScroll);
											}
										}
									}

								//タッチ用に値を保持
									if (finalValueSub != 0) {
										setValuePointSub((float) ((float) (tempGraphShowHeightSub - finalValueSub/ maxScaleSub[0]* tempGraphShowHeightSub) - y_point_addScroll));
									} else {
										setValuePointSub((float) (tempGraphShowHeightSub - y_point_addScroll));
									}
									// Remembered so that, when scrolling, the next segment can
									// start from this value.
									old_finalValueSub = finalValueSub;

									if (null != tempBufSub) {
										if (tempBufSub.length > 1) {
											canvas.drawLine(old_now_point_Sub, old_y_point_Sub, (float) (now_point_Sub + nextPointPuls),
													(float) (tempGraphShowHeightSub - finalValueSub
															/ maxScaleSub[0]
															* tempGraphShowHeightSub - y_point_addScroll),
													line_PC7);
										}
									}
								}

								// Main and sub x positions advance together by one step; the old_
								// values hold where the next segment starts.
								old_now_point = (float) (now_point + nextPointPuls);
								now_point = (float) (now_point + nextPointPuls);
								old_now_point_Sub = (float) (now_point_Sub + nextPointPuls);
								now_point_Sub = (float) (now_point_Sub + nextPointPuls);
							}
						} //描画ループ

						// Rotation was held fixed while connecting; the first finished draw
						// releases it.
						if (connectingFlag) {
							connectingFlag = false;
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 接続中として横画縦画面回転判定を有効にする
						}

						// 背景にする
						Drawable backDrawable = new BitmapDrawable(bitmap);
						graphShowLayout.setBackgroundDrawable(backDrawable);
						graphShowLayout.invalidate();
					}
				}
			} catch (Exception e) {
				// Any failure during drawing prints the stack trace and shows a short toast
				// instead of crashing, cancelling any toast still showing.
				e.printStackTrace();
				if (null != debug_toast) {
					debug_toast.cancel();
				}
				debug_toast = Toast.makeText(this, "Exception!",
						Toast.LENGTH_SHORT);
				debug_toast.show();
			}
		}
	}
	
	/**
	 * Auto scale maps zero to the bottom and maxScale to the top; manual scale maps temp_scaleMax
	 * to the top and temp_scaleMin to the bottom. Both subtract the scroll offset.
	 */
	private float getGraphYPoint(double tempGraphShowHeight,float value,double maxScale,double temp_scaleMax,double temp_scaleMin){
		boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
		float point;
		
		if(autoScaleFlag){
			point = (float) (tempGraphShowHeight - value
					/ maxScale * tempGraphShowHeight)
					- y_point_addScroll;
		}else{
			
			// e.g. max 10, min −10, height 400 and value 0 give 10 × 400 / 20 = 200 px before the
			// offset.
			point = (float) ((temp_scaleMax - value)*tempGraphShowHeight / (temp_scaleMax - temp_scaleMin))- y_point_addScroll;
		}
		return point;
	}

	/**
	 * Returns true when Float.parseFloat accepts the string, so "OL" and other text give false.
	 */
	public boolean isFloat(String val){
		boolean bIsValidData = true;
		try {
			Float.parseFloat(val);
		} catch (NumberFormatException e) {
			bIsValidData = false;
		}
		return bIsValidData;
	}
}
