/*
 * Drives the app's USB connect path under Robolectric: attachPrinter registers a printer-class
 * device with the shadow UsbManager, the USB menu lists it, and picking it makes the app claim the
 * interface. StandInConnection then serves the claimed connection from a PrinterStandIn: OUT bulk
 * transfers reach it, and its answers come back through a pipe that IN transfers read. The static
 * fields current and toApp are shared between the test methods and the shadow instances.
 */
package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbConnectTest.StandInConnection.class)
public class UsbConnectTest extends AppTestBase {
	/**
	 * The PrinterStandIn that each claim serves; it is static because Robolectric creates the
	 * shadow instances, and they hold no reference to the test object.
	 */
	static PrinterStandIn current;

	/**
	 * Hands the connection that the app claims to the printer stand-in: the bulk OUT endpoint
	 * carries the app's bytes to it, the bulk IN endpoint reads its answers.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class StandInConnection extends ShadowUsbDeviceConnection {
		/**
		 * Read end of the pipe whose write end is toApp. Its 4096-byte buffer blocks the
		 * PrinterStandIn's writes once that many answer bytes are unread.
		 */
		private PipedInputStream answers;
		/** The printer's side of the latest claimed connection. */
		static PipedOutputStream toApp;

		@Implementation
		@Override
		protected boolean claimInterface(UsbInterface intf, boolean force) {
			boolean claimed = super.claimInterface(intf, force);
			try {
				toApp = new PipedOutputStream();
				answers = new PipedInputStream(toApp, 4096);
				// Each claim makes a fresh pipe and a new serving thread, which reads what the app
				// sent on the OUT endpoint from the shadow's outgoing stream. A later claim
				// replaces toApp and answers.
				current.serveInBackground(getOutgoingDataStream(), toApp);
			} catch (IOException e) {
				// The checked IOException is rethrown unchecked, since claimInterface cannot
				// declare it.
				throw new AssertionError(e);
			}
			return claimed;
		}

		@Implementation
		@Override
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				return super.bulkTransfer(endpoint, buffer, length, timeout);
			}
			try {
				// Blocks until at least one answer byte is there and may return fewer than length
				// bytes. The timeout is not used here, and a closed, drained pipe gives -1.
				return answers.read(buffer, 0, length);
			} catch (IOException e) {
				return -1;
			}
		}
	}

	private UsbManager usbManager() {
		return (UsbManager) activity.getSystemService(Context.USB_SERVICE);
	}

	private void attachPrinter() {
		attachPrinter("/dev/bus/usb/001/002");
	}

	private void attachPrinter(String name) {
		current = printer;
		// Bulk OUT is at 0x01 and bulk IN at 0x81, where the set bit 7 marks IN, so bulkTransfer
		// can tell them apart by direction.
		UsbInterface printerInterface = new UsbInterface(0, 0, "printer",
				UsbConstants.USB_CLASS_PRINTER, 1, 2);
		printerInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
		configuration.setInterfaces(new UsbInterface[] {printerInterface});
		UsbDevice device = new UsbDevice.Builder(name, 0x0A5F, 0x0110, 0, 0, 0,
				"maker", "ZQ110", "1.0", new UsbConfiguration[] {configuration}, "1",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// Passing true grants the app permission for the device; a second call with another name
		// adds a second device.
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
	}

	private void connectUsb() {
		menu(R.id.menu_usb);
		assertArrayEquals(new CharSequence[] {"Device name: /dev/bus/usb/001/002"},
				shadowOf(deviceList()).getItems());
		shadowOf(deviceList()).clickOnItem(0);
		waitForConnected();
	}

	@Test
	public void connectsToTheUsbPrinter() {
		attachPrinter();
		connectUsb();

		assertConnected("PC437");
	}

	@Test
	public void connectsToAPrinterThatWasNotFoundLast() {
		attachPrinter("/dev/bus/usb/001/002");
		attachPrinter("/dev/bus/usb/001/003");
		String last = null;
		// getDeviceList is a map with no fixed order. If it yields /dev/bus/usb/001/002 last,
		// other is the 003 entry, and the reverse.
		for (UsbDevice device : usbManager().getDeviceList().values()) last = device.getDeviceName();
		String other = "Device name: " + (last.endsWith("2") ? "/dev/bus/usb/001/003" : "/dev/bus/usb/001/002");

		menu(R.id.menu_usb);
		CharSequence[] items = shadowOf(deviceList()).getItems();
		assertEquals(2, items.length);
		// Either list position may hold that entry, so its index is looked up: the app must
		// connect to the chosen device, not the last one found.
		shadowOf(deviceList()).clickOnItem(other.contentEquals(items[0]) ? 0 : 1);
		waitForConnected();
		assertConnected("PC437");
	}

	@Test
	public void anUnpluggedPrinterEndsTheLink() throws Exception {
		attachPrinter();
		connectUsb();

		// The printer's answers end: every transfer from it fails.
		StandInConnection.toApp.close();
		// The failing reads must make the app report the loss and move the connection state to 0.
		waitForToast("Lost the Connection");
		assertEquals(0, activity.cm.getState());
	}

	@Test
	public void noUsbPrinterFindsNoDevice() {
		menu(R.id.menu_usb);
		waitForToast("can't find a device");
	}

	@Test
	public void attachSearchesAgainAndDetachStopsTheLink() {
		attachPrinter();
		connectUsb();

		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		waitForToast("Found USB device");
		deviceList().dismiss();

		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		waitFor("link stopped", () -> activity.cm.getState() == 0);
		assertTrue(ShadowToast.showedToast("USB device removed"));

		menu(R.id.menu_disconnect);
		// The count is taken after disconnecting, so only toasts from the next attach broadcast
		// are compared: once disconnected, an attach must not start a search.
		int toasts = ShadowToast.shownToastCount();
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
