package jp.co.obronor.PC7DMM.main;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
    																GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener{
	final String TAG = "MainActivity";
	
	private static ProgressDialog waitDialog;
	
	private static int MAX_SHOW_DATA_NUM  = 20;
	
	private boolean debug_mode = false;
	
	private static int devCnt = 0;
	
	// Width/Height取得用
	private boolean SCALING_FLAG = true;
	private String deviceName = "PC7";
	private int defultGraphHeight = 0;
	private int defultGraphWight = 0;
	private final int DFHEGHT = 574;
	private final int DFWIGHT = 465*4/3;
	private final int DFHEGHT_LAND = 318*4/3;
	private final int DFWIGHT_LAND = 795*4/3;
	
	private final int REPEAT_INTERVAL = 1000;

	// メッセージ定義
	private final int WAITDIALOG_STOP = 0;
	private final int CONNECTION_SUCCESS = 3;
	private final int CONNECTION_FAILURE = 4;
	private final int CONNECTION_RETRY = 5;
	private final int FIRST_RECEIVE = 6;
	private final int TIMEOUT_MESSAGE = 7;
	private boolean FIRST_INIT_FINISHED = false;
	
	
	public UsbDevice device;
	UsbEndpoint usbEP = null;
	private ConnectService mBoundService;
	public String mPremiumUpgradePrice;
	IInAppBillingService mService;
	SharedPreferences sharedPreferences;
	MenuItem connectButton;
	MenuItem disconnectButton;
	MenuItem rec_stopButton;
	int retryNum = 0;
	boolean rotateLockFlag = false;
	boolean rotateState = false;
	ReadWriteThread rwm = null;
	AlarmCheck m_alarmCheck;
	DialogBundle m_dialogBundle;
	SdcardWidget temp_sdWidget, rec_sdWidget, alarm_rec_sdWidget;
	ScheduleTimer scheduleTimer;
	UnitCheck unitCheck;
	ListAdapter adapter;

	// スケール表示用TextView定義
	TextView bottomScale0, bottomScale1, bottomScale2, bottomScale3, bottomScale4;
	TextView leftScale1, leftScale2, leftScale3, leftScale4;
	TextView lpfText;
	TextView unitText;
	boolean communicationFlag = false;
	
	boolean reconnectFlag = false;
	boolean connectingFlag = true;

	int graphShowHeight = 0;
	int graphShowWidth = 0;
	Runnable timeCountRun = null;
	int stopCount = 0;
	boolean i0r_drawLineFlag = false; // 0Pフラグ ゼロパッチ用
	boolean i0r_state = false;
	float maxValueHeight = 0;
	float minValueHeight = 0;
	float maxValueHeightSub = 0;
	float minValueHeightSub = 0;
	float x_oldPoint = 0;  // 移動スケーリング用
	float x_nowPoint = 0;  // 移動スケーリング用
	float y_oldPoint = 0;  // 移動スケーリング用
	float y_nowPoint = 0;  // 移動スケーリング用
	
	int y_scrollCount = 0;
	final int y_scroll_size = 40;
	final int scroll_size = 12;
	
	  
	// ダブルタップ用
	private boolean stopFlag = false;
	String nowUnit = "";
	TextView i0Text = null;
	TextView i0rText = null;
	Long listNowNo = Long.valueOf(0);  // カーソルポイントNo
	boolean cursorState = false;
	int cursorBufPoint = 0;
	boolean lpfState = false;
	Long dataNo = Long.valueOf(1);
	Long rec_dataNo = Long.valueOf(1);
	Long alarm_rec_dataNo = Long.valueOf(1);
	
	// Gesture
	private ScaleGestureDetector gesDetect = null;
	private ScaleGesture m_scaleGesture;
	private double DISTANCE_BETWEEN = 80.0;
	private double downGestureX;
	private double downGestureY;
	private double factorX = 1;
	private double factorY = 1;
	private float y_point_addScroll = 0;
	private final int Y_SCROLLAMOUNT = 8;

	// 測定中に単位追加されたらDialog出す
	boolean unitErrorDialogFlag = false;
	
	Handler m_digital_Handler = null;
	boolean m_digital_showFlag = false;
	
	boolean scheduleFlag = false;
	int dayCount = 0;

	public int dev_num = 0;

	public boolean scrollStartFlag= false;
	
	private boolean bIsTrialOver = false;
	
	private boolean bIsFirstStart = false;
	
	Toast debug_toast = null;
	
	// スケールジャスチャー判定
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener
		= new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	Log.v("ScaleGesture", "onScale");
	    	Log.v("ScaleGesture_getScaleFactor", String.valueOf(detector.getScaleFactor()));
	    	Log.v("getCurrentSpan_X", String.valueOf(detector.getCurrentSpanX()));
	    	Log.v("getCurrentSpan_YYYYYYYYYYY", String.valueOf(detector.getCurrentSpanY()));
	    	
	    	if(downGestureX - DISTANCE_BETWEEN > detector.getCurrentSpanX()
	    			|| downGestureX + DISTANCE_BETWEEN < detector.getCurrentSpanX()
	    			){ // X軸拡大・縮小
	    		if(rwm != null){
		        	if(detector.getScaleFactor() > 1.0){
		        		m_scaleGesture.X_scalePointer--;
		        		
		        		factorX = m_scaleGesture.getX_scale(m_scaleGesture.X_scalePointer);
			        	
		        		if(rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX < 0)
			        		rwm.receiveBufShowBottom = 0;
		        		else
		        			rwm.receiveBufShowBottom = (int) (rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX);
		        		
		        		Log.v("ScaleChanged", "X_IN  " + factorX);
			        }
		    		else{
		        		m_scaleGesture.X_scalePointer++;
		        		
		        		factorX = m_scaleGesture.getX_scale(m_scaleGesture.X_scalePointer);
		        		
		        		if(rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX < 0)
		        			rwm.receiveBufShowBottom = 0;
		        		else
		        			rwm.receiveBufShowBottom = (int) (rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX);
		        		
		        		Log.v("ScaleChanged", "X_OUT " + factorX);
		        	}
		    		
		        	downGestureX = detector.getCurrentSpanX();
		        	
		        	scrollStartFlag = false;
					
					bitmapCreateInit(graphShowHeight, graphShowWidth);
		    		upDataGraph(true);
		    	}
	    		
	    	} else if(downGestureY - DISTANCE_BETWEEN > detector.getCurrentSpanY()
	    			|| downGestureY + DISTANCE_BETWEEN < detector.getCurrentSpanY()
	    			){ // Y軸拡大・縮小
	    		
	    		if(detector.getScaleFactor() > 1.0){
	    			if(factorY > 1.0/64 ){ //倍率下限
	    				m_scaleGesture.Y_scalePointer--;
	    				factorY = m_scaleGesture.getY_scale(m_scaleGesture.Y_scalePointer);
	    			}
	    			Log.v("ScaleChanged", "Y_IN " + factorY);
	        	}
	    		else {
	    			if(factorY < 64){//倍率上限
	    				m_scaleGesture.Y_scalePointer++;
	    				factorY = m_scaleGesture.getY_scale(m_scaleGesture.Y_scalePointer);
	    			}
	    			Log.v("ScaleChanged", "Y_OUT " + factorY);
	    		}
	    		
	    		downGestureY = detector.getCurrentSpanY();

				bitmapCreateInit(graphShowHeight, graphShowWidth);
				
	    		upDataGraph(true);
	    	}
	    	return super.onScale(detector);
	    }

	    @Override
	    public boolean onScaleBegin(ScaleGestureDetector detector) {
	    	Log.v("ScaleGesture", "onScaleBegin");
	    	    	
	    	downGestureX = detector.getCurrentSpanX();
	    	downGestureY = detector.getCurrentSpanY();
	    	
		    if(timeCountRun != null){
		    	stopCount = 0;
		    	mHandler.removeCallbacks(timeCountRun);
		    	timeCountRun = null;
		    }
	        
	    	stopFlag = true;
	    	
	        return super.onScaleBegin(detector);
	    }

	    @Override
	    public void onScaleEnd(ScaleGestureDetector detector) {
	    	Log.v("ScaleGesture", "onScaleEnd");
	    	if(communicationFlag){
		    	stopTimeCount();
	    	}
	    	super.onScaleEnd(detector);
	    }
	};
	
	// ダブルタップ検知用
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if((factorX!=1.0) || (factorY!=1.0) || (y_scrollCount!=0)){
				if(cursorState == false){
					// 初期化処理
					graphInit();

					bitmapCreateInit(graphShowHeight, graphShowWidth);
					
					upDataGraph(false);
					
					Toast.makeText(MainActivity.this, getString(R.string.setting_default), Toast.LENGTH_SHORT).show();
					
					Log.d("onDoubleTap", "onDoubleTap");
				}
			}
			
			return super.onDoubleTap(e);
		}
    };
	
	private Handler mHandler = new Handler() {
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case WAITDIALOG_STOP:
				waitDialog.dismiss();
				break;
			case 1:
				setWait((Integer) msg.obj);
				break;
			case 2:
				if (rwm != null && rwm.bIsStart()) {

					String[] tempData = (String[]) (msg.obj);
					if ((tempData[0] != null && tempData[1] != null && tempData[2] != null) || tempData[0].equals("OL")) {

						// ダブルタップ処理のため
						if(addData(tempData)){
							
							if(stopFlag){
								return;
							}

							if(!scrollStartFlag){
								rwm.receiveBufShowTop++;
							}
							else {
								
								rwm.receiveBufShowTop = rwm.receiveListString.size();
								
								if(rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX < 0)
					        		rwm.receiveBufShowBottom = 0;
					        	else
					        		rwm.receiveBufShowBottom = (int) (rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM * factorX);
							}
													
							bitmapCreateInit(graphShowHeight, graphShowWidth);
							upDataGraph(false);
						}
							
					}
				}
				break;

			case CONNECTION_SUCCESS:
				cursorDelete();
				
				deviceName = "PC7";

				temp_sdWidget = new SdcardWidget(false, deviceName, null, sharedPreferences, MainActivity.this);
				
				int selectScheduleNo = sharedPreferences.getInt("selectScheduleNo", 0);
				String condition_temp = sharedPreferences.getString("conditionList_no" + selectScheduleNo, getString(R.string.no_setting));
				if (!condition_temp.equals(getString(R.string.no_setting))) {
					m_alarmCheck = new AlarmCheck(sharedPreferences, mHandler, MainActivity.this);
				}
				stopFlag = false;//ダブルタップで停止
				
				unitCheck = new UnitCheck();

				// 自動スケーリングに設定されているかチェック
				boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
				if(!autoScaleFlag){
					// 手動スケーリング
					unitCheck.integrityCheck(sharedPreferences.getString("y_scaleUnit", MainActivity.this.getString(R.string.no_setting)));
				}

				connectButton.setVisible(false);
				disconnectButton.setVisible(true);

				// もし受信リストが残っていればadapterから全部クリアする
				if (adapter != null && adapter.getCount() > 0) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				
						
				if(reconnectFlag){
					bitmapCreateInit(graphShowHeight, graphShowWidth);
					
					// 測定再開時にスケール値が残らないように
					bottomScale1.setText(getString(R.string.space));
					bottomScale2.setText(getString(R.string.space));
					bottomScale3.setText(getString(R.string.space));
					unitText.setText(getString(R.string.space));
					leftScale1.setText(getString(R.string.space));
					leftScale2.setText(getString(R.string.space));
					leftScale3.setText(getString(R.string.space));
					leftScale4.setText(getString(R.string.space));
					
					
					if(rotateState){
						bottomScale0.setText(getString(R.string.space));
						bottomScale4.setText(getString(R.string.space));
					}
				}
				// I0R表示
				else if(deviceName.equals("I0R-100")){
					if(rotateState)
						i0Text.setVisibility(View.VISIBLE);
				}

				// 接続中ProgressDialogの終了
				endWait();

				reconnectFlag = true;
				communicationFlag = true;
				mBoundService.setReadWriteThread(rwm);

				Toast.makeText(MainActivity.this, deviceName + getString(R.string.connectTo), Toast.LENGTH_SHORT).show();

				break;

			case CONNECTION_FAILURE:
				MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				// 接続中ProgressDialogの終了
				endWait();

				failureDialog();

				break;
			case CONNECTION_RETRY:
				retryNum++;
				break;
			case TIMEOUT_MESSAGE:
				m_dialogBundle.timeout_dialog(MainActivity.this);
				reconnectFlag = true;
				connectButton.setVisible(true);
				disconnectButton.setVisible(false);
				break;
			case 8:
				sendMailNgDialog();
				break;
			case 9:
				y_scaleUnitErrorDialog();
				break;
			case 10:

				reconnectFlag = true;
				cursorDelete();
				lpfText.setVisibility(View.GONE);
				lpfState = false;
				
				if(rwm == null)
					rwm = new ReadWriteThread();
				
				rwm.stopMeasure();

				rwm.receiveListString.clear();
				rwm.receiveListString = (ArrayList<String>) msg.obj;
								
				graphInit();
				
				dataLoadDialog(rwm.receiveListString.get(0));
				rwm.receiveListString.remove(0);
				deviceName = rwm.receiveListString.get(0);
				rwm.receiveListString.remove(0);
				
				if(rwm.receiveListString.size()-1 > 20.0 * factorY){
					rwm.receiveBufShowBottom = (int) (rwm.receiveListString.size()-1 - 20.0 * factorY);
					rwm.receiveBufShowTop = rwm.receiveListString.size() - 1;
				}
				else{
					rwm.receiveBufShowBottom = 0;
					rwm.receiveBufShowTop = rwm.receiveListString.size();
				}
				
				rwm.receiveBufPoint = rwm.receiveListString.size(); 
				
				if(!rotateState){
					
					if (adapter != null && adapter.getCount() > 0) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
					
					for(int i=0; i < rwm.receiveListString.size(); i++){
						
						if (rwm.receiveListString.get(i) != null) {
							String[] textData = rwm.receiveListString.get(i).split(",");
	
							
		    				if(textData.length<=4){
								String timeString = textData[3];
								
								String data = textData[1]+","+textData[2];
								String no = Integer.toString(i+1);
								addDataList(no, data, timeString);
		    				}
						}
					}
				}
				
				bitmapCreateInit(graphShowHeight, graphShowWidth);
				upDataGraph(false);
				
				break;
			case 11:
				dataLoadDialog(null);
				break;

			case 12:
				connectButton.setVisible(true);
				disconnectButton.setVisible(false);
				
				if(rwm != null){
					rwm.stopMeasure();
				}
				break;
			case 13:
				  // スケジュール用　測定開始
				  int selectScheduleNo_rec = sharedPreferences.getInt("selectScheduleNo", 0);
				  String comment = sharedPreferences.getString("comment_no" + selectScheduleNo_rec, getString(R.string.no_setting));
				  
				  rec_sdWidget = new SdcardWidget(true, deviceName, comment, sharedPreferences, MainActivity.this);
				  
				  if(scheduleTimer != null){ 
					  scheduleTimer.timerEnd();
					  scheduleTimer = null;
					  mBoundService.setScheduleTimer(scheduleTimer);
				  }
				  
				  scheduleTimer = new ScheduleTimer(sharedPreferences, mHandler);
				  scheduleTimer.endTimer(dayCount, MainActivity.this);
				  // 記録ボタン変更
				  rec_stopButton.setIcon(R.drawable.ic_action_stop);
				  // 記録中に変更
				  scheduleFlag = true;
				  
				  recStateButtonPic();
				  
				  if (rwm != null && !rwm.bIsStart()) {
						connectButton.setVisible(false);
						disconnectButton.setVisible(true);
						rwm.startMeasure();
				  }
				  
				  Toast.makeText(MainActivity.this, getString(R.string.startSchedule), Toast.LENGTH_SHORT).show();
				
				break;
			case 14:
					
				  if (rec_sdWidget != null) {
			    		rec_sdWidget.sdcardClose();
			    		
						// データが入っていなければ該当ファイルを消去
						if (rec_dataNo <= 1){
							rec_sdWidget.deleteFile();
						}
			    		
			    		rec_sdWidget = null;
			    		mBoundService.setRecSdWidget(rec_sdWidget);
			    		
			    		// アラームありの場合のファイルも閉じる
			    		if(alarm_rec_sdWidget != null){
			    			alarm_rec_sdWidget.sdcardClose();
			    			alarm_rec_sdWidget = null;
				    		mBoundService.setAlarmSdWidget(alarm_rec_sdWidget);
			    		}
			    	}
						
				  scheduleFlag = false;
				  recStateButtonPic();
				  
				  if(scheduleTimer != null){
					  scheduleTimer.timerEnd();
					  scheduleTimer = null;
					  mBoundService.setScheduleTimer(scheduleTimer);
					  Toast.makeText(MainActivity.this, getString(R.string.stoppedRecordSchedule), Toast.LENGTH_SHORT).show();
				  }
				  
				  			  
				  boolean is_schedule_flag = sharedPreferences.getBoolean("schedule_Is_On", false);
		    	  if(is_schedule_flag){
				  	 if(sharedPreferences.getBoolean("everyday_save_no0", false)){
						// スケジュールを再起動
						dayCount++;
						scheduleTimer = new ScheduleTimer(sharedPreferences, mHandler);
				  		scheduleTimer.startTimer(dayCount, MainActivity.this);
				   	}
				   	else 
				   		rec_stopButton.setIcon(R.drawable.ic_action_rec);
				  }
				  else 
				      rec_stopButton.setIcon(R.drawable.ic_action_rec);
				  
				break;
			case 15:
				m_digital_Handler = mBoundService.getDigitalHandler();
				break;
			case 16:
				m_digital_Handler = null;
				m_digital_showFlag = false;
				break;
				
			case 17:
				
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						// 商品情報を取得するリストにプロダクトIDを追加
						ArrayList<String> skuList = new ArrayList<String>();
						skuList.add("pc7_001");
						
						
						Bundle querySkus = new Bundle();
						querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
						Bundle skuDetails;
						try {
							skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
							int response = skuDetails.getInt("RESPONSE_CODE");
							if(response == 0){

								ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
								
								for(String thisResponse : responseList) {
									JSONObject object;
									try {
										object = new JSONObject(thisResponse);
									
										try {
											String sku = object.getString("productId");
											String price = object.getString("price");
							                if (sku.equals("pc7_001")){
							                	mPremiumUpgradePrice = price;
							                }
											
											// 購入画面の起動
											PendingIntent pendingIntent = mService.getBuyIntent(3, getPackageName(), 
													sku, "inapp", object.optString("developerPayload")).getParcelable(
							                                "BUY_INTENT");
											
											try {
												
												startIntentSenderForResult(pendingIntent.getIntentSender(), 
														1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
												
											} catch (IntentSender.SendIntentException e) {
												e.printStackTrace();
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				
				break;
			
			case 18:
				
				if (bIsTrialOver) {
					m_dialogBundle.billAndBye_dialog(MainActivity.this, mHandler);
				}
				
				break;
			case 19:
				
				MainActivity.this.finish();
				
				break;
			default:
				break;
			}
		}
	};

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			
			if (!bIsTrialOver) {
				return;
			}
			
			mService = IInAppBillingService.Stub.asInterface(service);
		
			try {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				Toast.makeText(MainActivity.this, "response:" + response, Toast.LENGTH_LONG).show();
				if (response == 0) {
			       ArrayList<String> ownedSkus =
			          ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			       ArrayList<String>  purchaseDataList =
			          ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			       ArrayList<String>  signatureList =
			          ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
			       String continuationToken =
			          ownedItems.getString("INAPP_CONTINUATION_TOKEN");

			       for (int i = 0; i < purchaseDataList.size(); ++i) {
			          String purchaseData = purchaseDataList.get(i);
			          if (ownedSkus.get(i).equals("pc7_001") && bIsTrialOver) {
			        	  setPurchaseInfo();
			        	  bIsTrialOver = false;
			        	  break;
			          }
			       }

				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}        
	};
	
	private final BroadcastReceiver mPermissionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("jp.co.obronor.PC7DMM")) // 自定义的USB权限广播
			{
				if (intent.getBooleanExtra("permission", false)) // 接得广播成功，获取USB权限
				{
					UsbDevice d = (UsbDevice) intent
							.getParcelableExtra("device");
					if (d != null) {
						mainloop(d, devCnt++);
					}

				}
			}

			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			    if(device != null) {
			    	graphStop();

			    	if (rwm != null){
			    		rwm.end();
			    	}
			    	
			    	unregisterReceiver(mPermissionReceiver);
			    	
			    }
			    communicationFlag = false;
			}

			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((ConnectService.MyServiceLocalBinder) service).getService();

			rwm = mBoundService.getReadWriteThread();
			communicationFlag = mBoundService.getCommunicationFlag();
			deviceName = mBoundService.getDeviceName();

			lpfState = mBoundService.getLpfState();
			i0r_state = mBoundService.getI0rState();
			temp_sdWidget = mBoundService.getTempSdWidget();
			rec_sdWidget = mBoundService.getRecSdWidget();
			alarm_rec_sdWidget = mBoundService.getAlarmSdWidget();
			scheduleTimer = mBoundService.getScheduleTimer();
			m_alarmCheck = mBoundService.getAlarmCheck();
			mBoundService.setMain_handler(mHandler);
			unitCheck = mBoundService.getUnitCheck();
			scheduleFlag = mBoundService.getScheduleFlag();
			dayCount = mBoundService.getDayCount();

			if (nowRotateState()) {
				graphShowHeight = mBoundService.getHeight_land();
				graphShowWidth = mBoundService.getWidth_land();
			}
			else {
				graphShowHeight = mBoundService.getHeight();
				graphShowWidth = mBoundService.getWidth();
			}

			afterDisplay();

		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

}
