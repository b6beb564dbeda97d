package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/**
 * Starts MainActivity as the launcher does, with the app's shared state as a fresh process has it,
 * and drives it the way a user does.
 */
public abstract class AppTestBase {
	protected ActivityController<MainActivity> main;
	protected MainActivity activity;
	protected PrinterStandIn printer;
	protected WifiManager wifi;
	/** What ended a thread of the app: on a phone, each would end the app. */
	private final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void startApp() {
		// Replaces the default handler so a crash in a background thread is recorded instead of
		// lost; stopApp asserts that the list is empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Static singletons outlive a test in the same JVM, so each field is put back to its
		// unconnected value.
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
		// Tests wait for this to become null, so a dialog left from an earlier test must not
		// remain.
		Constants.mProgressDialog = null;
		// Searches reach only this machine: the fixed address and the DHCP subnet are loopback.
		Constants.BROADCAST_ADDRESS = "127.0.0.1";
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setDhcpInfo(dhcp);

		printer = new PrinterStandIn();
		// setup() runs create, start and resume, as a launch does.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
	}

	@After
	public void stopApp() {
		// cm may still be null when a test never connected.
		if (activity.cm != null) activity.cm.stop();
		printer.stop();
		// A Wi-Fi search ends when its local ports are free again.
		waitFor("search end", () -> free(9000) && free(48780));
		idle();
		// Checked last, after all threads had time to finish, so a late crash is still caught.
		assertEquals("threads of the app that died", Collections.emptyList(), crashes);
	}

	private static boolean free(int port) {
		// Binding succeeds only when no socket holds the port. Try-with-resources closes the probe
		// at once, so the check itself leaves the port free.
		try (DatagramSocket socket = new DatagramSocket(port)) {
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	protected static void idle() {
		// Runs every task queued on the main looper, which Robolectric holds back until asked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and main looper run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 seconds, polling every 20 ms. Each pass first idles the looper, so
		// messages from background threads get handled.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interrupt into a test failure rather than a silent early return.
				throw new AssertionError(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void menu(int id) {
		// Fails the test when no menu item handled the click.
		assertTrue(shadowOf(activity).clickMenuItem(id));
	}

	/** Waits for the device list dialog and returns it. */
	protected AlertDialog deviceList() {
		// The Wi-Fi and Bluetooth device lists, and the firmware password prompt, all show under
		// this tag.
		return dialog(activity, "DialogDeviceList");
	}

	/** Waits for the dialog fragment with this tag to show its dialog and returns it. */
	protected static AlertDialog dialog(Activity owner, String tag) {
		waitFor("dialog " + tag, () -> shownDialog(owner, tag) != null);
		// Looked up again rather than kept, since the condition only reports that the dialog
		// showed.
		return shownDialog(owner, tag);
	}

	private static AlertDialog shownDialog(Activity owner, String tag) {
		DialogFragment fragment = (DialogFragment) owner.getFragmentManager().findFragmentByTag(tag);
		// A fragment can exist before its dialog is created or after it is dismissed; only a
		// dialog that is showing counts.
		return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
				? (AlertDialog) fragment.getDialog() : null;
	}

	/** Starts the stand-in, searches over Wi-Fi from the menu and picks the printer it finds. */
	protected void pickWifiPrinter() throws Exception {
		printer.startTcp();
		printer.startUdp();
		menu(R.id.menu_wifi);
		assertArrayEquals(new CharSequence[] {"127.0.0.1"}, shadowOf(deviceList()).getItems());
		shadowOf(deviceList()).clickOnItem(0);
	}

	/** Connects over Wi-Fi to the stand-in through the menu, as a user does. */
	protected void connectWifi() throws Exception {
		pickWifiPrinter();
		waitForConnected();
	}

	/** Starts the activity that the main screen asked for, as the system does. */
	protected <T extends Activity> T startedActivity(Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be taken once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void waitForConnected() {
		// startApp set the code page to empty, so a non-empty value means this connection read it.
		waitFor("model and code page", () -> !DefinePrinter.getInstance().getPrinterCodePage().isEmpty());
	}

	/** The link came up and the stand-in's model and this code page were read. */
	protected static void assertConnected(String codePage) {
		assertTrue(ShadowToast.showedToast("Connection Successful"));
		assertEquals("ZQ110", DefinePrinter.getInstance().getPrinterModel());
		assertEquals(codePage, DefinePrinter.getInstance().getPrinterCodePage());
	}
}
