/*
 * Shows a printer's stored settings as a ten-row list and lets the user read them from the
 * printer, edit them in dialogs and send them back. The Get button writes the printer's read
 * command, and setListDetail later decodes the values the shared Printer object holds into row
 * texts by comparing bytes. The Set button writes a write-in command, and saveMSWInfo then sends
 * the assembled settings and posts a completion message. The handler, connection and printer
 * object all come from the ServerHandler singleton. Progress dialogs and the read/save flags are
 * static fields of Constants, shared with other code.
 */
package com.zebra.zebraZQ110;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.util.ArrayList;

/**
 * Acts as the click listener for both buttons and as a View.OnKeyListener; the row click listener
 * is an anonymous class made in listviewForModel.
 */
public class VmsmActivity extends Activity implements View.OnClickListener, View.OnKeyListener{
	private String TAG = "VmsmActivity";
	/**
	 * Debug switch; when true, returnActivity logs the ServerHandler context before finishing.
	 */
	private boolean D = false;
	/**
	 * These four model values are read once in onCreate from the DefinePrinter singleton; the name
	 * and series are passed to every setting dialog.
	 */
	private String mModelType;
	private String mModelName;
	private String mModelSeries;
	private String mCodepage;

	private Context mContext;

	private ListView listviewMobile;
	private ListAndDetailAdapter mlistAndDetailAdapter;

	private Button buttonGetStatus, buttonSetStatus;
	private TextView textviewModelName;

	/**
	 * Ten rows whose positions are fixed by listviewForModel; the decoders and the dialog codes
	 * 200 to 209 all depend on that index order.
	 */
	private ArrayList<ListAndDeatil> listMobile = null;

	/**
	 * mHandler, mConnectivityManager and mPrinter are set only in setInstance, so the click and
	 * decode methods need onCreate to have finished first.
	 */
	private Handler mHandler;
	private ConnectivityManager mConnectivityManager;
	private Printer mPrinter;

	private ServerHandler mServerHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vmsm);

		buttonGetStatus = (Button)findViewById(R.id.button_get);
		buttonGetStatus.setOnClickListener(this);
		buttonSetStatus = (Button)findViewById(R.id.button_set);
		buttonSetStatus.setOnClickListener(this);
		// Set stays disabled until Get has been pressed, so nothing can be written before the
		// settings have been requested.
		buttonSetStatus.setEnabled(false);

		mModelType = DefinePrinter.getInstance().getPrinterModelType();
		mModelName = DefinePrinter.getInstance().getPrinterModel();
		mModelSeries = DefinePrinter.getInstance().getPrinterModelSeries();
		mCodepage = DefinePrinter.getInstance().getPrinterCodePage();

		textviewModelName = (TextView)findViewById(R.id.textView_model);
		textviewModelName.setText(mModelName);
		
		// The list is built and then disabled at once, so no setting dialog can open before a read
		// is started.
		listviewForModel(mModelType);
		enableListView(mModelType, false);

		// Runs last in onCreate and makes this activity the ServerHandler's current context.
		setInstance();
	}

	private void enableListView(String modeltype, boolean enabled) {
		listviewMobile.setEnabled(enabled);
	}


	private void setInstance() {
		mHandler = ServerHandler.getInstence().getHandler();
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
		mPrinter = ServerHandler.getInstence().getPrinterObject();

		ServerHandler.getInstence().setContext(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vmsm, menu);
		
		return true;
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_get :
			// Unlocks Set and the list at once, before the read command is even written.
			enableButtons();
			// The loading dialog is shown only when the USB interface is not selected.
			if(!Constants.selectUSBInterface) {
				Constants.mProgressDialog = ProgressDialog.show(VmsmActivity.this, "", "Loading...");
				Constants.mProgressDialog.setCancelable(false);
				// The listener returns true for every key, so the dialog swallows all keys; BACK
				// also dismisses it and clears the shared static so other code sees no open
				// dialog.
				Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override 
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							if (Constants.mProgressDialog != null) {
								Constants.mProgressDialog.dismiss();
								Constants.mProgressDialog = null;
							}
						}
						return true;
					}
				});
			}
			// The static read flag is raised before the read command goes out, so it is already
			// set when anything reacts to the reply.
			Constants.readMSWInfo = true;
			mConnectivityManager.write(mPrinter.getMobileReadCmd());
			break;

		case R.id.button_set :
			// Unlike Get, the waiting dialog is shown here whatever interface is selected.
			Constants.mProgressDialog = ProgressDialog.show(VmsmActivity.this, "", "Waiting...");
			Constants.mProgressDialog.setCancelable(false);

			Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (Constants.mProgressDialog != null)	{
							Constants.mProgressDialog.dismiss();
							Constants.mProgressDialog = null;
						}
					}
					return true;
				}
			});
			// Disabling Set here blocks a second write while the first is pending; it is enabled
			// again only by a later Get.
			buttonSetStatus.setEnabled(false);

			// Only the write-in command is sent here; the settings themselves go out in
			// saveMSWInfo, and PROCESS_SAVE marks that a save is in progress.
			mConnectivityManager.write(mPrinter.PRINTER_WRITE_DATA_IN);
			Constants.PROCESS_SAVE = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the screen from read mode to edit mode: Get off, Set on, rows clickable.
	 */
	public void enableButtons() {
		buttonGetStatus.setEnabled(false);
		buttonSetStatus.setEnabled(true);
		enableListView(mModelType, true);
	}

	/**
	 * saveMobileMSWInfo must run before getsaveMobileMSWInfo so the fetched bytes include the
	 * current values; after the write, MESSAGE_COMPLETE_SET_STATUS goes to the shared handler.
	 */
	public void saveMSWInfo() {
		mPrinter.saveMobileMSWInfo();
		byte[] saveAllData = mPrinter.getsaveMobileMSWInfo();
		mConnectivityManager.write(saveAllData);
		mHandler.obtainMessage(Constants.MESSAGE_COMPLETE_SET_STATUS).sendToTarget();
	}

	public void restart() {
		String tag = "RestartDialog";
		// Dialog code 300 selects the restart dialog, which is shown under the tag
		// "RestartDialog".
		DialogFragment newFragment = AlertDialogFragment.newInstance(300);
		newFragment.show(getFragmentManager(), tag);
	}

	/**
	 * Fills every row from the values the printer object holds, one decoder per row, then posts
	 * MESSAGE_COMPLETE_GET_LISTDETAILS. Each decoder also refreshes the adapter itself, so any one
	 * of them can be called alone.
	 */
	public void setListDetail() {
		setMobileListDetailDensity();
		setMobileListDetailSpeed();
		setMobileListDetailCodepage();
		setMobileListDetailPowerOffTime();
		setMobileListDetailPowerSavingTime();
		setMobileListDetailMsrTrigger();
		setMobileListDetailBeepPaper();
		setMobileListDetailBeepBattery();
		setMobileListDetailfont();
		setMobileListDetailBlackmark();
		
		mHandler.obtainMessage(Constants.MESSAGE_COMPLETE_GET_LISTDETAILS).sendToTarget();
	}

	/**
	 * Speed is told apart by its first byte only; if it matches neither command, row 1 keeps its
	 * previous text.
	 */
	public void setMobileListDetailSpeed() { // 1. Speed
		byte[] speed = mPrinter.getMobileMSWSpeed();
		
		byte[] speed_100_cmd = mPrinter.getMobileSpeed_100();
		byte[] speed_50_cmd = mPrinter.getMobileSpeed_50();
		
		if (speed[0] == speed_100_cmd[0])					listMobile.get(1).setDetail("90 mm/s");
		else if (speed[0] == speed_50_cmd[0]) 											listMobile.get(1).setDetail("50 mm/s");
		
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Decodes three bytes as a tree. Each level compares one byte with one command and then splits
	 * between two commands at the next byte.
	 */
	public void setMobileListDetailDensity() { // 0. Density
		byte[] density = mPrinter.getMobileMSWDensity();
		
		byte[] density_130_cmd = mPrinter.getMobileDensity_130();
		byte[] density_120_cmd = mPrinter.getMobileDensity_120();
		byte[] density_110_cmd = mPrinter.getMobileDensity_110();
		byte[] density_150_cmd = mPrinter.getMobileDensity_150();
		byte[] density_100_cmd = mPrinter.getMobileDensity_100();
		byte[] density_140_cmd = mPrinter.getMobileDensity_140();
		byte[] density_90_cmd = mPrinter.getMobileDensity_90();
		byte[] density_80_cmd = mPrinter.getMobileDensity_80();
		
		// Example: the 120 % label is reached only if bytes 0 and 1 match the 130 % command and
		// byte 2 matches the 120 % one, so the tree relies on those commands sharing their first
		// bytes. Any other pattern leaves row 0 unchanged.
		if (density[0] == density_130_cmd[0]) {
			if (density[1] == density_130_cmd[1]) {
				if (density[2] == density_130_cmd[2])			listMobile.get(0).setDetail("130 %");
				else if (density[2] == density_120_cmd[2]) 		listMobile.get(0).setDetail("120 %");
			}
			else if (density[1] == density_110_cmd[1]) {
				if (density[2] == density_110_cmd[2])			listMobile.get(0).setDetail("110 %");
				else if (density[2] == density_150_cmd[2]) 		listMobile.get(0).setDetail("150 %");
			}
		}
		else if (density[0] == density_100_cmd[0]) {
			if (density[1] == density_100_cmd[1]) {
				if (density[2] == density_100_cmd[2])			listMobile.get(0).setDetail("100 %");
				else if (density[2] == density_140_cmd[2]) 		listMobile.get(0).setDetail("140 %");
			}
			else if (density[1] == density_90_cmd[1]) {
				if (density[2] == density_90_cmd[2])			listMobile.get(0).setDetail("90 %");
				else if (density[2] == density_80_cmd[2]) 		listMobile.get(0).setDetail("80 %");
			}
		}
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Decodes six bytes with the same tree method used for density, comparing byte by byte against
	 * the CODE_PAGE tables of the printer object; the labels are written to row 2.
	 */
	public void setMobileListDetailCodepage() { // 2. Code Page
		byte[] codepage = mPrinter.getMobileMSWCodepage();
 
		// The first branch covers tables that share byte 0 with PC437. Deeper branches often check
		// only up to byte 4, so later bytes are not compared for those pages.
		if (codepage[0] == mPrinter.CODE_PAGE_PC437[0]) {
			if (codepage[1] == mPrinter.CODE_PAGE_PC437[1]) {
				if (codepage[2] == mPrinter.CODE_PAGE_PC437[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_PC437[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC437[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_PC437[5]) {
								listMobile.get(2).setDetail("PC437");
							}
						}
						else if (codepage[4] == mPrinter.CODE_PAGE_KATAKANA[4]) 	listMobile.get(2).setDetail("KATAKANA");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_PC850[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC850[4]) 			listMobile.get(2).setDetail("PC850");
						if (codepage[4] == mPrinter.CODE_PAGE_PC860[4]) 			listMobile.get(2).setDetail("PC860");
					}
				}
				else if (codepage[2] == mPrinter.CODE_PAGE_PC863[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_PC863[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC863[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_PC863[5]) 				listMobile.get(2).setDetail("PC863");
							else if (codepage[5] == mPrinter.CODE_PAGE_WPC1250[5]) 			listMobile.get(2).setDetail("WPC1250");
						}
						else if (codepage[4] == mPrinter.CODE_PAGE_PC865[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_PC865[5]) 				listMobile.get(2).setDetail("PC865");
							else if (codepage[5] == mPrinter.CODE_PAGE_LATIN9[5]) 			listMobile.get(2).setDetail("Latin9");
						}
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_WPC1252[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_WPC1252[4]) 		 			listMobile.get(2).setDetail("WPC1252");
						else if (codepage[4] == mPrinter.CODE_PAGE_PC866[4]) 		 		listMobile.get(2).setDetail("PC866");
					}
				}
			}
			else if (codepage[1] == mPrinter.CODE_PAGE_PC852[1]) {
				if (codepage[2] == mPrinter.CODE_PAGE_PC852[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_PC852[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC852[4]) 					listMobile.get(2).setDetail("PC852");
						else if (codepage[4] == mPrinter.CODE_PAGE_PC858[4]) 				listMobile.get(2).setDetail("PC858");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_PC862[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC862[4]) 					listMobile.get(2).setDetail("PC862 ( Hebrew old code )");
						else if (codepage[4] == mPrinter.CODE_PAGE_PC864[4]) 				listMobile.get(2).setDetail("PC864");
					}
				}
				else if (codepage[2] == mPrinter.CODE_PAGE_THAI42[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_THAI42[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_THAI42[4]) 			listMobile.get(2).setDetail("THAI42");
						else if (codepage[4] == mPrinter.CODE_PAGE_WPC1253[4]) 		listMobile.get(2).setDetail("WPC1253");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_WPC1254[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_WPC1254[4]) 			listMobile.get(2).setDetail("WPC1254");
						else if (codepage[4] == mPrinter.CODE_PAGE_WPC1257[4]) 		listMobile.get(2).setDetail("WPC1257");
					}
				}
			}
		}
		else if (codepage[0] == mPrinter.CODE_PAGE_FARSI[0]) {
			if (codepage[1] == mPrinter.CODE_PAGE_FARSI[1]) {
				if (codepage[2] == mPrinter.CODE_PAGE_FARSI[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_FARSI[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_FARSI[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_FARSI[5]) 				listMobile.get(2).setDetail("FARSI");
						}
						else if (codepage[4] == mPrinter.CODE_PAGE_WPC1251[4]) 				listMobile.get(2).setDetail("WPC1251");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_PC737[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_PC737[4]) 					listMobile.get(2).setDetail("PC737");
						else if (codepage[4] == mPrinter.CODE_PAGE_PC775[4]) {
							listMobile.get(2).setDetail("PC775");
						}
					}
				}
				else if (codepage[2] == mPrinter.CODE_PAGE_THAI14[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_THAI14[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_THAI14[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_THAI14[5]) 					listMobile.get(2).setDetail("THAI14");
						}
					}
					if (codepage[3] == mPrinter.CODE_PAGE_WPC1255[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_WPC1255[4]) {
							if (codepage[5] == mPrinter.CODE_PAGE_WPC1255[5]) 				listMobile.get(2).setDetail("WPC1255");
						}
						else if (codepage[4] == mPrinter.CODE_PAGE_THAI11[4]) 				listMobile.get(2).setDetail("THAI11");
					}
				}
			}
			else if (codepage[1] == mPrinter.CODE_PAGE_THAI18[1]) {
				if (codepage[2] == mPrinter.CODE_PAGE_THAI18[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_THAI18[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_THAI18[4]) 					listMobile.get(2).setDetail("THAI18");
						else if(codepage[4] == mPrinter.CODE_PAGE_PC855[4]) 				listMobile.get(2).setDetail("PC855");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_PC857[3])	{
						if (codepage[4] == mPrinter.CODE_PAGE_PC857[4]) 					listMobile.get(2).setDetail("PC857");
						if (codepage[4] == mPrinter.CODE_PAGE_PC928[4]) 					listMobile.get(2).setDetail("PC928");
					}
				}
				else if (codepage[2] == mPrinter.CODE_PAGE_THAI16[2]) {
					if (codepage[3] == mPrinter.CODE_PAGE_THAI16[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_THAI16[4]) 				listMobile.get(2).setDetail("THAI16");
						else if (codepage[4] == mPrinter.CODE_PAGE_WPC1256[4]) 			listMobile.get(2).setDetail("WPC1256");
					}
					else if (codepage[3] == mPrinter.CODE_PAGE_WPC1258[3]) {
						if (codepage[4] == mPrinter.CODE_PAGE_WPC1258[4]) 				listMobile.get(2).setDetail("WPC1258");
						else if (codepage[4] == mPrinter.CODE_PAGE_KHMER[4]) 			listMobile.get(2).setDetail("KHMER");
					}
				}
			}
		}
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads eight ASCII digits, most significant first, as a binary number of minutes. Example:
	 * "00001010" becomes 8 + 2 = 10 and shows as "10min"; eight '1' digits give the maximum of
	 * 255.
	 */
	public void setMobileListDetailPowerOffTime() { // 6. Auto Power Off Time
		byte[] poweroffdata = mPrinter.getMobileMSWPowerofftime();
		
		// Subtracting '0' turns each character into its digit in the returned array itself; the
		// array needs at least eight entries, or this throws.
		for (int i = 0; i < 8; i++) poweroffdata[i] = (byte) (poweroffdata[i] - '0');
			
		// Every digit is multiplied by a power of two, from 2^7 down to 2^0.
		int data = poweroffdata[0]*(int)Math.pow(2,7) + poweroffdata[1]*(int)Math.pow(2,6) + poweroffdata[2]*(int)Math.pow(2,5) + 
				poweroffdata[3]*(int)Math.pow(2,4) + poweroffdata[4]*(int)Math.pow(2,3) + poweroffdata[5]*(int)Math.pow(2,2) + 
				poweroffdata[6]*(int)Math.pow(2,1) + poweroffdata[7]*(int)Math.pow(2,0);
		
		String strPowerOff = Integer.toString(data);
		listMobile.get(6).setDetail(strPowerOff+"min");
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses the same eight-digit binary decoding as the power-off time, but the result is shown in
	 * seconds, for example "00011110" gives "30sec".
	 */
	public void setMobileListDetailPowerSavingTime() { // 7. Auto Power Saving Time
		byte[] powersavingdata = mPrinter.getMobileMSWPowersavingtime();
		
		for (int i = 0; i < 8; i++) powersavingdata[i] = (byte) (powersavingdata[i] - '0'); 
			
		int data = powersavingdata[0]*(int)Math.pow(2,7) + powersavingdata[1]*(int)Math.pow(2,6) + powersavingdata[2]*(int)Math.pow(2,5) + 
				powersavingdata[3]*(int)Math.pow(2,4) + powersavingdata[4]*(int)Math.pow(2,3) + powersavingdata[5]*(int)Math.pow(2,2) + 
				powersavingdata[6]*(int)Math.pow(2,1) + powersavingdata[7]*(int)Math.pow(2,0);
		
		String strPowersaving = Integer.toString(data);
		listMobile.get(7).setDetail(strPowersaving+"sec");
		mlistAndDetailAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Decodes four bytes in the same tree style as density. The not-used case is told apart by
	 * byte 0 alone, and any unmatched pattern leaves row 8 unchanged.
	 */
	public void setMobileListDetailMsrTrigger() { // 8. MSR Trigger Mode
		byte[] msrtrigger = mPrinter.getMobileMSWmsrTrigger();
		
		byte[] msrtrigger_read123 = mPrinter.getMobileMsrTriggerRead_123();
		byte[] msrtrigger_auto1 = mPrinter.getMobileMsrTriggerAUTO_1();
		byte[] msrtrigger_auto2 = mPrinter.getMobileMsrTriggerAUTO_2();
		byte[] msrtrigger_auto3 = mPrinter.getMobileMsrTriggerAUTO_3();
		byte[] msrtrigger_auto12 = mPrinter.getMobileMsrTriggerAUTO_12();
		byte[] msrtrigger_auto23 = mPrinter.getMobileMsrTriggerAUTO_23();
		byte[] msrtrigger_auto123 = mPrinter.getMobileMsrTriggerAUTO_123();
		byte[] msrtrigger_notused = mPrinter.getMobileMsrTriggerNOTUSED();
		
		// All six AUTO modes and the command read mode are reached only through byte 0 of the
		// read-123 command, so they must share that byte.
		if (msrtrigger[0] == msrtrigger_read123[0]) {
			if (msrtrigger[1] == msrtrigger_read123[1]) {
				if (msrtrigger[2] == msrtrigger_read123[2])	{
					if (msrtrigger[3] == msrtrigger_read123[3]) 		listMobile.get(8).setDetail("Track 1/2/3 read mode command");
				}
				else if (msrtrigger[2] == msrtrigger_auto1[2]) {
					if (msrtrigger[3] == msrtrigger_auto1[3]) 			listMobile.get(8).setDetail("Track 1 read mode AUTO trigger");
					else if (msrtrigger[3] == msrtrigger_auto2[3]) 		listMobile.get(8).setDetail("Track 2 read mode AUTO trigger");
				}
			}
			else if (msrtrigger[1] == msrtrigger_auto3[1]) {
				if (msrtrigger[2] == msrtrigger_auto3[2]) {
					if (msrtrigger[3] == msrtrigger_auto3[3]) 			listMobile.get(8).setDetail("Track 3 read mode AUTO trigger");
					else if (msrtrigger[3] == msrtrigger_auto12[3]) 	listMobile.get(8).setDetail("Track 1/2 read mode AUTO trigger");
				}
				else if (msrtrigger[2] == msrtrigger_auto23[2]) { 
					if (msrtrigger[3] == msrtrigger_auto23[3]) 			listMobile.get(8).setDetail("Track 2/3 read mode AUTO trigger");
					else if (msrtrigger[3] == msrtrigger_auto123[3]) 	listMobile.get(8).setDetail("Track 1/2/3 read mode AUTO trigger");
				}
			}
		}
		else if (msrtrigger[0] == msrtrigger_notused[0]) {
			listMobile.get(8).setDetail("MSR not used");
		}
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the "no" value counts as off; any other first byte shows "on".
	 */
	public void setMobileListDetailBeepPaper() { // 4. Beep Mode For Paper Status
		byte[] beeppaper = mPrinter.getMobileMSWBeepPaper();
		byte[] beeppaper_no = mPrinter.getMOBILE_PRINTER_BEEP_PAPER_NO(); 
		
		if (beeppaper[0] == beeppaper_no[0])   listMobile.get(4).setDetail("off");
			else listMobile.get(4).setDetail("on"); 
		
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Follows the same rule as the paper beep: a match with the "no" command shows "off", anything
	 * else shows "on".
	 */
	public void setMobileListDetailBeepBattery() { // 5. Beep Mode For Low Battery Status
		byte[] beepbattery = mPrinter.getMobileMSWBeepBattery();
		byte[] beepbattery_no = mPrinter.getMOBILE_PRINTER_BEEP_BATTERY_NO(); 

		if (beepbattery[0] == beepbattery_no[0]) listMobile.get(5).setDetail("off");
		else listMobile.get(5).setDetail("on");
		
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Fonts A and B share byte 0 and differ at byte 1, while font C is told apart by byte 0; an
	 * unmatched value leaves row 3 unchanged.
	 */
	public void setMobileListDetailfont() { // 3. Font
		byte[] font = mPrinter.getMobileMSWFont();
		
		byte[] font_A = mPrinter.SELECT_FONT_A;
		byte[] font_B = mPrinter.SELECT_FONT_B;
		byte[] font_C = mPrinter.SELECT_FONT_C;
		
		if (font[0] == font_A[0]) {
			if (font[1] == font_A[1])		  		listMobile.get(3).setDetail("Font A (12 x 24)");
			else if (font[1] == font_B[1]) 			listMobile.get(3).setDetail("Font B (9 x 17)");			
		}
		else if (font[0] == font_C[0])  			listMobile.get(3).setDetail("Font C (9 x 24)");
		
		mlistAndDetailAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Only the character '0' shows as Receipt; every other first byte shows as Black Mark.
	 */
	public void setMobileListDetailBlackmark() {
		byte[] blackmark = mPrinter.getMobileMSWBlackmark();
		
		if (blackmark[0] == '0') listMobile.get(9).setDetail("Receipt");
		else{
		blackmark[0] = '1';
		listMobile.get(9).setDetail("Black Mark");
		}
		
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Creates the ten rows with empty details, in the order the decoders rely on. It binds them to
	 * the list view and wires each row to its edit dialog.
	 */
	private void listviewForModel(String modeltype) {
			listviewMobile = (ListView)findViewById(R.id.listView_vmsm);
			listMobile = new ArrayList<ListAndDeatil>();

			ListAndDeatil listMobile0 = new ListAndDeatil("Print Density", "", R.drawable.image_next);
			ListAndDeatil listMobile1 = new ListAndDeatil("Print Speed", "", R.drawable.image_next);
			ListAndDeatil listMobile2 = new ListAndDeatil("Default Code Page", "", R.drawable.image_next);
			ListAndDeatil listMobile3 = new ListAndDeatil("Default Font Type", "", R.drawable.image_next);
			ListAndDeatil listMobile4 = new ListAndDeatil("Beep Mode For Paper Satus", "", R.drawable.image_next);
			ListAndDeatil listMobile5 = new ListAndDeatil("Beep Mode For Low Battery Status", "", R.drawable.image_next);
			ListAndDeatil listMobile6 = new ListAndDeatil("Auto Power Off Time", "", R.drawable.image_next);
			ListAndDeatil listMobile7 = new ListAndDeatil("Auto Power Saving Time", "", R.drawable.image_next);
			ListAndDeatil listMobile8 = new ListAndDeatil("MSR Trigger", "", R.drawable.image_next);
			ListAndDeatil listMobile9 = new ListAndDeatil("Black Mark", "", R.drawable.image_next);


			// The order in which rows are added here is the index contract; moving a row means
			// updating its decoder index and its dialog code to match.
			listMobile.add(listMobile0);
			listMobile.add(listMobile1);
			listMobile.add(listMobile2);
			listMobile.add(listMobile3);
			listMobile.add(listMobile4);
			listMobile.add(listMobile5);
			listMobile.add(listMobile6);
			listMobile.add(listMobile7);
			listMobile.add(listMobile8);
			listMobile.add(listMobile9);

			mlistAndDetailAdapter = new ListAndDetailAdapter(this, R.layout.listview_text2andicon_vmsm, listMobile);
			listviewMobile.setAdapter(mlistAndDetailAdapter);

			// A row at a given position opens dialog code 200 plus that position, for example Code
			// Page at 2 opens 202. Each dialog receives listMobile so it can send an edited row
			// back through changeListDetail.
			listviewMobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Every row dialog uses the same fragment tag, "DialogMobile".
					String tag = "DialogMobile";
					
					switch(position) {
					case 0 : // Density
						DialogFragment newFragment200 = AlertDialogFragment.newInstance(200, mModelName, mModelSeries, listMobile);
						newFragment200.show(getFragmentManager(), tag);   
						break;
					case 1 : // Speed
						DialogFragment newFragment201 = AlertDialogFragment.newInstance(201, mModelName, mModelSeries, listMobile);
						newFragment201.show(getFragmentManager(), tag);
						break;
					case 2 : // Code Page
						DialogFragment newFragment202 = AlertDialogFragment.newInstance(202, mModelName, mModelSeries, listMobile);
						newFragment202.show(getFragmentManager(), tag);
						break;
					case 3 : // Font Type
						DialogFragment newFragment203 = AlertDialogFragment.newInstance(203, mModelName, mModelSeries, listMobile);
						newFragment203.show(getFragmentManager(), tag);
						break;
					case 4 : // Beep Mode For Paper Status
						DialogFragment newFragment204 = AlertDialogFragment.newInstance(204, mModelName, mModelSeries, listMobile);
						newFragment204.show(getFragmentManager(), tag);
						break;
					case 5 : // Beep Mode For Low Battery Status
						DialogFragment newFragment205 = AlertDialogFragment.newInstance(205, mModelName, mModelSeries, listMobile);
						newFragment205.show(getFragmentManager(), tag);
						break;
					case 6 : // Auto Power Off Time
						DialogFragment newFragment206 = AlertDialogFragment.newInstance(206, mModelName, mModelSeries, listMobile);
						newFragment206.show(getFragmentManager(), tag);
						break;
					case 7 : // Auto Power Saving Time
						DialogFragment newFragment207 = AlertDialogFragment.newInstance(207, mModelName, mModelSeries, listMobile);
						newFragment207.show(getFragmentManager(), tag);
						break;
					case 8 : // MSR Trigger Mode
						DialogFragment newFragment208 = AlertDialogFragment.newInstance(208, mModelName, mModelSeries, listMobile);
						newFragment208.show(getFragmentManager(), tag);
						break;
					case 9 : // Black mark
						DialogFragment newFragment209 = AlertDialogFragment.newInstance(209, mModelName, mModelSeries, listMobile);
						newFragment209.show(getFragmentManager(), tag);
						break;
					default:
						break;
					}
				}
			});
	}

	/**
	 * Takes the list handed back by a dialog as the activity's own list, sets the detail of row
	 * listnum to changeInfo and refreshes the view; listnum must be between 0 and 9.
	 */
	public void changeListDetail(ArrayList<ListAndDeatil> list, int listnum, String changeInfo) {
		listMobile = list;
		listMobile.get(listnum).setDetail(changeInfo);
		mlistAndDetailAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes the screen with the result MESSAGE_RESTART, so the caller can tell a restart from a
	 * back press.
	 */
	public void returnActivity() {
		if (D) Log.e(TAG, "returnActivity() Context : " + ServerHandler.getInstence().getContext());
		
		setResult(Constants.MESSAGE_RESTART);
		finish();
	}

	/**
	 * Returns true for every key, so no key reaches the default handling. BACK finishes with
	 * MESSAGE_PRESSED_BACK_KEY, and all other keys are silently consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :	
			setResult(Constants.MESSAGE_PRESSED_BACK_KEY);
			finish();
			break;
		default :
			break;
		}
		return true;
	}

	/**
	 * Returns false, so any view using this listener lets the key event carry on to normal
	 * handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
