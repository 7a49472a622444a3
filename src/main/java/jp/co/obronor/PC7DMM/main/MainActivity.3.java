package jp.co.obronor.PC7DMM.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class MainActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
		GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {

	private static boolean DEVICE_INIT_FINISHED = false;
	private static int devCnt = 0;
	private static boolean bIsLoadedData = false;
	public static boolean bIsFirst = true;
	private static String secretkey = "PLACEHOLDER_SECRET_KEY";
	MenuItem alarmButton;
	SdcardWidget alarm_rec_sdWidget;
	TextView bottomScale0;
	TextView bottomScale1;
	TextView bottomScale2;
	TextView bottomScale3;
	TextView bottomScale4;
	LinearLayout bottomScaleShowLayout;
	MenuItem connectButton;
	LinearLayout curorLayout;
	MenuItem cursorShowButton;
	TextView cursorText;
	MenuItem dataLoadButton;
	MenuItem disconnectButton;
	private GestureDetector gestureDetector;
	FrameLayout graphActionLayout;
	LinearLayout graphShowLayout;
	MenuItem helpButton;
	TextView leftScale1;
	TextView leftScale2;
	TextView leftScale3;
	TextView leftScale4;
	List<ItemBean> list;
	ListView listView;
	TextView lpfText;
	ActionBar mActionBar;
	private ConnectService mBoundService;
	private ImageView mCursorPointView;
	AlarmCheck m_alarmCheck;
	DialogBundle m_dialogBundle;
	GetMaxScale m_getMaxScale;
	private ScaleGesture m_scaleGesture;
	UsbDevice nDev;
	MenuItem otherSettingButton;
	SdcardWidget rec_sdWidget;
	MenuItem rec_stopButton;
	MenuItem saveSettingButton;
	MenuItem scheduleSelectButton;
	ScheduleTimer scheduleTimer;
	SharedPreferences sharedPreferences;
	MenuItem stateButton;
	SdcardWidget temp_sdWidget;
	TextView textData;
	TextView textDate;
	UnitCheck unitCheck;
	TextView unitText;
	TextView unitTextSub;
	private String deviceName;
	private int defultGraphHeight;
	private int defultGraphWight;
	private boolean FIRST_INIT_FINISHED;
	boolean rotateState;
	ReadWriteThread rwm;
	boolean communicationFlag;
	int graphShowHeight;
	int graphShowWidth;
	boolean i0r_state;
	TextView i0Text;
	TextView i0rText;
	boolean lpfState;
	private ScaleGestureDetector gesDetect;
	boolean scheduleFlag;
	int dayCount;
	private boolean bIsTrialOver;
	private boolean bIsFirstStart;
	private final BroadcastReceiver mPermissionReceiver;
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener;
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;
	ServiceConnection mServiceConn;

	private Handler mHandler;
	private boolean debug_mode = false;
	

	private SecretKeySpec key;
	
	public void makeSeed(){
		byte[] temp = new byte[16];
		byte[] data = null;
		
		try {
			data = secretkey.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		for(int i = 0;i < secretkey.length() && i < temp.length;i++){
			temp[i]= data[i];
		}
		key = new SecretKeySpec(temp,"AES");//キーを作成
	}//キーを作成する

	public String encryption(String en){
		byte[] de = null;
		try {
			Cipher cip = Cipher.getInstance("AES");
			cip.init(Cipher.ENCRYPT_MODE, key);
			
			de = cip.doFinal(en.getBytes("UTF-8"));
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return Base64.encodeToString(de, Base64.DEFAULT);
	}
	
	public String decryption(String de){
		
		byte[] en = null;
		try {
			Cipher cip = Cipher.getInstance("AES");
			cip.init(Cipher.DECRYPT_MODE, key);
			en = cip.doFinal(Base64.decode(de.getBytes("UTF-8"), Base64.DEFAULT));
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return new String(en);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		try{
		if(! FIRST_INIT_FINISHED){
			checkTrialPeriod();

			rotateState = nowRotateState();

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			temp_sdWidget = null;
			rec_sdWidget = null;
			alarm_rec_sdWidget = null;
			
			m_dialogBundle = new DialogBundle();
			gesDetect = new ScaleGestureDetector(this, onScaleGestureListener);
			gestureDetector = new GestureDetector(this, simpleOnGestureListener);
			m_scaleGesture = new ScaleGesture();
			//ActionBar（上部にあるメニュー）
			mActionBar = getActionBar();
			//アクションバーの表示設定を変更
			mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
			//グラフ、カーソルレイアウト
			graphActionLayout = (FrameLayout)findViewById(R.id.frameLayout1);
			m_getMaxScale = new GetMaxScale();
			//グラフレイアウト
			graphShowLayout = new LinearLayout(this);
			graphShowLayout = (LinearLayout) findViewById(R.id.graphShowLayout);
			graphShowLayout.setOnTouchListener(this);
			bottomScaleShowLayout = (LinearLayout)findViewById(R.id.bottomScaleShowLayout);
			bottomScale1 = (TextView) findViewById(R.id.bottomScaleView1);
			bottomScale2 = (TextView) findViewById(R.id.bottomScaleView2);
			bottomScale3 = (TextView) findViewById(R.id.bottomScaleView3);
			bottomScale4 = (TextView) findViewById(R.id.bottomScaleView4);

			unitText = (TextView) findViewById(R.id.unitTextView);
			
			unitTextSub = (TextView) findViewById(R.id.unitTextViewSub);

			leftScale1 = (TextView) findViewById(R.id.leftScaleView1);
			leftScale2 = (TextView) findViewById(R.id.leftScaleView2);
			leftScale3 = (TextView) findViewById(R.id.leftScaleView3);
			leftScale4 = (TextView) findViewById(R.id.leftScaleView4);

			lpfText = (TextView) findViewById(R.id.lpfText);
			lpfText.setText("LPF");
			lpfText.setVisibility(View.GONE);

			i0Text = (TextView) findViewById(R.id.I0textView);
			i0rText = (TextView) findViewById(R.id.I0RtextView);
			i0Text.setVisibility(View.GONE);
			i0rText.setVisibility(View.GONE);


			textData = (TextView) findViewById(R.id.dataTextView);
			textDate = (TextView) findViewById(R.id.timeTextView);     

			//カーソルデータ
			curorLayout = (LinearLayout)findViewById(R.id.cursorLayout);
			cursorText = (TextView)findViewById(R.id.cursorText_view);



			if(rotateState == false){
				defultGraphHeight = 574;
				defultGraphWight = 620;
				
				list = new ArrayList<ItemBean>();
				//リスト表示
				listView = (ListView)findViewById(R.id.list_view);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				listView.setOnScrollListener(this);
			}else{
				//横画面
				defultGraphHeight = 424;
				defultGraphWight = 1060;
				unitText.setOnClickListener(this);
				unitTextSub.setOnClickListener(this);
				i0Text.setOnClickListener(this);
				i0rText.setOnClickListener(this);
				bottomScale4.setOnClickListener(this);

				mCursorPointView = (ImageView) findViewById(R.id.cursor_pointView);
				mCursorPointView.setTranslationX(-1000);
				cursorText.setTranslationX(-1000);
				bottomScale0 = (TextView)findViewById(R.id.bottomScaleView0);
			}

			if (debug_mode == false) {
				doBindService();
			}

		}//FIRST_INIT_CHECK
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void checkTrialPeriod(){
		try{
			String SUBDIR_NAME = "Sanwa_Log_internal";
			String stragePath = Environment.getExternalStorageDirectory().getPath();
			File file = new File(stragePath + "/" + SUBDIR_NAME);
			file.mkdirs();
			String filePath = stragePath + "/" + SUBDIR_NAME + "/" + "temp.txt";
			File file1 = new File(filePath);
			
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String dateStr = sdf.format(date);
			
			boolean bIsMakeFile = true;
			
			makeSeed();
			if(checkBeforeReadfile(file1)){
				FileInputStream loadStream = new FileInputStream(filePath);
				byte[] readBytes = new byte[loadStream.available()];
				loadStream.read(readBytes);
				String readString = new String(readBytes);
				String outStr = decryption(readString);
				
				String[] lines = outStr.split("\n");
				if(lines.length > 0){
					try{
						Date saveDate = sdf.parse(outStr);
						
						boolean bIsPurchased = false;
						
						if(lines.length > 1){
							if(lines[1].indexOf("Done-P") != -1){
								bIsPurchased = true;
							}
						}

						if(bIsPurchased == false){
							Calendar cal1 = Calendar.getInstance();
							Calendar cal2 = Calendar.getInstance();
							
							cal1.setTime(date);
							cal2.setTime(saveDate);
							
							long msec1 = cal1.getTimeInMillis();
							long msec2 = cal2.getTimeInMillis();
							long msec3 = msec1 - msec2;
								
							long sec = msec3 / 86400000;
									
							//有効期限：30日
							if(sec > 30){
								bIsTrialOver = true;
							}
						}
						bIsMakeFile = false;
							
					}catch(ParseException e){
						e.printStackTrace();
						file1.delete();
					}
				}
			}else{
				bIsFirstStart = true;
			}
			
			if(bIsMakeFile){
				file1.getParentFile().mkdir();
				try{
					FileOutputStream fos = new FileOutputStream(file1, true);
					OutputStreamWriter osw = null;
					try{
						osw = new OutputStreamWriter(fos, "UTF-8");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
						
					}
					BufferedWriter bw = new BufferedWriter(osw);
					
					String outStr = encryption(dateStr + "\n");
					
					bw.write(outStr);
					bw.flush();
					bw.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static boolean checkBeforeReadfile(File file) {
		if(file.exists()){
			if(file.isFile()){
				if(file.canRead()){
					return true;
				}
			}
		}
		return false;
	}


	private void setupDevice(){

		if( !DEVICE_INIT_FINISHED ){
			DEVICE_INIT_FINISHED = true;

			BroadcastReceiver usbreceiver = this.mPermissionReceiver; 
			UsbManager usbman = (UsbManager)getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> devlist = usbman.getDeviceList();
			Iterator<UsbDevice> deviter = devlist.values().iterator();
			PendingIntent pi = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent("jp.co.obronor.PC7DMM"), 0);

			int nIn = 0;
			devCnt = 0;
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.obronor.PC7DMM");
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			registerReceiver(usbreceiver, filter);

			while ( deviter.hasNext() ) {
				UsbDevice d= deviter.next();

				if( d.getVendorId() == 4525 && d.getProductId() == 1792 ){
					if( !usbman.hasPermission(d) ){
						if( nIn == 1 ){
							nDev = d;
						}
						else {
							usbman.requestPermission(d, pi);
							nIn ++;
						}
					} else {
						mainloop(d, devCnt++);
					}
				}
			}
		}
	}


	private void mainloop(UsbDevice d, int n)
	{
		if(nDev != null)
		{
			UsbManager usbman = (UsbManager)getSystemService(Context.USB_SERVICE);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("jp.co.obronor.PC7DMM"), 0);
			usbman.requestPermission(nDev, pi);
			nDev = null;
		}
		if(n < 2){
			rwm = new ReadWriteThread(this, d, n, mHandler, 1000, sharedPreferences, temp_sdWidget, bIsFirst);
			rwm.start();
		}
	}



	// 縦画面、横画面の動作

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Log.v("TEST", "onConfigrationChanged was called!!");

	}

	@Override
	protected void onResume(){
		super.onResume();
		if(rwm != null && communicationFlag){
			rwm.intervalSetting(deviceName);

			unitCheck = new UnitCheck();
			boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
			if(autoScaleFlag != true){
				unitCheck.integrityCheck(sharedPreferences.getString("y_scaleUnit", getString(R.string.no_setting)));
			}

		}

	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		if(mServiceConn != null){
			if(bIsTrialOver == true){
				unbindService(mServiceConn);			
			}
		}
		
		int change = getChangingConfigurations();
		Log.d("TEST", "getChangingConfigurations() :"+change+" ("+String.format("0x%08x",change)+")");
		if(change == 1152 && debug_mode == false){
			
			mBoundService.setReadWriteThread(rwm);
			mBoundService.setHandler(mHandler);
			mBoundService.setMain_handler(mHandler);
			mBoundService.setCommunicationFlag(communicationFlag);
			mBoundService.setDeviceName(deviceName);
			mBoundService.setLpfState(lpfState);
			mBoundService.setI0rState(i0r_state);
			mBoundService.setTempSdWidget(temp_sdWidget);
			mBoundService.setRecSdWidget(rec_sdWidget);
			mBoundService.setAlarmSdWidget(alarm_rec_sdWidget);
			mBoundService.setAlarmCheck(m_alarmCheck);
			mBoundService.setScheduleTimer(scheduleTimer);
			mBoundService.setUnitCheck(unitCheck);
			mBoundService.setScheduleFlag(scheduleFlag);
			mBoundService.setDayCount(dayCount);

			if(rotateState && mBoundService.getHeight_land() == 0){
				mBoundService.setGraphSize_land(graphShowHeight, graphShowWidth);
			}else if(!rotateState && mBoundService.getHeight() == 0){
				mBoundService.setGraphSize(graphShowHeight, graphShowWidth);
			}	

		}


	}


	@Override
	protected void onNewIntent(Intent intent){
		DEVICE_INIT_FINISHED = false;
		bIsLoadedData = false;
		setupDevice();
		graphInit();
	}



	//オプションメニュー
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();

		//縦画面・横画面 で異なるメニューを読み込む
		if(nowRotateState()){
			menuInflater.inflate(R.menu.menuinflater_land, menu);
		}else{
			menuInflater.inflate(R.menu.menuinflater, menu);
		}

		//メニューボタンをmenuItemに定義する
		if(rotateState){
			rec_stopButton = menu.getItem(1);
			scheduleSelectButton = menu.getItem(2);
			stateButton = menu.getItem(3);
			alarmButton = menu.getItem(4);
			connectButton = menu.getItem(5);
			disconnectButton = menu.getItem(6);
			dataLoadButton = menu.getItem(7);
			cursorShowButton = menu.getItem(8);
			saveSettingButton = menu.getItem(9);
			otherSettingButton = menu.getItem(10);
			helpButton = menu.getItem(11);

			bottomScale4.setText(getString(R.string.digital_activity_title));


		}else{

			connectButton = menu.getItem(0);
			disconnectButton = menu.getItem(1);

			//records
			rec_stopButton = menu.getItem(3);
			scheduleSelectButton = menu.getItem(4);
			dataLoadButton = menu.getItem(5);

			saveSettingButton = menu.getItem(6);
			otherSettingButton = menu.getItem(7);
			stateButton = menu.getItem(8);
			alarmButton = menu.getItem(9);
			helpButton = menu.getItem(10);

			textData.setText(getString(R.string.Data));
			textDate.setText(getString(R.string.Date));
		}
		sheduleSelectButtonPic();
		recStateButtonPic();
		connectButton.setVisible(true);
		disconnectButton.setVisible(false);


		afterDisplay();

		if(bIsTrialOver == true){
			bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), mServiceConn, BIND_AUTO_CREATE);
			m_dialogBundle.trialExpire_dialog(this, mHandler);
		}else if(bIsFirstStart){
			m_dialogBundle.initialGuidance_dialog(this);
		}
		return true;
	}


	//画面回転や他アプリのダイアログなどが表示された後、onCreate後に行う処理
	private void afterDisplay(){

		if(rwm != null && rec_stopButton != null){
			if(communicationFlag){
				m_alarmCheck = new AlarmCheck(sharedPreferences, mHandler, this);

				rwm.intervalSetting(deviceName);
			}

			rwm.firstFlagDown();
			rwm.setHandler(mHandler);

			if(scheduleTimer != null){
				scheduleTimer.setHandler(mHandler);
				rec_stopButton.setIcon(R.drawable.ic_action_stop);
			}
			recStateButtonPic();
			if(rwm.bIsStart()){

				connectButton.setVisible(false);
				disconnectButton.setVisible(true);

			}else{
				connectButton.setVisible(true);
				disconnectButton.setVisible(false);
			}

			if(rotateState == false){

				for(int i = 0; i < rwm.receiveListString.size()-1; i++){
					if(rwm.receiveListString.get(i) == null){
					}else{

						String[] split = rwm.receiveListString.get(i).split(",");
						if(deviceName.equals("I0R-100") && i0r_state == true && split.length > 4){
							addDataList(i+1+"", split[1]+","+split[4], split[2]);
						}else{
							addDataList(i+1+"", split[1]+","+split[2], split[3]);
						}
					}
				}

			}else{

				if(deviceName.equals("I0R-100")){
					i0Text.setVisibility(View.VISIBLE);
				}

			}
		}



	}
}
