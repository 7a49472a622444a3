/*
 * Polls a USB measuring device on its own thread. It opens the device, claims interface 0, sends a
 * 3-byte control request, reads a 24-byte bulk reply, and decodes it with one of two converters. A
 * runnable on the given handler reposts itself every REPEAT_INTERVAL milliseconds and sends the
 * latest decoded values as MainActivity.DATA_RECEIVE only when a new reading arrived since the
 * last tick. intervalSetting derives that interval from shared preferences. A string row buffer
 * with top and bottom display indices is trimmed at one end and refilled from SD card files by
 * loadDiffData. end stops the loop and blocks until run has released the device.
 */
package jp.co.obronor.PC7DMM.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obronor.PC7DMM.R;
import jp.co.obronor.PC7DMM.convert.PC_7;
import jp.co.obronor.PC7DMM.convert.PC_7000;
import jp.co.obronor.PC7DMM.main.MainActivity;
import jp.co.obronor.PC7DMM.widget.SdcardLoad;
import jp.co.obronor.PC7DMM.widget.SdcardWidget;

public class ReadWriteThread extends Thread {

	public ArrayList<String> receiveListString = new ArrayList();

	/**
	 * Index fields into receiveListString; each removal at the head shifts both display indices
	 * down by the number of rows removed.
	 */
	public int receiveBufPoint = 0;
	public int receiveBufShowTop = 0;
	public int receiveBufShowBottom = 0;

	public boolean endScrollFlag = false;

	/**
	 * Counts rows dropped from the head by deleteReceiveBuf, so loadDiffData(false) knows how many
	 * rows it can restore.
	 */
	private int deleteCount = 0;

	/**
	 * Default report intervals in milliseconds when no capture interval is configured.
	 */
	private final int PC7_MAX_INTERVAL = 333;
	private final int I0R100_MAX_INTERVAL = 250;
	int REPEAT_INTERVAL = PC7_MAX_INTERVAL;

	private final int PC7_RECEIVE_BYTENUM = 24;
	int byteNum = 0;

	public final int CONNECTION_SUCCESS = 3;
	public final int FIRST_RECEIVE = 6;

	public final int TIMEOUT_MESSAGE = 7;



	private Handler m_handler;

	/**
	 * Consecutive empty reads; decides when the loop switches to the other model's request.
	 */
	private double timeoutCount;

	/**
	 * Static, so only one open USB connection is held across all instances.
	 */
	public static UsbDeviceConnection mConn = null;

	String[] successData;
	String[] nowValue;

	boolean newDataFlag;

	boolean firstReceiveFlag;

	private Runnable timeCountRun;

	int stopCount;

	public UsbDevice device;

	Context mCtx;

	public int dev_num;

	public final int PC7x0Model = 0;
	public final int PC7000Model = 1;

	public static String deviceName;
	String Y_scaleUnit = null;

	/* スケジュール機能 */

	boolean first_receive = false;

	SharedPreferences sharedPreferences;

	/**
	 * Maps a unit label to seconds; the shortest setting maps to 0.
	 */
	HashMap<String, Integer> unitInfoMap = new HashMap<String, Integer>();

	boolean bIsFirst = false;

	public ReadWriteThread() {
	}

	SdcardWidget m_sdcardWidget;

	boolean second_connect = false;

	public ReadWriteThread(Context ctx, UsbDevice dev, int num,
			Handler mainHandler, int interval, SharedPreferences sharedPreferences_temp, SdcardWidget temp_sdWidget, boolean bIs1st) {

		bIsFirst = bIs1st;

		m_handler = mainHandler;
		loopflag = true;

		sharedPreferences = sharedPreferences_temp;

		m_sdcardWidget = temp_sdWidget;

		device = dev;
		dev_num = num;
		mCtx = ctx;

		unitInfoMap.put(mCtx.getString(R.string.Shortest),
				0);
		unitInfoMap.put(mCtx.getString(R.string.Second), 1);
		unitInfoMap.put(mCtx.getString(R.string.Minute), 60);
		unitInfoMap.put(mCtx.getString(R.string.Hour), 60 * 60);

		pc7convert = new PC_7();
		pc7000convert = new PC_7000();

		byteNum = PC7_RECEIVE_BYTENUM;

		intervalSetting("PC7");//set PC7 as default
	}

	/**
	 * Example: capture number "5" with the minute unit gives 60 * 1000 * 5 = 300000 ms. A unit
	 * label missing from the map keeps the current interval and stores the shortest unit for next
	 * time.
	 */
	public void intervalSetting(String deviceStr) {

		String capture_num_temp = sharedPreferences.getString("captureNum_no0", mCtx.getString(R.string.no_setting));

		String capture_unit_temp = sharedPreferences.getString("captureUnit_no0", mCtx.getString(R.string.no_setting));

		if (!mCtx.getString(R.string.no_setting).equals(capture_num_temp)
				&& !mCtx.getString(R.string.no_setting).equals(capture_unit_temp)
				&& !capture_unit_temp.equals(mCtx
						.getString(R.string.Shortest))) {

			if (unitInfoMap
					.get(capture_unit_temp) != null) {

				// A non-numeric capture number makes Integer.valueOf throw here.
				int intervalCount = Integer.valueOf(capture_num_temp);

				REPEAT_INTERVAL = unitInfoMap
						.get(capture_unit_temp) * 1000 * intervalCount;

			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putString("captureUnit_no0", mCtx
						.getString(R.string.Shortest));

				editor.apply();
			}

		} else {

			// With no usable setting, "PC7" gives 333 ms and any other string gives 250 ms.
			if (deviceStr.equals("PC7"))
				REPEAT_INTERVAL = PC7_MAX_INTERVAL;
			else
				REPEAT_INTERVAL = I0R100_MAX_INTERVAL;
		}

		// Cancels the running report loop; run restarts it with the new interval on the next valid
		// reading.
		if (timeCountRun != null) {
			m_handler.removeCallbacks(timeCountRun);
			timeCountRun = null;

		}

	}

	public void write(byte[] buf) {

	}

	private PC_7 pc7convert;
	private PC_7000 pc7000convert;

	int i;
	volatile boolean loopflag = true;
	volatile boolean loopOutflag = true;

	public boolean bIsAcceptedStop = false;

	public void run() {

		if (device != null && mCtx != null) {

			UsbManager m = (UsbManager) mCtx
					.getSystemService(Context.USB_SERVICE);
			mConn = m.openDevice(device);

			// Forced claim; if it fails, the connection is closed and no success message is sent.
			if (mConn.claimInterface(device.getInterface(0), true)) {

				UsbEndpoint epIN = null;

				m_handler.obtainMessage(CONNECTION_SUCCESS).sendToTarget();

				// Polling starts with the second model's request and switches only after repeated
				// empty reads.
				int pc7Model = PC7000Model;

				byte[] buf_pc7x0 = new byte[3];
				buf_pc7x0[1] = (byte) 0x82;
				buf_pc7x0[2] = (byte) 0x66;

				byte[] buf_pc7000 = new byte[3];
				buf_pc7000[1] = (byte) 0x86;
				buf_pc7000[2] = (byte) 0x66;

				UsbInterface usbIf = device.getInterface(0);
				// If several IN endpoints exist, the last one found is used.
				for (int i = 0; i < usbIf.getEndpointCount(); i++) {
					if (usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						epIN = usbIf.getEndpoint(i);
					}
				}

				// Marks the loop as running; end waits until this turns true again.
				loopOutflag = false;
				while (loopflag) {

					//第1引数：リクエストタイプ
					//第2引数：リクエストID
					//第3引数：wValue リクエストの値
					//第4引数：wIndex インターフェイスNo
					//第5引数：バッファのアドレス
					//第6引数：送受信バイト数
					//第7引数：タイムアウト
					byte[] buf = new byte[PC7_RECEIVE_BYTENUM];

					// While stopped, no request is sent; the loop sleeps 200 ms per pass and sets
					// bIsAcceptedStop so callers can see the pause took effect.
					if (stopFlag) {

						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						bIsAcceptedStop = true;
						continue;
					}

					if (mConn == null) {
						break;
					}

					int len = 0;

					if (pc7Model == PC7x0Model) {

						mConn.controlTransfer(0X21, 0X9, 0X200, 0, buf_pc7x0, 3,
								500);

					} else {
						mConn.controlTransfer(0X21, 0X9, 0X200, 0,
								buf_pc7000, 3, 500);

					}

					// 受信データを読み込む
					len = mConn.bulkTransfer(epIN, buf,
							PC7_RECEIVE_BYTENUM, 500);

					// Example: timeoutCount counts 0 to 11 over eleven failures, so the twelfth
					// failed read switches model and resets the count. Short non-empty reads
					// neither count nor reset it.
					if (len <= 0) {

						// 受信できない状態が続いたら機種を切り替える
						if (timeoutCount > 10) {

							if (pc7Model == PC7x0Model)
								pc7Model = PC7000Model;
							else
								pc7Model = PC7x0Model;
							timeoutCount = 0;
						} else
							timeoutCount++;

						continue;
					}

					if (loopflag) {
						if (len == PC7_RECEIVE_BYTENUM) {

							timeoutCount = 0;

							if (pc7Model == PC7x0Model) {
								nowValue = pc7convert.analyzeData(buf);
							} else {
								nowValue = pc7000convert.analyzeData(buf);
							}

							// A decoded first field containing a space is rejected and the
							// previous reading is kept.
							if (!(nowValue[0].indexOf(" ") == -1))//invalid
								continue;

							// Stores a reference, not a copy, so successData and nowValue share
							// one array.
							successData = nowValue;

							newDataFlag = true;

							// The report loop starts lazily on the first valid reading, and again
							// after intervalSetting cancels it.
							if (timeCountRun == null)
								startTimeCount();
						}

					}

				}

				// Releases the interface and closes the connection once loopflag is cleared or
				// mConn becomes null.
				if (mConn != null) {
					if (usbIf != null)
						mConn.releaseInterface(usbIf);
					mConn.close();
					mConn = null;
				}

				if (timeCountRun != null) {
					m_handler.removeCallbacks(timeCountRun);
					timeCountRun = null;
				}

				mCtx = null;

				this.interrupt();

				// Releases the waiting end call; it must come after the cleanup above.
				loopOutflag = true;

			} else {
				mConn.close();
				mConn = null;
			}
		}

	}

	/**
	 * The runnable runs on the handler's thread and reads successData and newDataFlag as written
	 * by the USB thread.
	 */
	private void startTimeCount() {

		timeCountRun = new Runnable() {
			public void run() {

				// 新しいデータがあれば受信データとして通知する
				if (newDataFlag) {
					m_handler.obtainMessage(
							MainActivity.DATA_RECEIVE,
							successData.length, -1, successData)
							.sendToTarget();

					newDataFlag = false;
				}

				// Clearing timeCountRun elsewhere stops the reposting after the current tick.
				if (timeCountRun != null)
					m_handler.postDelayed(this, REPEAT_INTERVAL);

			}
		};

		m_handler.postDelayed(timeCountRun, REPEAT_INTERVAL);
	}

	public String[] getNowData() {

		return successData;

	}

	/**
	 * Because nowValue and successData share one array after a valid reading, this also blanks
	 * what getNowData returns until the next reading.
	 */
	public void nowDataInit() {
		for (int i = 0; nowValue.length > i; i++) {
			nowValue[i] = "";
		}
	}

	public void firstFlagDown() {
		firstReceiveFlag = false;
	}

	public void setHandler(Handler hdr) {
		m_handler = hdr;
	}

	/**
	 * loopOutflag starts true, so end returns at once if run never entered the loop.
	 */
	public void end() {

		loopflag = false;

		while (loopOutflag == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	boolean stopFlag = false;

	public void startMeasure() {

		stopFlag = false;
	}

	public void stopMeasure() {

		stopFlag = true;
	}

	public boolean bIsStart(){

		return !stopFlag;

	}

	/**
	 * Drops the oldest row and records it so loadDiffData(false) can restore it later.
	 */
	public void deleteReceiveBuf(){

		receiveListString.remove(0);
		receiveBufShowTop--;
		receiveBufShowBottom--;
		deleteCount++;

	}

	/**
	 * true: reads the leading comma field of the last row as dataTopNo. If receiveBufPoint is
	 * larger, it removes up to 6144 head rows, capped at the gap, and appends rows from the file.
	 * Example: 1000 and 3000 remove and load 2000 rows. false: removes up to 6144 tail rows, reads
	 * the new first row's number, prepends rows from the file and lowers deleteCount. Example: a
	 * deleteCount of 10000 handles 6144 now and leaves 3856.
	 */
	public void loadDiffData(boolean scrollDirection){

		ArrayList<String> diffListString = new ArrayList();
		if(scrollDirection){

			int deleteSize = 6 * 1024;

			String[] tempDataNo = receiveListString
					.get(receiveListString
							.size() - 1).split(
									",");

			int dataTopNo = Integer
					.valueOf(tempDataNo[0]);

			if(receiveBufPoint > dataTopNo){

				Log.d("READ!", "LEF TLOAD DIFF!!!");

				if(dataTopNo + deleteSize > receiveBufPoint){
					deleteSize = receiveBufPoint - dataTopNo;
				}

				for(int i=0; i < deleteSize; i++){
					receiveListString.remove(0);
				}

				receiveBufShowTop -= deleteSize;
				receiveBufShowBottom -= deleteSize;

				String filePath = m_sdcardWidget.getFilePath();

				SdcardLoad sdcardLoad = new SdcardLoad();

				diffListString = sdcardLoad.getDiffDataLeft(dataTopNo, receiveBufPoint, deleteSize, filePath);

				receiveListString.addAll(diffListString);

			}
		}else if(!scrollDirection){

			if(deleteCount > 0){

				Log.d("READ!", "RIGHT LOAD DIFF!!!");

				int deleteSize = 6 * 1024;

				if(deleteCount < deleteSize){
					deleteSize = deleteCount;
				}

				for(int i=0; i < deleteSize; i++){
					receiveListString.remove(receiveListString.size() - 1);
				}

				receiveBufShowTop += deleteSize;
				receiveBufShowBottom += deleteSize;

				String[] tempDataNo = receiveListString
						.get(0).split(
								",");

				int dataBottomNo = Integer
						.valueOf(tempDataNo[0]);

				String filePath = m_sdcardWidget.getFilePath();

				SdcardLoad sdcardLoad = new SdcardLoad();

				diffListString = sdcardLoad.getDiffDataRight(dataBottomNo, deleteSize, filePath);

				receiveListString.addAll(0, diffListString);
				deleteCount -= deleteSize;

			}

		}

	}

}
