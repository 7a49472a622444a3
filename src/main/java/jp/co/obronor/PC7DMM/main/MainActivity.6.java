/*
 * Turns each measurement array that arrives from the connection into display, list and file
 * records. addData trims the numeric fields at indexes 0 and 3, runs the alarm check set up in the
 * selected schedule's preferences, and then appends the row in three places: rwm's receive list,
 * the on-screen list and the SD card files. The temporary, requested and alarm files each keep
 * their own running number (dataNo, rec_dataNo, alarm_rec_dataNo), and each number goes up once
 * per row written to its file. Small helpers choose display colours, reduce temperature unit
 * strings and stop the graph runnable.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.Random;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
        GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {
    /* package */ ReadWriteThread rwm;

	/* package */ SdcardWidget        temp_sdWidget; // 一時保存
	/* package */ SdcardWidget        rec_sdWidget; // 希望での保存
	/* package */ SdcardWidget        alarm_rec_sdWidget;

    /**
     * Passed to AlarmCheck and used to post and remove graphShowRun, so both share the same
     * message queue.
     */
    private Handler            mHandler;
	/* package */ SharedPreferences sharedPreferences;
	/* package */ Long                dataNo;
	/* package */ Long                listNowNo;
	/* package */ Long                rec_dataNo;
	/* package */ Long                alarm_rec_dataNo;
	// アラームチェッククラス
	/* package */ AlarmCheck          m_alarmCheck;
	// 単位チェッククラス
	/* package */ UnitCheck          unitCheck;

	/**
	 * 現在の計測値（テキスト抜き）をデータリストに追加する。
	 * @param intentNowData	計測値
	 * @return	true:成功 false:失敗
	 */
	private boolean addData(String[] intentNowData) {

		// Both rwm and temp_sdWidget are used on every recording path below, so a missing one ends
		// the call before any counter moves.
		if (rwm == null) {
			// 失敗。サービスが接続されていない。
			return false;
		}
		if (temp_sdWidget == null) {
			return false;
		}

		// 受信リストへ追加済みかどうか
		boolean updatedReceiveList = false;
		// Only the debug path sets this; it is never returned.
		double global_data = 0.0;
		try {
			// デジタル数値表示更新
			if (m_digital_showFlag) {
				if (m_digital_Handler != null) {
					// デジタル表示エリアの更新は、メインスレッドで行う
					m_digital_Handler.obtainMessage(0, intentNowData).sendToTarget();
				}
			}

			// The schedule number is appended to every preference key read below, e.g. 2 gives
			// "unitList_no2" and "alert_save_no2".
			int selectScheduleNo = sharedPreferences.getInt("selectScheduleNo", 0);

			// 設定した単位取得
			String unit_temp = sharedPreferences.getString("unitList_no" + selectScheduleNo, getString(R.string.no_setting));

			// 数値小数点処理
			DecimalFormat df = new DecimalFormat("######.######");
			// The pattern has no grouping and no required digits, so it drops trailing zeros and
			// rounds to six decimals: "12.3400" becomes "12.34", "5.0" becomes "5", and 0.5
			// becomes ".5".
			boolean bIsMainValidData = true;
			double mainValueDouble = 0;
			try {
				mainValueDouble = Double.parseDouble(intentNowData[0]);
			} catch (NumberFormatException e) {
				// Text that is not a number, such as "OL", is left as it is, and the branch at 156
				// depends on that.
				bIsMainValidData = false;
			}

			if (bIsMainValidData) {
				intentNowData[0] = df.format(mainValueDouble);
			}
			boolean bIsSubValidData = true;
			double subValueDouble = 0;
			try {
				subValueDouble = Double.parseDouble(intentNowData[3]);
			} catch (NumberFormatException e) {
				bIsSubValidData = false;
			}

			if (bIsSubValidData) {
				intentNowData[3] = df.format(subValueDouble);
			}
			
			// アラーム処理
			// 条件の設定がある場合のみ、アラームチェッククラスを生成する。
			String condition_temp = sharedPreferences.getString("conditionList_no" + selectScheduleNo, getString(R.string.no_setting));
			if (!condition_temp.equals(getString(R.string.no_setting))) {
				// The checker is created once, on the first reading whose schedule has a
				// condition, and is then reused for later readings.
				if (m_alarmCheck == null)
					// 判定処理 trueなら何もせず、falseならダイアログを表示をリターン時に行う
					m_alarmCheck = new AlarmCheck(sharedPreferences, mHandler, this);
			}
			// A false result from valueCheck means the reading breaks the condition; in every
			// other case the icon is reset to the "off" state.
			if (!unit_temp.equals(getString(R.string.no_setting)) && !m_alarmCheck.valueCheck(intentNowData, true)) {
				// メニューアイコンをアラーム発報中に変更
				alarmButton.setIcon(R.drawable.ic_menu_alarm);

				// Alarm rows are written only while requested recording is running (rec_sdWidget
				// set); the alarm file is created on the first alarm and kept for later ones.
				if (sharedPreferences.getBoolean("alert_save_no" + selectScheduleNo, false)) {
					// 希望時保存
					// 希望時保存が設定されている場合
					if (rec_sdWidget != null) {
						if (alarm_rec_sdWidget == null) {
							String comment = sharedPreferences.getString("comment_no" + selectScheduleNo, getString(R.string.no_setting));
							// まだ希望時保存ファイルが作成されていない場合
							alarm_rec_sdWidget = new SdcardWidget(true, deviceName, comment, true, sharedPreferences, this);
						}
						
			            // An overload writes "OL" in place of the numbers, and I0R-100 rows use a
			            // different column order from other meters.
			            if(intentNowData[0].equals("OL")) {
			            	if (deviceName.equals("I0R-100")) {
			            		alarm_rec_sdWidget.sdcardWrite_I0R100(alarm_rec_dataNo, temp_sdWidget.getNowDate(0), "OL", intentNowData[2]+intentNowData[1], "OL", intentNowData[2]+intentNowData[1], intentNowData[4], intentNowData[6]+"V\n");
			            		alarm_rec_dataNo++;
			            	} else {
			            		alarm_rec_sdWidget.sdcardWrite_700(alarm_rec_dataNo, "OL", intentNowData[2]+intentNowData[1], intentNowData[3], intentNowData[5]+intentNowData[4], temp_sdWidget.getNowDate(0)+"\n");
			            		alarm_rec_dataNo++;
			            	}
			            } else {
			            	if (deviceName.equals("I0R-100")) {
			            		alarm_rec_sdWidget.sdcardWrite_I0R100(alarm_rec_dataNo, temp_sdWidget.getNowDate(0), intentNowData[0], intentNowData[2]+intentNowData[1], intentNowData[5], "mA", intentNowData[4], intentNowData[6]+"V\n");
			            		alarm_rec_dataNo++;
			            	} else {
			            		alarm_rec_sdWidget.sdcardWrite_700(alarm_rec_dataNo, intentNowData[0], intentNowData[2]+intentNowData[1], intentNowData[3], intentNowData[5]+intentNowData[4], temp_sdWidget.getNowDate(0)+"\n");
			            		alarm_rec_dataNo++;
			            	}
			            }
					}
				}
			} else {
				// メニューアイコンをアラーム解除に変更
				alarmButton.setIcon(R.drawable.ic_menu_alarm_off);
			}
			
			String msgFileData;
			// Debug rows hold a random value in [0, 1) and never touch the receive list, so this
			// path returns false from the final line.
			if (debug_mode) {
				// テストモード(デバッグ用)
				global_data = new Random().nextDouble() / 2 * 2;
				temp_sdWidget.sdcardWrite(dataNo, ""+global_data, temp_sdWidget.getNowDate(0), "n" + "\n");
    			dataNo = dataNo + 1;
    		} else {

    			// 受信データ追加
    			
        		String[] nowData = intentNowData;
        		String[] writeData = new String[3];
    			
        		// An empty main value records nothing and returns false, although the display and
        		// alarm steps above have already run.
        		if (!nowData[0].equals("")) {
        			if (nowData[0].equals("OL")) {
        				// オーバーロード時の処理
    					// 受信リスト
            			writeData[0] = String.valueOf(rwm.receiveBufPoint + 1);
            			// 表示文字列
            			writeData[1] = "OL" + " " + nowData[2] + nowData[1] + "," + nowData[3] + " " + nowData[5] + nowData[4];
                	                			
                    	writeData[2] = temp_sdWidget.getNowDate(0);
                    	// ファイル保存
            			msgFileData =  "OL" + ","  + nowData[2] + nowData[1] + "," + nowData[3] + "," + nowData[5] + nowData[4];
            			
            			// データ単位整合性チェック
            			if (!sharedPreferences.getBoolean("pYAutoScale", true)) {
            				// Y軸スケールが自動設定OFFの場合のみ、実行
	            			if(!unitCheck.integrityCheck(nowData[2] + nowData[1])){
	            				// The flag is not cleared here, so the unit order dialog is shown
	            				// at most once however many bad rows follow.
	            				if (unitErrorDialogFlag == false) {
	                				// データ単位の順番が正しくないのでダイアログを表示する。
	                				unitErrorDialogFlag = true;
	                				y_scaleUnitErrorDialog();
	            				}
	            			}
            			}
            			
            			// I0R-100 rows carry the extra fields 4, 5 and 6 only when the array is
            			// longer than four.
            			if (deviceName.equals("I0R-100") && nowData.length > 4) {
                			rwm.receiveListString.add(writeData[0] + "," + writeData[1] + "," + writeData[2] + "," + nowData[4] + "," + nowData[5] + "," + intentNowData[6]);
                    	} else {
                			rwm.receiveListString.add(writeData[0] + "," + writeData[1] + "," + writeData[2]);
                    	}
        				
            			updatedReceiveList = true;
            			// While the screen is rotating or recording is stopped, only the on-screen
            			// list is skipped; the receive list and files still get the row.
            			if(rotateState == false && stopFlag == false){
    	        			if (deviceName.equals("I0R-100") && i0r_state) {
    	        				addDataList(writeData[0], writeData[1] + "," + nowData[5], writeData[2]);
    		        		} else {
    		        			addDataList(writeData[0], writeData[1], writeData[2]);
    		        		}
        	    			listNowNo++;
        				}
            			
        				if (rec_sdWidget != null) {
        					// 希望時保存
        					if (deviceName.equals("I0R-100")) {
        						rec_sdWidget.sdcardWrite_I0R100(rec_dataNo, temp_sdWidget.getNowDate(0), "OL", nowData[2]+nowData[1], "OL", nowData[2]+nowData[1], nowData[4], nowData[6]+"V\n");
        					} else {
        						rec_sdWidget.sdcardWrite_700(rec_dataNo, "OL", nowData[2]+nowData[1], nowData[3], nowData[5]+nowData[4], temp_sdWidget.getNowDate(0)+"\n");
        					}
        					rec_dataNo = rec_dataNo + 1;
        				}
            			// Overload rows always go to the temporary file as one comma-joined
            			// string, whatever the meter, unlike the normal path at 262.
            			temp_sdWidget.sdcardWrite(dataNo, msgFileData, temp_sdWidget.getNowDate(0), "\n");
        				dataNo = dataNo + 1;
        				rwm.receiveBufPoint++;
                		// Once the receive list holds more than 61440 entries, deleteReceiveBuf is
                		// called to trim the buffer.
                		if (rwm.receiveListString.size() > 61440) {
                			// 受信リストが上限件数を超えた場合は受信バッファを整理する
                			rwm.deleteReceiveBuf();
    	        		}
            			return true;
        			} else {
        				// マルチメータ表示の場合の処理
    					// 受信リスト
            			writeData[0] = String.valueOf(rwm.receiveBufPoint + 1);
            			// 表示文字列
            			writeData[1] = nowData[0]
            					+ " " + nowData[2] + nowData[1]
            							+ ","
            									+ nowData[3] + " " + nowData[5] + nowData[4];
            			writeData[2] = temp_sdWidget.getNowDate(0);

            			// データ単位整合性チェック
            			if (!sharedPreferences.getBoolean("pYAutoScale", true)) {
            				// Y軸スケールが自動設定OFFの場合のみ、実行
	            			if(!unitCheck.integrityCheck(nowData[2] + nowData[1])){
	            				if (unitErrorDialogFlag == false) {
	                				// データ単位の順番が正しくないのでダイアログを表示する。
	                				unitErrorDialogFlag = true;
	                				y_scaleUnitErrorDialog();
	            				}
	            			}
            			}
            			
            			// Same gating as at 186: the on-screen list and listNowNo are left alone
            			// while rotating or stopped.
            			if(rotateState == false && stopFlag == false){
    	        			if (deviceName.equals("I0R-100") && i0r_state) {
    		        			// 電流値を付加する
    		        			String i0r_temp = String.valueOf(Double.valueOf(nowData[5]));
    		        			addDataList(writeData[0], writeData[1] + "," + i0r_temp + "mA", writeData[2]);
    		        		} else {
    		        			addDataList(writeData[0], writeData[1], writeData[2]);
    		        		}
        	    			listNowNo++;
        				}
        				
        				if (deviceName.equals("I0R-100") && nowData.length > 4) {
                			rwm.receiveListString.add(writeData[0] + "," + writeData[1] + "," + writeData[2] + "," + nowData[4] + "," + nowData[5] + " mA" + "," + intentNowData[6]);
                    	} else {
                			rwm.receiveListString.add(writeData[0] + "," + writeData[1] + "," + writeData[2]);
                    	}
        				updatedReceiveList = true;
                		
                		if (rec_sdWidget != null) {
        					// 希望時保存
                			if (deviceName.equals("I0R-100")) {
                				rec_sdWidget.sdcardWrite_I0R100(rec_dataNo, temp_sdWidget.getNowDate(0), nowData[0], nowData[2]+nowData[1], nowData[5], "mA", nowData[4], nowData[6]+"V\n");
                			} else {
                				rec_sdWidget.sdcardWrite_700(rec_dataNo, nowData[0], nowData[2]+nowData[1], nowData[3], nowData[5]+nowData[4], temp_sdWidget.getNowDate(0)+"\n");
                			}
        					rec_dataNo = rec_dataNo + 1;
        				}
                		// The temporary file always gets the row, and uses the same
                		// device-specific layout as the requested file above.
                		if (deviceName.equals("I0R-100")) {
                			temp_sdWidget.sdcardWrite_I0R100(dataNo, temp_sdWidget.getNowDate(0), nowData[0], nowData[2]+nowData[1], nowData[5], "mA", nowData[4], nowData[6]+"V\n");
                		} else {
                			temp_sdWidget.sdcardWrite_700(dataNo, nowData[0], nowData[2]+nowData[1], nowData[3], nowData[5]+nowData[4], temp_sdWidget.getNowDate(0)+"\n");
                    	}
        				
            			dataNo = dataNo + 1;
            			rwm.receiveBufPoint++;
                		if (rwm.receiveListString.size() > 61440) {
                			// 受信リストが上限件数を超えた場合は受信バッファを整理する
                			rwm.deleteReceiveBuf();
    	        		}
            			return true;
        			}
        		} else {
        			return false;
        		}
    		}
		} catch (Exception e) {
			// Any failure, such as an array shorter than the indexes used, ends up here; the
			// return value then shows whether the row reached the receive list first.
			e.printStackTrace();
    		if (debug_toast != null) {
    			// Cancelling the previous toast keeps repeated failures from stacking messages on
    			// screen.
    			debug_toast.cancel();
    		}
    		debug_toast = Toast.makeText(MainActivity.this, "addData() Exception!", Toast.LENGTH_SHORT);
    		debug_toast.show();
		}
		return updatedReceiveList;
	}

	/* package */ Handler    m_digital_Handler;
	/* package */ Runnable   graphShowRun;
    // 回転中フラグ
	/* package */ boolean    rotateState;

	/* package */ boolean    m_digital_showFlag;

	/* package */ boolean    unitErrorDialogFlag; // データ単位順番不正確認フラグ

	// アラーム用ボタン
	/* package */ MenuItem alarmButton;

	/**
	 * 温度単位を含む文字列を単位のみに変換する
	 * oC を含む → oC
	 * oF を含む → oF
	 * @param inStr	変換元文字列
	 */
	private String chgUnitString(String inStr) {
		// Only the unit is kept, e.g. "25.3oC" becomes "oC"; oC is checked before oF, and strings
		// with neither are returned unchanged.
		String chgUnitStr = inStr;
		if (chgUnitStr.indexOf("oC") != -1) {
			chgUnitStr = "oC";
		} else if (chgUnitStr.indexOf("oF") != -1) {
			chgUnitStr = "oF";
		}
		return chgUnitStr;
	}

	private String deviceName;

	// 停止中はデータリストへ追加しない
	private boolean stopFlag;

	/* package */ boolean i0r_state;

	// デバッグモード(乱数データを書き込む)
	private boolean debug_mode;
	/* package */ Toast debug_toast;

	/**
	 * Static, so the value lasts beyond one activity instance; while it is true, getColor returns
	 * grey for every name.
	 */
	private static boolean bIsLoadedData = false;
    
	/** 表示色を返す
	 * 
	 */
	private int getColor(String colorStr) {
		// Names that match none of the colour strings fall back to black.
		int color = Color.BLACK;
		if (bIsLoadedData) {
			return Color.rgb(69, 69, 69);	// 灰色
		}
		
		// 色選択がされている場合はその色に変更する
		if (colorStr.equals(getString(R.string.Blue))) {
			color = Color.rgb(0, 0, 128);
		} else if (colorStr.equals(getString(R.string.Yellow))) {
			color = Color.rgb(200, 200, 0);
		} else if (colorStr.equals(getString(R.string.Green))) {
			color = Color.rgb(0, 85, 0);
		} else if (colorStr.equals(getString(R.string.White))) {
			color = Color.WHITE;
		}
		return color;
	}

	private void graphStop() {
		// グラフ表示動作を停止する
		if (graphShowRun != null) {
			// Clearing the reference after removing the callbacks makes a second call do nothing
			// and lets a later start post a fresh runnable.
			mHandler.removeCallbacks(graphShowRun);
			graphShowRun = null;
		}
	}
}
