package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Collections;

import standin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothConnectTest.StandInSocket.class)
public class BluetoothConnectTest extends AppTestBase {
	/**
	 * Static because Robolectric, not the test, creates the shadow; each test sets it before
	 * connecting.
	 */
	static PrinterStandIn current;

	/** Hands the streams of the socket that the app connects to the printer stand-in. */
	@Implements(BluetoothSocket.class)
	public static class StandInSocket extends ShadowBluetoothSocket {
		@Implementation
		@Override
		protected void connect() throws IOException {
			super.connect();
			current.serveInBackground(getOutputStreamSink(), getInputStreamFeeder());
		}
	}

	@Test
	public void connectsToThePairedPrinter() {
		current = printer;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("ZQ110-A");
		// The bonded set decides what findConnectionType lists.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		menu(R.id.menu_bluetooth);
		assertArrayEquals(new CharSequence[] {"ZQ110-A\n00:11:22:33:44:55"},
				shadowOf(deviceList()).getItems());
		// Clicking passes the entry to connect(), which takes the address from its last 17
		// characters.
		shadowOf(deviceList()).clickOnItem(0);
		waitForConnected();

		assertConnected("PC437");
	}

	@Test
	public void noPairedDeviceFindsNoDevice() {
		// An empty bonded set takes the no-device path, which ends in this toast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
		menu(R.id.menu_bluetooth);
		waitForToast("can't find a device");
	}
}
