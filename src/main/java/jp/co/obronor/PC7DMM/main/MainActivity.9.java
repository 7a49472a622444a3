package jp.co.obronor.PC7DMM.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnTouchListener,View.OnClickListener,GestureDetector.OnDoubleTapListener,AbsListView.OnScrollListener{

	int graphShowHeight;
	int graphShowWidth;
	private double factorX;


	private static  ProgressDialog waitDialog;
	private static int MAX_SHOW_DATA_NUM = 20;
	private static boolean DEVICE_INIT_FINISHED=false;

	private Handler mHandler;
	private ConnectService mBoundService;

	private ServiceConnection mConnection;

	private boolean mIsBound;

	MenuItem connectButton, disconnectButton;

	Long rec_dataNo;

	int dayCount;

	ReadWriteThread rwm;

	private String deviceName;


	private boolean FIRST_INIT_FINISHED=false;
	private static boolean bIsLoadedData = false;

	boolean rotateState =false;

	SdcardWidget rec_sdWidget, alarm_rec_sdWidget;

	ScheduleTimer scheduleTimer;

	boolean scheduleFlag;

	TextView bottomScale0, bottomScale1, bottomScale2, bottomScale3, bottomScale4;

	boolean unitErrorDialogFlag,  m_digital_showFlag;

	DialogBundle m_dialogBundle ;


	SharedPreferences sharedPreferences;


    /** グラフ上下の数値更新処理*/
	public void  bottomDateUpData(int receiveBufShowBottom, int receiveBufShowTop ){
		if(rwm!=null){
			int datePointer=(int) (((graphShowWidth/4)/( graphShowWidth/( ( MAX_SHOW_DATA_NUM)*factorX))));
			int dateInterval=(receiveBufShowTop-receiveBufShowBottom)/4;
			int DATA_OFFSET = 3;
			if(scrollStartFlag == false){
				if(datePointer>0){
					if(rotateState == true){
						String[] tempStr= rwm.receiveListString.get(0).split(",");
						bottomScale0.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));

						tempStr = rwm.receiveListString.get(rwm.receiveListString.size()-1).split(",");
						bottomScale4.setText(tempStr[1]);
					}
					if((receiveBufShowTop) > (datePointer-1)){
						String[] tempStr= rwm.receiveListString.get(datePointer -1).split(",");
						bottomScale1.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						if((receiveBufShowTop) > (datePointer*2-1)){
							tempStr= rwm.receiveListString.get(datePointer*2 -1).split(",");
							bottomScale2.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
							if((receiveBufShowTop) > (datePointer*3-1)){
								tempStr= rwm.receiveListString.get(datePointer*3 -1).split(",");
								bottomScale3.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
							}else{
								bottomScale3.setText("");
							}
						}else{
							bottomScale2.setText("");
							bottomScale3.setText("");
						}
					}else{
						bottomScale1.setText("");
						bottomScale2.setText("");
						bottomScale3.setText("");
					}
				}else{
					if(rotateState == true){
						String[] tempStr= rwm.receiveListString.get(0).split(",");
						bottomScale0.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));

						tempStr = rwm.receiveListString.get(rwm.receiveListString.size()-1).split(",");
						bottomScale4.setText(tempStr[1]);
					}
					if(rwm.receiveBufShowTop > datePointer ){
						String[] tempStr= rwm.receiveListString.get(datePointer +1).split(",");
						bottomScale1.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						if(rwm.receiveBufShowTop > datePointer){
							tempStr= rwm.receiveListString.get(datePointer +2).split(",");
							bottomScale2.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
							if(rwm.receiveBufShowTop > datePointer){
								tempStr= rwm.receiveListString.get(datePointer +3).split(",");
								bottomScale3.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
							}else{
								bottomScale3.setText("");
							}
						}else{
							bottomScale2.setText("");
							bottomScale3.setText("");
						}
					}else{
						bottomScale1.setText("");
						bottomScale2.setText("");
						bottomScale3.setText("");
					}
				}
			}else{
				int datePointer1=receiveBufShowBottom+dateInterval;
				int datePointer2=receiveBufShowBottom+dateInterval*2;
				int datePointer3=receiveBufShowBottom+dateInterval*3;
				if(datePointer1 > 0 || datePointer2 > 0|| datePointer3 > 0){
					if(datePointer>0){
						if(rotateState == true){
							String[] tempStr= rwm.receiveListString.get(receiveBufShowBottom).split(",");
							bottomScale0.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));

							tempStr = rwm.receiveListString.get(receiveBufShowTop-1).split(",");
							bottomScale4.setText(tempStr[1]);
						}
						String[] tempStr= rwm.receiveListString.get(datePointer1-1).split(",");
						bottomScale1.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						tempStr= rwm.receiveListString.get(datePointer2-1).split(",");
						bottomScale2.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						tempStr= rwm.receiveListString.get(datePointer3-1).split(",");
						bottomScale3.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
					}else{
						if(rotateState == true){
							String[] tempStr= rwm.receiveListString.get(receiveBufShowBottom).split(",");
							bottomScale0.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));

							tempStr = rwm.receiveListString.get(receiveBufShowTop-1).split(",");
							bottomScale4.setText(tempStr[1]);
						}
						String[] tempStr= rwm.receiveListString.get(datePointer1-1).split(",");
						bottomScale1.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						tempStr= rwm.receiveListString.get(datePointer2-1).split(",");
						bottomScale2.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						tempStr= rwm.receiveListString.get(datePointer3-1).split(",");
						bottomScale3.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));

					}
				}
			}

		}
	}

	/**デバイスの回転状態を確認*/
	public boolean nowRotateState(){
		boolean rotateState = false;
		Configuration config = getResources().getConfiguration();
		if  (config.orientation == Configuration.ORIENTATION_PORTRAIT){
			rotateState = false;
		}else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			rotateState = true;
		}
		return rotateState ;
	}

	/***************************************************************************
	 * Methods
	 ***************************************************************************/
	/**
	 * bindService
	 * 呼んだクラスの、ServiceConnection mConnection をバインドする
	 */
	void doBindService() {//ConnectService用
		bindService(new Intent(MainActivity.this, ConnectService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * unbindService
	 */
	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	/***************************************************************************
	 * OS Callback
	 ***************************************************************************/
	/*
	 * キーが押された時
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = e.getKeyCode();
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					end_dialog(); //終了のダイアログ
					break;
			}
		}
		return super.dispatchKeyEvent(e);
	}

	/***************************************************************************
	 * User Define Method
	 ***************************************************************************/

	private final BroadcastReceiver mPermissionReceiver;

	/**
	 * 終了ダイアログ
	 */
	private void end_dialog() {
		final AlertDialog.Builder endDialog = new AlertDialog.Builder(MainActivity.this);
		endDialog.setIcon(R.drawable.ic_launcher);
		endDialog.setTitle(getString(R.string.confirmation));
		endDialog.setMessage(getString(R.string.completeAPP));
		endDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if(rwm!=null){
					rwm.stopMeasure();
					rwm.end();
					rwm = null;
				}
				waitDialog = null;
				FIRST_INIT_FINISHED = false;
				DEVICE_INIT_FINISHED=false;
				bIsLoadedData = false;
				graphStop();
				if(rwm!=null){
					unregisterReceiver(mPermissionReceiver);
				}
				finish();
			}
		});
		endDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*Nothing*/
					}
				});
		endDialog.show();
	}


	/**
	 * @param item
	 * Rec Buttonの押下による、記録開始・停止ダイアログ
	 */
	private void rec_dialog(final MenuItem item) {
		final AlertDialog.Builder rec_Dialog = new AlertDialog.Builder(MainActivity.this);
		rec_Dialog.setIcon(R.drawable.ic_launcher);
		if(rec_sdWidget == null && scheduleTimer == null){
			rec_Dialog.setTitle(getString(R.string.confirmation));
			rec_Dialog.setMessage(getString(R.string.startRecord));

			rec_Dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {//OK
					if(rwm!=null && rwm.bIsStart() == false){
						connectButton.setVisible(false);
						disconnectButton.setVisible(true);
						rwm.startMeasure();}
					restart();
					item.setIcon(R.drawable.ic_action_stop);
					rec_dataNo= Long.valueOf(1);
					boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
					if(is_schedule_flag == false){
						String COMMENT_NO = "comment_no" + 0;
						String comment = sharedPreferences.getString(COMMENT_NO, getString(R.string.no_setting));
						rec_sdWidget = new SdcardWidget(true,deviceName, comment, sharedPreferences, MainActivity.this);
						Toast.makeText(MainActivity.this, getString(R.string.startedRecord), Toast.LENGTH_SHORT).show();
					}else{
						dayCount=0;
						scheduleTimer = new ScheduleTimer(sharedPreferences, mHandler);
						scheduleTimer.startTimer(dayCount,MainActivity.this);

						Toast.makeText(MainActivity.this, getString(R.string.startedRecord), Toast.LENGTH_SHORT).show();
					}
					recStateButtonPic();

				}
			});
			rec_Dialog.setNegativeButton(getString(R.string.cancel),//NG
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/*Nothing*/
						}
					});
		} else {
			rec_Dialog.setTitle(getString(R.string.confirmation));
			rec_Dialog.setMessage(getString(R.string.stopRecord));
			rec_Dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {//OK
					item.setIcon(R.drawable.ic_action_rec);
					if(rec_dataNo <= 1){//1データも無ければ、既に作成されたファイルを消す。
						rec_sdWidget.deleteFile();
					}
					Toast.makeText(MainActivity.this, getString(R.string.stopedRecord), Toast.LENGTH_SHORT).show();
					rec_sdWidget = null;
					alarm_rec_sdWidget = null;
					scheduleFlag = false;
					recStateButtonPic();
					if(scheduleTimer != null){
						scheduleTimer.timerEnd();
						scheduleTimer = null;

						mBoundService.setScheduleTimer(scheduleTimer);
						Toast.makeText(MainActivity.this, getString(R.string.stoppedRecordSchedule), Toast.LENGTH_SHORT).show();
					}
				}
			});
			rec_Dialog.setNegativeButton(getString(R.string.cancel),//NG
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/*Nothing*/
						}
					});

		}
		rec_Dialog.show();
	}




	/**
	 *
	 * @param state 0:接続中 1:データ読み込み中の待ち時間開始
	 * 接続中と、データロード中の待ち時間の開始
	 */
	private void setWait(int state) {
		waitDialog=new ProgressDialog(this);
		switch(state){
			case 0:
				waitDialog.setMessage(getString(R.string.connecting));
				break;
			case 1:
				waitDialog.setMessage(getString(R.string.reading));
				break;
		}
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//戻るボタンでダイアログを閉じられないようにする。
		waitDialog.setCancelable(false);
		waitDialog.show();
	}

	/**
	 * @desp 接続中と、データロード中の待ち時間の終了
	 */
	private void endWait() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}



	/**
	 * @desp 失敗のダイアログ
	 */
	private void sendMailNgDialog() {
		final AlertDialog.Builder sendNgDialog = new AlertDialog.Builder(MainActivity.this);
		sendNgDialog.setIcon(R.drawable.ic_launcher);
		sendNgDialog.setTitle(getString(R.string.sendingError));
		sendNgDialog.setMessage(getString(R.string.sendingEmailFail));
		sendNgDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//OK
			}
		});
		sendNgDialog.show();
	}


	/**
	 * @desp Y軸固定モード時の単位不一致のダイアログ
	 */
	private void y_scaleUnitErrorDialog() {
		final AlertDialog.Builder scaleUnitErrorDialog = new AlertDialog.Builder(MainActivity.this);
		scaleUnitErrorDialog.setIcon(R.drawable.ic_launcher);
		scaleUnitErrorDialog.setTitle(getString(R.string.YFixedAxisError));
		scaleUnitErrorDialog.setMessage(getString(R.string.DifferenceErrorAndChangeAuto));
		final AlertDialog alertDialog = scaleUnitErrorDialog.create();
		scaleUnitErrorDialog.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//OK
				unitErrorDialogFlag=false;
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putBoolean("pYAutoScale", true);
				editor.apply();
			}
		});
		scaleUnitErrorDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//NO
				unitErrorDialogFlag=false;
			}
		});
		scaleUnitErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {//戻るでキャンセルされたとき
				unitErrorDialogFlag=false;

			}
		});
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				unitErrorDialogFlag = false;
			}
		});

		scaleUnitErrorDialog.show();
	}


	/**
	 * @desp データダイアログ
	 */
	private void dataLoadDialog(String string) {
		if(waitDialog != null){
			waitDialog.dismiss();
			waitDialog = null;
		}
		final AlertDialog.Builder loadTrueDialog = new AlertDialog.Builder(MainActivity.this);
		loadTrueDialog.setIcon(R.drawable.ic_launcher);
		loadTrueDialog.setTitle(getString(R.string.loadingData));
		if (string != null) { //ダイアログの表示内容をファイルの読みか失敗かで入れ替える。
			loadTrueDialog.setMessage(string + getString(R.string.completelyRead));
		} else {
			loadTrueDialog.setMessage(getString(R.string.fileInvalidReadError));
		}
		loadTrueDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//OK
			}
		});
		loadTrueDialog.show();
		bIsLoadedData = true;
	}


	/**********************
	 * Touch Listener*
	 ********************/
	@Override
	public void onClick(View view) {

		if(view == bottomScale4){
			if(rwm!= null && rwm.receiveListString.size() > 0){
				m_digital_showFlag = true;
				Intent nextIntent = new Intent(this, DigitalActivity.class);
				nextIntent.putExtra("deviceName", deviceName);
				nextIntent.putExtra("values", rwm.receiveListString.get(rwm.receiveListString.size()-1));
				startActivity(nextIntent);
			}
		}
	}

	/**
	 * OnScrollListener Method
	 */
	public boolean scrollStartFlag=false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case 0://設定画面
				bitmapCreateInit(graphShowHeight, graphShowWidth);
				upDataGraph(false);
				break;
			case 1: //scheduleSelect
				sheduleSelectButtonPic();
				recStateButtonPic();
				break;
			case 1001:
				int response = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				if (resultCode == RESULT_OK) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");
						Toast.makeText(this, getString(R.string.ThanksPurchase), Toast.LENGTH_LONG).show();
					}
					catch (JSONException e) {
						Toast.makeText(this, getString(R.string.FailurePurchase), Toast.LENGTH_LONG).show();
						e.printStackTrace();
						m_dialogBundle.billAndBye_dialog(this,mHandler);
					}
					setPurchaseInfo();
				}
				else {
					m_dialogBundle.billAndBye_dialog(this,mHandler);
				}
				break;
		}

	}



	private void setPurchaseInfo() {

		// Set path & file name
		String SUBDIR_NAME = "Sanwa_Log_internal";
		String stragePath = Environment.getExternalStorageDirectory().getPath();


		File subDirPath = new File(stragePath + "/" + SUBDIR_NAME);
		subDirPath.mkdirs();

		String filePath = stragePath + "/" + SUBDIR_NAME+ "/" + "temp.txt";
		File file = new File(filePath);

		// Check & make directory
		boolean ret = checkBeforeReadfile(file);
		if (ret == false) {
			File parentFile = file.getParentFile();
			parentFile.mkdir();
		}

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = sdf.format(date);

		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			OutputStreamWriter osw = null;
			try {
				osw = new OutputStreamWriter(fos, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedWriter bw = new BufferedWriter(osw);
			dateStr = dateStr + "\n" + "Done-P";
			String outStr = encryption(dateStr);
			bw.write(outStr);

			bw.flush();
			bw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}



	}

}
