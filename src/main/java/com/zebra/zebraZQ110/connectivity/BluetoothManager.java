/*
 * Connects to a paired device over a Bluetooth RFCOMM socket and carries bytes both ways.
 * findConnectionType posts the paired devices as name-and-address entries. connect takes one entry
 * back and starts ConnectThread to open the socket off the caller's thread; on success,
 * connected() starts ConnectedThread, which reads replies and posts them to the shared handler.
 * write hands bytes to that thread. stop, a failed connect or a lost link cancels both threads and
 * returns to STATE_NONE. How a reply is split into messages depends on static flags in Constants,
 * which are read anew for each chunk.
 */
package com.zebra.zebraZQ110.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.utilities.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager extends ConnectivityManager{

	private String TAG = "BluetoothManager";
	private boolean debug = false;

	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// A device list entry is "name\naddress"; the address is its last 17 characters.
	private static final int ADDRESS_LENGTH = 17;

	/**
	 * Handler and context come from the ServerHandler singleton at construction, so ServerHandler
	 * must be set up first. Every result, state change and toast reaches the UI through this
	 * handler.
	 */
	private final Handler mHandler;
	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	/**
	 * At most one connect thread and one connected thread exist; cancelThreads clears both under
	 * the manager's lock before a new one starts.
	 */
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Counts the bytes gathered in the current reply. The connected thread shares it, and deliver
	 * resets it to 0.
	 */
	private int countReadData = 0;
	/**
	 * write() reads it under the lock; setState posts each change of it.
	 */
	public int mState;
	/**
	 * Size of both the read buffer and the reply accumulator.
	 */
	private final int MAX_PACKET_SIZE = 1024;

	public BluetoothManager() {
		mHandler = ServerHandler.getInstence().getHandler();
		mContext = ServerHandler.getInstence().getContext();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Opens the RFCOMM socket on its own thread so the caller never blocks.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			if (debug) Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread" + mmDevice.getAddress());

			try {
				// Opens an RFCOMM socket to the Serial Port Profile service. connect() blocks
				// until the link is up or fails.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "unable to connect " + mmDevice.getAddress(), e);
				// Closes the half-open socket before reporting, so a failed attempt keeps no
				// socket open.
				cancel();
				connectionEnded("Unable to connect device");
				return;
			}

			synchronized (BluetoothManager.this) {
				// Cleared before connected() runs, because connected() cancels any mConnectThread,
				// and that cancel would close the socket that just connected.
				mConnectThread = null;
			}

			connected(mmSocket, mmDevice);
		}

		void cancel() {
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	/**
	 * Called from the connect thread once the socket is up. It hands the socket to a new reader
	 * thread, posts the device name and then marks the state connected.
	 */
	synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		if (debug) Log.d(TAG, "connected: " + device.getAddress());

		// Ends any older connected thread, so only one thread reads at a time.
		cancelThreads();

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.setName("BluetoothService.ConnectedThread");
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_STRING_DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(Constants.STATE_CONNECTED);
	}

	private class ConnectedThread extends Thread {
		final BluetoothSocket mmSocket;
		final InputStream mmInStream;
		final OutputStream mmOutStream;
		// Set by cancel(), so the read that the closed socket ends is no lost link.
		volatile boolean mmCanceled;

		ConnectedThread(BluetoothSocket socket) {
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

		/**
		 * Collects each reply in the mode that the shared flags select, in the same order and
		 * with the same ends as NetworkManager: model, code page, NV list, the 78-byte settings
		 * reply, the save reply, else the raw bytes.
		 */
		public void run() {
			if (debug) Log.i(TAG, "BEGIN mConnectedThread");
			byte[] buffer = new byte[MAX_PACKET_SIZE];
			ByteBuffer reply = ByteBuffer.allocate(MAX_PACKET_SIZE);
			int bytes;
			try {
				// read blocks until bytes arrive; -1 at end of stream leaves the loop.
				while ((bytes = mmInStream.read(buffer)) >= 0) {
					if (Constants.PROCESS_GET_PRINTER_MODEL || Constants.PROCESS_GET_CODEPAGE
							|| Constants.readNVAddressInfo) {
						// Model, code page and NV list replies end in 0x00 and may arrive in
						// pieces, so chunks pile up until that end is seen.
						countReadData = reply.position() + bytes;
						reply.put(buffer, 0, bytes);
						int end = countReadData;
						// An NV list whose last byte is not 0x00 is cut after its last 0x00.
						if (reply.get(countReadData - 1) != 0x00) {
							// For a model or code page reply, end stays 0 and the reply waits for
							// more bytes; the loop below scans only when an NV list is expected.
							end = 0;
							for (int i = 0; Constants.readNVAddressInfo && i < countReadData; i++) {
								if (reply.get(i) == 0x00) end = i + 1;
							}
						}
						// Sends bytes 0 up to end, then empties the whole buffer for the next
						// reply.
						if (end > 0) deliver(reply, end);
					} else if (Constants.readMSWInfo) {
						countReadData = reply.position() + bytes;
						// The settings reply is gathered only for a printer whose model type is
						// MOBILE, and it is delivered once 78 bytes have come in.
						if (DefinePrinter.getInstance().getPrinterModelType().equals("MOBILE")) {
							reply.put(buffer, 0, bytes);
							if (countReadData >= 78) deliver(reply, countReadData);
						}
					} else if (Constants.PROCESS_SAVE) {
						countReadData = reply.position() + bytes;
						reply.put(buffer, 0, bytes);
						// A save reply is complete when its last byte is 0x00.
						if (reply.get(countReadData - 1) == 0x00) deliver(reply, countReadData);
					} else {
						// Outside any reply mode, each chunk goes out at once. The clone keeps the
						// next read from overwriting bytes the handler has not yet handled.
						mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
					}
				}
			} catch (IOException e) {
				Log.e(TAG, "read failed", e);
			}
			// End of stream or a failed read: the link is lost, unless cancel() closed it.
			if (!mmCanceled) connectionEnded("Device connection was lost");
		}

		private void deliver(ByteBuffer reply, int length) {
			// Copies exactly length bytes so the message owns its data, then zeroes and rewinds
			// the shared buffer for the next reply.
			byte[] data = Arrays.copyOf(reply.array(), length);
			mHandler.obtainMessage(Constants.MESSAGE_READ, length, -1, data).sendToTarget();
			countReadData = 0;
			Arrays.fill(reply.array(), (byte) 0x00);
			reply.clear();
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				// Posts the written bytes only after the write succeeded; a failed write is logged
				// and not reported.
				mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			// Set before closing, because the close makes the blocked read throw, and run() must
			// see the flag to skip the lost-link report.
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
		// The state check and thread lookup run under the lock, but the write runs outside it, so
		// a slow stream does not block connect or stop. Bytes are dropped without notice unless
		// the state is connected.
		synchronized (this) {
			if (mState != Constants.STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(byteMsg);
	}

	/**
	 * Cancels both threads and returns to STATE_NONE. Every failed connect and lost link also ends
	 * here, through connectionEnded.
	 */
	public synchronized void stop() {
		if (debug) Log.d(TAG, "stop");

		cancelThreads();

		setState(Constants.STATE_NONE);
	}

	/** Cancels the connect and the connected thread, whichever are running. */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** Reports a failed connect or a lost link as message 5 with the toast text, then stops. */
	private void connectionEnded(String toast) {
		Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_STRING_TOAST, toast);
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// stop() is synchronized on the manager, so this waits for any connect() or connected() in
		// progress.
		BluetoothManager.this.stop();
	}

	/**
	 * Takes the address back out of a device list entry and connects to that device.
	 */
	@Override
	public synchronized void connect(String entry) {
		// Takes the last 17 characters, the address in a "name\naddress" entry:
		// "Printer\n00:11:22:33:44:55" gives 00:11:22:33:44:55. An entry shorter than 17
		// characters makes substring throw.
		String address = entry.substring(entry.length() - ADDRESS_LENGTH);
		if (debug) Log.d(TAG, "connect to: " + address);

		cancelThreads();

		// The connect itself runs on the new thread, and the state becomes connecting at once.
		mConnectThread = new ConnectThread(mAdapter.getRemoteDevice(address));
		mConnectThread.start();

		setState(Constants.STATE_CONNECTING);
	}

	/**
	 * Lists the paired devices as message 7, or posts message 25 when there is none.
	 */
	@Override
	public void findConnectionType() {
		// A device without a Bluetooth adapter counts as having no paired device.
		Set<BluetoothDevice> pairedDevices = (mAdapter == null) ? null : mAdapter.getBondedDevices();

		if (pairedDevices != null && pairedDevices.size() > 0) {
			String[] arrPairedPrinters = new String[pairedDevices.size()];
			int index = 0;
			for (BluetoothDevice device : pairedDevices) {
				// Each entry joins name and address with a newline, the format connect() takes
				// apart again.
				arrPairedPrinters[index++] = device.getName() + "\n" + device.getAddress();
			}

			Message msg = mHandler.obtainMessage(Constants.MESSAGE_BLUETOOTH_DEVICE_SET);
			Bundle bundle = new Bundle();
			bundle.putStringArray(Constants.KEY_STRING_DEVICE_LIST, arrPairedPrinters);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
		}
	}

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
		// Posts only real changes, so repeated stop() calls send a single STATE_NONE.
		if (mState != state) {
			mState = state;
			mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
		}
	}
}
