/*
 * Abstract base for printer objects, holding raw command byte sequences plus a long list of
 * model-specific accessors. The accessors only supply defaults: most getters return the private
 * data field, some return null directly, and setters discard their argument, so a subclass must
 * override whichever ones it needs. The only state the class itself keeps is the NV memory
 * address, stored by setNvMemoryAddress and handed back by getNvMemoryAddress.
 */
package com.zebra.zebraZQ110.printer;

import android.util.Log;

import java.nio.ByteBuffer;

public abstract class Printer {
	protected final String TAG = "Printer";
	/**
	 * These four NV arrays are static, so every Printer and subclass shares one copy of each;
	 * since they are public and not final, changing an element changes it for all of them.
	 */
	public static byte[] NV_REMOVE = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42 };
	public static byte[] NV_REMOVEALL = { 0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52 };
	public static byte[] NV_PRINT_START = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45 };
	public static byte[] NV_PRINT_END = { 0x01, 0x01 };

	/**
	 * Unlike the NV arrays, these are instance fields, so each printer object gets its own copy.
	 */
	public byte[] PRINTER_WRITE_DATA_IN = new byte[] { 29, 40, 69, 3, 0, 1, 73, 78 };
	public byte[] PRINTER_WRITE_DATA_OUT = new byte[] { 29, 40, 69, 4, 0, 2, 79, 85, 84 };

	/**
	 * Each code page value is six bytes and no two entries are equal, so comparing a six-byte
	 * value against this list matches at most one of them.
	 */
	public byte[] CODE_PAGE_PC437 = new byte[] { 48, 48, 48, 48, 48, 48 };
	public byte[] CODE_PAGE_KATAKANA = new byte[] { 48, 48, 48, 48, 49, 48 };
	public byte[] CODE_PAGE_PC850 = new byte[] { 48, 48, 48, 49, 48, 48 };
	public byte[] CODE_PAGE_PC860 = new byte[] { 48, 48, 48, 49, 49, 48 };
	public byte[] CODE_PAGE_PC863 = new byte[] { 48, 48, 49, 48, 48, 48 };
	public byte[] CODE_PAGE_PC865 = new byte[] { 48, 48, 49, 48, 49, 48 };
	public byte[] CODE_PAGE_WPC1252 = new byte[] { 48, 48, 49, 49, 48, 48 };
	public byte[] CODE_PAGE_PC866 = new byte[] { 48, 48, 49, 49, 49, 48 };
	public byte[] CODE_PAGE_PC852 = new byte[] { 48, 49, 48, 48, 48, 48 };
	public byte[] CODE_PAGE_PC858 = new byte[] { 48, 49, 48, 48, 49, 48 };
	public byte[] CODE_PAGE_PC862 = new byte[] { 48, 49, 48, 49, 48, 48 };
	public byte[] CODE_PAGE_PC864 = new byte[] { 48, 49, 48, 49, 49, 48 };
	public byte[] CODE_PAGE_THAI42 = new byte[] { 48, 49, 49, 48, 48, 48 };
	public byte[] CODE_PAGE_WPC1253 = new byte[] { 48, 49, 49, 48, 49, 48 };
	public byte[] CODE_PAGE_WPC1254 = new byte[] { 48, 49, 49, 49, 48, 48 };
	public byte[] CODE_PAGE_WPC1257 = new byte[] { 48, 49, 49, 49, 49, 48 };
	public byte[] CODE_PAGE_FARSI = new byte[] { 49, 48, 48, 48, 48, 48 };
	public byte[] CODE_PAGE_WPC1251 = new byte[] { 49, 48, 48, 48, 49, 48 };
	public byte[] CODE_PAGE_PC737 = new byte[] { 49, 48, 48, 49, 48, 48 };
	public byte[] CODE_PAGE_PC775 = new byte[] { 49, 48, 48, 49, 49, 48 };
	public byte[] CODE_PAGE_THAI14 = new byte[] { 49, 48, 49, 48, 48, 48 };
	public byte[] CODE_PAGE_WPC1255 = new byte[] { 49, 48, 49, 49, 48, 48 };
	public byte[] CODE_PAGE_THAI11 = new byte[] { 49, 48, 49, 49, 49, 48 };
	public byte[] CODE_PAGE_THAI18 = new byte[] { 49, 49, 48, 48, 48, 48 };
	public byte[] CODE_PAGE_PC855 = new byte[] { 49, 49, 48, 48, 49, 48 };
	public byte[] CODE_PAGE_PC857 = new byte[] { 49, 49, 48, 49, 48, 48 };
	public byte[] CODE_PAGE_PC928 = new byte[] { 49, 49, 48, 49, 49, 48 };
	public byte[] CODE_PAGE_THAI16 = new byte[] { 49, 49, 49, 48, 48, 48 };
	public byte[] CODE_PAGE_WPC1256 = new byte[] { 49, 49, 49, 48, 49, 48 };
	public byte[] CODE_PAGE_WPC1258 = new byte[] { 49, 49, 49, 49, 48, 48 };
	public byte[] CODE_PAGE_KHMER = new byte[] { 49, 49, 49, 49, 49, 48 };
	public byte[] CODE_PAGE_WPC1250 = new byte[] { 48, 48, 49, 48, 48, 49 };
	public byte[] CODE_PAGE_LATIN9 = new byte[] { 48, 48, 49, 48, 49, 49 };

	/**
	 * Two-byte font values, each distinct; they are not returned by the getSELECT_FONT getters
	 * below.
	 */
	public byte[] SELECT_FONT_A = new byte[] { 48, 48 };
	public byte[] SELECT_FONT_B = new byte[] { 48, 49 };
	public byte[] SELECT_FONT_C = new byte[] { 49, 48 };

	/**
	 * Starts null and no method here assigns it, so every default getter that returns it yields
	 * null unless a subclass overrides that getter.
	 */
	private byte[] data = null;

	/**
	 * Holds the reference given to setNvMemoryAddress, not a copy; null until that setter runs.
	 */
	private byte[] memoryAddress;

	// NV REFRESH COMMAND
	public byte[] NV_REFRESH = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };
	public byte[] NV_REFRESH_END = { 0x06 };

	public byte[] getsaveMobileMSWInfo() {
		return data;
	}

	/**
	 * Default setters like this one ignore their argument, so calling them on an object that does
	 * not override them has no effect.
	 */
	public void setsaveMobileMSWInfo(byte[] data) {

	}

	public void setGetstatusData(byte[] data) {

	}

	public void saveMobileMSWInfo() {

	}

	public byte[] getMobileReadCmd() {
		return data;
	}

	public void setMobileReadCmd(byte[] command) {

	}

	public byte[] getMobileWriteCmd() {
		return data;
	}

	public byte[] getGetstatusDataMobile() {
		return data;
	}

	/**
	 * Returns null, so a caller needs an overriding subclass to get an actual buffer.
	 */
	public ByteBuffer getbuffer() {
		return null;
	}

	public void setMobileAllMSW() {

	}

	public void setMobileInfoMSW1() {

	}

	public void setMobileInfoMSW2() {

	}

	public void setMobileInfoMSW3() {

	}

	public void setMobileInfoMSW5() {

	}

	public void setMobileInfoMSW6() {

	}

	public void setMobileInfoMSW7() {

	}

	public void setMobileInfoMSW8() {

	}

	public void setMobileInfoEncryption() {

	}

	public byte[] getMobileSpeed_100() {
		return data;
	}

	public byte[] getMobileSpeed_50() {
		return data;
	}

	public byte[] getMobileMSWSpeed() {
		return data;

	}

	public void setMobileMSWSpeed(byte[] speed) {

	}

	public byte[] getMobileDensity_130() {
		return data;
	}

	public byte[] getMobileDensity_120() {
		return data;
	}

	public byte[] getMobileDensity_110() {
		return data;
	}

	public byte[] getMobileDensity_150() {
		return data;
	}

	public byte[] getMobileDensity_100() {
		return data;
	}

	public byte[] getMobileDensity_140() {
		return data;
	}

	public byte[] getMobileDensity_90() {
		return data;
	}

	public byte[] getMobileDensity_80() {
		return data;
	}

	/**
	 * Returns null directly rather than data; the result is the same while data stays unassigned,
	 * but overriding one form does not change the other.
	 */
	public byte[] getMobileMSWDensity() {
		return null;

	}

	public void setMobileMSWDensity(byte[] density) {

	}

	public byte[] getMobileMSWCodepage() {
		return data;

	}

	public void setMobileMSWCodepage(byte[] codepage) {

	}

	public byte[] getMobileInfoMSW3() {
		return data;
	}

	/**
	 * Like getMobileMSWDensity, this and the power-saving getter return a literal null.
	 */
	public byte[] getMobileMSWPowerofftime() {
		return null;

	}

	public void setMobileMSWPowerofftime(byte[] powerofftime) {

	}

	public byte[] getMobileMSWPowersavingtime() {
		return null;

	}

	public void setMobileMSWPowersavingtime(byte[] time) {

	}

	public byte[] getMobileMsrTriggerRead_123() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_1() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_2() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_3() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_12() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_23() {
		return data;
	}

	public byte[] getMobileMsrTriggerAUTO_123() {
		return data;
	}

	public byte[] getMobileMsrTriggerNOTUSED() {
		return data;
	}

	public byte[] getMobileMSWmsrTrigger() {
		return data;
	}

	public void setMobileMSWmsrTrigger(byte[] msrTrigger) {

	}

	/**
	 * Returns data, not the SELECT_FONT_A array declared above, so a non-overriding object gets
	 * null even though that array is filled; the same holds for fonts B and C.
	 */
	public byte[] getSELECT_FONT_A() {
		return data;
	}

	public byte[] getSELECT_FONT_B() {
		return data;
	}

	public byte[] getSELECT_FONT_C() {
		return data;
	}

	public byte[] getMobileMSWFont() {
		return data;
	}

	public void setMobileMSWFont(byte[] font) {

	}

	public byte[] getMOBILE_PRINTER_BEEP_PAPER_NO() {
		return data;
	}

	public byte[] getMOBILE_PRINTER_BEEP_PAPER() {
		return data;
	}

	public byte[] getMobileMSWBeepPaper() {
		return data;
	}

	public void setMobileMSWBeepPaper(byte[] beepPaper) {

	}

	public byte[] getMOBILE_PRINTER_BEEP_BATTERY_NO() {
		return data;
	}

	public byte[] getMOBILE_PRINTER_BEEP_BATTERY() {
		return data;
	}

	public byte[] getMobileMSWBeepBattery() {
		return data;
	}

	public void setMobileMSWBeepBattery(byte[] beepBattery) {

	}

	public byte[] getMOBILE_PRINTER_ENCRYPTION() {
		return data;
	}

	public byte[] getMOBILE_PRINTER_ENCRYPTION_NO() {
		return data;
	}

	public byte[] getMobileMSWEncryption() {
		return data;
	}

	public void setMobileMSWEncryption(byte[] Encryption) {

	}

	public byte[] getMOBILE_PRINTER_BLACKMARK() {
		return data;
	}

	public byte[] getMOBILE_PRINTER_RECEIPT() {
		return data;
	}

	public byte[] getMobileMSWBlackmark() {
		return data;
	}

	public void setMobileMSWBlackmark(byte[] black) {

	}

	/**
	 * Returns the same array that was passed in, so changes the caller later makes to its array
	 * show up here.
	 */
	public byte[] getNvMemoryAddress() {
		return memoryAddress;
	}

	/**
	 * Logs at error level on every call, then keeps the reference; passing null clears the stored
	 * address.
	 */
	public void setNvMemoryAddress(byte[] address) {
		Log.e(TAG, " setNvMemoryAddress()");
		this.memoryAddress = address;
	}

	/**
	 * Default does nothing with the ByteBuffer; it is neither stored nor read.
	 */
	public void setNvRefreshBuffer(ByteBuffer data) {

	}
}
