/*
 * Main screen of a printer utility: the options menu picks a Bluetooth, network or USB link, and
 * three buttons open tool screens or a firmware download. Each connect choice builds a
 * connectivity manager, starts its search and hands it to the shared ServerHandler singleton,
 * which onCreate must first point at this screen's handler, context and fragment manager. State is
 * shared through static fields on Constants: stop-search flags, read flags and the progress
 * dialog. Firmware is chosen in a file browser, read whole into memory, then written through the
 * manager on a background thread.
 */
package com.zebra.zebraZQ110;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zebra.zebraZQ110.connectivity.BluetoothManager;
import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.connectivity.NetworkManager;
import com.zebra.zebraZQ110.connectivity.UsbConnectManager;
import com.zebra.zebraZQ110.handler.MessageHandler;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements View.OnClickListener {
	public static final boolean D = false;
	private final String TAG = MainActivity.class.getSimpleName();

	private ImageButton buttonVMSM;
	private ImageButton buttonNV;
	private ImageButton buttonFW;
	
	private Printer mPrinter;
	private ServerHandler mServerHandler;
	DialogFragment newFragment;
	String tag = "DialogFWDownload";
	/**
	 * One handler per screen instance, registered with ServerHandler in onCreate so messages from
	 * the link reach this screen.
	 */
	private final Handler mHandler = new MessageHandler();

	/**
	 * Holds the entire firmware file; sized from the stream when read and handed to the manager
	 * from the background thread.
	 */
	private byte[]		firmwaredatabuffer;
	
	/**
	 * Null until a connect item is chosen and replaced on each choice; every use checks for null
	 * first.
	 */
	public ConnectivityManager cm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		buttonVMSM = (ImageButton) findViewById(R.id.imageButton_vmsm);
		buttonVMSM.setOnClickListener(this);
		
		buttonNV = (ImageButton) findViewById(R.id.imageButton_nv);
		buttonNV.setOnClickListener(this);
		
		buttonFW = (ImageButton) findViewById(R.id.imageButton_fw);
		buttonFW.setOnClickListener(this);
		
		// The singleton outlives this screen, so it is pointed at the current handler, context and
		// fragment manager each time the screen is created.
		mServerHandler = ServerHandler.getInstence();
		mServerHandler.setHandler(mHandler);
		mServerHandler.setContext(this);
		mServerHandler.setFragmentManager(getFragmentManager());
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
	    switch (item.getItemId())
	    {
		// Each connect case follows the same order: clear that link's stop flag, set the USB and
		// read flags, create the manager, start its search, register it, then show a "Searching"
		// dialog.
		case R.id.menu_bluetooth:
			Constants.StopSerchingBT = false;
			Constants.selectUSBInterface = false;
			Constants.readMSWInfo = false;
			cm = new BluetoothManager();
			cm.findConnectionType();
			mServerHandler.setConnectivityManager(cm);
			
			Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
			// With cancel turned off, back does not close the dialog by itself; the key listener
			// closes it and sets the stop flag so the search can end. It returns true for every
			// key, so no key reaches the dialog's own handling.
			Constants.mProgressDialog.setCancelable(false);
			Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (Constants.mProgressDialog != null) {
							Constants.mProgressDialog.dismiss();
							Constants.mProgressDialog = null;
						}
						
					Constants.StopSerchingBT = true;
					}
				return true;
			}
			});
			break;
			
		case R.id.menu_wifi:
			Constants.StopSerchingWLAN = false;
			Constants.selectUSBInterface = false;
			Constants.readMSWInfo = false;
			cm = new NetworkManager();
			cm.findConnectionType();
			mServerHandler.setConnectivityManager(cm);
			
			Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
			Constants.mProgressDialog.setCancelable(false);
			Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (Constants.mProgressDialog != null) {
							Constants.mProgressDialog.dismiss();
							Constants.mProgressDialog = null;
						}
						
					Constants.StopSerchingWLAN = true;
					}
				return true;
			}
			});
			break;
			
		case R.id.menu_usb:
			Constants.StopSerchingUSB = false;
			// Only the USB branch sets this flag to true; the other two connect branches clear it.
			Constants.selectUSBInterface = true;
			Constants.readMSWInfo = false;
			cm = new UsbConnectManager();
			cm.findConnectionType();
			mServerHandler.setConnectivityManager(cm);
			
			Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching");
			Constants.mProgressDialog.setCancelable(false);
			Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (Constants.mProgressDialog != null) {
							Constants.mProgressDialog.dismiss();
							Constants.mProgressDialog = null;
						}
						
					Constants.StopSerchingUSB = true;
					}
				return true;
			}
			});
			break;			
			
			
		case R.id.menu_disconnect:
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; catching it lets disconnect go on to stop the manager.
			try {
				if (ServerHandler.getInstence().getUsbReceiver() != null)
					unregisterReceiver(ServerHandler.getInstence().getUsbReceiver());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			if (cm != null) cm.stop();

			Constants.readMSWInfo = false;
			mServerHandler.setConnectivityManager(null);
			break;
			
			
        default:
            retval = false;
            break;
	    }
	    return retval;
	}
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) { 
		// Runs before the menu shows. By position, the first three items (the connect choices) are
		// enabled only while disconnected, and the fourth (disconnect) only while connected.
		if (mServerHandler.getIsConnected()) {
			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(true);
		} else {
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(true);
			menu.getItem(3).setEnabled(false);
		}
			
		return true; 
	} 

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_vmsm:
			if (mServerHandler.getIsConnected()) {
				// If the handler reports a connection but the manager is not in STATE_CONNECTED,
				// the click does nothing and shows no toast.
				if (cm != null && cm.getState() == Constants.STATE_CONNECTED)
				{
					// Both the model and the code page must be non-empty; if either is empty the
					// link is stopped so the user connects again.
					boolean checkModel = !DefinePrinter.getInstance().getPrinterModel().equals("");
					boolean checkCodePage = !DefinePrinter.getInstance().getPrinterCodePage().equals("");
					if (checkModel & checkCodePage) {
							Intent intent = new Intent(this, VmsmActivity.class);
							startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
					}
					else
					{
						Toast.makeText(this, "Fail to read the model name. Retry the connection.", Toast.LENGTH_SHORT).show();

						cm.stop();
					}
				}
			} else {
				Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.imageButton_nv:
			if (mServerHandler.getIsConnected()) {
				if (cm != null && cm.getState() == Constants.STATE_CONNECTED)
				{
					// Turns off the MSW info read and asks for the NV address info before the tool
					// screen opens.
					Constants.readMSWInfo = false;
					Constants.readNVAddressInfo = true;
					Intent intent = new Intent(this, NvImageToolActivity.class);
					startActivityForResult(intent, Constants.MESSAGE_ACTIVITY_CHANGE);
				}
			} else {
				Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.imageButton_fw:
			if (mServerHandler.getIsConnected()) {
				// Unlike the other two buttons, this one needs only a non-null manager, not the
				// STATE_CONNECTED check.
				if (cm != null)
					fwDownloadIntent();
			} else {
				Toast.makeText(this, "Not Connected the printer", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	public void fwDownloadIntent() {
		Intent intent = new Intent(this, ExplorerActivity.class);
		// The chosen file comes back through onActivityResult under this request code.
		startActivityForResult(intent, Constants.MESSAGE_FIRMWARE_UPDATE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs only when the browser returned a file choice; the intent extra holds a path that is
		// opened as a File.
		if(requestCode == Constants.MESSAGE_FIRMWARE_UPDATE && resultCode == Constants.MESSAGE_SELECT_FIRMWARE)
		{
			mServerHandler.setContext(this);
			String FileName = data.getStringExtra(Constants.INTENT_FIRMWARE_FILE_NAME);
			
			File file = new File(FileName);
            InputStream inStream;
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On any file error nothing is sent and no dialog is shown; a file that can't be
				// opened is told with a toast.
				Toast.makeText(this, "Invalid firmware file", Toast.LENGTH_SHORT).show();
				return;
			}
            
			int bytes;
			try {
				// The byte count reported by available() sets the buffer size, so a 200,000-byte
				// file gets a 200,000-byte buffer.
				bytes = inStream.available();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					inStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return;
			}
			firmwaredatabuffer = new byte[bytes];
        	
			// A single read fills the buffer; the finally block closes the stream whether the read
			// succeeds or fails.
			try {
				inStream.read(firmwaredatabuffer);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The dialog is shown on the UI thread before the write starts; the write runs on its
			// own thread so the screen is not blocked while data goes out.
			Constants.mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Download the firmware");
			Thread thread = new Thread(new Runnable() {
			public void run()
			{
				//write the firmware data
				cm.write(firmwaredatabuffer);
				
				// Set only after write returns.
				Constants.PROCESS_WRITE_FIRMWARE = true;
			}
			});
			thread.start();
		}
		
		// This switch checks every result by its result code alone, whatever the request code, so
		// it also runs after the firmware branch.
		switch (resultCode) {
		// reset the connection
		case Constants.MESSAGE_RESTART:
			mServerHandler.setContext(this);
			// A screen made anew has no manager of its own; the old one stopped the link when
			// it was destroyed.
			if (cm != null) cm.stop();
			mServerHandler.setConnectivityManager(null);
			break;

		// read the MSW info again
		case Constants.MESSAGE_PRESSED_BACK_KEY:
			mServerHandler.setContext(this);
			// Asks for the MSW info to be read again after a tool screen returns through the back
			// key.
			Constants.readMSWInfo = true;
			break;
		}
	}	
	
	@Override
	protected void onDestroy() { 
		// Same cleanup as disconnect: unregister the USB receiver if one is held, then stop the
		// manager before the dialog is dismissed.
		try {
			if (ServerHandler.getInstence().getUsbReceiver() != null)
				unregisterReceiver(ServerHandler.getInstence().getUsbReceiver());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		if (cm != null) cm.stop();

		dismissProgressDialog();
	    super.onDestroy(); 
	 } 

	// A progress dialog still showing when this screen is destroyed would leak its window.
	protected void dismissProgressDialog() {
		if (Constants.mProgressDialog != null) {
			Constants.mProgressDialog.dismiss();
			Constants.mProgressDialog = null;
		}		
	}
}
