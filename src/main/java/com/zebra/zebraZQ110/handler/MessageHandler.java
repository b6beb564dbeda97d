/*
 * Turns messages from the printer connection and the device searches into UI actions: device-list
 * dialogs, closing the progress dialog, toasts and calls into the current activity. Each message
 * first reloads the context, fragment manager, printer object and connection from the
 * ServerHandler singleton. After a connection succeeds it runs a fixed handshake. It writes the
 * model request and stores the model from the reply. For a ZQ110 it then writes the code-page
 * request and stores that reply. Static flags in Constants decide how each read reply is
 * interpreted. A USB receiver handed to the device dialog reruns connection detection when a
 * device is attached.
 */
package com.zebra.zebraZQ110.handler;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zebra.zebraZQ110.AlertDialogFragment;
import com.zebra.zebraZQ110.NvImageToolActivity;
import com.zebra.zebraZQ110.VmsmActivity;
import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class MessageHandler extends Handler {
	private String TAG = "MessageHandler";
	/**
	 * Debug switch; while false, every hex dump and log call below is skipped.
	 */
	private boolean D = false;
	/**
	 * Holds the list from whichever search reported last; each list case overwrites it before
	 * building its dialog.
	 */
	private String[] arrstrDeviceList;

	private int countRefreshData = 0;
	
	private ByteBuffer getstatus_Data_Mobile = ByteBuffer.allocate(78);
	
	private byte[] data = new byte[78];
	
	private ConnectivityManager mConnectivityManager;
	private Context mContext;
	private FragmentManager mFragmentManager;
	private Printer mPrinter;
	private DefinePrinter mDefinePrinter;
	
	
	
	public void handleMessage(Message msg) {
		// These are re-fetched on every message, so objects registered later through ServerHandler
		// take effect on the next message; all of them must be registered before the first message
		// arrives.
		mDefinePrinter = DefinePrinter.getInstance();
		mContext = ServerHandler.getInstence().getContext();
		mFragmentManager = ServerHandler.getInstence().getFragmentManager();
		mPrinter = ServerHandler.getInstence().getPrinterObject();
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
		
		switch(msg.what){
			// Bluetooth device list found
			case Constants.MESSAGE_BLUETOOTH_DEVICE_SET:
				// A found list is shown only while that search has not been stopped, so results
				// arriving after cancellation produce no dialog.
				if(!Constants.StopSerchingBT){
					Bundle mBundleBT = msg.getData();
					arrstrDeviceList = mBundleBT.getStringArray(Constants.KEY_STRING_DEVICE_LIST);
					DialogFragment newFragment;
					newFragment = AlertDialogFragment.newInstance(arrstrDeviceList, null);
					newFragment.show(mFragmentManager, "DialogDeviceList");
				}
				break;
			
			// WLAN device list found
			case Constants.MESSAGE_NETWORK_DEVICE_SET:
				if(!Constants.StopSerchingWLAN){
					Bundle mBundleWIFI = msg.getData();
					arrstrDeviceList = mBundleWIFI.getStringArray(Constants.KEY_STRING_DEVICE_LIST);
					DialogFragment newFragment;
					newFragment = AlertDialogFragment.newInstance(arrstrDeviceList, null);
					newFragment.show(mFragmentManager, "DialogDeviceList");
				}
				break;
			// USB device list found
			case Constants.MESSAGE_USB_DEVICE_SET:
				if(!Constants.StopSerchingUSB){
					Bundle mBundleUSB = msg.getData();
					arrstrDeviceList = mBundleUSB.getStringArray(Constants.KEY_STRING_DEVICE_LIST);
					DialogFragment newFragment;
					// Only the USB dialog gets the receiver, and the same receiver is also stored
					// in ServerHandler.
					newFragment = AlertDialogFragment.newInstance(arrstrDeviceList, mUsbReceiver);
					newFragment.show(mFragmentManager, "DialogDeviceList");
					ServerHandler.getInstence().SetUsbReceiver(mUsbReceiver);
				}
				break;
		    // NV addresses read
		    case Constants.MESSAGE_PROGRESS_DONE:
		    	// Clearing this flag marks the NV address read as finished before any progress
		    	// dialog is closed.
		    	Constants.readNVAddressInfo = false;
		    		    	
		    	 if (Constants.mProgressDialog != null) {
		             Constants.mProgressDialog.dismiss();
		             Constants.mProgressDialog = null;
		         }
				break;
		    	
			// data written to the printer
			case Constants.MESSAGE_WRITE:
						
				byte[] writeBuf = (byte[]) msg.obj;
				// A write reported while the firmware flag is set counts as the end of the
				// transfer: the dialog closes, the connection stops and the flag resets, so later
				// writes are only logged.
				if (Constants.PROCESS_WRITE_FIRMWARE){
					if (Constants.mProgressDialog != null) {
			             Constants.mProgressDialog.dismiss();
			             Constants.mProgressDialog = null;
			         }
					mConnectivityManager.stop();
					Constants.PROCESS_WRITE_FIRMWARE = false;
				}
				if (D) {
					// A hex dump of a large firmware buffer can exhaust memory, so that error is
					// caught and only printed.
					try{
						Log.d(TAG, "MESSAGE_WRITE: " + toHexString(writeBuf));
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
				break;
			// data read from the printer
			case Constants.MESSAGE_READ:
				// msg.arg1 is the count of valid bytes and readBuf may be longer, so the copies
				// below take only the first arg1 bytes.
				byte[] readBuf = (byte[]) msg.obj;
				if (D) {
					Log.d(TAG, "msg.arg1 : " + msg.arg1);
					String readMessage = new String(readBuf, 0, msg.arg1);
					Log.d(TAG, "[" + msg.arg1 + "] " + "MESSAGE_READ: "
							+ toHexString(Arrays.copyOfRange(readBuf, 0, msg.arg1)) + "\n" + "readMessage: " + readMessage);
				}
				
				//read printer model name
				if (readBuf[0] == 0x5f && readBuf[readBuf.length -  1] == 0x00  && !Constants.DOWNLOAD_FONT){
					
					// A reply that starts with 0x5f and ends in zero is read as the model name
					// while none is stored, and as the code page after that; font download mode
					// skips this branch.
					if (mDefinePrinter.getPrinterModel().equals("")){
						
						byte[] data;
						data = new byte[msg.arg1];
						
						for (int i = 0; i < msg.arg1; i++) {
							data[i] = readBuf[i];
						}
						
						// trim() drops the trailing zero bytes and spaces, because String.trim
						// removes characters up to U+0020.
						String modelName = new String(data).trim();
						mDefinePrinter.setPrinterModel(modelName);	
						
						if (D) {
							Log.e(TAG, "<Setting Model Info>");
							Log.d(TAG, "Model Name : " + mDefinePrinter.getPrinterModel());
							Log.d(TAG, "Model type : " + mDefinePrinter.getPrinterModelType());
						}
						
						// Only ZQ110 continues the handshake: a 500 ms pause blocks this handler's
						// thread, then the flags switch from model to code page before the
						// code-page request is written.
						if ("ZQ110".equals(mDefinePrinter.getPrinterModel())){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							
							Constants.PROCESS_GET_PRINTER_MODEL = false;
							Constants.PROCESS_GET_CODEPAGE = true;
							
							mConnectivityManager.write(mDefinePrinter.PRINTER_CODE_PAGE);
						}else{
							if (Constants.mProgressDialog != null) {
								Constants.mProgressDialog.dismiss();
								Constants.mProgressDialog = null;
							}
							Toast.makeText(mContext, "this printer is not supported", Toast.LENGTH_SHORT).show();
							mConnectivityManager.stop();
						}						
					}else{
						// The code page is accepted once; later 0x5f replies are ignored until
						// disconnection clears both values.
						if (mDefinePrinter.getPrinterCodePage().equals("")){
							
							byte[] data;
							data = new byte[msg.arg1];
							
							for (int i = 0; i < msg.arg1; i++) {
								data[i] = readBuf[i];
							}
							
							String modelCodepage = new String(data).trim();
							mDefinePrinter.setPrinterCodepage(modelCodepage);
							
							if (Constants.mProgressDialog != null) {
								Constants.mProgressDialog.dismiss();
								Constants.mProgressDialog = null;
							}
														
							Constants.PROCESS_GET_CODEPAGE = false;
							
							if (D) {
								Log.d(TAG, "Model Codepage :  " + mDefinePrinter.getPrinterCodePage());
							}
						}
					}				
				}else if (Constants.readMSWInfo){
					byte[] data;
					data = new byte[msg.arg1];
					
					for (int i = 0; i < msg.arg1; i++) {
						data[i] = readBuf[i];
					}
					
					// Status data is applied only for MOBILE printers; for other types readMSWInfo
					// stays set, so the next read reply lands here again.
					if (mDefinePrinter.getPrinterModelType().equals("MOBILE")){
						mPrinter.setGetstatusData(data);						
						mPrinter.setMobileAllMSW();						
						// Posting to this same handler, rather than calling setListDetail
						// directly, lets the current message finish first.
						obtainMessage(Constants.MESSAGE_COMPLETE_GET_MSW).sendToTarget();						
						Constants.readMSWInfo = false;				
					}
					
				}else if (msg.arg1 == 3 && readBuf[0] == 0x37 && readBuf[1] == 0x20 && readBuf[readBuf.length -  1] == 0x00){					
					Constants.PROCESS_SAVE = false;						
					((VmsmActivity) mContext).saveMSWInfo();					
				}else if (readBuf[0] == 0x37 && readBuf[1] == 0x72 && readBuf[2] == 0x40){
										
					if (D) {
						Log.e(TAG, " read message : 0x37, 0x72, 0x40");
					}
					
					// An NV address reply (0x37 0x72 0x40) first ends the refresh on the printer,
					// then keeps the bytes up to the first zero.
					mConnectivityManager.write(mPrinter.NV_REFRESH_END);
					
					// Scanning down from arg1-1 leaves the lowest index of a zero byte, or 0 if
					// there is none. For bytes 37 72 40 05 00 00 it ends at 4, so five bytes,
					// terminator included, are kept.
					int checkedZeroData = 0;
					
					for (int i = msg.arg1 - 1; i >= 0; i--){
						if(readBuf[i] == 0x00){
							checkedZeroData = i;
						}
					}
					
					byte[] addressDataByte = new byte[checkedZeroData + 1];
					
					for (int i = 0; i < addressDataByte.length; i++){
						addressDataByte[i] = readBuf[i];							
					}
					
					// mContext must be an NvImageToolActivity here, or the cast throws.
					mPrinter.setNvMemoryAddress(addressDataByte);
					((NvImageToolActivity) mContext).getUsedNvAddress();
				}  
				break;				
				
			// connection state changed
			case Constants.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
					// connected
					case Constants.STATE_CONNECTED:
						
						// On connect the model request is written after a 500 ms pause; its reply
						// drives the model branch of MESSAGE_READ.
						ServerHandler.getInstence().setIsConnected(true);					
						Toast.makeText(mContext, "Connection Successful", Toast.LENGTH_SHORT).show();
																				
						// wait briefly before asking for the printer model
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {						
							e.printStackTrace();
						}
						mConnectivityManager.write(mDefinePrinter.PRINTER_MODEL);						
						break;
						
					// disconnected
					case Constants.STATE_NONE:
						// Disconnection clears the stored model and code page, so the next
						// connection repeats the full handshake.
						if (Constants.mProgressDialog !=null) {
				             Constants.mProgressDialog.dismiss();
				             Constants.mProgressDialog = null;
				         }
						
						DefinePrinter.getInstance().setPrinterModel("");
						DefinePrinter.getInstance().setPrinterCodepage("");
						
						if (D){
							Log.d(TAG, "Model Name : " + DefinePrinter.getInstance().getPrinterModel());
							Log.d(TAG, "Model codepage : " + DefinePrinter.getInstance().getPrinterCodePage());
							
						}
						
						ServerHandler.getInstence().setIsConnected(false);
						
						Toast.makeText(mContext, "Lost the Connection", Toast.LENGTH_SHORT).show();
						break;
					} 				
					break;
				
			// all mobile MSWs read
			case Constants.MESSAGE_COMPLETE_GET_MSW:
				((VmsmActivity) mContext).setListDetail();
				break;
				
			// status set
			case Constants.MESSAGE_COMPLETE_SET_STATUS:	
				
				if(D) {
					Log.e(TAG, "Constants.MESSAGE_COMPLETE_SET_STATUS");
					Log.e(TAG, "mContext : " + mContext);
				}
				
				// The dialog closes before restart(), which needs mContext to be a VmsmActivity.
				if (Constants.mProgressDialog != null) {
		             Constants.mProgressDialog.dismiss();
		             Constants.mProgressDialog = null;
		         }
				
		        ((VmsmActivity) mContext).restart();

		        if(D) {
					Log.e(TAG, "restart()");
					Log.e(TAG, "mContext : " + mContext);
				}
				
				break;				
			
			// clear the status buffer
			case Constants.MESSAGE_COMPLETE_GET_LISTDETAILS:
				
				// The zero-filled reset array matches the status length for each printer type: 77
				// bytes for MOBILE, 88 for the ST series and 92 for the rest. The buffer is
				// cleared both before and after the array is stored.
				byte[] resetbyte;
				if (mDefinePrinter.getPrinterModelType().equals("MOBILE")){
					resetbyte = new byte[77];
				}else{
					if (mDefinePrinter.getPrinterModelSeries().equals("ST")){
						resetbyte = new byte[88];
					}else{
						resetbyte = new byte[92];
					}					
				}
				
				mPrinter.getbuffer().clear();
				
				mPrinter.setGetstatusData(resetbyte);
				
				mPrinter.getbuffer().clear();
				
				if (Constants.mProgressDialog != null) {
		             Constants.mProgressDialog.dismiss();
		             Constants.mProgressDialog = null;
		         }
				
				break;
				
			// NV image refused: too big for the define command
			case Constants.MESSAGE_TOO_BIG_IMAGE_SIZE:
				Toast.makeText(mContext, "The image size is too big", Toast.LENGTH_SHORT).show();
				break;

			case Constants.MESSAGE_FW_PASSWORD_CHECKED:
				DialogFragment newFragment;
				// The accepted password opens the dialog built by newInstance(1), which reuses the
				// device-list tag.
				newFragment = AlertDialogFragment.newInstance(1);
				newFragment.show(mFragmentManager, "DialogDeviceList");							
				break;
			// device search cancelled
			case Constants.MESSAGE_DEVICE_LIST_NULL:

				// The "can't find" toast appears only while at least one search is still active
				// and a progress dialog is showing.
				if(!Constants.StopSerchingBT || 
						!Constants.StopSerchingWLAN || 
						!Constants.StopSerchingUSB) {
					if (Constants.mProgressDialog != null) {
						Constants.mProgressDialog.dismiss();
						Constants.mProgressDialog = null;
						Toast.makeText(mContext, "can't find a device", Toast.LENGTH_SHORT).show();
					}

				}
				break;
		}
		
		
	}
	
	/**
	 * Formats each byte as two lowercase hex digits separated by spaces, e.g. {0x0A, 0xFF} gives
	 * "0a ff"; null or empty input returns null.
	 */
	public static String toHexString(byte[] data) {
		if (data == null || data.length <= 0){
			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF maps negative bytes to 0-255 before formatting, so 0xFF prints as
			// "ff" rather than a sign-extended value.
			String s = Integer.toHexString(data[i] & 0xFF);
			if (s.length() == 1){
				sb.append('0');
			}
			sb.append(s);
			if (i < data.length - 1) {
				sb.append(' ');
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Attach reruns connection-type detection and detach stops the connection when one exists;
	 * only these two USB actions are handled.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {	
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
	        	mConnectivityManager.findConnectionType();	         
	            Toast.makeText(mContext, "Found USB device", Toast.LENGTH_SHORT).show();
	            
	        } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
	        	if (mConnectivityManager != null) {
		            mConnectivityManager.stop();
	            }
	            Toast.makeText(mContext, "USB device removed", Toast.LENGTH_SHORT).show();
	            
	        } 
	    }
	};
}
