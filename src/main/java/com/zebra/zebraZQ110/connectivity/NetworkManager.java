/*
 * Manages one TCP link to a remote host and reports its progress as Android Handler messages.
 * connect starts a ConnectThread that opens the socket with a timeout, then hands it to connected,
 * which starts a ConnectedThread to read and write. The reader reassembles replies according to
 * the global mode flags in Constants and posts each one as MESSAGE_READ, while setState posts
 * every state change. The outer object's lock guards the two thread references and the state, and
 * stop, connectionLost and connectionFailed all end in STATE_NONE.
 */
package com.zebra.zebraZQ110.connectivity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zebra.zebraZQ110.handler.MessageHandler;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class NetworkManager extends ConnectivityManager{

	private String TAG = "NetworkManager";
	/**
	 * Gates only the optional log lines; errors are logged either way.
	 */
	private boolean debug = false;

	private final Handler mHandler;
	private final Context mContext;
	private final Printer mPrinter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private BroadcastThread mBroadcastThread;
	private String mAddress;
	/**
	 * Held on the outer object but only written by the reader thread, so it carries one reply's
	 * length between reads.
	 */
	private int countReadData = 0;
	/**
	 * Moves NONE to CONNECTING to CONNECTED through setState, which posts each change.
	 */
	public int mState;
	private final int MAX_PACKET_SIZE = 1024;

	/**
	 * Takes the handler, context and printer object from the ServerHandler singleton, so that
	 * singleton must be set up before any NetworkManager is built.
	 */
	public NetworkManager() {
		mHandler = ServerHandler.getInstence().getHandler();
		mContext = ServerHandler.getInstence().getContext();
		mPrinter = ServerHandler.getInstence().getPrinterObject();
	}

	/**
	 * Runs the blocking connect off the caller's thread so connect() can return at once.
	 */
	private class ConnectThread extends Thread {
		private final Socket mmSocket;
		private final String mmHost;
		private final int mmPort;
		private int mmTimeout;

		ConnectThread(String host, int port, int timeout) {
			mmHost = host;
			mmPort = port;
			mmTimeout = timeout;
			// Created unconnected here so cancel() can close it even while connect() is still
			// blocking.
			mmSocket = new Socket(); 
		}

		public void run() {
			if (debug) Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread" + mmHost);

			try {
				InetSocketAddress remoteAddr = new InetSocketAddress(mmHost, mmPort);
				// Blocks for up to mmTimeout milliseconds; cancel() closing the socket from
				// another thread ends it early with an IOException.
				mmSocket.connect(remoteAddr, mmTimeout);
			} catch (IOException e) {
				try {
					e.printStackTrace();
					mmSocket.close();
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mmSocket.getInetAddress() +
							" socket during connection failure", e2);
				}
				connectionFailed();
				return;
			}

			// Cleared before calling connected(), which cancels any ConnectThread it still sees;
			// that cancel would close this same socket that just connected.
			synchronized (NetworkManager.this) {
				mConnectThread = null;
			}

			connected(mmSocket);
		}

		void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mmSocket.getInetAddress() + "socket failed", e);
			}
		}
	}

	/**
	 * Called from the ConnectThread once the socket is open; it replaces any earlier threads, then
	 * announces the peer address before switching the state to connected.
	 */
	synchronized void connected(Socket socket) {
		if (debug) Log.d(TAG, "connected: " + socket);

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.setName("NetworkService.ConnectedThread");
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_STRING_DEVICE_NAME, socket.getInetAddress().toString());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(Constants.STATE_CONNECTED);
	}

	private class ConnectedThread extends Thread {
		final Socket mmSocket;
		final InputStream mmInStream;
		final OutputStream mmOutStream;
		// Set by cancel(), so the read that the closed socket ends is no lost link.
		volatile boolean mmCanceled;

		/**
		 * On a stream error both streams stay null and only a log line records it.
		 */
		ConnectedThread(Socket socket) {
			if (debug) Log.d(TAG, "create ConnectedThread: " + socket.getInetAddress());
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}
		public void run() {
			if (debug) Log.i(TAG, "BEGIN mConnectedThread");
			byte[] buffer = new byte[MAX_PACKET_SIZE];
			ByteBuffer tempReadbuffer = ByteBuffer.allocate(92);
			ByteBuffer tempNVReadbuffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
			ByteBuffer tempPrinterNameReadbuffer = ByteBuffer.allocate(20);
			ByteBuffer tempCodepageReadbuffer = ByteBuffer.allocate(20);
			ByteBuffer tempSavebuffer = ByteBuffer.allocate(5);
			int bytes;
			// The mode flags are checked in this order and the first true one wins. countReadData
			// is what the chosen mode's buffer holds with this read, and is reset when a reply is
			// delivered.
			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					// end of stream: the remote side closed the connection
					if (bytes < 0) {
						connectionLost();
						break;
					}
					byte[] readData =  Arrays.copyOfRange(buffer, 0,bytes);
					if (debug) Log.d(TAG, "WLAN Read Data [" + bytes + "]" + MessageHandler.toHexString(readData));
					if (Constants.PROCESS_GET_PRINTER_MODEL) {
						countReadData = tempPrinterNameReadbuffer.position()+bytes;
						tempPrinterNameReadbuffer.put(readData);

						// A reply counts as complete when the newest byte is 0x00. Example: a read
						// of 8 bytes without a trailing zero leaves the position at 8; a next read
						// of 5 bytes ending in 0x00 makes countReadData 13, index 12 is checked,
						// and 13 bytes are posted.
						int tempComparePosition = countReadData-1;

						if(tempPrinterNameReadbuffer.get(tempComparePosition) == 0x00){
							byte[] tempPrinterModelReadByte = new byte[countReadData];

							for(int i = 0; i < countReadData; i++){
								tempPrinterModelReadByte[i] = tempPrinterNameReadbuffer.get(i);
							}

							mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempPrinterModelReadByte).sendToTarget();
							countReadData = 0; 

							// Zeroes the backing array and resets the position, so the next reply
							// starts at index 0 with no stale bytes.
							for(int i =0; i < tempPrinterNameReadbuffer.capacity(); i++){
								tempPrinterNameReadbuffer.put(i, (byte) 0x00);
							}
							tempPrinterNameReadbuffer.clear();
						}
					}else  if(Constants.PROCESS_GET_CODEPAGE){
						countReadData = tempCodepageReadbuffer.position()+bytes;
						tempCodepageReadbuffer.put(readData);
						int tempComparePosition = countReadData-1;

						if(tempCodepageReadbuffer.get(tempComparePosition) == 0x00){
							byte[] tempCodepageReadByte = new byte[countReadData];

							for(int i = 0; i < countReadData; i++){
								tempCodepageReadByte[i] = tempCodepageReadbuffer.get(i);
							}

							mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempCodepageReadByte).sendToTarget();
							countReadData = 0; 

							for(int i =0; i < tempCodepageReadbuffer.capacity(); i++){
								tempCodepageReadbuffer.put(i, (byte) 0x00);
							}
							tempCodepageReadbuffer.clear();
						}
					}else if(Constants.readNVAddressInfo) {
						countReadData = tempNVReadbuffer.position()+bytes;
						tempNVReadbuffer.put(readData);
						int tempComparePosition = countReadData-1;

						if(tempNVReadbuffer.get(tempComparePosition) == 0x00){
							Log.d(TAG, "if(tempNVReadbuffer.get(countReadData-1)== 0x00)");
							byte[] tempNVReadByte = new byte[countReadData];
							for(int i = 0; i < countReadData; i++){
								tempNVReadByte[i] = tempNVReadbuffer.get(i);
							}
							mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempNVReadByte).sendToTarget();
							countReadData = 0; 

							for(int i =0; i < tempNVReadbuffer.capacity(); i++){
								tempNVReadbuffer.put(i, (byte) 0x00);
							}
							tempNVReadbuffer.clear();

						}else{

							Log.d(TAG, "if(tempNVReadbuffer.get(countReadData-1)!= 0x00)");
							boolean redefineData = false;
							// Without a trailing zero, finds the last 0x00 in the data so far.
							// Example: 10 bytes with zeros at indexes 3 and 6 give countReadData
							// 7; the first 7 bytes are posted and the clear below drops the other
							// 3.
							for(int i = 0, n = countReadData; i < n; i++){
								if(tempNVReadbuffer.get(i) == 0x00){
									countReadData = i+1;
									redefineData = true;
								}
							}
							// If no zero was seen, the bytes stay in the buffer and the next read
							// appends to them.
							if(redefineData){
								byte[] tempNVReadByte = new byte[countReadData];
								for(int i = 0; i < countReadData; i++){
									tempNVReadByte[i] = tempNVReadbuffer.get(i);
								}

								mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempNVReadByte).sendToTarget();
								countReadData = 0; 
								for(int i =0; i < tempNVReadbuffer.capacity(); i++){
									tempNVReadbuffer.put(i, (byte) 0x00);
								}
								tempNVReadbuffer.clear();
							}
						}

					}else if(Constants.readMSWInfo){
						countReadData = tempReadbuffer.position()+bytes;
						if(DefinePrinter.getInstance().getPrinterModelType().equals("MOBILE")){
							tempReadbuffer.put(readData);
							// Delivered once 78 bytes or more have come, with a copy of the whole
							// 92-byte backing array as the payload. arg1 carries the valid length.
							// For any other model type, bytes are not kept.
							if(countReadData >= 78){
								mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempReadbuffer.array().clone()).sendToTarget();
							    countReadData = 0;
							    tempReadbuffer.clear();
							}
						}
					}else if (Constants.PROCESS_SAVE){

						countReadData = tempSavebuffer.position()+bytes;
						tempSavebuffer.put(readData);

						int tempComparePosition = countReadData-1;

						if(tempSavebuffer.get(tempComparePosition) == 0x00){
							byte[] tempSaveByte = new byte[countReadData];

							for(int i = 0; i < countReadData; i++){
								tempSaveByte[i] = tempSavebuffer.get(i);
							}

							mHandler.obtainMessage(Constants.MESSAGE_READ, countReadData, -1, tempSaveByte).sendToTarget();
							countReadData = 0; 

							for(int i =0; i < tempSavebuffer.capacity(); i++){
								tempSavebuffer.put(i, (byte) 0x00);
							}
							tempSavebuffer.clear();
						}
					}else {
						// Passes a copy of the whole read buffer, and arg1 gives the valid
						// length, so the next read does not overwrite what the handler reads.
						mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
					} 
				} catch (IOException e) {
					if (!mmCanceled) connectionLost();
					break;
				}
			}
		}

		/**
		 * Data above 1024 bytes goes out in 1024-byte pieces with a 100 ms pause after each.
		 * Example: 2500 bytes are sent as 1024, 1024 and 452, with three pauses. The full buffer
		 * is then echoed as MESSAGE_WRITE.
		 */
		void write(byte[] buffer) {
			try {
				if (buffer.length > MAX_PACKET_SIZE) {
					int offset = 0;
					int time = 100;
					while (offset < buffer.length) {
						int count = MAX_PACKET_SIZE;
						if ((offset + MAX_PACKET_SIZE) > buffer.length) {
							count = buffer.length - offset;
						}
						mmOutStream.write(buffer, offset, count);
						// Advances by the full packet size even on the short last piece; the loop
						// test then ends it because the offset passes the length.
						offset += MAX_PACKET_SIZE;
						if (debug) Log.d(TAG, "writedata : " + MessageHandler.toHexString(buffer));
						try {
							sleep(time);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				} else {
					mmOutStream.write(buffer);
				}

				mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			} catch(NullPointerException e){
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			// Set before closing, because closing wakes the blocked read in run() with an
			// IOException.
			mmCanceled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	@Override
	public void write(byte[] byteMsg) {
		ConnectedThread r;
		// Takes the thread reference under the lock but writes outside it, so a long chunked write
		// with its pauses does not block stop() or connect().
		synchronized (this) {
			// Writes while not connected are dropped without notice.
			if (mState != Constants.STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(byteMsg);
	}

	/**
	 * Leaves the BroadcastThread running; only the connect and connected threads are cancelled.
	 */
	public synchronized void stop() {
		if (debug) Log.d(TAG, "stop");

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		setState(Constants.STATE_NONE);
	}

	/**
	 * Runs on the ConnectThread; posts a toast and then resets everything through stop().
	 */
	private void connectionFailed() {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_STRING_TOAST, "Unable to connect device");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		NetworkManager.this.stop();
	}

	/**
	 * Runs on the reader thread, on end of stream or on an IOException that cancel() did not
	 * cause.
	 */
	private void connectionLost() {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_STRING_TOAST, "Device connection was lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		NetworkManager.this.stop();
	}

	/**
	 * Looks up the hardware address of the last host passed to connect in the kernel ARP table;
	 * returns null when no host was set, the file cannot be opened or no line matches.
	 */
	public String getMacAddress() {
		if (mAddress == null)
			return mAddress;

		FileReader in = null;
		try {
			in = new FileReader("/proc/net/arp");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BufferedReader br = new BufferedReader(in);
		String line = null;
		String[] arps;
		String ret = null;

		try {
			while (true) {
				line = br.readLine();
				if (line == null) {
					break;
				}

				if (debug) Log.d(TAG, line);

				// Takes the first line containing the host string as a substring.
				if (line.indexOf(mAddress) >= 0) {
					arps = line.split("[ ]+");
					if (debug) Log.d(TAG, "[" + arps.length + "] " + arps[3]);
					// Columns are split on runs of spaces, and the fourth field is returned.
					ret = arps[3]; /* HW address */
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public void connect(String address) {
		// Uses port 6101 and a 5000 ms connect timeout.
		connect(address, 6101, 5000);
	}

	public synchronized void connect(String host, int port, int timeout) {
		if (debug) Log.d(TAG, "connect to: " + host);
		// Kept for getMacAddress, which matches ARP lines against it.
		mAddress = host;

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		// Started before the state is set, so the thread may report failure and reach STATE_NONE
		// before STATE_CONNECTING is set here.
		mConnectThread = new ConnectThread(host, port, timeout);
		mConnectThread.setName("NetworkService.ConnectThread");
		mConnectThread.start();

		setState(Constants.STATE_CONNECTING);
	}

	@Override
	public void findConnectionType() {
		// Only one BroadcastThread is kept; the older one is interrupted and dropped before a new
		// one starts with 5000 as its third argument.
		if (mBroadcastThread != null) {
			mBroadcastThread.interrupt();
			mBroadcastThread = null;
		}

		mBroadcastThread = new BroadcastThread(mContext, mHandler, 5000);
		mBroadcastThread.start();
	}

	/**
	 * Has no effect for this link type.
	 */
	@Override
	public void stopRead(boolean off) {
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void setState(int state) {
		if (debug) Log.d(TAG, "setState() " + mState + " -> " + state);
		// Repeated states send no message, so listeners see only real transitions, with the new
		// state in arg1.
		if (mState != state) {
			mState = state;
			mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}
}
