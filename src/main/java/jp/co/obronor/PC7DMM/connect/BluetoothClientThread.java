/*
 * Opens a Bluetooth RFCOMM client connection to one device on a background thread and reports the
 * result to a handler. The constructor creates the socket for the service UUID. run stops
 * discovery, connects, and sends message code 3 with the connected socket, 4 for failure or 5 for
 * retry. end closes the socket after use.
 */
package jp.co.obronor.PC7DMM.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClientThread extends Thread {

	// UUID 変数宣言
	public static final UUID BT_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");

	// BluetoothAdapter 変数宣言
	static BluetoothAdapter myClientAdapter;

	// BluetoothSocket 変数宣言
	private final BluetoothSocket clientSocket;

	// BluetoothDevice 変数宣言
	private final BluetoothDevice mDevice;

	private Handler m_handler;

	private int retryCount;

	private final int CONNECTION_SUCCESS = 3;
	private final int CONNECTION_FAILURE = 4;
	private final int CONNECTION_RETRY = 5;

	// BluetoothClientThread コンストラクタ
	public BluetoothClientThread(BluetoothDevice device,
			BluetoothAdapter btAdapter, Handler mainHandler, int retryNum) {
		// クライアント用のソケットを作る
		BluetoothSocket tmpSock = null;
		mDevice = device;
		myClientAdapter = btAdapter;
		m_handler = mainHandler;
		retryCount = retryNum;
		try {
			// If socket creation throws, clientSocket stays null and run reports failure at once
			// without trying to connect.
			tmpSock = mDevice.createRfcommSocketToServiceRecord(BT_UUID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		clientSocket = tmpSock;
	}

	String TAG = "ClientThread";

	// BluetoothClientThread 実行時処理
	public void run() {

		// A null socket means the constructor could not create one, so no connect is attempted.
		if (clientSocket == null) {	// the socket could not be created
			m_handler.obtainMessage(CONNECTION_FAILURE).sendToTarget();
			return;
		}
		try {
			/* サーバーに通信要求を仕掛けるときは必ずdiscoveryの停止を行います */
			if (myClientAdapter.isDiscovering()) {
				myClientAdapter.cancelDiscovery();
			}
			/* サーバーへ接続要求を行います */
			clientSocket.connect();
		} catch (IOException connectException) {
			try {
				clientSocket.close();

				// The caller's retry number decides the message: for example, 2 is below 5 and
				// sends the retry code, while 5 sends the failure code.
				if (retryCount < CONNECTION_RETRY) {
					m_handler.obtainMessage(CONNECTION_RETRY).sendToTarget();
				} else {
					m_handler.obtainMessage(CONNECTION_FAILURE).sendToTarget();
				}

			} catch (IOException closeException) {
				// If closing also throws, no message reaches the handler for this attempt.
				connectException.printStackTrace();
			}
			return;
		}

		// The connected socket travels as the message object, so the receiver takes it over from
		// here.
		m_handler.obtainMessage(CONNECTION_SUCCESS, clientSocket)
				.sendToTarget();

	}

	/** 使い終わったソケットを閉じます */
	public void end() {
		try {
			clientSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
