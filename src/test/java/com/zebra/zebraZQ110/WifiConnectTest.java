/*
 * Exercises the main activity's Wi-Fi path against a PrinterStandIn on the loopback address: the
 * search, picking the found printer, reading its model and code page, and the ways the link ends.
 * Each test first shapes the PrinterStandIn (code page, model) or the environment (DHCP info, an
 * extra UDP sender). It then drives the menus and waits for toasts and for connection states that
 * the shared ServerHandler and DefinePrinter singletons reflect.
 */
package com.zebra.zebraZQ110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;

import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest extends AppTestBase {

	@Test
	public void connectsToThePrinterFoundBySearchThenDisconnects() throws Exception {
		// Set before connecting because the code page is read during the connect, so the screen
		// must show PC850 instead of the default PC437.
		printer.codePage = "PC850";
		connectWifi();

		assertConnected("PC850");
		activity.findViewById(R.id.imageButton_vmsm).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VmsmActivity.class.getName(), started.getComponent().getClassName());

		menu(R.id.menu_disconnect);
		waitForToast("Lost the Connection");
		// Disconnecting clears the model and code page held by the DefinePrinter singleton.
		assertEquals("", DefinePrinter.getInstance().getPrinterModel());
		assertEquals("", DefinePrinter.getInstance().getPrinterCodePage());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(1).isEnabled());
		assertFalse(menu.getItem(3).isEnabled());
	}

	@Test
	public void connectingAgainKeepsTheNewLink() throws Exception {
		connectWifi();
		// This connects again on top of a live link. The PrinterStandIn logs one read model per
		// link, so a count of 2 shows the new link got that far, and ending the old link must not
		// leave the state or ServerHandler disconnected.
		activity.cm.connect("127.0.0.1");

		waitFor("model read on the new link",
				() -> printer.log.stream().filter("read model"::equals).count() == 2);
		assertEquals(2, activity.cm.getState());
		assertTrue(ServerHandler.getInstence().getIsConnected());
	}

	@Test
	public void searchWithNoDhcpInfoAndShortRepliesStillFindsThePrinter() throws Exception {
		shadowOf(wifi).setDhcpInfo(null);
		// Another device answers both searches with replies too short to hold an address.
		Thread device = new Thread(() -> {
			// Both replies stop short of the address. The PrinterStandIn puts it at byte 24 of the
			// first reply and byte 10 of the second, but these replies are only 18 and 4 bytes
			// long.
			byte[][] replies = {"__[I_F]__[REG_RSP]".getBytes(StandardCharsets.US_ASCII),
					"IMIN".getBytes(StandardCharsets.US_ASCII)};
			int[] ports = {9000, 48780};
			try (DatagramSocket socket = new DatagramSocket()) {
				while (true) {
					for (int i = 0; i < 2; i++) {
						socket.send(new DatagramPacket(replies[i], replies[i].length,
								InetAddress.getLoopbackAddress(), ports[i]));
					}
					Thread.sleep(20);
				}
			} catch (IOException | InterruptedException stopped) {
				// the test is over
			}
		});
		device.start();
		try {
			connectWifi();
		} finally {
			// The interrupt makes Thread.sleep throw InterruptedException, which ends the loop,
			// and try-with-resources closes the socket.
			device.interrupt();
		}
		assertConnected("PC437");
	}

	@Test
	public void anotherModelIsNotSupported() throws Exception {
		// The model query is answered with XP999, which the app must refuse, clearing both the
		// link and the ServerHandler's connected flag.
		printer.model = "XP999";
		pickWifiPrinter();

		waitForToast("Lost the Connection");
		assertTrue(ShadowToast.showedToast("this printer is not supported"));
		assertEquals(0, activity.cm.getState());
		assertFalse(ServerHandler.getInstence().getIsConnected());
	}

	@Test
	public void anotherModelIsRefusedWhenNoProgressDialogIsOpen() throws Exception {
		printer.model = "XP999";
		pickWifiPrinter();
		// Another screen closed the shared progress dialog before the model came.
		Constants.mProgressDialog.dismiss();
		Constants.mProgressDialog = null;

		waitForToast("Lost the Connection");
		assertTrue(ShadowToast.showedToast("this printer is not supported"));
	}

	@Test
	public void nobodyAnsweringFindsNoDevice() {
		menu(R.id.menu_wifi);
		waitForToast("can't find a device");
	}

	@Test
	public void leavingTheAppWhileSearchingClosesTheDialog() {
		menu(R.id.menu_wifi);
		// The dialog is kept before teardown, so the check is made on the very dialog that the
		// search opened.
		ProgressDialog searching = Constants.mProgressDialog;
		main.pause().stop().destroy();
		assertFalse(searching.isShowing());
	}
}
