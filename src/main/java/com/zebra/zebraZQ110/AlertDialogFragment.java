/*
 * Builds the printer-settings dialogs that the app's activities show, picking one by an integer
 * code stored under "title" in the fragment's arguments. The newInstance factories put that code
 * in the arguments bundle and keep the settings list, device list and USB receiver in static
 * fields, so the most recent factory call decides what every later dialog of this class sees. The
 * constructor takes the printer, connectivity manager and context from the ServerHandler
 * singleton. Most dialogs send the chosen value to the printer through a Printer setter, then call
 * changeListDetail on the context cast to VmsmActivity with a fixed row index per setting. The
 * device-list dialog starts a connection instead, and the password and restart dialogs hand
 * control back to the hosting activity.
 */
package com.zebra.zebraZQ110;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AlertDialogFragment extends DialogFragment {
	private DefinePrinter mDefinePrinter;
	private MainActivity mMainActivity;
	/**
	 * Labels for the code page dialog, 33 entries at indices 0 to 32. Position i must match case i
	 * in createMobileCodePageDialog, because the tapped index alone chooses the printer constant
	 * that is sent.
	 */
	private static final String[] CodePage = { "PC437", "KATAKANA", "PC850",
			"PC860", "PC863", "PC865", "WPC1252", "PC866", "PC852", "PC858",
			"PC862", "PC864", "THAI42", "WPC1253", "WPC1254", "WPC1257",
			"FARSI", "WPC1251", "PC737", "PC775", "THAI14", "WPC1255",
			"THAI11", "THAI18", "PC855", "PC857", "PC928", "THAI16",
			"WPC1256", "WPC1258", "Khmer", "WPC1250", "Latin9" };
	/**
	 * Three font labels. Their order must match cases 0 to 2 in createMobileDefaultFontTypeDialog,
	 * where index 0 selects font A, 1 selects B and 2 selects C.
	 */
	private static final String[] DefaultFontSize = { "Font A(12x24)",
			"Font B(9x17)", "Font C(9x24)" };
	/**
	 * Eight density labels, falling in steps of 10 from 150% at index 0 to 80% at index 7.
	 * createMobileDensityDialog relies on the same order when it picks the matching getter.
	 */
	private static final String[] MobilePrinterDensity = { "density 150%",
		"density 140%", "density 130%", "density 120%", "density 110%",
		"density 100%", "density 90%", "density 80%" };
	/**
	 * The two labels for the speed dialog. Index 0 and index 1 are the only cases that dialog
	 * handles.
	 */
	private static final String[] MobilePrinterSpeed_200 = { "Speed 90mm/s",
			"Speed 50mm/s" };
	/**
	 * Eight trigger labels. The index of each matches its case in createMobileMsrTriggerDialog,
	 * which writes the same text back into row 8 of the settings list.
	 */
	private static final String[] MobileMsrTrigger = {
			"Track 1/2/3 read mode command",
			"Track 1 read mode AUTO trigger", "Track 2 read mode AUTO trigger",
			"Track 3 read mode AUTO trigger",
			"Track 1/2 read mode AUTO trigger",
			"Track 2/3 read mode AUTO trigger",
			"Track 1/2/3 read mode AUTO trigger", "Not used MSR trigger" };

	/**
	 * Static, so every instance shares it. It is assigned only by the four-argument newInstance
	 * and passed to changeListDetail on each change. A dialog made through newInstance(int) uses
	 * whatever list an earlier call stored, or null if none did.
	 */
	private static ArrayList<ListAndDeatil> mList;
	private Context mContext;
	private ConnectivityManager mConnectivityManager;
	private Printer mPrinter;

	private static String mModelName;
	private static String mModelSeries;

	/**
	 * Static like mList. It is set only by the device-list factory and read when case 0 builds its
	 * dialog, so it holds the last list passed to that factory.
	 */
	private static String[] mstrDeviceList;
	/**
	 * The receiver passed to the device-list factory, kept here until a device is tapped and it is
	 * registered for USB attach and detach broadcasts.
	 */
	private static BroadcastReceiver mUsbReceiver;

	private byte[] doublebytedata;

	private final int nInterfaceBT;
	private final int nInterfaceWLAN;
	private final int nInterfaceUSB;

	/**
	 * Factory for the settings dialogs. The title code travels in the arguments bundle. The model
	 * strings and the list go into static fields, so the dialog reads the list from there and not
	 * from its own arguments.
	 */
	public static AlertDialogFragment newInstance(int title, String modelname,
			String modelseries, ArrayList<ListAndDeatil> list) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);

		mModelName = modelname;
		mModelSeries = modelseries;
		mList = list;

		return frag;
	}

	/**
	 * This factory puts no "title" key in the bundle, so getInt returns its default of 0 and
	 * onCreateDialog builds the device list from the static fields set here.
	 */
	public static AlertDialogFragment newInstance(String[] deviceList,
			BroadcastReceiver usbReceiver) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);

		mstrDeviceList = deviceList;
		mUsbReceiver = usbReceiver;

		return frag;
	}

	/**
	 * Stores only the title code. It suits dialogs that need no list, such as the password and
	 * restart dialogs; the static fields keep their earlier values.
	 */
	public static AlertDialogFragment newInstance(int title) {
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Runs both for the factories and when the framework recreates the fragment through its
	 * no-argument constructor. Each time it takes the printer, connectivity manager and context
	 * from the ServerHandler singleton, so that singleton must already hold them before a dialog
	 * is made.
	 */
	public AlertDialogFragment() {
		nInterfaceBT = 1;
		nInterfaceWLAN = 2;
		nInterfaceUSB = 3;
		mPrinter = ServerHandler.getInstence().getPrinterObject();
		mConnectivityManager = ServerHandler.getInstence()
				.getConnectivityManager();
		mContext = ServerHandler.getInstence().getContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = null;
		// Bundle.getInt returns 0 when the key is missing, which is how the device-list factory
		// reaches case 0 without storing a code.
		int title = getArguments().getInt("title");

		switch (title) {
		case 0:
			// Closes any progress dialog still held in the shared Constants field before the list
			// appears, then clears the field so it no longer points at a dismissed dialog.
			if (Constants.mProgressDialog != null) {
				Constants.mProgressDialog.dismiss();
				Constants.mProgressDialog = null;
			}
			d = createDeviceListDialog(mstrDeviceList, mUsbReceiver);
			break;
		case 1:
			d = createFWPasswordCheckedDialog("Enter the Password",
					getActivity());
			break;
		
		case 200:
			d = createMobileDensityDialog("Print Density");
			break;
		case 201:
			d = createMobileSpeedDialog("Print Speed");
			break;
		case 202:
			d = createMobileCodePageDialog("Default Code Page");
			break;
		case 203:
			d = createMobileDefaultFontTypeDialog("Default Font Type");
			break;
		case 204:
			d = createMobileBeepForPaperStatusDialog("Beep For Paper Status");
			break;
		case 205:
			d = createMobileBeepForBatteryStatusDialog("Beep For Battery Status");
			break;
		case 206:
			d = createMobileAutoPowerOffTimeDialog("Auto Power Off Time (min)",
					getActivity());
			break;
		case 207:
			d = createMobileAutoPowerSavingTimeDialog(
					"Auto Power Saving Time (sec)", getActivity());
			break;
	
		case 208:
			d = createMobileMsrTriggerDialog("Msr Trigger");
			break;
		case 209:
			d = createMobileBlackmarkDialog("Black Mark");
			break;
		
		// The restart dialog gets an empty title, so only the inflated dialog_restart layout and
		// the OK button are shown.
		case 300:
			d = createRestartDialog("", getActivity());
			break;
		}
		return d;
	}

	/**
	 * Shows the device names as a plain item list. One tap both closes the dialog and starts the
	 * connection, since setItems gives no OK step.
	 */
	private Dialog createDeviceListDialog(final String[] deviceList,
			final BroadcastReceiver usbReceiver) {
		return new AlertDialog.Builder(getActivity()).setTitle("Device List")
				.setItems(deviceList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { // which => the number of selected item
						// The progress dialog goes into the shared Constants field so that other
						// code can dismiss it, for example case 0 of onCreateDialog. mContext must
						// be an Activity here, or the cast throws.
						Constants.mProgressDialog = ProgressDialog
								.show((Activity) mContext, "", "Connecting...");
						// The device is chosen by the tapped index into the same array that fills
						// the list. For example, tapping the second entry connects with
						// deviceList[1].
						mConnectivityManager.connect(deviceList[which]);

						// The receiver is registered on the ServerHandler context rather than on
						// this fragment's activity. It therefore keeps receiving USB attach and
						// detach broadcasts after the dialog closes, until that context
						// unregisters it.
						IntentFilter lFilter = new IntentFilter();
						lFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");

						lFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
						mContext.registerReceiver(usbReceiver, lFilter);
					}
				}).create();
	}

	/**
	 * These EditTexts are kept in fields because the OK listeners read them after the builder has
	 * returned.
	 */
	private EditText password;
	private EditText powerofftime;
	private EditText powersavingtime;

	/**
	 * Reuses the power-off/saving layout and its editText1 as a password field. Cancel does
	 * nothing beyond closing the dialog.
	 */
	private Dialog createFWPasswordCheckedDialog(final String title,
			final Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(
				R.layout.dialog_auto_power_off_saving_time, null);
		password = (EditText) layout.findViewById(R.id.editText1);
		return new AlertDialog.Builder(context).setView(layout).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The typed text must equal a fixed string exactly, case included. On a
						// match mContext is cast to MainActivity, not VmsmActivity as in the
						// settings dialogs, and its firmware download is started; otherwise only a
						// toast is shown.
						if (password.getText().toString().equals("bxlsw")) {
							((MainActivity)mContext).fwDownloadIntent();
						} else {
							Toast.makeText(mContext,
									"checked password, please." , Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}
	
	/**
	 * Tapping an entry applies it at once; there is no OK or Cancel step.
	 */
	private Dialog createMobileDensityDialog(final String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(MobilePrinterDensity,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The index picks both the density getter and the label for row 0.
								// For example, the third entry (index 2) sends
								// getMobileDensity_130() and row 0 then reads "130 %".
								switch (which) {
								case 0:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_150());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "150 %");
									break;
								case 1:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_140());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "140 %");
									break;
								case 2:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_130());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "130 %");
									break;
								case 3:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_120());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "120 %");
									break;
								case 4:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_110());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "110 %");
									break;
								case 5:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_100());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "100 %");
									break;
								case 6:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_90());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "90 %");
									break;
								case 7:
									mPrinter.setMobileMSWDensity(mPrinter
											.getMobileDensity_80());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 0, "80 %");
									break;
								}
							}
						}).create();
	}

	/**
	 * Offers the two speed entries. A tap sends the matching getter value and writes the speed
	 * label into row 1 of the settings list.
	 */
	private Dialog createMobileSpeedDialog(final String title) {
		String[] listSpeed = MobilePrinterSpeed_200;
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(listSpeed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							// Only indices 0 and 1 exist, because the item array has two entries.
							switch (which) {
							case 0:
								mPrinter.setMobileMSWSpeed(mPrinter
										.getMobileSpeed_100());
								((VmsmActivity) mContext)
										.changeListDetail(mList, 1, "90 mm/s");
								break;
							case 1:
								mPrinter.setMobileMSWSpeed(mPrinter
										.getMobileSpeed_50());
								((VmsmActivity) mContext)
										.changeListDetail(mList, 1, "50 mm/s");
								break;
							}
					}
				}).create();
	}

	/**
	 * Each tap sends a CODE_PAGE constant from Printer and writes its label into row 2.
	 */
	private Dialog createMobileCodePageDialog(final String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(CodePage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The case order copies the CodePage array. For example, index 6 sends
						// CODE_PAGE_WPC1252 and row 2 shows "WPC1252". Inserting a label into the
						// array without moving the cases would send the wrong page.
						switch (which) {
						case 0:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC437);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC437");
							break;
						case 1:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_KATAKANA);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"KATAKANA");
							break;
						case 2:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC850);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC850");
							break;
						case 3:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC860);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC860");
							break;
						case 4:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC863);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC863");
							break;
						case 5:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC865);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC865");
							break;
						case 6:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1252);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1252");
							break;
						case 7:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC866);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC866");
							break;
						case 8:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC852);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC852");
							break;
						case 9:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC858);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC858");
							break;
						case 10:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC862);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC862");
							break;
						case 11:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC864);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC864");
							break;
						case 12:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_THAI42);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"THAI42");
							break;
						case 13:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1253);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1253");
							break;
						case 14:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1254);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1254");
							break;
						case 15:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1257);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1257");
							break;
						case 16:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_FARSI);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"FARSI");
							break;
						case 17:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1251);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1251");
							break;
						case 18:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC737);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC737");
							break;
						case 19:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC775);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC775");
							break;
						case 20:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_THAI14);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"THAI14");
							break;
						case 21:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1255);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1255");
							break;
						case 22:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_THAI11);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"THAI11");
							break;
						case 23:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_THAI18);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"THAI18");
							break;
						case 24:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC855);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC855");
							break;
						case 25:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC857);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC857");
							break;
						case 26:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_PC928);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"PC928");
							break;
						case 27:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_THAI16);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"THAI16");
							break;
						case 28:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1256);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1256");
							break;
						case 29:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1258);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1258");
							break;
						case 30:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_KHMER);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"KHMER");
							break;
						case 31:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_WPC1250);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"WPC1250");
							break;
						case 32:
							mPrinter.setMobileMSWCodepage(mPrinter.CODE_PAGE_LATIN9);
							((VmsmActivity) mContext).changeListDetail(mList, 2,
									"Latin9");
							break;
						}

					}
				}).create();
	}

	/**
	 * A tap selects font A, B or C through the Printer getters and writes a spaced-out label such
	 * as "Font B ( 9 x 17 )" into row 3.
	 */
	private Dialog createMobileDefaultFontTypeDialog(final String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(DefaultFontSize,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mPrinter.setMobileMSWFont(mPrinter
											.getSELECT_FONT_A());
									((VmsmActivity) mContext).changeListDetail(
											mList, 3, "Font A ( 12 x 24 )");
									break;
								case 1:
									mPrinter.setMobileMSWFont(mPrinter
											.getSELECT_FONT_B());
									((VmsmActivity) mContext).changeListDetail(
											mList, 3, "Font B ( 9 x 17 )");
									break;
								case 2:
									mPrinter.setMobileMSWFont(mPrinter
											.getSELECT_FONT_C());
									((VmsmActivity) mContext).changeListDetail(
											mList, 3, "Font C ( 9 x 24 )");
									break;
								}
							}
						}).create();
	}

	/**
	 * Holds the radio choice between a tap and OK. It starts at 0, matching the item checked when
	 * the dialog opens, so OK with no tap applies "Off".
	 */
	private int selectBeepPaper = 0;

	/**
	 * Tapping a radio item only records it. Nothing reaches the printer until OK, and Cancel drops
	 * the choice.
	 */
	private Dialog createMobileBeepForPaperStatusDialog(String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(new String[] { "Off", "On" }, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectBeepPaper = which;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 0 sends the no-beep value and 1 sends the beep value for paper status,
						// then row 4 shows "Off" or "On".
						switch (selectBeepPaper) {
						case 0:
							mPrinter.setMobileMSWBeepPaper(mPrinter
									.getMOBILE_PRINTER_BEEP_PAPER_NO());
							((VmsmActivity) mContext).changeListDetail(mList, 4,
									"Off");
							break;
						case 1:
							mPrinter.setMobileMSWBeepPaper(mPrinter
									.getMOBILE_PRINTER_BEEP_PAPER());
							((VmsmActivity) mContext).changeListDetail(mList, 4,
									"On");
							break;
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Same role as selectBeepPaper, for the battery beep dialog. It starts at 0, the checked "Off"
	 * item.
	 */
	private int selectBeepBattery = 0;

	/**
	 * Same two-step flow as the paper beep dialog: the radio tap records the choice, and OK sends
	 * it and updates row 5.
	 */
	private Dialog createMobileBeepForBatteryStatusDialog(String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(new String[] { "Off", "On" }, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectBeepBattery = which;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 0 sends getMOBILE_PRINTER_BEEP_BATTERY_NO() and 1 sends
						// getMOBILE_PRINTER_BEEP_BATTERY(), with the label written into row 5.
						switch (selectBeepBattery) {
						case 0:
							mPrinter.setMobileMSWBeepBattery(mPrinter
									.getMOBILE_PRINTER_BEEP_BATTERY_NO());
							((VmsmActivity) mContext).changeListDetail(mList, 5,
									"Off");
							break;
						case 1:
							mPrinter.setMobileMSWBeepBattery(mPrinter
									.getMOBILE_PRINTER_BEEP_BATTERY());
							((VmsmActivity) mContext).changeListDetail(mList, 5,
									"On");
							break;
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Reads an 8-element array of bit values, most significant first, as a decimal string. It is
	 * the inverse of the loops in the two time dialogs. For example, {0,1,0,1,1,0,1,0} gives
	 * 64+16+8+2 = "90".
	 */
	private String setTime(byte[] data) {
		// Needs at least eight elements or it throws ArrayIndexOutOfBoundsException. Elements past
		// index 7 are ignored, and values other than 0 or 1 are still multiplied by their weight.
		int sum = data[0] * 128 + data[1] * 64 + data[2] * 32 + data[3] * 16
				+ data[4] * 8 + data[5] * 4 + data[6] * 2 + data[7] * 1;
		return Integer.toString(sum);
	}

	/**
	 * Reads the digits typed into a time dialog. More digits than an int holds give -1, which
	 * both dialogs' range checks refuse.
	 */
	private static int parseTime(String digits) {
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Shows the current power-off time read back from the printer, lets the user edit it, and on
	 * OK stores it as an 8-bit array.
	 */
	private Dialog createMobileAutoPowerOffTimeDialog(final String title,
			final Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_auto_power_off_saving_time, null);
		powerofftime = (EditText) layout.findViewById(R.id.editText1);
		// Numeric input keeps most typed text to digits, but the range check below still guards
		// what parseTime returns.
		powerofftime.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Pre-fills the field from the printer's stored bits through setTime, so an untouched OK
		// resends the same value.
		powerofftime.setText(setTime(mPrinter.getMobileMSWPowerofftime()));
		return new AlertDialog.Builder(context).setView(layout).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty field only shows a toast. This check also keeps the empty
						// string away from parseTime.
						if (!powerofftime.getText().toString().equals("")) {
							int nPowerofftime = parseTime(powerofftime
									.getText().toString());
							// Allows 0 to 90 minutes. parseTime's -1 for oversized input falls
							// below 0 and is refused here.
							if (nPowerofftime < 0 || nPowerofftime > 90) {
								Toast.makeText(getActivity(),
										"Be off the range. (ex. 0 ~ 90)",
										Toast.LENGTH_SHORT).show();
							} else {
								// Fills the array from its last element backwards by repeated
								// halving, most significant bit first. For 90 the remainders
								// 0,1,0,1,1,0,1 land at indices 7 down to 1, giving
								// {0,1,0,1,1,0,1,0}, which setTime reads back as 90.
								byte[] poweroff_byte = new byte[8];
								int k = 0;
								// For 0 the loop never runs and the array stays all zeros. For
								// values up to 90 at most seven positions are written, so 7 - k
								// never goes below 0.
								while (nPowerofftime > 0) {
									poweroff_byte[7 - k] = (byte) (nPowerofftime % 2);
									nPowerofftime /= 2;
									k++;
								}
								// The label is built from the raw field text, not from the parsed
								// number. An entry of "090" sends 90 but shows "090min" in row 6.
								mPrinter.setMobileMSWPowerofftime(poweroff_byte);
								((VmsmActivity) mContext)
										.changeListDetail(
												mList,
												6,
												powerofftime.getText()
														.toString()
														+ "min");
							}
						} else {
							Toast.makeText(getActivity(),
									"Enter the Power Off time",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Same flow as the power-off dialog, with seconds, a different allowed range, and row 7.
	 */
	private Dialog createMobileAutoPowerSavingTimeDialog(final String title,
			final Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_auto_power_off_saving_time, null);
		powersavingtime = (EditText) layout.findViewById(R.id.editText1);
		powersavingtime.setInputType(InputType.TYPE_CLASS_NUMBER);
		powersavingtime.setText(setTime(mPrinter.getMobileMSWPowersavingtime()));
		return new AlertDialog.Builder(context).setView(layout).setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!powersavingtime.getText().toString().equals("")) {
							// Accepted values are 0, or 10 to 255. Both 1 to 9 and the -1 that
							// parseTime returns for oversized input fail the check and show the
							// range toast.
							int nPowersavingtime = parseTime(powersavingtime.getText()
									.toString());
							// 1, 2, 3 ~ 9 범위가 안 된다.
							if (nPowersavingtime != 0
									&& (nPowersavingtime < 10 || nPowersavingtime > 255)) {
								Toast.makeText(getActivity(),
										"Be off the range.(ex. 10 ~ 255)",
										Toast.LENGTH_SHORT).show();
							} else {
								// 255 fills all eight positions (11111111), so k reaches index 0
								// on the last step. The upper limit of 255 is what keeps 7 - k
								// from going negative.
								byte[] powersaving_byte = new byte[8];
								int k = 0;
								while (nPowersavingtime > 0) {
									powersaving_byte[7 - k] = (byte) (nPowersavingtime % 2);
									nPowersavingtime /= 2;
									k++;
								}
								// As with power off, row 7 shows the typed text followed by "sec".
								mPrinter.setMobileMSWPowersavingtime(powersaving_byte);
								((VmsmActivity) mContext)
										.changeListDetail(
												mList,
												7,
												powersavingtime
														.getText()
														.toString()
														+ "sec");
							}
						} else {
							Toast.makeText(getActivity(),
									"Enter the power saving time",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Applies the tapped trigger mode at once and writes the same text as the list entry into row
	 * 8.
	 */
	private Dialog createMobileMsrTriggerDialog(final String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(MobileMsrTrigger,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For example, index 4 sends getMobileMsrTriggerAUTO_12() and row
								// 8 reads "Track 1/2 read mode AUTO trigger". Index 7 sends the
								// not-used value.
								switch (which) {
								case 0:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerRead_123());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 1/2/3 read mode command");
									break;
								case 1:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_1());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 1 read mode AUTO trigger");
									break;
								case 2:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_2());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 2 read mode AUTO trigger");
									break;
								case 3:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_3());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 3 read mode AUTO trigger");
									break;
								case 4:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_12());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 1/2 read mode AUTO trigger");
									break;
								case 5:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_23());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 2/3 read mode AUTO trigger");
									break;
								case 6:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerAUTO_123());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Track 1/2/3 read mode AUTO trigger");
									break;
								case 7:
									mPrinter.setMobileMSWmsrTrigger(mPrinter
											.getMobileMsrTriggerNOTUSED());
									((VmsmActivity) mContext)
											.changeListDetail(mList, 8,
													"Not used MSR trigger");
									break;
								}
							}
						}).create();
	}

	private int selectMsrEncryption = 0;

	private Dialog createMobileMsrEncryptionDialog(String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(new String[] { "Disable", "Enable" }, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectMsrEncryption = which;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (selectMsrEncryption) {
						case 0:
							mPrinter.setMobileMSWEncryption(mPrinter
									.getMOBILE_PRINTER_ENCRYPTION_NO());
							((VmsmActivity) mContext).changeListDetail(mList, 9,
									"Disable");
							break;
						case 1:
							mPrinter.setMobileMSWEncryption(mPrinter
									.getMOBILE_PRINTER_ENCRYPTION());
							((VmsmActivity) mContext).changeListDetail(mList, 9,
									"Enable");
							break;
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Radio choice for the black mark dialog. It starts at 0, the checked "Receipt" item, and is
	 * read on OK.
	 */
	private int selectBlackmark = 0;

	/**
	 * The choice reaches the printer only on OK. Either outcome writes its label into row 9.
	 */
	private Dialog createMobileBlackmarkDialog(String title) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setSingleChoiceItems(new String[] { "Receipt", "Black Mark" },
						0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectBlackmark = which;
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 0 sends getMOBILE_PRINTER_RECEIPT() and 1 sends
						// getMOBILE_PRINTER_BLACKMARK().
						switch (selectBlackmark) {
						case 0:
							mPrinter.setMobileMSWBlackmark(mPrinter
									.getMOBILE_PRINTER_RECEIPT());
							((VmsmActivity) mContext)
									.changeListDetail(mList, 9, "Receipt");
							break;
						case 1:
							mPrinter.setMobileMSWBlackmark(mPrinter
									.getMOBILE_PRINTER_BLACKMARK());
							((VmsmActivity) mContext).changeListDetail(mList, 9,
									"Black Mark");
							break;
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
	}

	/**
	 * Gates the debug logging in the restart dialog. While it stays false, nothing is logged.
	 */
	public boolean D = false;
	private String TAG = "AlertDialogFragment";

	/**
	 * Has only an OK button. Pressing it calls returnActivity on mContext, which therefore must be
	 * a VmsmActivity here.
	 */
	private Dialog createRestartDialog(final String title, final Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_restart, null);
		return new AlertDialog.Builder(context)
				.setView(layout)
				.setTitle(title)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logs through Log.e only when D is true. The call to returnActivity below
						// runs either way.
						if (D) {
							Log.e(TAG, "createRestartDialog()");
							Log.e(TAG, "mContext : " + mContext);
						}
						((VmsmActivity) mContext).returnActivity();
					}
				}).create();
	}

	private byte[] getBinary(Context context, int nResourceID) {
		InputStream is = context.getResources().openRawResource(nResourceID);
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] buff;
		try {
			buff = new byte[bis.available()];
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		int totalread = 0;
		try {
			totalread = bis.read(buff);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (totalread > 0 ? buff : null);
	}
}
