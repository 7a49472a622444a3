/*
 * Runs the meter's main screen, where menu selections connect, disconnect, record, pick schedules,
 * load saved data and show a graph cursor. The methods share their state through fields. rwm holds
 * the received comma-separated lines and the visible window indices
 * (receiveBufShowBottom/receiveBufShowTop). communicationFlag and rec_sdWidget decide which
 * actions are allowed or answered with an error dialog. restart() resets that state before a new
 * connection when loaded data was being shown. cursorShow and cursorDelete toggle a paused cursor
 * view and then re-anchor the window to the newest data. Schedule choices are kept in shared
 * preferences and re-applied to the alarm checker and the read-write thread while connected.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.preference.MyOtherPreferenceActivity;
import jp.co.obronor.PC7DMM.preference.MyPreferenceActivity;
import jp.co.obronor.PC7DMM.preference.MyTimePreferenceActivity;
import jp.co.obronor.PC7DMM.widget.SdcardLoad;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class MainActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener, GestureDetector.OnDoubleTapListener,
		AbsListView.OnScrollListener {

	// Variable for graph drawing
	private static int MAX_SHOW_DATA_NUM = 20;

	// Loaded data flag
	private static boolean bIsLoadedData = false;

	/** boundService */
	private ConnectService mBoundService;

	//Preferences
	SharedPreferences sharedPreferences;

	//Recording widgets
	SdcardWidget rec_sdWidget,temp_sdWidget;

	//Menu buttons
	MenuItem scheduleSelectButton,stateButton,connectButton,disconnectButton;

	//Status
	boolean communicationFlag,reconnectFlag,scheduleFlag,cursorState,i0r_drawLineFlag;

	// Pause flag
	private boolean stopFlag;

	//Table adapter
	ListAdapter adapter;

	//Device name
	private String deviceName;

	// Scroll started
	public boolean scrollStartFlag;

	//Activity state
	boolean rotateState,rotateLockFlag;

	private Handler mHandler;

	// Time count
	Runnable timeCountRun;
	int stopCount;

	//Common class
	ReadWriteThread rwm;
	AlarmCheck m_alarmCheck;
	DialogBundle m_dialogBundle;
	UnitCheck unitCheck;

	//Cursor View
	private ImageView mCursorView,mImageView,mCursorPointView;
	/**
	 * Scales the window width in cursorDelete, e.g. 20 * 1.5 gives a 30-entry window.
	 */
	private double factorX;
	TextView cursorText;

	// For debug
	private boolean debug_mode;

	//Graph label
	TextView bottomScale0,bottomScale1,bottomScale2,bottomScale3,bottomScale4,
	leftScale1,leftScale2,leftScale3,leftScale4,unitText,unitTextSub,i0Text;


	// Graphics
	int graphShowHeight,graphShowWidth;

	// Data number
	Long dataNo;



	/* ========================================================== */
	//Menu UIイベント
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every case falls through to the same return false, whether or not the item was handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId())  {
		case R.id.menu_connect:
			//リストビューのスクロールを最新にする
			restart();

			// 接続
			if(debug_mode == false){
				// When rwm is still null, only the service bind happens and the connect/disconnect
				// buttons are left as they are.
				if(rwm != null){
					rwm.startMeasure();
					connectButton.setVisible(false);
					disconnectButton.setVisible(true);
				}
				//boundServiceをBIND
				doBindService();
			}

			break;

		case R.id.menu_disconnect:
			// Disconnect acts only while communicating; during a recording an error dialog is
			// shown instead of posting message 12 to mHandler.
			if(communicationFlag){
				// 切断処理
				if(rec_sdWidget == null)
					mHandler.obtainMessage(12).sendToTarget();
				else
					m_dialogBundle.gettingError_dialog(this);
			}

			break;

		case R.id.menu_rotate:
			rotateLock(item);
			break;

		// The recording dialog is only offered while communicating.
		case R.id.menu_rec_stop:
			// タイマー録画モード処理
			if(communicationFlag)
				rec_dialog(item);
			else
				m_dialogBundle.recError_dialog(this);

			break;

		case R.id.menu_schedule_select:
			// 測定タイマー設定画面
			if(rec_sdWidget == null){
				Intent nextActivity = new Intent(this, MyTimePreferenceActivity.class);
				nextActivity.putExtra("scheduleNo", 0);
				startActivityForResult(nextActivity, 1);
			}else
				m_dialogBundle.scheduleChangeError_dialog(this);
			break;

		case R.id.menu_dataload:
			// データロード画面
			String sdStatus = Environment.getExternalStorageState();
			// The final equals(MEDIA_MOUNTED) test alone decides the outcome, so the load dialog
			// opens only when storage is mounted.
			if (!sdStatus.equals(Environment.MEDIA_REMOVED) && !sdStatus.equals(Environment.MEDIA_UNMOUNTED)
					&& sdStatus.equals(Environment.MEDIA_MOUNTED)){
				load_dialog();
			}
			break;

		case R.id.menu_detail_setting:
			// 詳細設定画面
			if(rec_sdWidget == null){
				Intent nextActivity = new Intent(this, MyPreferenceActivity.class);
				nextActivity.putExtra("scheduleNo", 0);
				// Stores scheduleNo 0 in this activity's private preferences, besides passing it
				// as an extra.
				getPreferences(MODE_PRIVATE).edit().putInt("scheduleNo", 0).commit();
				startActivity(nextActivity);

				// 再設定
				if((rwm != null) && (communicationFlag)){
					rwm.intervalSetting(deviceName);
				}

			}else{
				m_dialogBundle.saveSettingChangeError_dialog(this);
			}
			break;

		case R.id.menu_other_setting:
			//その他の設定
			Intent otherIntent = new Intent(this, MyOtherPreferenceActivity.class);
			startActivityForResult(otherIntent,0);

			break;

		case R.id.menu_help:
			//ヘルプ画面
			// ヘルプダイアログ
			Intent nextIntent = new Intent(this, HelpDialog.class);
			startActivity(nextIntent);
			break;

		case R.id.menu_cursor_show:
			// カーソル表示
			if(rwm != null){
				// A cursor needs at least one received line; otherwise an error dialog is shown.
				if(rwm.receiveListString.size() > 0) cursorShow();
				else m_dialogBundle.cursorShowErrorDialog(this);
			}else {
				m_dialogBundle.cursorShowErrorDialog(this);
			}
			break;
		}

		return false;
	}



	/* ========================================================== */
	/* 設定の初期化 */
	/* ========================================================== */
	// 設定の初期化
	private void restart(){
		// Nothing happens unless loaded data was flagged and rwm exists.
		if(bIsLoadedData){
			bIsLoadedData = false;
			if(rwm != null){
				rwm.receiveListString.clear();
				// After the clear, the list is replaced with an empty one, so top and point both
				// become 0 and the window starts empty.
				rwm.receiveListString = new ArrayList<String>();
				rwm.receiveBufShowBottom = 0;
				rwm.receiveBufShowTop = rwm.receiveListString.size();
				rwm.receiveBufPoint = rwm.receiveListString.size();
				dataNo = (long) 1;
				scrollStartFlag = false;

				cursorDelete();

				deviceName = "PC7";
				//プリファレンス処理
				temp_sdWidget = new SdcardWidget(false,deviceName,null,sharedPreferences,this);
				// The alarm checker is rebuilt only when the selected schedule has a stored
				// condition, so it is not replaced when the condition is unset.
				int selectScheduleNo = sharedPreferences.getInt("selectScheduleNo", 0);
				String condition_temp = sharedPreferences.getString("conditionList_no"+selectScheduleNo,getString(R.string.no_setting));
				if(!condition_temp.equals(getString(R.string.no_setting))){
					//Alarmチェック クラス
					m_alarmCheck = new AlarmCheck(sharedPreferences, mHandler, this);
				}

				// 一時停止用
				stopFlag = false;
				//単位チェック＆再生成
				unitCheck = new UnitCheck();

				// With auto scale off, the stored Y-scale unit is passed to the fresh UnitCheck.
				boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
				if(!autoScaleFlag){unitCheck.integrityCheck(sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting)));}

				connectButton.setVisible(false);
				disconnectButton.setVisible(true);

				if((adapter != null) && (adapter.getCount()>0)){
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				// reconnectFlag becomes true at the end of the first restart, so every later
				// restart clears the preview bitmap and scale labels; bottomScale0 and
				// bottomScale4 are cleared only when rotateState is set.
				if(reconnectFlag){
					//プレビューの削除
					bitmapCreateInit(graphShowHeight, graphShowWidth);

					//単位の削除
					bottomScale1.setText(getString(R.string.space));
					bottomScale2.setText(getString(R.string.space));
					bottomScale3.setText(getString(R.string.space));
					unitText.setText(getString(R.string.space));
					unitTextSub.setText(getString(R.string.space));
					leftScale1.setText(getString(R.string.space));
					leftScale2.setText(getString(R.string.space));
					leftScale3.setText(getString(R.string.space));
					leftScale4.setText(getString(R.string.space));

					if(rotateState){
						bottomScale0.setText(getString(R.string.space));
						bottomScale4.setText(getString(R.string.space));
					}
				}else if((deviceName.equals("I0R-100")) && (rotateState)){
					i0Text.setVisibility(View.VISIBLE);
				}
				endWait();
				reconnectFlag = true;
				// This dereferences mBoundService, so the service must already be bound when
				// restart runs with loaded data.
				mBoundService.setReadWriteThread(rwm);
			}
		}
	}

	// スケジュールボタンの変更
	private void sheduleSelectButtonPic(){
		// The schedule icon follows only the schedule_Is_On preference.
		boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
		if(is_schedule_flag){
			scheduleSelectButton.setIcon(R.drawable.ic_action_schedule_no0);
		}else{
			scheduleSelectButton.setIcon(R.drawable.ic_menu_manual);
		}
	}

	// 録画ボタンの変更
	private void recStateButtonPic(){
		// Four icon states: schedule waiting or recording (by scheduleFlag), and in manual mode no
		// icon or the recording icon (by rec_sdWidget).
		boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
		if(is_schedule_flag){
			//スケジュール録画の場合
			//スケジュール待機
			if(!scheduleFlag) stateButton.setIcon(R.drawable.ic_menu_schedule_rec_wait);
			//スケジュール録画
			else stateButton.setIcon(R.drawable.ic_menu_schedule_rec);
		}else{
			//マニュアルモード
			if(rec_sdWidget == null) stateButton.setIcon(null);
			else stateButton.setIcon(R.drawable.ic_menu_manual_rec);
		}
	}

	/*====================================*/
	// カーソル表示
	/*====================================*/
	private void cursorShow(){

		if(rwm != null){
			// Acts as a toggle: if the cursor is already shown, or no data exists, the cursor is
			// removed instead.
			if(!cursorState && (rwm.receiveListString.size() >= 1)){
				cursorText.setVisibility(View.VISIBLE);
				mCursorPointView.setVisibility(View.VISIBLE);

				mImageView = (ImageView)findViewById(R.id.cursorLine_view);
				mImageView.setOnTouchListener(this);
				cursorState = true;
				mCursorView = (ImageView)findViewById(R.id.cursorView);
				mCursorView.setOnTouchListener(this);
				// After scrolling has started, the cursor begins at the window's bottom index;
				// otherwise it begins at entry 0.
				if(scrollStartFlag)	cursorTextCreate(rwm.receiveBufShowBottom);
				else cursorTextCreate(0);
				cursorBitmapCreate();
				// Setting stopFlag pauses the display, and any pending time-count runnable is
				// cancelled and its count reset.
				stopFlag = true;
				if(communicationFlag  && (scrollStartFlag)){
					Toast.makeText(this,  getString(R.string.stop_scroll), Toast.LENGTH_SHORT).show();
				}

				if(timeCountRun != null){
					stopCount = 0;
					mHandler.removeCallbacks(timeCountRun);
					timeCountRun = null;
				}

			}else{
				cursorDelete();
			}

		}
	}

	/*====================================*/
	// カーソル表示削除
	/*====================================*/
	private void cursorDelete(){
		// スケールの再表示
		if(cursorState && (rwm != null)){

			// Runs only when a cursor is shown, so repeated calls (e.g. from restart) are
			// harmless.
			cursorState = false;
			mCursorView.setImageBitmap(null);
			mCursorView.setOnTouchListener(null);

			mImageView.setImageBitmap(null);
			cursorText.setVisibility(View.GONE);
			mCursorPointView.setVisibility(View.GONE);
			stopFlag = false;

			if(communicationFlag){
				if((rwm.bIsStart()) && (mBoundService != null))
					Toast.makeText(this, getString(R.string.restart_scroll), Toast.LENGTH_SHORT).show();

				// Re-anchors the window to the newest data, e.g. 100 entries with factorX 1 gives
				// top 100 and bottom 80; with 10 entries, 10 - 20 < 0 so bottom becomes 0.
				rwm.receiveBufShowTop = rwm.receiveListString.size();
				if((rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX) < 0){
					rwm.receiveBufShowBottom = 0;
				}else{
					rwm.receiveBufShowBottom = (int) (rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX);
				}
			}

			//プレビューの削除
			bitmapCreateInit(graphShowHeight, graphShowWidth);
			// The preview is cleared before redrawing, so the cursor image does not remain on the
			// graph.
			upDataGraph(false);
		}
	}

	/*====================================*/
	// カーソル表示
	/*====================================*/
	private void cursorTextCreate(int pointer){
		if(rwm != null){
			String[] tempString;
			// A pointer at or past the end falls back to the last entry, e.g. size 5 with pointer
			// 5 reads index 4; cursorShow guarantees the list is non-empty.
			if(rwm.receiveListString.size() <= pointer){
				tempString = rwm.receiveListString.get(pointer-1).split(",");
			}else{
				tempString = rwm.receiveListString.get(pointer).split(",");
			}

			/*====================================*/
			// 日付と時間に分離
			/*====================================*/

			String[] tempDeta;
			// Each line is comma-separated: field 1 is shown as the value, and the timestamp is
			// field 3, or field 2 when i0r_drawLineFlag is set.
			if(!i0r_drawLineFlag){
				tempDeta = tempString[3].split(" ");
			}else{
				tempDeta = tempString[2].split(" ");
			}

			// The date is split on "/" and only its second and third parts are shown, followed by
			// the time part taken after the space.
			String[] workSpace = tempDeta[0].split("/");
			String text = tempString[1]+"\n"+workSpace[1]+"/"+workSpace[2]+"\n"+tempDeta[1];


			// 文字サイズ指定
			cursorText.setTextColor(Color.WHITE);
			cursorText.setTextSize(15.0f);
			cursorText.setGravity(Gravity.CENTER);
			cursorText.setText(text);
		}
	}

	private void rotateLock(MenuItem item) {
		// Locks the current orientation; for any other orientation value no request is made, but
		// the flag and icon still switch to locked.
		if(!rotateLockFlag){
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			rotateLockFlag = true;
			item.setIcon(R.drawable.ic_menu_rotate_lock);
			Toast.makeText(this, getString(R.string.prohibit_rotation), Toast.LENGTH_SHORT).show();
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			rotateLockFlag = false;
			item.setIcon(R.drawable.ic_menu_rotate_unlock);
			Toast.makeText(this, getString(R.string.auto_rotation), Toast.LENGTH_SHORT).show();
		}
	}
	private void failureDialog(){
		AlertDialog.Builder failureDialog = new AlertDialog.Builder(this);
		failureDialog.setIcon(R.drawable.ic_launcher);
		failureDialog.setTitle("接続に失敗しました。");
		failureDialog.setMessage("端末設定や、接続可能な距離にあるかを確認してください。");
		// The OK button only dismisses the dialog.
		failureDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		failureDialog.show();
	}

	//スケジュール選択ダイアログ
	public void schedule_dialog(){

		final CharSequence[] numbers = {getString(R.string.manual), "No.1", "No.2", "No.3", "No.4", "No.5"};
		AlertDialog.Builder ScheduleDialog = new AlertDialog.Builder(this);
		ScheduleDialog.setIcon(R.drawable.ic_launcher);
		ScheduleDialog.setTitle(getString(R.string.manual2));

		ScheduleDialog.setItems(numbers, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String scheduleSummry = getString(R.string.no_setting);
				// Choice 0 is manual and needs no check; choices 1 to 5 read that schedule's keys,
				// suffixed by the number.
				if(which != 0){
					String start_date = sharedPreferences.getString("schedule_start_date_no"+which,
							getString(R.string.no_setting));
					String start_time = sharedPreferences.getString("schedule_start_time_no"+which,
							getString(R.string.no_setting));

					String end_date = sharedPreferences.getString("schedule_end_date_no"+which,
							getString(R.string.no_setting));
					String end_time = sharedPreferences.getString("schedule_end_time_no"+which,
							getString(R.string.no_setting));
					String capture_unit = sharedPreferences.getString("captureUnit_no"+which,
							getString(R.string.no_setting));
					boolean everyday_flag =sharedPreferences.getBoolean("everyday_save_no"+which, false);


					// An everyday schedule needs start time, end time and capture unit; a one-off
					// schedule also needs start and end dates.
					if(everyday_flag){
						if((start_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(end_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(capture_unit.equalsIgnoreCase(getString(R.string.no_setting))) ){
							scheduleSummry = getString(R.string.no_setting);
						}else scheduleSummry = getString(R.string.setting);
					}else if(everyday_flag == false){
						if((start_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(start_date.equalsIgnoreCase(getString(R.string.no_setting))) ||(end_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(end_date.equalsIgnoreCase(getString(R.string.no_setting))) ||(capture_unit.equalsIgnoreCase(getString(R.string.no_setting))) ){
							scheduleSummry = getString(R.string.no_setting);
						}else scheduleSummry = getString(R.string.setting);
					}

				}
				// An incomplete numbered schedule opens noScheduleDialog, and the selection is not
				// saved.
				if((scheduleSummry.equals(getString(R.string.no_setting))) && (which != 0)){
					// NO SETTING
					m_dialogBundle.noScheduleDialog(MainActivity.this,which);
				}else{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("selectScheduleNo", which);
					editor.apply();
					sheduleSelectButtonPic();
					recStateButtonPic();
					// While connected, the alarm checker is rebuilt and the interval re-applied so
					// the new schedule takes effect; this dereferences rwm.
					if(communicationFlag){
						//Alarmチェック クラス
						m_alarmCheck = new AlarmCheck(sharedPreferences, mHandler, MainActivity.this);
						rwm.intervalSetting(deviceName);
					}
				}
			}
		});
		ScheduleDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		ScheduleDialog.show();
	}

	//データロードダイアログ
	public void load_dialog(){
		// The loader gets the current communicationFlag and mHandler, so it can post back to this
		// activity.
		SdcardLoad sdcardLoad = new SdcardLoad(this,mHandler,communicationFlag,sharedPreferences);
		sdcardLoad.createDialog().show();
	}
}
