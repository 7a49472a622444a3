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
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MenuItem;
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
import java.util.List;
import java.util.Timer;
import javax.crypto.spec.SecretKeySpec;
import jp.co.obronor.PC7DMM.connect.ConnectService;
import jp.co.obronor.PC7DMM.connect.ReadWriteThread;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

/**
 * Because it implements these four interfaces, the class must supply onTouch, onClick,
 * onSingleTapConfirmed, onDoubleTap, onDoubleTapEvent, onScrollStateChanged and onScroll.
 */
public class MainActivity extends Activity
		implements View.OnTouchListener, View.OnClickListener, GestureDetector.OnDoubleTapListener, AbsListView.OnScrollListener {

	/** ＜スクロールについて＞****************************************************************/
	// X軸スクロールする量
	final int scroll_size;
	// Y軸スクロールする量
	final int y_scroll_size;
	// データを読み込んだか否かのフラグ
	private static boolean bIsLoadedData = false;

	/** ＜スケーリングについて＞****************************************************************/
	private final int DFHEGHT;
	/**
	 * DFHEGHT, DFWIGHT and the two landscape values below are blank finals, so each must be
	 * assigned exactly once in every constructor and cannot change afterwards.
	 */
	private final int DFWIGHT;
	private final int DFHEGHT_LAND;
	private final int DFWIGHT_LAND;
	// スケーリングを開始したときに縦軸の幅や横軸の幅を保持用の変数
	private int defultGraphHeight;
	private int defultGraphWight;
	// ピンチイン、ピンチ機能を使用したか否かのフラグ
	private boolean SCALING_FLAG;
	boolean i0r_state;
	private float y_point_addScroll;
	private final int Y_SCROLLAMOUNT;
	// ズーム機能用の変数
	private double DISTANCE_BETWEEN;// 2点間の距離(ズーム機能用)
	private double factorX;// 横軸方向の倍率
	private double factorY;// 縦軸方向の倍率(2.0なら2倍)
	private ScaleGestureDetector gesDetect;
	private GestureDetector gestureDetector;

	/**
	 * Being public static, this flag is shared by every instance of the activity and keeps its
	 * value when the activity is recreated within the same process.
	 */
	public static boolean bIsFirst = true;

	DialogBundle m_dialogBundle;
	GetMaxScale m_getMaxScale;

	private ScaleGesture m_scaleGesture;
	ScheduleTimer scheduleTimer;
	int dayCount;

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
	ReadWriteThread rwm;
	private ConnectService mBoundService;
	private boolean mIsBound;
	private ServiceConnection mConnection;

	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	public String mGasPrice, mPremiumUpgradePrice;

	/****************************************/
	final String TAG;
	private final BroadcastReceiver mPermissionReceiver;
	UnitCheck unitCheck;
	protected static final String ACTION_USB_PERMISSION = "jp.co.obronor.PC7DMM";

	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener;
	private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;

	ListAdapter adapter;
	ListView listView;
	List<ItemBean> list;
	/**
	 * Boxed Long that starts as null, so unboxing it before it is assigned throws
	 * NullPointerException.
	 */
	Long listNowNo;

	public final static String PURCHASED_CODE = "Done-P";

	public UsbDevice device;

	SharedPreferences sharedPreferences;

	UsbEndpoint usbEP;
	UsbDevice nDev;
	UsbDeviceConnection usbCon;
	Bitmap bitmap;
	Canvas canvas;
	TextView cursorText;
	TextView i0Text, i0rText, lpfText;
	TextView textDate, textData;
	TextView unitText, unitTextSub;
	String nowUnit;
	float x_oldPoint, x_nowPoint;//タッチ時のX座標
	float y_oldPoint, y_nowPoint;//タッチ時のY座標

	int graphShowWidth;//グラフ領域の横幅
	int graphShowHeight;// グラフ領域の縦幅

	float maxValueHeight;
	float minValueHeight;
	float maxValueHeightSub;
	float minValueHeightSub;
	public static TextView textView;

	private boolean stopFlag;

	public int dev_num;

	// UART_BUFの大きさ
	public static final int MAX_DATALENGTH = 1024 * 60;//= 61440
	LinearLayout graphShowLayout;
	LinearLayout dataTextLayout;

	// スクロールしているか否かのフラグ
	public boolean scrollStartFlag;
	private static int devCnt = 0;
	public static TextView textViewPC7;
	public static TextView textViewPC720M;

	ScrollView dataScrollView;
	LinearLayout curorLayout;

	LinearLayout bottomScaleShowLayout;
	TextView bottomScale4, bottomScale3, bottomScale2, bottomScale1, bottomScale0;
	TextView leftScale4, leftScale3, leftScale2, leftScale1;

	FrameLayout graphActionLayout;
	ActionBar mActionBar;

	private static ProgressDialog waitDialog;

	SdcardWidget temp_sdWidget, rec_sdWidget, alarm_rec_sdWidget;

	private Handler mHandler;

	/**
	 * Static but not final, so a change made by one instance is seen by every later instance in
	 * the process; it starts at 20.
	 */
	private static int MAX_SHOW_DATA_NUM = 20;
	private boolean FIRST_INIT_FINISHED;
	/**
	 * Static, so once set it stays true across activity instances, unlike FIRST_INIT_FINISHED,
	 * which starts false in each new instance.
	 */
	private static boolean DEVICE_INIT_FINISHED = false;


	MenuItem scheduleSelectButton, cursorShowButton, dataLoadButton;
	MenuItem stateButton, connectButton, disconnectButton, rec_stopButton, alarmButton;
	MenuItem saveSettingButton, helpButton, otherSettingButton;


	private String deviceName;

	// Debug用の Toast
	private boolean debug_mode;
	Toast debug_toast;

	//ダイアログ用(ウェイトダイアログ開始)
	public static final int WAITDIALOG_START = 1;


	/**
	 * REPEAT_INTERVAL, WAITDIALOG_STOP, FIRST_RECEIVE, the CONNECTION_ codes and TIMEOUT_MESSAGE
	 * are instance blank finals that get their values in the constructor. For that reason they are
	 * not compile-time constants and cannot appear as case labels in a switch, unlike the static
	 * codes.
	 */
	private final int REPEAT_INTERVAL;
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
	private final int WAITDIALOG_STOP;
	public static final int DIGITAL_ACTIVITY_TRUE = 15;
	public static final int DIGITAL_ACTIVITY_END = 16;
	private final int FIRST_RECEIVE;
	//デバイスとの接続が確認できたときのメッセージ
	private final int CONNECTION_SUCCESS;
	//再接続時に使用
	private final int CONNECTION_RETRY;
	//デバイスとの接続が確認できなかった時のメッセージ
	private final int CONNECTION_FAILURE;
	//タイムアウトメッセージ
	private final int TIMEOUT_MESSAGE;

	//再接続のリトライ回数
	int retryNum;


	boolean rotateLockFlag;
	boolean rotateState;

	boolean i0r_drawLineFlag;

	boolean communicationFlag;
	boolean reconnectFlag;


	boolean connectingFlag;

	private ImageView mCursorPointView, mCursorView;
	private ImageView mImageView;

	AlarmCheck m_alarmCheck;

	Handler m_digital_Handler;
	boolean m_digital_showFlag;

	boolean unitErrorDialogFlag;
	boolean scheduleFlag;

	/**
	 * Both coordinate arrays stay null until allocated, so indexing them earlier throws
	 * NullPointerException.
	 */
	int[] bottomScaleCoordinate;
	int[] leftScaleCoordinate;

	Runnable timeCountRun, graphShowRun;
	int stopCount;
	int y_scrollCount;

	/**
	 * A java.util.Timer runs its tasks on its own background thread, so those tasks must not touch
	 * views directly.
	 */
	Timer timer;

	float offsetY;
	/**
	 * Like listNowNo, these three boxed Long counters start as null and throw NullPointerException
	 * if unboxed before assignment.
	 */
	Long dataNo;
	Long rec_dataNo;
	Long alarm_rec_dataNo;

	boolean cursorState;
	int cursorBufPoint;
	boolean lpfState;

	/**
	 * These are instance fields, so unlike the static bIsFirst they reset to false whenever the
	 * activity is recreated.
	 */
	private boolean bIsTrialOver;
	private boolean bIsFirstStart;

}
