/*
 * Keeps the connected printer's identity (model, model type, series, code page) and print width in
 * one shared instance, created on first getInstance call. setPrinterModel is the entry point: a
 * name containing "ZQ110" records that model with the mobile type and hands a new MobilePrinter to
 * ServerHandler, while any other name clears the identity fields. The code page and width have
 * their own setters and are not touched by setPrinterModel.
 */
package com.zebra.zebraZQ110.printer;

import com.zebra.zebraZQ110.handler.ServerHandler;

public class DefinePrinter {
	/**
	 * Created lazily by getInstance; the constructor is also public, so an object built with new
	 * does not share this instance's state.
	 */
	private static DefinePrinter mDefinePrinter = null;
	protected final String TAG = "DefinePrinter";

	public byte[] PRINTER_MODEL_ID = new byte[] { 29, 73, 49 };
	public byte[] GS_I = new byte[] { 29, 73, 65 };
	public byte[] MANUFACTURER = new byte[] { 29, 73, 66 };
	public byte[] PRINTER_MODEL = new byte[] { 29, 73, 67 };
	public byte[] PRINTER_CODE_PAGE = new byte[] { 29, 73, 69 };

	protected final String ZQ110 = "ZQ110";
	
	static final String MODELTYPE_MOBILE = "MOBILE";
	
	static final int MODEL_ZQ110 = 110;
	
	private String mPrinterModelType = "";
	private String mPrinterModel = "";
	private String mPrinterModelSeries = "";
	private String mPrinterCodepage = "";
	/**
	 * Stays 0 until setMaxWidth receives exactly "ZQ110".
	 */
	private int MAXWIDTH;

	public static DefinePrinter getInstance() {
		if (mDefinePrinter == null) {
			mDefinePrinter = new DefinePrinter();
		}

		return mDefinePrinter;
	}

	public DefinePrinter() {

	}

	public String getPrinterModelType() {
		return mPrinterModelType;
	}

	public void setPrinterModelType(String data) {
		mPrinterModelType = data;
	}

	public String getPrinterModel() {
		return mPrinterModel;
	}

	public String getPrinterModelSeries() {
		return mPrinterModelSeries;
	}

	public void setPrinterModelSeries(String data) {
		mPrinterModelSeries = data;
	}

	public String getPrinterCodePage() {
		return mPrinterCodepage;
	}

	public void setPrinterCodepage(String codepage) {
		// A non-empty value loses its first character, e.g. "A437" is stored as "437"; an empty
		// string is stored unchanged, and null throws NullPointerException from length().
		if (codepage.length() != 0) {
			mPrinterCodepage = codepage.substring(1, codepage.length());
		} else {
			mPrinterCodepage = codepage;
		}
	}
	
	public int getMaxWidth() {		
		return MAXWIDTH;
	}
	
	public void setMaxWidth(String modelName) {
		// Exact equality, unlike the substring test in setPrinterModel: "ZQ110 Plus" leaves the
		// width at its previous value.
		if(modelName.equals(ZQ110)) {
			MAXWIDTH = 384;
		}
	}

	public void setPrinterModel(String modelName) {

		// Substring test, so "Zebra ZQ110" matches; the series is left as it was, and every match
		// registers a fresh MobilePrinter with ServerHandler.
		if (modelName.indexOf(ZQ110) >= 0) {			
			mPrinterModel = ZQ110;
			mPrinterModelType = MODELTYPE_MOBILE;
			setPrinterModelType(mPrinterModelType);
			ServerHandler.getInstence().setPrinterObject(new MobilePrinter());
		} else {
			// Any other name clears model, type and series, but the code page and max width keep
			// their old values.
			mPrinterModel = "";
			mPrinterModelType = "";
			mPrinterModelSeries = "";
			setPrinterModelType(mPrinterModelType);
			setPrinterModelSeries(mPrinterModelSeries);
		}
	}
}
