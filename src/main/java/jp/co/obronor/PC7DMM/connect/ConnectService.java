/*
 * Bound service that holds objects and settings several screens share while a measurement session
 * runs. These include the USB read/write thread, UI handlers, a communication flag, the device
 * name, filter states, portrait and landscape graph sizes, SD card widgets, schedule and alarm
 * helpers, and record counters. Clients bind, call getService on the local binder to get this
 * instance, and then use the plain setters and getters. Nothing is synchronized, so a value stored
 * on one thread is read without locking on another. START_STICKY asks the system to recreate the
 * service after it is killed, and onUnbind returning true allows onRebind on later binds.
 */
package jp.co.obronor.PC7DMM.connect;

import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import jp.co.obronor.PC7DMM.main.AlarmCheck;
import jp.co.obronor.PC7DMM.main.ScheduleTimer;
import jp.co.obronor.PC7DMM.main.UnitCheck;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class ConnectService extends Service {
	/**
	 * One binder per service instance; every bind returns this same object.
	 */
	private final IBinder mBinder = new MyServiceLocalBinder();

	BluetoothSocket m_bts;

	ReadWriteThread m_rwm;

	/**
	 * Stays null until a client calls setMain_handler, so readers must allow for null.
	 */
	Handler main_handler = null;

	/**
	 * False until a client records that communication has started.
	 */
	boolean m_communicationFlag = false;

	/**
	 * Default device name until a client sets another.
	 */
	String m_deviceName = "PC7";

	boolean m_lpfState = false;
	boolean m_i0rState = false;
	/**
	 * Graph sizes stay 0 until setGraphSize or setGraphSize_land is called.
	 */
	int m_graphShowHeight = 0;
	int m_graphShowWidth = 0;

	int m_graphShowHeight_land = 0;
	int m_graphShowWidth_land = 0;

	ProgressDialog waitDialog;

	SdcardWidget tempSd;
	SdcardWidget recSd;
	SdcardWidget alarmSd;

	Handler digital_handler;
	Handler m_handler;

	ScheduleTimer m_scheduleTimer;
	AlarmCheck m_alarmCheck;
	UnitCheck m_unitCheck;

	boolean m_scheduleFlag;
	int m_dayCount;
	/**
	 * The three record counters start at 1 and are boxed Long values, so a getter returns null if
	 * a caller stored null.
	 */
	Long m_dataNo = Long.valueOf(1);
	Long m_recDataNo = Long.valueOf(1);
	Long m_alarmRecDataNo = Long.valueOf(1);

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand " + "Received start id " + startId + ": "
				+ intent);
		// START_STICKY keeps the shared state available to rebinding clients after a restart,
		// though the recreated instance starts with default field values.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind: " + intent);
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "onRebind: " + intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind: " + intent);
		// Returning true makes the system call onRebind, not onBind, when a client binds again.
		return true;
	}

	/**
	 * Local binder: the service instance is handed out directly, so callers must be in the same
	 * process.
	 */
	public class MyServiceLocalBinder extends Binder {
		public ConnectService getService() {
			return ConnectService.this;
		}

	}

	public void setReadWriteThread(ReadWriteThread rwm) {
		m_rwm = rwm;
	}

	public ReadWriteThread getReadWriteThread() {
		return m_rwm;
	}

	public void setHandler(Handler handler) {
		m_handler = handler;

	}

	public Handler getHandler() {
		return m_handler;

	}

	public void setCommunicationFlag(boolean communicationFlag) {
		m_communicationFlag = communicationFlag;
	}

	public boolean getCommunicationFlag() {
		return m_communicationFlag;
	}

	public void setDeviceName(String deviceName) {
		m_deviceName = deviceName;
	}

	public String getDeviceName() {
		return m_deviceName;
	}

	public void setLpfState(boolean lpfState) {
		m_lpfState = lpfState;
	}

	public boolean getLpfState() {
		return m_lpfState;
	}

	public void setI0rState(boolean i0rState) {
		m_i0rState = i0rState;
	}

	public boolean getI0rState() {
		return m_i0rState;
	}

	/**
	 * Takes height first and width second; swapping the arguments would swap the stored sizes.
	 */
	public void setGraphSize(int Height, int width) {
		m_graphShowHeight = Height;
		m_graphShowWidth = width;
	}

	public int getHeight() {
		return m_graphShowHeight;
	}

	public int getWidth() {
		return m_graphShowWidth;
	}

	public void setGraphSize_land(int graphShowHeight, int graphShowWidth) {
		m_graphShowHeight_land = graphShowHeight;
		m_graphShowWidth_land = graphShowWidth;
	}

	public int getHeight_land() {
		return m_graphShowHeight_land;
	}

	public int getWidth_land() {
		return m_graphShowWidth_land;
	}

	public void setProgressDialog(ProgressDialog wait) {
		waitDialog = wait;
	}

	public ProgressDialog getProgressDialog() {
		return waitDialog;
	}

	public void setTempSdWidget(SdcardWidget temp_sdWidget) {
		tempSd = temp_sdWidget;
	}

	public void setRecSdWidget(SdcardWidget rec_sdWidget) {
		recSd = rec_sdWidget;
	}

	public SdcardWidget getTempSdWidget() {
		return tempSd;
	}

	public SdcardWidget getRecSdWidget() {
		return recSd;
	}

	public void setAlarmSdWidget(SdcardWidget rec_sdWidget) {
		alarmSd = rec_sdWidget;
	}

	public SdcardWidget getAlarmSdWidget() {
		return alarmSd;
	}

	public void setDigitalHandler(Handler digital_Handler) {
		digital_handler = digital_Handler;
	}

	public Handler getDigitalHandler() {
		return digital_handler;
	}

	public void setMain_handler(Handler Main_handler){
		main_handler = Main_handler;
	}

	public Handler getMain_handler(){
		return main_handler;
	}


	public void setScheduleTimer(ScheduleTimer scTimer){
		m_scheduleTimer = scTimer;
	}

	public ScheduleTimer getScheduleTimer(){
		return m_scheduleTimer;
	}

	public void setAlarmCheck(AlarmCheck alarmCheck){
		m_alarmCheck = alarmCheck;
	}

	public AlarmCheck getAlarmCheck(){
		return m_alarmCheck;
	}

	public void setUnitCheck(UnitCheck unitCheck){
		m_unitCheck= unitCheck;
	}

	public UnitCheck getUnitCheck(){
		return m_unitCheck;
	}

	public void setScheduleFlag(boolean scFlag){
		m_scheduleFlag = scFlag;
	}

	public boolean getScheduleFlag(){
		return m_scheduleFlag;
	}

	public void setDayCount(int dayCount){
		m_dayCount = dayCount;
	}

	public int getDayCount(){
		return m_dayCount;
	}

	public void setDataNo(Long dataNo){
		m_dataNo = dataNo;
	}

	public Long getDataNo(){
		return m_dataNo;
	}

	public void setRecDataNo(Long recDataNo){
		m_recDataNo = recDataNo;
	}

	public Long getRecDataNo(){
		return m_recDataNo;
	}

	public void setAlarmRecDataNo(Long alarmRecDataNo){
		m_alarmRecDataNo = alarmRecDataNo;
	}

	public Long getAlarmRecDataNo(){
		return m_alarmRecDataNo;
	}


	/**
	 * Static, so it is already set when the lifecycle methods above log with it.
	 */
	static final String TAG = "ConnectService";
}
