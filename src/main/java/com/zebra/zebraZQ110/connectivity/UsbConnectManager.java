package com.zebra.zebraZQ110.connectivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zebra.zebraZQ110.handler.MessageHandler;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.utilities.Constants;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class UsbConnectManager extends ConnectivityManager{
	private String TAG = "UsbManager";
	private boolean D = false;

	public int mState;

	private final Handler mHandler;
	private final Context mContext;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private UsbDevice      mDevice;
	private int countReadData = 0;

    public UsbConnectManager(){
		super();
		mHandler = ServerHandler.getInstence().getHandler();
		mContext = ServerHandler.getInstence().getContext();
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    @Override
    public void write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mState != Constants.STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        // Perform the write unsynchronized
        r.write(out);
    }

    /**
     * Start the ConnectThread to initiate a connection to a USB device.
     *
     * @param usbManager  Usb system service instance which was declared in android.hardware.usb package
     * @param device The UsbDevice to connect
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    synchronized void connect(UsbManager usbManager, UsbDevice device) {
        if (D) Log.d(TAG, "connect");

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Start the thread to connect with the given device
        mConnectThread = new ConnectThread(usbManager, device);
        mConnectThread.start();
        setState(Constants.STATE_CONNECTING);

    }

    /**
     * Start the ConnectedThread to begin managing a USB connection
     *
     * @param device The UsbDevice that has been connected
     * @param deviceConnection The connection opened on the device
     * @param usbInterface The claimed printer interface
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
	synchronized void connected(UsbDevice device, UsbDeviceConnection deviceConnection, UsbInterface usbInterface) {
        if (D) Log.d(TAG, "connected");

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
       mConnectedThread = new ConnectedThread(deviceConnection, usbInterface);
       mConnectedThread.start();
        // Send the name of the connected device back to the UI Activity
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_STRING_DEVICE_NAME,
				device.getDeviceName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(Constants.STATE_CONNECTED);
    }

    /**
     * Stop all threads
     */
    @Override
    public synchronized void stop() {
        if (D) Log.d(TAG, "stop");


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
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed() {
        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_STRING_TOAST, "Unable to connect device");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // stop() drops both threads and moves the state to 0 after the toast is queued.
        stop();
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost() {

        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_STRING_TOAST, "Device connection was lost");
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        stop();
    }

	@Override
	public void stopRead(boolean enabled) {
		mConnectedThread.mStop = enabled;
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private class ConnectThread extends Thread {

		UsbManager mmManager;
		UsbDevice  mmDevice;
		UsbInterface mmInterface;
		UsbDeviceConnection mmDeviceConnection;

		ConnectThread(UsbManager usbManager, UsbDevice device){
			mmManager = usbManager;
			mmDevice  = device;
		}

		public void run(){
			if(D) Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread");



			// With no device given, the first attached device that both opens and claims a printer
			// interface wins. Devices without one get a null interface, and setUsbInterface
			// returns false for them.
			if(mmDevice == null) // no device given, try every attached device
			{
				Iterator<UsbDevice> deviceIterator = mmManager.getDeviceList().values().iterator();
				UsbDevice usbDevice;
				UsbInterface deviceInterface;

				while (deviceIterator.hasNext()) {
					usbDevice = deviceIterator.next();
					deviceInterface = findUsbInterface(usbDevice);
					if (setUsbInterface(usbDevice, deviceInterface)) break;
				}
			}
			else{
				UsbInterface devInterface = findUsbInterface(mmDevice);
				setUsbInterface(mmDevice, devInterface);
			}

			if ( mmDevice == null || mmDeviceConnection == null || mmInterface == null) {
				// Send a failure message back to the Activity
                connectionFailed();
				return;
			}

			// Reset the ConnectThread because making the connection has been succeeded successfully
			synchronized (UsbConnectManager.this) {
				mConnectThread = null;
			}
			// start ConnectedThread
			if(D) {
				Log.d(TAG, "mmDevice"+mmDevice);
				Log.d(TAG, "mmDeviceConnection" + mmDeviceConnection);
				Log.d(TAG, "mmInterface" + mmInterface);
			}
			// The ConnectedThread constructor throws IllegalArgumentException when a bulk endpoint
			// is missing. That exception surfaces here, on this thread.
			connected(mmDevice, mmDeviceConnection, mmInterface);
		}

		void cancel(){
			setUsbInterface(null,null);
		}

		private UsbInterface findUsbInterface(UsbDevice device){
			if(D) Log.d(TAG, "findUsbInterface " + device);
			int interfaceCount = device.getInterfaceCount();
			for (int i = 0; i < interfaceCount; i++) {
				UsbInterface intF = device.getInterface(i);
				// Printer class, subclass 1, protocol 2 is the bidirectional printer interface. It
				// supplies the bulk IN endpoint that ConnectedThread requires alongside OUT.
				if(intF.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER
						&& intF.getInterfaceSubclass() == Constants.PRINTER_INTERFACE_SUBCLASS
						&& intF.getInterfaceProtocol() == Constants.PRINTER_INTERFACE_PROTOCOL)	{

					return intF;
				}
			}
			return null;
		}

		/**
		 * Releases the current interface and device, then
		 * connects to the new device if one is given.
		 * @param device  not null - connect, null - disconnect
		 * @param devintf always with device
		 */
		private boolean setUsbInterface(UsbDevice device, UsbInterface devintf){
			// Always release the interface and close any previous connection before opening
			// another, so at most one device is held at a time.
			if (mmDeviceConnection != null) {
				if (mmInterface != null) {
					mmDeviceConnection.releaseInterface(mmInterface);
					mmInterface = null;
				}
				mmDeviceConnection.close();
				mmDevice = null;
				mmDeviceConnection = null;
			}

			if(device != null && devintf != null){
				UsbDeviceConnection connection = mmManager.openDevice(device);
				if(connection != null) {
					if(D) Log.d(TAG, "open succeeded");
					// force = true detaches any kernel driver bound to the interface so it can be
					// claimed.
					if (connection.claimInterface(devintf, true)) {

						mmDevice = device;
						if (D) {
							Log.d(TAG,
									"/********** UsbDevice **********/" + "\n"
										  + "DeviceClass: " + mmDevice.getDeviceClass() + "\n"
										  + "DeviceID: " + mmDevice.getDeviceId() + "\n"
										  + "DeviceName: " + mmDevice.getDeviceName() + "\n"
										  + "DeviceProtocol: " + mmDevice.getDeviceProtocol() + "\n"
										  + "DeviceSubclass: " + mmDevice.getDeviceSubclass() + "\n"
										  + "InterfaceCount: " + mmDevice.getInterfaceCount() + "\n"
										  + "ProduceId: " + mmDevice.getProductId() + "\n"
										  + "VendorId: " + mmDevice.getVendorId() + "\n"
										  + "/******************************/" + "\n");
						}

						mmDeviceConnection = connection;
						if (D) {
							Log.d(TAG,
									"/********** UsbDeviceConnection **********/" + "\n"
										  + "FileDescriptor: " + mmDeviceConnection.getFileDescriptor() + "\n"
										  + "/******************************/" + "\n");
						}

						mmInterface = devintf;
						if (D) {
							Log.d(TAG,
									"/********** UsbInterface **********/" + "\n"
										  + "EndpointCount: " + mmInterface.getEndpointCount() + "\n"
										  + "Id: " + mmInterface.getId() + "\n"
										  + "InterfaceClass: " + mmInterface.getInterfaceClass() + "\n"
										  + "InterfaceProtocol: " + mmInterface.getInterfaceProtocol() + "\n"
										  + "InterfaceSubClass: " + mmInterface.getInterfaceSubclass() + "\n"
										  + "/******************************/" + "\n");
						}
						if(D) Log.d(TAG, "call start");
						return true;
					} else {
						if(D) Log.d(TAG, "claim interface failed");

						// Send a failure message back to the Activity
						connectionFailed();

						connection.close();
					}
				} else {
					if(D) Log.d(TAG, "open failed");

					// Send a failure message back to the Activity
					connectionFailed();
				}
			}
			return false;
		}

	}

	private class ConnectedThread extends Thread {

		final int TIMEOUT = 0;
		final int MAX_PACKET_SIZE = 16384;
		volatile boolean mStop;
		UsbDeviceConnection mmDeviceConnection;
		final UsbEndpoint   mmEndpointOut;
		final UsbEndpoint   mmEndpointIn;

		ConnectedThread(UsbDeviceConnection conn, UsbInterface intf){
			if(D) Log.d(TAG, "create ConnectedThread");

			mmDeviceConnection = conn;

			UsbEndpoint end0 = null, end1 = null;

			// Only bulk endpoints count. If several share a direction, the last one listed is
			// kept.
			for(int i=0; i<intf.getEndpointCount(); i++){
				UsbEndpoint ep = intf.getEndpoint(i);
				if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
					if( ep.getDirection() == UsbConstants.USB_DIR_OUT ){
						end0 = ep;
					} else {
						end1 = ep;
					}
				}
			}

			if( end0 == null || end1 == null ){
				throw new IllegalArgumentException("not all endpoints found");
			} else {
				mmEndpointOut = end0;
				mmEndpointIn  = end1;
			}

			if(D){
				Log.d(TAG,
						"/********** UsbEndpoint (USB_DIR_OUT) **********/" + "\n"
							  + "Address: " + mmEndpointOut.getAddress() + "\n"
							  + "Attributes: " + mmEndpointOut.getAttributes() + "\n"
							  + "Direction: " + mmEndpointOut.getDirection() + "\n"
							  + "EndpointNumber: " + mmEndpointOut.getEndpointNumber() + "\n"
							  + "Interval: " + mmEndpointOut.getInterval() + "\n"
							  + "MaxPacketSize: " + mmEndpointOut.getMaxPacketSize() + "\n"
							  + "Type: " + mmEndpointOut.getType() + "\n"
							  + "/******************************/" + "\n"
							  + "\n"
							  + "/********** UsbEndpoint (USB_DIR_IN) **********/" + "\n"
							  + "Address: " + mmEndpointIn.getAddress() + "\n"
							  + "Attributes: " + mmEndpointIn.getAttributes() + "\n"
							  + "Direction: " + mmEndpointIn.getDirection() + "\n"
							  + "EndpointNumber: " + mmEndpointIn.getEndpointNumber() + "\n"
							  + "Interval: " + mmEndpointIn.getInterval() + "\n"
							  + "MaxPacketSize: " + mmEndpointIn.getMaxPacketSize() + "\n"
							  + "Type: " + mmEndpointIn.getType() + "\n"
							  + "/******************************/" + "\n"
				);
			}
		}


		public void run() {
			if(D) Log.i(TAG, "BEGIN mConnectedThread");
			byte[] buffer = new byte[1024];
            // A timeout of 0 makes bulkTransfer block until data arrives, so mStop is only checked
            // between reads.
            final int TIMEOUT = 0;

			ByteBuffer tempReadbuffer = ByteBuffer.allocate(92);

			ByteBuffer tempNVReadbuffer = ByteBuffer.allocate(1024);
			ByteBuffer tempPrinterNameReadbuffer = ByteBuffer.allocate(20);
			ByteBuffer tempCodepageReadbuffer = ByteBuffer.allocate(20);
			ByteBuffer tempSavebuffer = ByteBuffer.allocate(5);
            int bytes;

			// read data from the connected device
			while (!mStop) {
				try {
					// Read from the IN endpoint
					bytes = mmDeviceConnection.bulkTransfer(mmEndpointIn, buffer,
							buffer.length, TIMEOUT);
					if (bytes > 0) {
						byte[] readData = Arrays.copyOfRange(buffer, 0, bytes);

						if (D)
							Log.d(TAG, "[" + bytes + "] USB Read Data" +
								  MessageHandler.toHexString(readData));

						if(Constants.PROCESS_GET_PRINTER_MODEL){
							countReadData = tempPrinterNameReadbuffer.position() + bytes;
							// Model and codepage replies must end with their zero byte within 20
							// bytes. put throws BufferOverflowException past capacity, and that
							// exception is not caught here.
							tempPrinterNameReadbuffer.put(readData);
							if(D) {
								Log.d(TAG, "countReadData : " + countReadData);
								Log.d(TAG, "tempNVReadbuffer" + MessageHandler.toHexString(tempPrinterNameReadbuffer.array()));
							}

							// A reply counts as complete once the last byte received so far is
							// zero. countReadData is what this mode's buffer holds, so a partial
							// reply left in one mode does not shift the count of the next.
							if(tempPrinterNameReadbuffer.get(countReadData - 1) == 0){
								byte[] tempPrinterModelReadByte;
								tempPrinterModelReadByte = new byte[countReadData];
								for (int i = 0; i < countReadData; i++) {
									tempPrinterModelReadByte[i] = tempPrinterNameReadbuffer.get(i);
								}
								mHandler.obtainMessage(Constants.MESSAGE_READ,
										countReadData, -1, tempPrinterModelReadByte)
										.sendToTarget();

								countReadData = 0;
								for(int i = 0; i<tempPrinterNameReadbuffer.capacity(); i++){
									tempPrinterNameReadbuffer.put(i, (byte) 0x00);
								}
								tempPrinterNameReadbuffer.clear();
							}
						} else if(Constants.PROCESS_GET_CODEPAGE){
							countReadData = tempCodepageReadbuffer.position() + bytes;
							tempCodepageReadbuffer.put(readData);
							if(D) {
								Log.d(TAG, "countReadData : " + countReadData);
								Log.d(TAG, "tempNVReadbuffer" + MessageHandler.toHexString(tempCodepageReadbuffer.array()));
							}

							if(tempCodepageReadbuffer.get(countReadData - 1) == 0){
								byte[] tempCodepageReadByte;
								tempCodepageReadByte = new byte[countReadData];
								for (int i = 0; i < countReadData; i++) {
									tempCodepageReadByte[i] = tempCodepageReadbuffer.get(i);
								}
								mHandler.obtainMessage(Constants.MESSAGE_READ,
										countReadData, -1, tempCodepageReadByte)
										.sendToTarget();

								countReadData = 0;
								for(int i = 0; i<tempCodepageReadbuffer.capacity(); i++){
									tempCodepageReadbuffer.put(i, (byte) 0x00);
								}
								tempCodepageReadbuffer.clear();
							}
						} else if (Constants.readNVAddressInfo) {
							countReadData = tempNVReadbuffer.position() + bytes;
							tempNVReadbuffer.put(readData);
							if(D) {
								Log.d(TAG, "countReadData : " + countReadData);
								Log.d(TAG, "tempNVReadbuffer" + MessageHandler.toHexString(tempNVReadbuffer.array()));
							}

							if (tempNVReadbuffer.get(countReadData - 1) == 0) {
								byte[] tempNVReadByte;
								tempNVReadByte = new byte[countReadData];
								for (int i = 0; i < countReadData; i++) {
									tempNVReadByte[i] = tempNVReadbuffer.get(i);
								}
								mHandler.obtainMessage(Constants.MESSAGE_READ,
										countReadData, -1, tempNVReadByte)
										.sendToTarget();

								countReadData = 0;
								for(int i = 0; i<tempNVReadbuffer.capacity(); i++){
									tempNVReadbuffer.put(i, (byte) 0x00);
								}
								tempNVReadbuffer.clear();
							}
							else{
								// Fallback when the latest read did not end on zero: the scan
								// keeps the last zero byte seen. For example, 10 bytes with zeros
								// at index 3 and 6 give countReadData 7. Bytes 0..6 are sent, and
								// bytes 7..9 are dropped by the reset below.
								boolean redefineData = false;
								for(int i = 0, n = countReadData; i<n; i++){
									if(tempNVReadbuffer.get(i) == 0){
										countReadData = i + 1;
										redefineData = true;
									}
								}
								if (redefineData) {
									byte[] tempNVReadByte;
									tempNVReadByte = new byte[countReadData];
									for (int i = 0; i < countReadData; i++) {
										tempNVReadByte[i] = tempNVReadbuffer.get(i);
									}
									mHandler.obtainMessage(Constants.MESSAGE_READ,
											countReadData, -1, tempNVReadByte)
											.sendToTarget();

									countReadData = 0;
									for(int i = 0; i<tempNVReadbuffer.capacity(); i++){
										tempNVReadbuffer.put(i, (byte) 0x00);
									}
									tempNVReadbuffer.clear();
								}
							}
						} else if(Constants.readMSWInfo){
							countReadData = tempReadbuffer.position() + bytes;
							// When the model type is not "MOBILE", nothing is buffered or sent.
							if(DefinePrinter.getInstance().getPrinterModelType().equals("MOBILE")){
								tempReadbuffer.put(readData);
								// Fires once the accumulated total reaches 78. The message carries a
								// copy of the whole 92-byte backing array, and arg1 says how many
								// bytes of it are valid.
								if(countReadData >= 78)
								{
									// Send the obtained bytes to the UI Activity
									mHandler.obtainMessage(Constants.MESSAGE_READ,
											countReadData, -1, tempReadbuffer.array().clone())
											.sendToTarget();

									countReadData = 0;
									tempReadbuffer.clear();
								}
							}
						} else if(Constants.PROCESS_SAVE){
							countReadData = tempSavebuffer.position() + bytes;
							tempSavebuffer.put(readData);

							if(D) {
								Log.d(TAG, "countReadData : " + countReadData);
								Log.d(TAG, "tempNVReadbuffer" + MessageHandler.toHexString(tempSavebuffer.array()));
							}

							if(tempSavebuffer.get(countReadData - 1) == 0){

								byte[] tempSaveByte;
								tempSaveByte = new byte[countReadData];
								for (int i = 0; i < countReadData; i++) {
									tempSaveByte[i] = tempSavebuffer.get(i);
								}
								mHandler.obtainMessage(Constants.MESSAGE_READ,
										countReadData, -1, tempSaveByte)
										.sendToTarget();

								countReadData = 0;
								for(int i = 0; i<tempSavebuffer.capacity(); i++){
									tempSavebuffer.put(i, (byte) 0x00);
								}
								tempSavebuffer.clear();
							}
						} else {
                                // Send a copy of the obtained bytes, which the next transfer does not overwrite
                                mHandler.obtainMessage(Constants.MESSAGE_READ,
                                        bytes, -1, buffer.clone())
                                        .sendToTarget();
						}
					} else if (bytes < 0 && !mStop) {
						// The transfer failed: the device is gone.
						connectionLost();
						break;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					Log.e(TAG, "disconnected");
					// A connection that cancel() closed is no lost link.
					if (!mStop) connectionLost();
					break;
				}
			}
		}

		/**
		 * Write to the OUT endpoint in chunks of at most MAX_PACKET_SIZE bytes.
		 *
		 * @param buffer The bytes to write
		 */
		void write(byte[] buffer){
			if(D) Log.d(TAG, "[" + buffer.length + "] write data()" +
						MessageHandler.toHexString(buffer));

			int pos = 0;
			int transferedBytes = 0;
			byte[] b = null;
			// write data to connected device
			while(pos < buffer.length ) {
				// Chunks are at most 16384 bytes. For example, 40000 bytes go out as 16384, 16384
				// and 7232.
				if (buffer.length - pos > MAX_PACKET_SIZE){
					transferedBytes = MAX_PACKET_SIZE;
				} else {
					transferedBytes = buffer.length - pos;
				}
				b = Arrays.copyOfRange(buffer, pos, pos + transferedBytes);

				int bytes = mmDeviceConnection.bulkTransfer(mmEndpointOut, b, b.length, TIMEOUT);
				if(D) Log.d(TAG, "[" + bytes + "] bulkTransfer(" + mmEndpointOut + ", "
						+ b + ", " + b.length + ", " + TIMEOUT + ")");
                if (bytes >= 0){
                    // Advance only by what the device accepted, so a partial transfer resends the
                    // remainder. The 100 ms pause after each chunk paces the printer.
                    pos += bytes;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    if(D) Log.d(TAG, "Exception during write");
                    break;
                }
			}

			// Share the sent message back to the UI Activity
			mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer)
					.sendToTarget();
		}

		void cancel(){
			// Set mStop first so the read loop ends instead of retrying on the closed connection.
			mStop = true;
			mmDeviceConnection.close();
			mmDeviceConnection = null;
		}
	}

	@Override
	public void setState(int state) {
        if (D) Log.d(TAG, "setState() " + mState + " -> " + state);
        // Message 1 is posted only on an actual change, so repeated calls with the same state stay
        // silent. 0 = none, 1 = connecting, 2 = connected.
        if (mState != state) {
            mState = state;

            // Give the new state to the Handler so the UI Activity can update
            mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    @Override
    public int getState() {
        return mState;
    }

	@Override
	public void connect(String address){
		int lenAddress = address.length();
		// skip the "Device name: " prefix added in findConnectionType()
		String subAddress = address.substring(13, lenAddress);

		// The attached devices are keyed by name, so the picked one is found whichever
		// findConnectionType visited last.
		mDevice = ((UsbManager) mContext.getSystemService(Context.USB_SERVICE)).getDeviceList().get(subAddress);

		if(D) {
			Log.e(TAG,"mDevice name : "+mDevice.getDeviceName());
			Log.e(TAG,"connect address : "+subAddress);
		}

		if(mDevice != null)
		{
			connect(mDevice);
		}
	}

	@Override
	public void findConnectionType(){
		if(D) Log.e(TAG,"findConnectionType()");
		UsbManager usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
		// A set keeps a device listed once even when several of its interfaces match.
		HashSet<UsbDevice> UsbDevices = new HashSet<>();
		int interfaceCount = 0;
		if(D) Log.e(TAG,"usbManager"+usbManager);

		for (UsbDevice device : usbManager.getDeviceList().values()) {
			interfaceCount = device.getInterfaceCount();
			if(D) Log.e(TAG,"device count"+interfaceCount);
			for (int i = 0; i < interfaceCount; i++) {
				UsbInterface intF = device.getInterface(i);
				if(intF.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && intF.getInterfaceSubclass() == Constants.PRINTER_INTERFACE_SUBCLASS
						&& intF.getInterfaceProtocol() == Constants.PRINTER_INTERFACE_PROTOCOL){
					UsbDevices.add(device);
				}
			}

			mDevice = device;
		}

		// Message 8 carries this manager and the list under "device_list". Message 25 signals that
		// no printer was found.
		if(UsbDevices.size() > 0){
			Message msg = mHandler.obtainMessage(Constants.MESSAGE_USB_DEVICE_SET, this);
			String[] arrPairedPrinters = new String[UsbDevices.size()];

			int index = 0;
			for (UsbDevice d : UsbDevices) {
				arrPairedPrinters[index++] = "Device name: " + d.getDeviceName();
			}

			Bundle bundle = new Bundle();
			bundle.putStringArray(Constants.KEY_STRING_DEVICE_LIST, arrPairedPrinters);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
            mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
        }
	}

	/**
	 * Start the ConnectThread to initiate a connection to a USB device.
	 *
	 * @param device The UsbDevice to connect
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void connect(UsbDevice device) {
		if (D) {
			Log.d(TAG, "++ CONNECT (USB) ++");
		}
		// API 12 is HONEYCOMB_MR1, where the USB host API exists. On older versions the call does
		// nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			UsbManager usbm = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			connect(usbm, device);
		}
	}
}
