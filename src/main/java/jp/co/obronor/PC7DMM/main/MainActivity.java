/*
 * Declares the main activity of the meter app as one class that holds all of its state. That state
 * covers USB device, connection and endpoint handles, a ReadWriteThread and a bound ConnectService
 * for talking to the meter, and an in-app billing binding with trial and purchase constants. It
 * also holds the bitmap, canvas, scale labels and zoom factors used to draw a scrollable graph.
 * Integer constants named after events such as data receive, record start and end, disconnect and
 * timeout give each event its own code. The class serves as its own touch, click, double-tap and
 * list-scroll listener.
 */
package jp.co.obronor.PC7DMM.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.preference.MyOtherPreferenceActivity;
import jp.co.obronor.PC7DMM.preference.MyPreferenceActivity;
import jp.co.obronor.PC7DMM.preference.MyTimePreferenceActivity;
import jp.co.obronor.PC7DMM.widget.SdcardLoad;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it implements these four interfaces, the class must supply onTouch, onClick,
 * onSingleTapConfirmed, onDoubleTap, onDoubleTapEvent, onScrollStateChanged and onScroll.
 */
public class MainActivity extends Activity
		implements View.OnTouchListener, View.OnClickListener, GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {

	/** ＜スクロールについて＞****************************************************************/
	// X軸スクロールする量
	final int scroll_size = 12;
	// Y軸スクロールする量
	final int y_scroll_size = 40;
	// データを読み込んだか否かのフラグ
	// Loaded data flag
	/**
	 * Static, so the value lasts beyond one activity instance; while it is true, getColor returns
	 * grey for every name.
	 */
    /**
     * Static, so it holds across instances of this activity; when true addDataList keeps up to
     * 1000 entries instead of 200.
     */
	private static boolean bIsLoadedData = false;

	/** ＜スケーリングについて＞****************************************************************/
	private final int DF_HEIGHT = 574;
	private final int DF_WIDTH = 465*4/3;
	private final int DF_HEIGHT_LAND = 318*4/3;
	private final int DF_WIDTH_LAND = 795*4/3;
	// スケーリングを開始したときに縦軸の幅や横軸の幅を保持用の変数
	//デフォルトのグラフ表示サイズ
	private int defaultGraphHeight = 0;
	/**
	 * Lower bound for the bitmap size: bitmapCreateInit uses these values whenever a requested
	 * size is smaller in either direction.
	 */
	private int defaultGraphWidth = 0;
	// ピンチイン、ピンチ機能を使用したか否かのフラグ
	// Width/Height取得用
	private boolean SCALING_FLAG = true;
	boolean i0r_state = false;
    /**
     * Pixel offset subtracted from every Y value, recomputed as graphShowHeight / 8 *
     * y_scrollCount with integer division, e.g. height 600 and count 2 give 75 * 2 = 150.
     */
    /**
     * Vertical pixel shift for the current scroll, set in y_Coordinate as graphShowHeight / 8 *
     * y_scrollCount; a 400 px graph with count 1 gives 50.
     */
	private float y_point_addScroll = 0;
	private final int Y_SCROLLAMOUNT = 8;
	// ズーム機能用の変数
	private double DISTANCE_BETWEEN = 80.0;// 2点間の距離(ズーム機能用)
	/**
	 * Scales the window width in cursorDelete, e.g. 20 * 1.5 gives a 30-entry window.
	 */
    /**
     * Horizontal scale: one data slot is graphShowWidth / (MAX_SHOW_DATA_NUM * factorX) pixels
     * wide.
     */
	private double factorX = 1;// 横軸方向の倍率
    /**
     * Vertical scale: when not 1.0, y_Coordinate multiplies the range maximum, and in manual mode
     * the user limits too, by it before mapping values to pixels.
     */
	private double factorY = 1;// 縦軸方向の倍率(2.0なら2倍)
	// Gesture
	private ScaleGestureDetector gesDetect = null;
	//ジェスチャー検出に使用するクラス
	private GestureDetector gestureDetector;

	/**
	 * Being public static, this flag is shared by every instance of the activity and keeps its
	 * value when the activity is recreated within the same process.
	 */
	public static boolean bIsFirst = true;

	DialogBundle m_dialogBundle;
	GetMaxScale m_getMaxScale;

	//スケール変更を表す変数の定義
	private ScaleGesture m_scaleGesture;
	ScheduleTimer scheduleTimer;
	int dayCount = 0;

	public final static String PURCHASE_INF_FILE = "temp.txt";
	public final static String SEED = "SEED_PLACEHOLDER";
	private static String secretkey = "SECRET_KEY_PLACEHOLDER";
	private SecretKeySpec key;
	/**
	 * The public codes 1, 2 and 8 through 19 in this class are all distinct, so BILLING_APP,
	 * NOT_BILLING and FINISH_APP can be told apart from the data, recording and connection codes.
	 */
	public static final int BILLING_APP = 17;
	public static final int NOT_BILLING = 18;
	public static final int FINISH_APP = 19;
	/**
	 * Differs from REQUEST_COLOR (0) and REQUEST_RESULT (1), so these three request codes never
	 * collide.
	 */
	private static final int PURCHASE_REQUEST_CODE = 1001;

	private static final int REQUEST_COLOR = 0;
	private static final int REQUEST_RESULT = 1;

	private final static int TRIAL_DAYS = 30;

	private double downGestureX, downGestureY;

	/************* マルチスレット *************/
	//Common class
    /**
     * While null the cursor methods do nothing; it supplies the received line buffer and the shown
     * window bounds.
     */
	ReadWriteThread rwm = null;
	/** boundService */
	//サービスのインスタンス
	private ConnectService mBoundService;
	private boolean mIsBound;

	IInAppBillingService mService;
	public String mGasPrice, mPremiumUpgradePrice;

	/****************************************/
	final String TAG = "MainActivity";
	// 単位チェッククラス
	UnitCheck unitCheck;
	protected static final String ACTION_USB_PERMISSION = "jp.co.obronor.PC7DMM";

	//Table adapter
	ListAdapter adapter;
	ListView listView;
    /**
     * Backing data for the list view, newest entry at index 0.
     */
	List<ItemBean> list;
	/**
	 * First list index that scrollReStart copies out through addDataList.
	 */
	Long listNowNo = Long.valueOf(0);

	public final static String PURCHASED_CODE = "Done-P";

	public UsbDevice device;

	//Preferences
	/**
	 * Supplies pYAutoScale, y_scaleMax, y_scaleMin, y_scaleUnit and myGraphLineColor, read on
	 * every upDataGraph call.
	 */
	SharedPreferences sharedPreferences;

	UsbEndpoint usbEP = null;
	UsbDevice nDev;
	UsbDeviceConnection usbCon;
	Bitmap bitmap;
	Canvas canvas;
	TextView cursorText;
	TextView i0Text = null;
	TextView i0rText = null;
	TextView lpfText;
	TextView textDate, textData;
	TextView unitText, unitTextSub;
	String nowUnit = "";
	/**
	 * Touch anchor, moved forward one sample step at a time rather than snapped to the finger, so
	 * a drag of part of a step carries over to the next move event.
	 */
	float x_oldPoint = 0;//タッチ時のX座標
	float x_nowPoint = 0;
	float y_oldPoint = 0;//タッチ時のY座標
	float y_nowPoint = 0;

	/**
	 * Set once in onWindowFocusChanged and rounded to a multiple of MAX_SHOW_DATA_NUM, so one
	 * sample step is a whole number of pixels at factor 1.
	 */
	int graphShowWidth = 0;//グラフ領域の横幅
	// Graphics
	//グラフ表示している場合のサイズ
	int graphShowHeight = 0;// グラフ領域の縦幅

	float maxValueHeight = 0;
	/**
	 * scroll_up and scroll_down compare these against a quarter of the graph height to decide
	 * whether a vertical shift is allowed.
	 */
    /**
     * setValuePoint keeps the largest value seen here and the smallest in maxValueHeight; both at
     * 0 mean unset, and y_ScrollCountFix reads them.
     */
	float minValueHeight = 0;
	float maxValueHeightSub = 0;
    /**
     * Same scheme as minValueHeight and maxValueHeight, maintained by setValuePointSub.
     */
	float minValueHeightSub = 0;
	public static TextView textView;

	// ダブルタップ用
	// Pause flag
	/**
	 * Set on every touch-down on the graph and cleared only when scrollReStart cancels a pending
	 * timer.
	 */
	// 停止中はデータリストへ追加しない
	private boolean stopFlag = false;

	public int dev_num = 0;

	// UART_BUFの大きさ
	public static final int MAX_DATALENGTH = 1024 * 60;//= 61440
	LinearLayout graphShowLayout;
	LinearLayout dataTextLayout;

	// スクロールしているか否かのフラグ
	// Scroll started
	/**
	 * When false, the cursor offset is used as the list index directly; when true, it is added to
	 * receiveBufShowBottom.
	 */
	/**
	 * upDataGraph sets this once the next point would run past the right edge and never clears it;
	 * it then decides how the first segment's start point is chosen.
	 */
    /**
     * When true, cursorBitmapCreate reads the line at receiveBufShowBottom instead of index 0.
     */
	/**
	 * OnScrollListener Method
	 */
	public boolean scrollStartFlag = false;
	private static int devCnt = 0;
	public static TextView textViewPC7;
	public static TextView textViewPC720M;

	ScrollView dataScrollView;
	LinearLayout cursorLayout;

	LinearLayout bottomScaleShowLayout;
	// スケール表示用TextView定義
	//Graph label
	TextView bottomScale4, bottomScale3, bottomScale2, bottomScale1, bottomScale0;
	TextView leftScale4, leftScale3, leftScale2, leftScale1;

	FrameLayout graphActionLayout;
	ActionBar mActionBar;

	private static ProgressDialog waitDialog;

	//Recording widgets
	SdcardWidget temp_sdWidget, rec_sdWidget, alarm_rec_sdWidget;

	/**
	 * Static but not final, so a change made by one instance is seen by every later instance in
	 * the process; it starts at 20.
	 */
	// Variable for graph drawing
	/**
	 * Samples on screen at an X factor of 1; the pixel width of one sample is graphShowWidth /
	 * (MAX_SHOW_DATA_NUM * factorX).
	 */
    /**
     * Sets the horizontal step: step = graphShowWidth / (MAX_SHOW_DATA_NUM * factorX), e.g. width
     * 800 and factorX 1 give 40 px per entry.
     */
    /**
     * Number of data slots across the graph width; 800 px with factorX 1 gives 40 px per slot.
     */
	private static int MAX_SHOW_DATA_NUM = 20;
	/**
	 * Makes the sizing in onWindowFocusChanged run only once; it is set before the work starts, so
	 * a failure there is not retried.
	 */
	private boolean FIRST_INIT_FINISHED = false;
	/**
	 * Static, so once set it stays true across activity instances, unlike FIRST_INIT_FINISHED,
	 * which starts false in each new instance.
	 */
	private static boolean DEVICE_INIT_FINISHED = false;


	//Menu buttons
	MenuItem scheduleSelectButton, cursorShowButton, dataLoadButton;
	//上部アクションバーに表示される記録・停止ボタン
	// アラーム用ボタン
	MenuItem stateButton, connectButton, disconnectButton, rec_stopButton, alarmButton;
	MenuItem saveSettingButton, helpButton, otherSettingButton;


	//Device name
	//選択しているデバイスの名前
	private String deviceName = "PC7";

	// Debug用の Toast
	// For debug
	// デバッグモード(乱数データを書き込む)
	private boolean debug_mode = false;
    /**
     * Holds the last exception toast so it can be cancelled before a new one appears.
     */
	Toast debug_toast = null;

	//ダイアログ用(ウェイトダイアログ開始)
	public static final int WAITDIALOG_START = 1;


	/**
	 * REPEAT_INTERVAL, WAITDIALOG_STOP, FIRST_RECEIVE, the CONNECTION_ codes and TIMEOUT_MESSAGE
	 * are instance finals with constant initializers, so they can appear as case labels in a
	 * switch like the static codes.
	 */
	private final int REPEAT_INTERVAL = 1000;
	// データ受信開始を知らせるメッセージ
	public static final int DATA_RECEIVE = 2;
	// メール送信エラーメッセージ
	public static final int SEND_MAIL_ERROR = 8;
	// スケール異常のメッセージ
	public static final int Y_SCALE_UNIT_ERROR = 9;
	// ダウンロード完了メッセージ
	public static final int DATALOAD_TRUE = 10;
	// ダウンロード失敗メッセージ
	public static final int DATALOAD_FAILURE = 11;
	// USB脱着を知らせるメッセージ
	public static final int DISCONNECT = 12;
	// 録画開始を知らせるメッセージ
	public static final int REC_START = 13;
	// 録画停止を知らせるメッセージ
	public static final int REC_END = 14;
	//ダイアログ用(ウェイトダイアログ終了)
	// メッセージ定義
	private final int WAITDIALOG_STOP = 0;
	public static final int DIGITAL_ACTIVITY_TRUE = 15;
	public static final int DIGITAL_ACTIVITY_END = 16;
	private final int FIRST_RECEIVE = 6;
	//デバイスとの接続が確認できたときのメッセージ
	private final int CONNECTION_SUCCESS = 3;
	//再接続時に使用
	private final int CONNECTION_RETRY = 5;
	//デバイスとの接続が確認できなかった時のメッセージ
	private final int CONNECTION_FAILURE = 4;
	//タイムアウトメッセージ
	private final int TIMEOUT_MESSAGE = 7;

	//再接続のリトライ回数
	int retryNum = 0;


	boolean rotateLockFlag = false;
	//Activity state
    // 回転中フラグ
	boolean rotateState = false;

    /**
     * When true, main-channel segments are skipped, but the sub channel is still drawn and the x
     * position still moves.
     */
	boolean i0r_drawLineFlag = false;

	//Status
	boolean communicationFlag = false;
	boolean reconnectFlag = false;


    /**
     * Cleared after the first finished draw, which also unlocks screen rotation.
     */
	boolean connectingFlag = true;

	//Cursor View
	private ImageView mCursorPointView, mCursorView;
	//ＧＵＩ
	private ImageView mImageView;

	// アラームチェッククラス
	AlarmCheck m_alarmCheck;

	Handler m_digital_Handler = null;
	boolean m_digital_showFlag = false;

	// 測定中に単位追加されたらDialog出す
    /**
     * Set before the unit error dialog is shown, so a bad manual unit on I0R-100 raises the dialog
     * only once.
     */
	boolean unitErrorDialogFlag = false;
	boolean scheduleFlag = false;

	/**
	 * Both coordinate arrays stay null until allocated, so indexing them earlier throws
	 * NullPointerException.
	 */
	//グラフの横軸、縦軸を表示しているスケールのピクセル座標値を保存する配列
	int[] bottomScaleCoordinate;
	/**
	 * Pixel centres of the scale labels, refilled on every bitmapCreateInit call and used to place
	 * the grid lines.
	 */
	int[] leftScaleCoordinate;

	// Time count
	Runnable timeCountRun = null;
	Runnable graphShowRun;
	/**
	 * Seconds counted by timeCountRun; reset to 0 whenever a new touch or a restart cancels the
	 * timer.
	 */
	int stopCount = 0;
	/**
	 * Number of vertical pan steps, changed by scroll_up, scroll_down and y_ScrollFix and reset to
	 * 0 by graphInit.
	 */
    /**
     * Number of eighth-height steps the y-axis is shifted; it feeds every label formula and
     * y_point_addScroll.
     */
	int y_scrollCount = 0;

	/**
	 * A java.util.Timer runs its tasks on its own background thread, so those tasks must not touch
	 * views directly.
	 */
	Timer timer;

	float offsetY;
	// Data number
	Long dataNo = Long.valueOf(1);
	Long rec_dataNo = Long.valueOf(1);
	Long alarm_rec_dataNo = Long.valueOf(1);

	boolean cursorState = false;
	/**
	 * Cursor position as a sample offset from the left edge of the visible window.
	 */
    /**
     * Reset to 0 on every cursorBitmapCreate call.
     */
	int cursorBufPoint = 0;
	boolean lpfState = false;

	/**
	 * These are instance fields, so unlike the static bIsFirst they reset to false whenever the
	 * activity is recreated.
	 */
	private boolean bIsTrialOver = false;
	private boolean bIsFirstStart = false;


	
	// スケールジャスチャー判定
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener
		= new ScaleGestureDetector.SimpleOnScaleGestureListener()
	{
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	Log.v("ScaleGesture", "onScale");
	    	Log.v("ScaleGesture_getScaleFactor", String.valueOf(detector.getScaleFactor()));
	    	Log.v("getCurrentSpan_X", String.valueOf(detector.getCurrentSpanX()));
	    	Log.v("getCurrentSpan_Y", String.valueOf(detector.getCurrentSpanY()));
	    	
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
			case WAITDIALOG_START:
				setWait((Integer) msg.obj);
				break;
			case DATA_RECEIVE:
				if (rwm != null && rwm.bIsStart()) {

					String[] tempData = (String[]) (msg.obj);
					if ((tempData[0] != null && tempData[1] != null && tempData[2] != null) || "OL".equals(tempData[0])) {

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
			case SEND_MAIL_ERROR:
				sendMailNgDialog();
				break;
			case Y_SCALE_UNIT_ERROR:
				y_scaleUnitErrorDialog();
				break;
			case DATALOAD_TRUE:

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
	
							
		    				if(textData.length<=5){
								// I0R-100 rows are no,value unit,date,LPF[,I0R value unit]; PC7 rows no,value unit,sub,date
								boolean i0r = deviceName.equals("I0R-100");
								String timeString = i0r ? textData[2] : textData[3];
								
								String data = i0r ? textData[1] + (textData.length > 4 ? "," + textData[4] : "") : textData[1]+","+textData[2];
								String no = Integer.toString(i+1);
								addDataList(no, data, timeString);
		    				}
						}
					}
				}
				
				bitmapCreateInit(graphShowHeight, graphShowWidth);
				upDataGraph(false);
				
				break;
			case DATALOAD_FAILURE:
				dataLoadDialog(null);
				break;

			case DISCONNECT:
				connectButton.setVisible(true);
				disconnectButton.setVisible(false);
				
				if(rwm != null){
					rwm.stopMeasure();
				}
				break;
			case REC_START:
				  // スケジュール用　測定開始
				  int selectScheduleNo_rec = sharedPreferences.getInt("selectScheduleNo", 0);
				  String comment = sharedPreferences.getString("comment_no" + selectScheduleNo_rec, getString(R.string.no_setting));
				  
				  rec_sdWidget = new SdcardWidget(true, deviceName, comment, sharedPreferences, MainActivity.this);
				  rec_dataNo = Long.valueOf(1);
				  
				  if(scheduleTimer != null){ 
					  scheduleTimer.timerEnd();
					  scheduleTimer = null;
					  mBoundService.setScheduleTimer(scheduleTimer);
				  }
				  
				  scheduleTimer = new ScheduleTimer(sharedPreferences, mHandler);
				  // today's window ends today
				  scheduleTimer.endTimer(0, MainActivity.this);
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
			case REC_END:
					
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
				  		scheduleTimer.startTimer(1, MainActivity.this); // tomorrow's window
				   	}
				   	else 
				   		rec_stopButton.setIcon(R.drawable.ic_action_rec);
				  }
				  else 
				      rec_stopButton.setIcon(R.drawable.ic_action_rec);
				  
				break;
			case DIGITAL_ACTIVITY_TRUE:
				m_digital_Handler = mBoundService.getDigitalHandler();
				break;
			case DIGITAL_ACTIVITY_END:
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
			dataNo = mBoundService.getDataNo();
			rec_dataNo = mBoundService.getRecDataNo();
			alarm_rec_dataNo = mBoundService.getAlarmRecDataNo();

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
			cursorLayout = (LinearLayout)findViewById(R.id.cursorLayout);
			cursorText = (TextView)findViewById(R.id.cursorText_view);



			if(rotateState == false){
				defaultGraphHeight = DF_HEIGHT;
				defaultGraphWidth = DF_WIDTH;
				
				list = new ArrayList<ItemBean>();
				//リスト表示
				listView = (ListView)findViewById(R.id.list_view);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				listView.setOnScrollListener(this);
			}else{
				//横画面
				defaultGraphHeight = DF_HEIGHT_LAND;
				defaultGraphWidth = DF_WIDTH_LAND;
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
		Log.v("TEST", "onConfigurationChanged was called!!");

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
			mBoundService.setDataNo(dataNo);
			mBoundService.setRecDataNo(rec_dataNo);
			mBoundService.setAlarmRecDataNo(alarm_rec_dataNo);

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
		scheduleSelectButtonPic();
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

				// every received row, the newest included
				for(int i = 0; i < rwm.receiveListString.size(); i++){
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
				// those rows are in the list now
				listNowNo = Long.valueOf(rwm.receiveListString.size());

			}else{

				if(deviceName.equals("I0R-100")){
					i0Text.setVisibility(View.VISIBLE);
				}

			}
		}



	}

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
			// shown instead of posting DISCONNECT to mHandler.
			if(communicationFlag){
				// 切断処理
				if(rec_sdWidget == null)
					mHandler.obtainMessage(DISCONNECT).sendToTarget();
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
				startActivityForResult(nextActivity, REQUEST_RESULT);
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
			startActivityForResult(otherIntent,REQUEST_COLOR);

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
	private void scheduleSelectButtonPic(){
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

			String[] dateTime;
			// Each line is comma-separated: field 1 is shown as the value, and the timestamp is
			// field 3, or field 2 when i0r_drawLineFlag is set.
			if(!i0r_drawLineFlag){
				dateTime = tempString[3].split(" ");
			}else{
				dateTime = tempString[2].split(" ");
			}

			// The date is split on "/" and only its second and third parts are shown, followed by
			// the time part taken after the space.
			String[] workSpace = dateTime[0].split("/");
			String text = tempString[1]+"\n"+workSpace[1]+"/"+workSpace[2]+"\n"+dateTime[1];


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
				String scheduleSummary = getString(R.string.no_setting);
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
							scheduleSummary = getString(R.string.no_setting);
						}else scheduleSummary = getString(R.string.setting);
					}else if(everyday_flag == false){
						if((start_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(start_date.equalsIgnoreCase(getString(R.string.no_setting))) ||(end_time.equalsIgnoreCase(getString(R.string.no_setting))) ||(end_date.equalsIgnoreCase(getString(R.string.no_setting))) ||(capture_unit.equalsIgnoreCase(getString(R.string.no_setting))) ){
							scheduleSummary = getString(R.string.no_setting);
						}else scheduleSummary = getString(R.string.setting);
					}

				}
				// An incomplete numbered schedule opens noScheduleDialog, and the selection is not
				// saved.
				if((scheduleSummary.equals(getString(R.string.no_setting))) && (which != 0)){
					// NO SETTING
					m_dialogBundle.noScheduleDialog(MainActivity.this,which);
				}else{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("selectScheduleNo", which);
					editor.apply();
					scheduleSelectButtonPic();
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

	/*
	 * Draws received meter readings as a scrolling graph and lets the user pan, zoom and move a cursor
	 * over it. The window of samples on screen is the index range receiveBufShowBottom to
	 * receiveBufShowTop in the ReadWriteThread's receiveListString, and this activity moves that
	 * range. Dragging the graph shifts the range sideways and changes y_scrollCount vertically, and
	 * each shift rebuilds the background bitmap and redraws. When a drag ends during communication, a
	 * one-second timer runs, and after a few ticks it calls scrollReStart, which puts the window back
	 * on the newest samples. onWindowFocusChanged sizes the graph once, the first time real layout
	 * sizes are known.
	 */
	/**
	 * The rwm window indices are shared with the receiving thread, so every scroll step here writes
	 * straight into that object's fields.
	 */

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every event goes to the gesture detector first, so tap callbacks fire whatever mode the
		// graph is in.
		this.gestureDetector.onTouchEvent(event);

		if(cursorState){
			
		if(view == mCursorView) {
			float x = event.getRawX();
			// Pixel width of one sample, for example 800 / (20 * 2.0) = 20 px when the width is
			// 800 and factorX is 2.
			float nextPointPlus =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
		
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("ACTIONS", "ACTION_DOWN");
			
			x_oldPoint = event.getRawX();
				break;
				
			case MotionEvent.ACTION_MOVE:
				Log.d("ACTIONS", "ACTION_MOVE");
				
				// Without the thread there is no list to index, so the cursor cannot move.
				if(rwm == null) break;
				
				double[] max = m_getMaxScale.getShowGraphRange(rwm, rwm.receiveBufShowBottom, rwm.receiveBufShowTop);
				
				Log.d("x_oldPoint", String.valueOf(x_oldPoint));
				
				// The cursor moves only while its absolute index lies inside receiveListString.
				if(rwm.receiveBufShowBottom + cursorBufPoint <= rwm.receiveListString.size() - 1 &&
					rwm.receiveBufShowBottom + cursorBufPoint >= 0) {
					// A right step needs the finger to pass the anchor by a full sample width and
					// the cursor to stay below receiveBufShowTop-1; only one step is taken per
					// move event.
					if (x_oldPoint + nextPointPlus < x && (rwm.receiveBufShowBottom + cursorBufPoint < rwm.receiveBufShowTop-1 ||
							rwm.receiveBufShowBottom + cursorBufPoint < rwm.receiveBufShowTop-1) ) {
						x_oldPoint += nextPointPlus;
						cursorBufPoint+=1;
						// Centres the view on the cursor's sample: offset*step + step - view
						// centre, for example 3*20 + 20 - 10 = 70 px for a 20 px view.
						mImageView.setTranslationX( (cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mImageView.getRight() + mImageView.getLeft() )/2)));
						mCursorView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorView.getRight() + mCursorView.getLeft() )/2)));
						if(!scrollStartFlag){
							cursorTextCreate(cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, cursorBufPoint);
						}
						else if(scrollStartFlag){
							cursorTextCreate(rwm.receiveBufShowBottom + cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, rwm.receiveBufShowBottom + cursorBufPoint);
						}
						
						
					}
					else if(x_oldPoint - nextPointPlus > x && rwm.receiveBufShowBottom + cursorBufPoint > rwm.receiveBufShowBottom) {
						// The left step mirrors the right step and is allowed only while
						// cursorBufPoint is above 0.
						x_oldPoint -= nextPointPlus;
						cursorBufPoint-=1;
						mImageView.setTranslationX( (cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mImageView.getRight() + mImageView.getLeft() )/2)));
						mCursorView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorView.getRight() + mCursorView.getLeft() )/2)));
						if(!scrollStartFlag){
							cursorTextCreate(cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, cursorBufPoint);
						}
						else if(scrollStartFlag){
							cursorTextCreate(rwm.receiveBufShowBottom + cursorBufPoint);
							mCursorPointView.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((mCursorPointView.getRight() + mCursorPointView.getLeft() )/2)));
							cursorText.setTranslationX((cursorBufPoint)*nextPointPlus + (nextPointPlus - ((cursorText.getRight() + cursorText.getLeft() )/2)));
							y_Coordinate(max, rwm.receiveBufShowBottom + cursorBufPoint);	
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("ACTIONS", "ACTION_UP");
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.d("ACTIONS", "ACTION_CANCEL");
				break;
				
			default:
				break;
			}
		}
		
		}else{
			

		// With the cursor off, drags on the graph pan it instead.
		if (view == graphShowLayout) {
			// In debug mode the graph ignores touches entirely.
			if(!debug_mode){
			if(rwm != null){
				if(!cursorState){
				if(SCALING_FLAG){
					// Two or more pointers go to the scale detector; a single pointer pans the
					// graph.
					if(event.getPointerCount() >= 2){
						this.gesDetect.onTouchEvent(event);
					}else{

						

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// A new touch cancels any pending resume timer, so the countdown
							// starts over after this drag.
							if(timeCountRun != null){
								stopCount = 0;
								mHandler.removeCallbacks(timeCountRun);
								timeCountRun = null;
							}

							stopFlag = true;
							x_oldPoint = event.getRawX();
							y_oldPoint = event.getRawY();
							break;

						case MotionEvent.ACTION_MOVE:
							float nextPointPlus =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
							x_nowPoint = event.getRawX();
							y_nowPoint = event.getRawY();

							// Horizontal moves under 12 px are ignored. Dragging left shows newer
							// samples, but only while scrolling is on and the top index is not yet
							// the last one.
							if (x_oldPoint - 12 > x_nowPoint && scrollStartFlag) {

								if(rwm.receiveBufShowTop  < rwm.receiveListString.size() - 1){

									scroll_Left(nextPointPlus);

								}

							}else if(x_oldPoint + 12 < x_nowPoint ){
								// Dragging right shows older samples unless the thread has set
								// endScrollFlag.
								if(!rwm.endScrollFlag){

									if(scrollStartFlag) {
										if(rwm.receiveBufShowBottom >= 0){

											scroll_Right(nextPointPlus);
										}

									}
								}
							}

							// Vertical moves need 40 px; moving the finger down calls scroll_down.
							if(y_oldPoint + 40 < y_nowPoint){

								scroll_down();
							}else if(y_oldPoint - 40 > y_nowPoint){

								scroll_up();
							}
							break;



						case MotionEvent.ACTION_UP:

							// Releasing during communication starts the timer that later returns
							// the view to live data.
							if(communicationFlag){
								stopTimeCount();
							}

							break;
						case MotionEvent.ACTION_CANCEL:
							if(communicationFlag){
								stopTimeCount();
							}
							break;
						}
					}
				}else{
					// The same panning without the scaling mode: multi-touch is not sent to the
					// scale detector here.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(timeCountRun != null){
							stopCount = 0;
							mHandler.removeCallbacks(timeCountRun);
							timeCountRun = null;
						}
						stopFlag = true;
						x_oldPoint = event.getRawX();
						y_oldPoint = event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:
						float nextPointPlus =(float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX)) ;
						x_nowPoint = event.getRawX();
						y_nowPoint = event.getRawY();
						if (x_oldPoint - 12 > x_nowPoint && scrollStartFlag) {
							if(rwm.receiveBufShowTop  < rwm.receiveListString.size() - 1){
								scroll_Left(nextPointPlus);
							}
						}else if(x_oldPoint + 12 < x_nowPoint && !rwm.endScrollFlag){
							if(scrollStartFlag) {
								if(rwm.receiveBufShowBottom >=0) {
									scroll_Right(nextPointPlus);
								}
							}
						}
						if(y_oldPoint + 40 < y_nowPoint){
							scroll_down();
						}else if(y_oldPoint - 40 > y_nowPoint){
							scroll_up();
						}
						break;


					case MotionEvent.ACTION_UP:
						if(communicationFlag){
							stopTimeCount();
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if(communicationFlag){
							stopTimeCount();
						}
						break;
					}
				}
			}
			}}

		}
		}
		// The event is always consumed, so the views never pass touches on.
		return true;
	}

	/**
	 * Moves the window toward older samples, one index per sample width dragged, and stops at
	 * index 0. Example: step 20, anchor 100, finger 165: the loop runs three times (120, 140,
	 * 160), and the 5 px left over stays for the next event.
	 */
	private void scroll_Right(float nextPointPlus){
		if(rwm != null){

			while (x_oldPoint + nextPointPlus <  x_nowPoint && rwm.receiveBufShowBottom > 0) {
				rwm.receiveBufShowTop--;
				rwm.receiveBufShowBottom--;
				x_oldPoint += nextPointPlus;
			}

			bitmapCreateInit(graphShowHeight, graphShowWidth);

			upDataGraph(false);

			y_ScrollCountFix();
		}
	}

	/**
	 * Mirror of scroll_Right: moves the window toward newer samples until the finger is reached or
	 * the top index reaches the list size.
	 */
	private void scroll_Left(float nextPointPlus){
		if(rwm != null){

			while (x_oldPoint - nextPointPlus > x_nowPoint && rwm.receiveBufShowTop <  rwm.receiveListString.size()) {
				rwm.receiveBufShowTop++;
				rwm.receiveBufShowBottom++;
				x_oldPoint -= nextPointPlus;
			}

			bitmapCreateInit(graphShowHeight, graphShowWidth);

			upDataGraph(false);
			y_ScrollCountFix();
		}
	}

	private void scroll_up(){
		// Shift margin of a quarter of the height, rounded down to an eighth first: a height of
		// 500 gives 62 * 2 = 124.
		int tempValue = (graphShowHeight / 8) * 2;

		if(tempValue <0) tempValue = tempValue * -1;

		// The graph scrolls only while the lowest plotted pixel stays more than the margin above
		// 0. The anchor is reset so that the next shift needs another 40 px of movement.
		if((minValueHeight - tempValue) > 0){
			y_oldPoint = y_nowPoint;
			y_scrollCount++;
			bitmapCreateInit(graphShowHeight, graphShowWidth);
			upDataGraph(false);
		}
	}

	private void scroll_down(){
		int tempValue = (graphShowHeight / 8) * 2;

		if(tempValue <0) tempValue = tempValue * -1;

		// The same rule at the bottom: the highest plotted pixel plus the margin must stay inside
		// the graph height.
		if(maxValueHeight + tempValue < graphShowHeight){
			y_oldPoint = y_nowPoint;
			y_scrollCount--;
			bitmapCreateInit(graphShowHeight, graphShowWidth);
			upDataGraph(false);
		}
	}

	/**
	 * Changes y_scrollCount until the pixel for y_point falls in the band height/2 ± height/8. It
	 * subtracts the field y_point_addScroll, not the last parameter. Example: height 400 gives a
	 * band of 150..250; with y_point 90 and maxScale 100 the start is 40, and three steps of 50
	 * bring it to 190, so the count drops by 3.
	 */
	private void y_ScrollFix(double mGraphShowHeight, float y_point, double maxScale, float y_point_for_addScroll){
		float tempAddScroll = graphShowHeight / 8 ;
		float bottomLimit = (float)(graphShowHeight / 2) - tempAddScroll;
		float topLimit = (graphShowHeight / 2) + tempAddScroll;

		float y_coordinate;

		boolean endFlag = false;
		//値の座標が表示中央付近に入るまでy方向のスクロール数を補正する
		y_coordinate = (float) ((mGraphShowHeight - ((y_point / maxScale) * mGraphShowHeight)) - y_point_addScroll);

		while(!endFlag){
			if(y_coordinate < bottomLimit){

				y_scrollCount--;
				y_coordinate = y_coordinate + tempAddScroll;
			}else if(y_coordinate > topLimit){
				y_scrollCount++;
				y_coordinate = y_coordinate - tempAddScroll;
			}else{
				endFlag = true;
			}
		}
	}

	/**
	 * Resets to X scale pointer 0 and Y scale pointer 6, reads both factors from m_scaleGesture,
	 * and clears the vertical pan.
	 */
	private void graphInit(){
		m_scaleGesture.X_scalePointer = 0;
		factorX = m_scaleGesture.getX_scale(m_scaleGesture.X_scalePointer);
		m_scaleGesture.Y_scalePointer = 6;
		factorY = m_scaleGesture.getY_scale(m_scaleGesture.Y_scalePointer);
		y_scrollCount = 0;
	}


	/**
	 * The tap callbacks only log and report the event as handled.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		Log.v("onDoubleTap", "onDoubleTap");
		return true;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.v("onDoubleTapEvent", "onDoubleTapEvent");
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.v("onSingleTapConfirmed", "onSingleTapConfirmed");
		return true;
	}


	/**
	 * Posts a runnable every second. The first three runs only count up; the fourth calls
	 * scrollReStart, which sets timeCountRun to null, so the check below stops it from posting
	 * again, about four seconds after release.
	 */
	private void stopTimeCount(){
		timeCountRun = new Runnable() {
			@Override
			public void run() {

				if(stopCount < 3){
					stopCount++;
				}else{
					scrollReStart();
				}
				if(timeCountRun != null){

					mHandler.postDelayed(this, REPEAT_INTERVAL);
				}
			}
		};

		mHandler.postDelayed(timeCountRun, REPEAT_INTERVAL);
	}

	//スクロールのストッパー解除
	private void scrollReStart(){

		// Cancels the pending timer and clears the stop state, but only if a timer exists.
		if(timeCountRun != null){
			stopCount = 0;
			mHandler.removeCallbacks(timeCountRun);
			timeCountRun = null;
			stopFlag = false;
		}
		if(rwm != null){
			// Copies entries from listNowNo onward through addDataList, using the 1-based index as
			// the label. Each entry is split on commas, fields 1 and 2 are joined and field 3 is
			// passed alone, so every entry needs at least four fields.
			if(communicationFlag && !rotateState){
				for(int i = (int)(listNowNo + 0); i < rwm.receiveListString.size(); i++){

					if(rwm.receiveListString.get(i) != null){
						String data[] = rwm.receiveListString.get(i).split(",");
						addDataList(String.valueOf(i + 1), String.valueOf(data[1])+","+data[2],data[3] );
					}
				}
				// those rows are in the list now
				listNowNo = Long.valueOf(rwm.receiveListString.size());
			}

			if(rwm.bIsStart() && communicationFlag && mBoundService != null){
				Toast.makeText(this, getString(R.string.restart_scroll), Toast.LENGTH_SHORT).show();
			}
			// Jumps to the newest data: top is the last index and bottom is top minus the samples
			// per screen, clamped at 0. Example: 100 entries and factorX 2 give top 99 and bottom
			// 59.
			rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
			if(rwm.receiveBufShowTop-(MAX_SHOW_DATA_NUM * factorX)<0){
				rwm.receiveBufShowBottom = 0;
			}else{
				rwm.receiveBufShowBottom = (int)(rwm.receiveBufShowTop-(MAX_SHOW_DATA_NUM * factorX));
			}
		}
	}









	/**
	 * Sizes are read here because layout widths and heights are only valid once the window has
	 * focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!FIRST_INIT_FINISHED ) {
			try {
				FIRST_INIT_FINISHED = true;
				// The record button shows stop while the service holds a recording widget or a
				// schedule timer, and record otherwise.
				if(mBoundService.getRecSdWidget() != null || mBoundService.getScheduleTimer() != null){
					rec_stopButton.setIcon(R.drawable.ic_action_stop);
				}else{
					rec_stopButton.setIcon(R.drawable.ic_action_rec);
				}
				if(debug_mode){

					mHandler.obtainMessage(FIRST_RECEIVE);
				}


				if(graphShowHeight == 0 ){

					// Height is forced even by integer division. Width is rounded down to whole
					// sample steps: at factorX 1, a layout width of 1010 gives 1010/20 = 50, then
					// 50*20 = 1000.
					graphShowHeight = graphShowLayout.getHeight() / 2 * 2;
					graphShowWidth = (int)((graphShowLayout.getWidth() / (MAX_SHOW_DATA_NUM * factorX))) * MAX_SHOW_DATA_NUM;
				}
				// The bottom scale strip is given the graph's width so its labels line up with the
				// grid lines.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(graphShowWidth, bottomScaleShowLayout.getHeight());
				bottomScaleShowLayout.setLayoutParams(layoutParams);
				bottomScaleShowLayout.invalidate();
				LinearLayout.LayoutParams flLayoutParams = new LinearLayout.LayoutParams(graphShowWidth, graphShowHeight);
				graphShowLayout.setLayoutParams(flLayoutParams);

				graphShowLayout.invalidate();
				  if(rotateState){
						LinearLayout.LayoutParams barlayoutParams = new LinearLayout.LayoutParams(((LinearLayout) findViewById(R.id.leftScaleLayout)).getWidth(), bottomScaleShowLayout.getHeight());
						((LinearLayout)findViewById(R.id.spaceLayout_bottomm)).setLayoutParams(barlayoutParams);
				  }
				// This bitmap is replaced straight away by the one bitmapCreateInit builds.
				bitmap = Bitmap.createBitmap(graphShowWidth, graphShowHeight, Bitmap.Config.ARGB_8888);

				if(bitmap == null) Log.d("bitmap NULL", "bitmap NULL");
				if(canvas == null) Log.d("canvas NULL", "canvas NULL");
				bitmapCreateInit(graphShowHeight, graphShowWidth);

				if(rwm != null){
					//スタートの前に受信したデータがあったら、そのデータを表示する
					rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
					rwm.receiveBufShowBottom = rwm.receiveBufShowTop - MAX_SHOW_DATA_NUM;
					if(rwm.receiveBufShowBottom < 0) {
						rwm.receiveBufShowBottom = 0;
						rwm.receiveBufShowTop = rwm.receiveListString.size()-1;
					}

					upDataGraph(false);

					  if(!rotateState){
		    				// For the I0R-100 device, i0Text is always shown and i0rText only when
		    				// i0r_state is set; other devices are left unchanged.
		    				if(deviceName.equals("I0R-100") && i0r_state){
		    					i0Text.setVisibility(View.VISIBLE);
		    					i0rText.setVisibility(View.VISIBLE);
		    				}else if(deviceName.equals("I0R-100")){
		    					i0Text.setVisibility(View.VISIBLE);
		    					i0rText.setVisibility(View.GONE);
		    				}
					  }
				}

				// Device setup runs after the graph has been sized.
				setupDevice();

			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	//グラフ背景のビットマップを作り直し、スケール位置の補助線を描画する
	private void bitmapCreateInit(int bit_Height, int bit_Width ){

		//ビットマップの作成
		if(bit_Height < defaultGraphHeight || bit_Width < defaultGraphWidth){
			// If either dimension is too small, both fall back to the defaults together.
			bit_Height = defaultGraphHeight;
			bit_Width = defaultGraphWidth;
		}
		bitmap = Bitmap.createBitmap( bit_Width, bit_Height, Bitmap.Config.ARGB_8888);

		//ビットマップをキャンバスコンテナにする
		canvas = new Canvas(bitmap);

		//キャンバスの背景色を設定
		String t_color = sharedPreferences.getString("myBackgroundColor", getString(R.string.Black));
		// The background colour comes from the myBackgroundColor preference, with the Black string
		// as the default.
		canvas.drawColor(getColor(t_color));
		//ペイントの属性の設定

		Paint paint = new Paint();

		paint.setColor(Color.parseColor("#00ccff"));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		//キャンバスに描画する文字用ペイントの作成
		Paint textPaint = new Paint();

		textPaint.setColor(Color.RED);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(40);


		//キャンバスにスケール位置の縦横補助線を表示するための値取得

		if(nowRotateState()){
			// Vertical grid lines sit at the horizontal midpoints of the three bottom labels,
			// taken from their current layout positions.
			bottomScaleCoordinate = new int[4];
			bottomScaleCoordinate[0] = (bottomScale1.getLeft() + bottomScale1.getRight()) / 2;
			bottomScaleCoordinate[1] = (bottomScale2.getLeft() + bottomScale2.getRight()) / 2;
			bottomScaleCoordinate[2] = (bottomScale3.getLeft() + bottomScale3.getRight()) / 2;

			canvas.drawLine(bottomScaleCoordinate[0],
							0,
							bottomScaleCoordinate[0],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[1],
							0,
							bottomScaleCoordinate[1],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[2],
							0,
							bottomScaleCoordinate[2],
							bit_Height, 
						paint);
		}else{
			bottomScaleCoordinate = new int[3];
			bottomScaleCoordinate[0] = (bottomScale1.getLeft() + bottomScale1.getRight()) / 2;
			bottomScaleCoordinate[1] = (bottomScale2.getLeft() + bottomScale2.getRight()) / 2;
			bottomScaleCoordinate[2] = (bottomScale3.getLeft() + bottomScale3.getRight()) / 2;

			canvas.drawLine(bottomScaleCoordinate[0],
							0,
							bottomScaleCoordinate[0],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[1],
							0,
							bottomScaleCoordinate[1],
							bit_Height, 
						paint);
			canvas.drawLine(bottomScaleCoordinate[2],
							0,
							bottomScaleCoordinate[2],
							bit_Height, 
						paint);
		}

		// All four left label centres are stored, but only the first three get horizontal lines.
		leftScaleCoordinate = new int[4];

		leftScaleCoordinate[0] = (leftScale1.getTop() + leftScale1.getBottom()) / 2;
		leftScaleCoordinate[1] = (leftScale2.getTop() + leftScale2.getBottom()) / 2;
		leftScaleCoordinate[2] = (leftScale3.getTop() + leftScale3.getBottom()) / 2;
		leftScaleCoordinate[3] = (leftScale4.getTop() + leftScale4.getBottom()) / 2;
		canvas.drawLine(0, leftScaleCoordinate[0], bit_Width, leftScaleCoordinate[0], paint);
		canvas.drawLine(0,
						leftScaleCoordinate[1],
						bit_Width, 
						leftScaleCoordinate[1],
					paint);
		canvas.drawLine(0,
						leftScaleCoordinate[2],
						bit_Width, 
						leftScaleCoordinate[2],
					paint);
	
		// The left axis and the bottom edge are drawn last, over the grid.
		canvas.drawLine(0,
						0,
						0,
						bit_Height, 
					paint);
		canvas.drawLine(0,
						bit_Height,
						bit_Width, 
						bit_Height,
						paint);
		//キャンバスコンテナをビットマップ化し、Layoutをそのビットマップで背景設定


		Drawable background = new BitmapDrawable( bitmap );
		// A new bitmap and drawable are built on every call and replace the layout's background.
		graphShowLayout.setBackgroundDrawable(background);




	}

	/*
	 * Turns each measurement array that arrives from the connection into display, list and file
	 * records. addData trims the numeric fields at indexes 0 and 3, runs the alarm check set up in the
	 * selected schedule's preferences, and then appends the row in three places: rwm's receive list,
	 * the on-screen list and the SD card files. The temporary, requested and alarm files each keep
	 * their own running number (dataNo, rec_dataNo, alarm_rec_dataNo), and each number goes up once
	 * per row written to its file. Small helpers choose display colours, reduce temperature unit
	 * strings and stop the graph runnable.
	 */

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
			if (!unit_temp.equals(getString(R.string.no_setting)) && m_alarmCheck != null && !m_alarmCheck.valueCheck(intentNowData, true)) {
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

	/*
	 * Draws a scrolling line graph of meter readings held by a ReadWriteThread onto a Bitmap-backed
	 * Canvas, then shows that bitmap as the background of a layout. upDataGraph takes the entries
	 * between receiveBufShowBottom and receiveBufShowTop. It picks a unit and Y range for the main and
	 * sub channels, either automatically through GetMaxScale or from SharedPreferences. It refreshes
	 * the scale labels, then walks the entries and draws one segment per entry from the previous point
	 * to the next. getGraphYPoint maps a value to a pixel row and subtracts the shared scroll offset
	 * y_point_addScroll. upDataGraph also sets scrollStartFlag and clears rwm.endScrollFlag.
	 */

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
        double nextPointPlus = graphShowWidth/(MAX_SHOW_DATA_NUM*factorX); //point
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
					String[] tempBufSub = tempBuf.length > 2 ? tempBuf[2].split(" ") : null;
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
								temp_scaleMax = temp_scaleMin = 0;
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
						// The preference holds a colour name that getRGBColor turns into a string
						// Color.parseColor accepts.
						line.setColor(Color.parseColor(getRGBColor(myLineColor))); // 色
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
							if ((now_point + nextPointPlus + nextPointPlus) > graphShowWidth) {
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
									int unitDifference = 0;
									if (tempBuf[1].length() > 1) {
										// A single-character unit leaves the difference at 0, so
										// the value is used unscaled.
										unitDifference = maxInfoUnitNo - m_getMaxScale.getNowUnitNo(tempBuf[1]);
									}

									//計測値とすべてのデータ中の最大単位の差分を計算して係数かける
									finalValue = m_getMaxScale.getFinalValue(unitDifference,
											tempBuf[0]);

									if ((null != old_tempBuf)
											&& (!first_flag)
											&& !old_tempBuf[0]
													.equals("OL")) {
										old_finalValue = m_getMaxScale.getFinalValue(unitDifference, old_tempBuf[0]);
									}
									Log.d("finalValue", finalValue + "");
								} else {
									// Converts the reading into the common unit by the unit-number
									// difference from maxUnitNo before plotting.
									int unitDifference = maxUnitNo - m_getMaxScale.getNowUnitNo(tempBuf[1]);
									//計測値とすべてのデータ中の最大単位の差分を計算して係数かける
									finalValue = m_getMaxScale.getFinalValue(
											unitDifference,
											tempBuf[0]);

									if ((old_tempBuf != null) && !first_flag
											&& !old_tempBuf[0]
													.equals("OL")) {
										old_finalValue = m_getMaxScale
												.getFinalValue(
														unitDifference,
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
									canvas.drawLine(old_now_point, old_y_point, (float) (now_point+nextPointPlus), yPoint, line);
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
										int unitDifferenceSub = 0;
										if (tempBufSub.length > 1 && tempBufSub[1].length() > 1) {
											unitDifferenceSub = maxInfoUnitNoSub - m_getMaxScale.getNowUnitNo(tempBufSub[1]);
										}

										// 計測値とすべてのデータ中の最大単位の差分を計算して係数かける
										finalValueSub = m_getMaxScale.getFinalValue(unitDifferenceSub, tempBufSub[0]);

										if ((null != old_tempBufSub)
												&& (!first_flagSub)
												&& !old_tempBufSub[0]
														.equals("OL")) {
											old_finalValueSub = m_getMaxScale
													.getFinalValue(unitDifferenceSub,
															old_tempBufSub[0]);
										}
									} else {
										if (tempBufSub.length > 1) {
											int unitDifferenceSub = 0;
											unitDifferenceSub = maxUnitNoSub - m_getMaxScale.getNowUnitNo(tempBufSub[1]);
											// 計測値とすべてのデータ中の最大単位の差分を計算して係数かける
											finalValueSub = m_getMaxScale.getFinalValue(unitDifferenceSub, tempBufSub[0]);

											if ((null != old_tempBufSub)
													&& (!first_flagSub)
													&& !old_tempBufSub[0]
															.equals("OL")
													&& !old_tempBufSub[0]
															.equals("null")) {
												old_finalValueSub = m_getMaxScale
														.getFinalValue(unitDifferenceSub, old_tempBufSub[0]);
											}
										}

									}

									//スクロール中でなかったら

									if ((!first_flagSub) && (!scrollStartFlag)) {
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
											canvas.drawLine(old_now_point_Sub, old_y_point_Sub, (float) (now_point_Sub + nextPointPlus),
													(float) (tempGraphShowHeightSub - finalValueSub
															/ maxScaleSub[0]
															* tempGraphShowHeightSub - y_point_addScroll),
													line_PC7);
										}
									}
								}

								// Main and sub x positions advance together by one step; the old_
								// values hold where the next segment starts.
								old_now_point = (float) (now_point + nextPointPlus);
								now_point = (float) (now_point + nextPointPlus);
								old_now_point_Sub = (float) (now_point_Sub + nextPointPlus);
								now_point_Sub = (float) (now_point_Sub + nextPointPlus);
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
	 * to the top and temp_scaleMin to the bottom. Both subtract the scroll offset. Equal limits
	 * (0 and 0) are manual limits that upDataGraph could not read, so auto scale is drawn then.
	 */
	private float getGraphYPoint(double tempGraphShowHeight,float value,double maxScale,double temp_scaleMax,double temp_scaleMin){
		boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);
		float point;
		
		if(autoScaleFlag || temp_scaleMax == temp_scaleMin){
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

	/*
	 * Activity that shows received readings as a graph with a vertical cursor and four y-axis labels,
	 * plus a newest-first list of entries. cursorBitmapCreate puts the arrow, line, point and value
	 * label one data slot from the left, then hands a buffer index and the range from GetMaxScale to
	 * y_Coordinate, which parses that buffered line and sets the vertical positions. leftScaleSet and
	 * leftScaleSetSub write the axis labels from the same y_scrollCount that y_ScrollCountFix adjusts
	 * and y_Coordinate turns into a pixel offset, so labels and cursor agree only while they read the
	 * same count. Nothing on the cursor path runs until rwm is set.
	 */
                              // indication. I = False, R = True

    // Maps a color name from the settings to its HTML color value
    private String getRGBColor(String colorStr) {
        // Names are compared with the localized resource strings, so any other text, including a
        // name saved under another locale, gets this default; a null colorStr throws.
        String colorValue = "#ffff66";
        if (colorStr.equals(getString(R.string.Blue))) {
            colorValue = "#80ffff";
        } else if (colorStr.equals(getString(R.string.Black))) {
            colorValue = "#000000";
        } else if (colorStr.equals(getString(R.string.Green))) {
            colorValue = "#00ff00";
        } else if (colorStr.equals(getString(R.string.White))) {
            colorValue = "#ffffff";
        }
        return colorValue;
    }

    /**
     * Both bounds at 0 count as empty, so the first value seeds both; after that maxValueHeight
     * keeps the smallest value and minValueHeight the largest. A real range of exactly 0 to 0 is
     * treated as empty again.
     */
    private void setValuePoint(float value) {
        if (maxValueHeight == 0f && minValueHeight == 0f) {
            maxValueHeight = value;
            minValueHeight = value;
        } else {
            if (maxValueHeight > value) {
                maxValueHeight = value;
            }
            if (minValueHeight < value) {
                minValueHeight = value;
            }
        }
    }

    /**
     * Same tracking as setValuePoint, for the second trace's bounds.
     */
    private void setValuePointSub(float value) {
        if (maxValueHeightSub == 0f && minValueHeightSub == 0f) {
            maxValueHeightSub = value;
            minValueHeightSub = value;
        } else {
            if (maxValueHeightSub > value) {
                maxValueHeightSub = value;
            }
            if (minValueHeightSub < value) {
                minValueHeightSub = value;
            }
        }
    }

    /**
     * Moves y_scrollCount in steps of one eighth of the graph height until the tracked bounds sit
     * inside the graph, stepping local copies rather than the fields. Only one side is adjusted
     * per call: if the low side is out, the high side is not checked.
     */
    private void y_ScrollCountFix() {
        // Integer division, so a 400 px graph gives a step of 50 and a 7 px graph a step of 0,
        // which could never move the bounds: then nothing is changed.
        int tempValue = graphShowHeight / 8;
        if (tempValue == 0) return;
        float tempMin = minValueHeight;
        float tempMax = maxValueHeight;

        // With a 400 px graph, minValueHeight 20 gives 20 - 50 < 1, so the count drops to -1 and
        // the copy becomes 70, which then passes.
        if (tempMin - tempValue < 1) {
            while (tempMin - tempValue < 1) {
                y_scrollCount--;
                tempMin = tempMin + tempValue;
            }
        } else if (tempMax + tempValue > graphShowHeight) {
            while (tempMax + tempValue > graphShowHeight) {
                y_scrollCount++;
                tempMax = tempMax - tempValue;
            }
        }
    }

    /**
     * Writes the four y-axis labels, top to bottom, for the current y_scrollCount: mode 0 uses
     * eighths of maxScale[0] from zero upward, mode 1 uses quarters centred on zero, and mode 2
     * uses the user limits m_scaleMax and m_scaleMin. Adjacent labels are two eighths of the range
     * apart, and a count of c subtracts c eighths from each.
     */
    private void leftScaleSet(int exOrRange, double maxScale[], double m_scaleMax,
            double m_scaleMin) {
        switch (exOrRange) {
            case 0:
                // With maxScale[0] 8 and count 0 the labels read 6, 4, 2, 0; count 1 gives 5, 3,
                // 1, -1.
                leftScale1.setText(String.valueOf(maxScale[0] / 8 * (6 - y_scrollCount)));
                leftScale2.setText(String.valueOf(maxScale[0] / 8 * (4 - y_scrollCount)));
                leftScale3.setText(String.valueOf(maxScale[0] / 8 * (2 - y_scrollCount)));
                leftScale4.setText(String.valueOf(maxScale[0] / 8 * (0 - y_scrollCount)));
                break;
            case 1:
                // Auto except the case when displaying all positive or
                // negative values
                if (y_scrollCount == 0) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (4 - y_scrollCount) * -1f));
                } else if (y_scrollCount == -1) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                } else if (y_scrollCount == 1) {
                    leftScale1
                            .setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount) * -1f));
                    leftScale2
                            .setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount) * -1f));
                    leftScale3
                            .setText(String.valueOf(maxScale[0] / 4 * (4 - y_scrollCount) * -1f));
                    leftScale4
                            .setText(String.valueOf(maxScale[0] / 4 * (6 - y_scrollCount) * -1f));
                } else if (y_scrollCount <= 0 || y_scrollCount >= 0) {
                    leftScale1.setText(String.valueOf(maxScale[0] / 4 * (2 - y_scrollCount)));
                    leftScale2.setText(String.valueOf(maxScale[0] / 4 * (0 - y_scrollCount)));
                    leftScale3.setText(String.valueOf(maxScale[0] / 4 * (-2 - y_scrollCount)));
                    leftScale4.setText(String.valueOf(maxScale[0] / 4 * (-4 - y_scrollCount)));
                }
                break;
            case 2:
                // Both limits non-negative: the step is (max - min) / 8 above m_scaleMin, so max
                // 10, min 2, count 0 gives 8, 6, 4, 2.
                if (m_scaleMax >= 0 && m_scaleMin >= 0) {
                    // display in case of plus
                    leftScale1.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (6 - y_scrollCount) + m_scaleMin));
                    leftScale2.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (4 - y_scrollCount) + m_scaleMin));
                    leftScale3.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (2 - y_scrollCount) + m_scaleMin));
                    leftScale4.setText(String.valueOf((m_scaleMax - m_scaleMin) / 8
                            * (0 - y_scrollCount) + m_scaleMin));
                } else if ((m_scaleMax < 0 && m_scaleMin < 0) || (m_scaleMax >= 0 && m_scaleMin < 0)) {
                    // display in case of minus or plus to minus
                    leftScale1.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 2) - -1f * m_scaleMax));
                    leftScale2.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 4) - -1f * m_scaleMax));
                    leftScale3.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 6) - -1f * m_scaleMax));
                    leftScale4.setText(String.valueOf((m_scaleMin - m_scaleMax) / 8
                            * (y_scrollCount + 8) - -1f * m_scaleMax));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes the same four values as leftScaleSet for the second trace, but adds each to the
     * label's existing text in red through setSubTextCommon instead of replacing it.
     */
    private void leftScaleSetSub(int exOrRange, double maxScale[], double m_scaleMax,
            double m_scaleMin) {
        switch (exOrRange) {
            case 0:
                setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 8 * (6 - y_scrollCount)));
                setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 8 * (4 - y_scrollCount)));
                setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 8 * (2 - y_scrollCount)));
                setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 8 * (0 - y_scrollCount)));
                break;
            case 1:
                // Auto except the case when displaying all positive or
                // negative values
                if (y_scrollCount == 0) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (4 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount == -1) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount == 1) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (4 - y_scrollCount)
                            * -1f));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (6 - y_scrollCount)
                            * -1f));
                } else if (y_scrollCount <= 0 || y_scrollCount >= 0) {
                    setSubTextCommon(leftScale1, String.valueOf(maxScale[0] / 4
                            * (2 - y_scrollCount)));
                    setSubTextCommon(leftScale2, String.valueOf(maxScale[0] / 4
                            * (0 - y_scrollCount)));
                    setSubTextCommon(leftScale3, String.valueOf(maxScale[0] / 4
                            * (-2 - y_scrollCount)));
                    setSubTextCommon(leftScale4, String.valueOf(maxScale[0] / 4
                            * (-4 - y_scrollCount)));
                }
                break;
            case 2:
                if (m_scaleMax >= 0 && m_scaleMin >= 0) {
                    // display in case of plus
                    setSubTextCommon(leftScale1,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (6 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale2,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (4 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale3,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (2 - y_scrollCount)
                                    + m_scaleMin));
                    setSubTextCommon(leftScale4,
                            String.valueOf((m_scaleMax - m_scaleMin) / 8 * (0 - y_scrollCount)
                                    + m_scaleMin));
                } else if ((m_scaleMax < 0 && m_scaleMin < 0)
                        || (m_scaleMax >= 0 && m_scaleMin < 0)) {
                    // display in case of minus or plus to minus
                    setSubTextCommon(leftScale1,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 2)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale2,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 4)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale3,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 6)
                                    - -1f * m_scaleMax));
                    setSubTextCommon(leftScale4,
                            String.valueOf((m_scaleMin - m_scaleMax) / 8 * (y_scrollCount + 8)
                                    - -1f * m_scaleMax));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the label from its current plain text plus the new value in a font tag and parses
     * the result with Html.fromHtml. Because it appends, each further call without resetting the
     * label adds another value.
     */
    private void setSubTextCommon(TextView textView, String valStr) {
        StringBuilder temp;
        String textStr = textView.getText().toString();
        temp = new StringBuilder(textStr);
        temp.append("\n <font color=#ff0000>");
        temp.append(valStr);
        temp.append("</font>");
        textView.setText(Html.fromHtml(String.valueOf(temp)));
    }

    /**
     * Positions the cursor arrow, line, point and value label one slot width from the left, then
     * sets their vertical position through y_Coordinate. The x offsets use getLeft and getRight,
     * so they are only right once the views have been laid out.
     */
    private void cursorBitmapCreate() {
        if (null != rwm) {
            Resources r;
            // Range for the visible buffer window; y_Coordinate may scale its entries in place.
            double maxScale[] = m_getMaxScale.getShowGraphRange(rwm, rwm.receiveBufShowBottom,
                    rwm.receiveBufShowTop);

            // Width of one data slot, used as the cursor's x position: 800 px, 20 slots and
            // factorX 1 give 40.
            float tempWidth = (float) (graphShowWidth / (MAX_SHOW_DATA_NUM * factorX));

            int bufPoint = 0;

            // Selects which buffered line y_Coordinate reads: the bottom of the shown window while
            // scrolling, otherwise index 0.
            if (scrollStartFlag == true) {
                // In the case where scroll occurs, cursor move from right end
                // to left end.
                bufPoint = rwm.receiveBufShowBottom;
                cursorBufPoint = 0;
            } else {
                cursorBufPoint = 0;
            }

            r = getResources();
            // This local shadows the bitmap field, so the field is not changed here.
            Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.arowdiaglam);
            // Creation of an arrow of cursor
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Turns the arrow a quarter turn counter-clockwise before scaling it to a fixed 75 x
            // 75 pixels.
            matrix.postRotate(-90);
            Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            bitmap = Bitmap.createScaledBitmap(tempBitmap, 75, 75, true);

            mCursorView.setImageBitmap(bitmap);
            // Subtracting the view's integer-divided centre from the slot width puts that centre
            // at the slot x; the same is done for the line, point and label.
            mCursorView.setTranslationX(tempWidth - ((mCursorView.getRight() + mCursorView.getLeft()) / 2));

            // create Bitmap of cursor line
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);

            Bitmap lineBitmap = BitmapFactory.decodeResource(r, R.drawable.cursor);
            lineBitmap.getWidth();
            lineBitmap.getHeight();

            // Stretches the line image to 1 pixel wide and the full graph height.
            lineBitmap = Bitmap.createScaledBitmap(lineBitmap, 1, graphShowHeight, true);
            mImageView.setImageBitmap(lineBitmap);
            mImageView.setTranslationX(tempWidth
                    - ((mImageView.getRight() + mImageView.getLeft()) / 2));

            mCursorPointView.setTranslationX(tempWidth
                    - ((mCursorPointView.getRight() + mCursorPointView.getLeft()) / 2));

            cursorText.setTranslationX(tempWidth
                    - ((cursorText.getRight() + cursorText.getLeft()) / 2));

            // The same array is passed on, so factorY scaling done in y_Coordinate changes
            // maxScale here too.
            y_Coordinate(maxScale, bufPoint);
        }
    }

    /**
     * Parses the buffered line at bufPoint into a number and unit, converts the number to the
     * display unit through GetMaxScale, and maps it to a y translation for the cursor point and
     * its label. Any exception, such as a short line, a missing field or an unparsable setting, is
     * caught and printed, and the steps after it are skipped.
     */
    private void y_Coordinate(double maxScale[], int bufPoint) {
        if (null != rwm) {
            double temp_scaleMax;
            double temp_scaleMin;
            String[] tempBuf;
            double tempGraphShowHeight = graphShowHeight;

            try {
                // Pixel offset of the scroll: a 400 px height with count -1 gives -50.
                y_point_addScroll = (float) (tempGraphShowHeight / 8 * y_scrollCount);

                tempBuf = rwm.receiveListString.get(bufPoint).split(",");
                if (i0r_drawLineFlag == false) {
                    tempBuf = tempBuf[1].split(" ");
                } else {
                    tempBuf = tempBuf[4].split(" ");
                }

                // Auto scale, the default, takes the largest unit from GetMaxScale; manual scale
                // uses the unit saved under y_scaleUnit.
                boolean autoScaleFlag = sharedPreferences.getBoolean("pYAutoScale", true);

                float finalValue = 0;
                String temp_selectUnit;
                int maxUnitNum, unitDifference;

                if (autoScaleFlag == true) {
                    maxUnitNum = m_getMaxScale.getMaxUnit();
                } else {
                    temp_selectUnit = sharedPreferences.getString("y_scaleUnit",
                            getString(R.string.no_setting));
                    maxUnitNum = m_getMaxScale.getNowUnitNo(temp_selectUnit);
                }

                // Unit-step gap between the display unit and the reading's unit, passed to
                // getFinalValue with the number text.
                unitDifference = maxUnitNum - m_getMaxScale.getNowUnitNo(tempBuf[1]);

                // An OL reading keeps finalValue at 0 and skips both y placements below; only the
                // horizontal clamp runs.
                if (!tempBuf[0].equals("OL")) {
                    finalValue = m_getMaxScale.getFinalValue(unitDifference, tempBuf[0]);
                }

                // Manual limits come from text settings; a value that does not parse as a double
                // throws into the catch below.
                if (autoScaleFlag == false) {
                    temp_scaleMax = Double.valueOf(sharedPreferences.getString("y_scaleMax",
                            getString(R.string.no_setting)))
                            .doubleValue();
                    temp_scaleMin = Double.valueOf(sharedPreferences.getString("y_scaleMin",
                            getString(R.string.no_setting)))
                            .doubleValue();

                    // maxScale is scaled in place, so the caller's array changes as well.
                    if (factorY != 1.0) {
                        maxScale[0] = maxScale[0] * factorY;
                        temp_scaleMax = temp_scaleMax * factorY;
                        temp_scaleMin = temp_scaleMin * factorY;
                    }

                    // if scale setting is for user who uses minus sign,
                    // biased height and height which will be set cursor line
                    tempGraphShowHeight = tempGraphShowHeight
                            + (tempGraphShowHeight / 4)
                            * (temp_scaleMin / ((temp_scaleMax - temp_scaleMin) / 4));

                    // tempGraphShowHeight is now H + H * min / (max - min), the pixel row of zero:
                    // H 400, max 10, min -6 gives 250, so a value v maps to 250 - v / 10 * 250,
                    // putting 10 at 0 and -6 at 400, before the scroll offset and the point's
                    // centre are subtracted.
                    if (!tempBuf[0].equals("OL")) {
                        mCursorPointView
                                .setTranslationY((float) ((tempGraphShowHeight - (finalValue / temp_scaleMax * tempGraphShowHeight)) - y_point_addScroll)
                                        - ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // The problem area which may extend beyond the
                        // graphShow
                        final float y_coordinate = (float) ((tempGraphShowHeight - cursorText
                                .getHeight()) - (finalValue / temp_scaleMax *
                                tempGraphShowHeight) - y_point_addScroll -
                                ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // If text label which indicate value displayed on the
                        // top of circle
                        // , set amount of move at plus side.
                        if (y_coordinate >= 0) {
                            // The label normally sits its own height above the point, at a
                            // non-negative offset.
                            cursorText.setTranslationY(y_coordinate);
                        } else {
                            // Otherwise it would leave the top, so the label goes one point-height
                            // below the point's offset instead.
                            cursorText.setTranslationY((float) (tempGraphShowHeight -
                                    (finalValue / temp_scaleMax * tempGraphShowHeight) -
                                    y_point_addScroll -
                                    ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2))
                                    + mCursorPointView.getHeight());
                        }
                    }

                    // bounds checking on label which indicate value
                    if (cursorText.getTranslationX() + cursorText.getRight() > graphShowLayout
                            .getRight()) {
                        // A label running past the layout's right edge is pulled back so its right
                        // edge meets that edge; one left of the layout's left edge is pinned to
                        // it.
                        cursorText.setTranslationX(graphShowLayout.getRight()
                                - cursorText.getRight());
                    } else if (cursorText.getTranslationX() < graphShowLayout.getLeft()) {
                        cursorText.setTranslationX(graphShowLayout.getLeft());
                    }

                } else {
                    // Auto scale: only the range maximum is scaled by factorY.
                    if (factorY != 1.0) {
                        maxScale[0] = maxScale[0] * factorY;
                    }

                    // When maxScale[2] is 1, the zero line sits at half the graph height
                    if (maxScale[2] == 1) {
                        // The maximum is made positive so the range runs plus and minus max about
                        // the middle: with 400 px and max 5 the base is 200, so 5 maps to 0 and -5
                        // to 400 before the scroll and centre offsets.
                        if (maxScale[0] >= 0) {
                            maxScale[0] = maxScale[0];
                        } else {
                            maxScale[0] = maxScale[0] * -1f;
                        }
                        tempGraphShowHeight = tempGraphShowHeight / 2;
                    }

                    if (!tempBuf[0].equals("OL")) {
                        // Same mapping as the manual branch, with maxScale[0] as the top value;
                        // without the halving, zero sits on the bottom edge.
                        final float y_coordinate = (float) ((tempGraphShowHeight - cursorText
                                .getHeight()) -
                                (finalValue / maxScale[0] * tempGraphShowHeight) - y_point_addScroll -
                                ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        mCursorPointView
                                .setTranslationY((float) ((tempGraphShowHeight - (finalValue / maxScale[0] * tempGraphShowHeight)) - y_point_addScroll)
                                        - ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2));

                        // Same above-or-below choice for the label as in the manual branch.
                        if (y_coordinate >= 0) {
                            cursorText.setTranslationY(y_coordinate);
                        } else {
                            cursorText.setTranslationY((float) (tempGraphShowHeight -
                                    (finalValue / maxScale[0] * tempGraphShowHeight) -
                                    y_point_addScroll -
                                    ((mCursorPointView.getTop() + mCursorPointView.getBottom()) / 2))
                                    + mCursorPointView.getHeight());
                        }
                    }

                    // Same horizontal clamp as the manual branch.
                    if (cursorText.getTranslationX() + cursorText.getRight() > graphShowLayout
                            .getRight()) {
                        cursorText.setTranslationX(graphShowLayout.getRight()
                                - cursorText.getRight());
                    } else if (cursorText.getTranslationX() < graphShowLayout.getLeft()) {
                        cursorText.setTranslationX(graphShowLayout.getLeft());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a new entry at the top, binds a freshly built adapter to the ListView, trims one
     * entry from the end once the count reaches the limit, and scrolls back to the top.
     */
    private void addDataList(String t_no, String t_data, String t_time) {
        ItemBean dataListBean;

        dataListBean = new ItemBean();
        dataListBean.setNo(t_no);
        dataListBean.setData(t_data);
        dataListBean.setDate(t_time);
        // Index 0 keeps the newest entry first, so the last item is the oldest.
        list.add(0, dataListBean);

        // A new adapter over the same list is set on every call.
        adapter = new ListAdapter(getApplicationContext(), list);
        listView.setAdapter(adapter);

        // The limit is 200 entries, or 1000 while bIsLoadedData is set.
        int dataMaxLength = 200;
        if (bIsLoadedData == true) {
            dataMaxLength = 1000;
        }

        // The >= test removes an item as soon as the limit is reached, and only one item goes per
        // call, so a list already above the limit keeps its size rather than shrinking.
        if (adapter.getCount() >= dataMaxLength) {
            ItemBean lastItem = adapter.getItem(adapter.getCount() - 1);
            adapter.remove(lastItem);
        }

        // Returns the view to the newest entry after the adapter change.
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
    }



    /** グラフ上下の数値更新処理*/
	public void  bottomDateUpData(int receiveBufShowBottom, int receiveBufShowTop ){
		if(rwm!=null){
			int datePointer=(int) (((graphShowWidth/4)/( graphShowWidth/( ( MAX_SHOW_DATA_NUM)*factorX))));
			int dateInterval=(receiveBufShowTop-receiveBufShowBottom)/4;
			// the date is field 3 of a PC7 row, field 2 of an I0R-100 row
			int DATA_OFFSET = deviceName.equals("I0R-100") ? 2 : 3;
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
					if(rwm.receiveBufShowTop > datePointer + 1){
						String[] tempStr= rwm.receiveListString.get(datePointer +1).split(",");
						bottomScale1.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
						if(rwm.receiveBufShowTop > datePointer + 2){
							tempStr= rwm.receiveListString.get(datePointer +2).split(",");
							bottomScale2.setText(tempStr[DATA_OFFSET].substring(5,10) + "\n" + tempStr[DATA_OFFSET].substring(11,19));
							if(rwm.receiveBufShowTop > datePointer + 3){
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
					if (e.getRepeatCount() == 0) {
						end_dialog(); //終了のダイアログ
					}
					return true; // the default back handling would finish without stopping measuring
			}
		}
		return super.dispatchKeyEvent(e);
	}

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
					// a schedule still waiting has no file yet
					if(rec_sdWidget != null){
						rec_sdWidget.sdcardClose();
						if(rec_dataNo <= 1){//1データも無ければ、既に作成されたファイルを消す。
							rec_sdWidget.deleteFile();
						}
					}
					if(alarm_rec_sdWidget != null){
						alarm_rec_sdWidget.sdcardClose();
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_COLOR://設定画面
				bitmapCreateInit(graphShowHeight, graphShowWidth);
				upDataGraph(false);
				break;
			case REQUEST_RESULT: //scheduleSelect
				scheduleSelectButtonPic();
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
			// the purchase record replaces the first-start record: checkTrialPeriod reads one record
			FileOutputStream fos = new FileOutputStream(file, false);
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