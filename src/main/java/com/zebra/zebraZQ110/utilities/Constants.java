/*
 * Constants shared across the app: integer message codes, connection-state values, string keys,
 * bitmap width values, USB printer interface codes and a broadcast address. The non-final static
 * fields are mutable, process-wide state; every class that reads or writes them sees the same
 * value, and nothing here resets them.
 */
package com.zebra.zebraZQ110.utilities;

import android.app.ProgressDialog;

public final class Constants {

	/**
	 * Codes 1 to 26 run consecutively and 34 stands apart; a receiver can only tell messages apart
	 * if each code stays unique, so a new code must not reuse any existing value.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_LOG = 6;
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
	public static final int MESSAGE_USB_DEVICE_SET = 8;
	public static final int MESSAGE_NETWORK_DEVICE_SET = 9; 	
	public static final int MESSAGE_CONNECT = 10;
	public static final int MESSAGE_COMPLETE_GET_MSW = 11;
	public static final int MESSAGE_COMPLETE_WRITE_MODEL_NAME = 12;
	public static final int MESSAGE_COMPLETE_WRITE_MODEL_CODEPAGE = 13;
	public static final int MESSAGE_COMPLETE_GET_LISTDETAILS = 14;
	public static final int MESSAGE_SET_STATUS = 15;
	public static final int MESSAGE_COMPLETE_SET_STATUS = 16;
	public static final int MESSAGE_RESTART = 17;
	public static final int MESSAGE_PRESSED_BACK_KEY = 18;
	public static final int MESSAGE_ACTIVITY_CHANGE = 19;
	public static final int MESSAGE_ALBUM = 20;
	public static final int MESSAGE_FIRMWARE_UPDATE = 21;
	public static final int MESSAGE_FW_PASSWORD_CHECKED = 22;
	public static final int MESSAGE_SELECT_FIRMWARE = 23;
	public static final int MESSAGE_PROGRESS_DONE = 24;
	public static final int MESSAGE_DEVICE_LIST_NULL = 25;
	public static final int MESSAGE_SEARCHING_INTERFACE = 26;
	public static final int MESSAGE_TOO_BIG_IMAGE_SIZE = 34;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 2;  // now connected to a remote device

	// Key names
	public static final String KEY_STRING_DEVICE_NAME = "device_name";
	public static final String KEY_STRING_TOAST = "toast";
	public static final String KEY_STRING_DEVICE_LIST = "device_list";
	/**
	 * These keys are case-sensitive strings, so a writer and reader must use the same constant for
	 * a lookup to match.
	 */
	public static final String INTENT_MODELNAME = "MODELNAME";
	public static final String INTENT_MODELSERIES = "MODELSERIES";
	public static final String INTENT_MODELCODEPAGE = "MODELCODEPAGE";
	public static final String INTENT_MODELTYPE = "MODELTYPE";
	public static final String INTENT_FIRMWARE_FILE_NAME = "FirmwareFileName";

	/**
	 * Both values are zero or below, so neither can collide with a positive width.
	 */
	public static final int BITMAP_WIDTH_FULL = -1;
	public static final int BITMAP_WIDTH_NONE = 0;
	
	/**
	 * Each flag starts false and keeps whatever value was last assigned until some code sets it
	 * again.
	 */
	public static boolean PROCESS_WRITE_FIRMWARE = false;
	public static boolean PROCESS_GET_PRINTER_MODEL = false;
	public static boolean PROCESS_GET_CODEPAGE = false;
	public static boolean PROCESS_SAVE = false;
	public static boolean readMSWInfo = false;
	public static boolean DOWNLOAD_FONT = false;
	public static boolean DOWNLOAD_FONT_KS5601 = false;
	public static boolean DoubleByteFontSelectMode = false;
	public static boolean FIRST_NVIMAGE_ACTIVITY = false;
	public static boolean readNVAddressInfo = false;
	
	// USB printer interface class, subclass and protocol
	public final static int PRINTER_INTERFACE_CLASS = 7;
	/**
	 * Protocol 2 is the bidirectional protocol of the USB printer class (class 7, subclass 1), so
	 * an interface matching all three values supports reads as well as writes.
	 */
	public final static int PRINTER_INTERFACE_SUBCLASS = 1;
	public final static int PRINTER_INTERFACE_PROTOCOL = 2;
	public static boolean selectUSBInterface = false;

	public static final int MODE_GSV0 = 0;

	/**
	 * Starts null, so code using it must handle the case where no dialog has been assigned yet.
	 */
	public static ProgressDialog mProgressDialog = null;

	/**
	 * One stop flag per transport, so stopping one search leaves the other two flags unchanged.
	 */
	public static boolean StopSerchingBT = false;
	public static boolean StopSerchingWLAN = false;
	public static boolean StopSerchingUSB = false;

	// The fixed address that each Wi-Fi search round also broadcasts to, beside the subnet's own.
	public static String BROADCAST_ADDRESS = "255.255.255.255";
}
