package com.zebra.zebraZQ110;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/**
 * Starts MainActivity as the launcher does, with the app's shared state as a fresh process has it,
 * and drives it the way a user does.
 */
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected PrinterStandIn printer;

	@Before
	public void startApp() {
		ServerHandler server = ServerHandler.getInstence();
		server.setIsConnected(false);
		server.setConnectivityManager(null);
		server.SetUsbReceiver(null);
		DefinePrinter.getInstance().setPrinterModel("");
		DefinePrinter.getInstance().setPrinterCodepage("");
		Constants.PROCESS_WRITE_FIRMWARE = false;
		Constants.PROCESS_GET_CODEPAGE = false;
		Constants.PROCESS_SAVE = false;
		Constants.readMSWInfo = false;
		Constants.readNVAddressInfo = false;
		Constants.mProgressDialog = null;
		// Runs search only this machine: the fixed address and the DHCP subnet are loopback.
		Constants.BROADCAST_ADDRESS = "127.0.0.1";
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);

		printer = new PrinterStandIn();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopApp() {
		if (activity.cm != null) activity.cm.stop();
		printer.stop();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and main looper run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void menu(int id) {
		assertTrue(shadowOf(activity).clickMenuItem(id));
	}

	/** Waits for the device list dialog and returns it. */
	protected static AlertDialog deviceList() {
		waitFor("device list", () -> latestDialog() != null
				&& shadowOf(latestDialog()).getItems() != null);
		return latestDialog();
	}

	protected static AlertDialog latestDialog() {
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	/** Connects over Wi-Fi to the stand-in through the menu, as a user does. */
	protected void connectWifi() throws Exception {
		printer.startTcp();
		printer.startUdp();
		menu(R.id.menu_wifi);
		shadowOf(deviceList()).clickOnItem(0);
		waitForConnected();
	}

	protected static void waitForConnected() {
		waitFor("model and code page", () -> !DefinePrinter.getInstance().getPrinterCodePage().isEmpty());
	}
}
