/*
 * Checks the VMSM settings screen against a PrinterStandIn. Each test seeds the PrinterStandIn's
 * eight-byte setting blocks, connects with connectWifi, opens the screen, presses Get and reads
 * the rows that the screen derives from the answers. Edits go through per-row dialogs, Set writes
 * the blocks back, and the restart result is passed back to the main activity to drop the link.
 * getSettings needs a live link, and row, openRow and enter need the screen it returns.
 */
package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VmsmTest extends AppTestBase {

	/**
	 * Copies the first eight ASCII bytes of digits into block n, which the PrinterStandIn returns
	 * when that block is read. A digits string shorter than eight characters makes arraycopy
	 * throw.
	 */
	private void block(int n, String digits) {
		System.arraycopy(digits.getBytes(StandardCharsets.US_ASCII), 0, printer.blocks[n], 0, 8);
	}

	private VmsmActivity openAndGet() throws Exception {
		connectWifi();
		return getSettings();
	}

	private VmsmActivity getSettings() {
		activity.findViewById(R.id.imageButton_vmsm).performClick();
		VmsmActivity vmsm = startedActivity(VmsmActivity.class);
		assertEquals("ZQ110", ((TextView) vmsm.findViewById(R.id.textView_model)).getText().toString());
		vmsm.findViewById(R.id.button_get).performClick();
		// Rows fill in as the answers arrive, so the check polls until row 6 has text.
		waitFor("settings rows", () -> !row(vmsm, 6).isEmpty());
		return vmsm;
	}

	/** The detail text that row i of the settings list shows. */
	private static String row(VmsmActivity vmsm, int i) {
		ListView list = vmsm.findViewById(R.id.listView_vmsm);
		return ((TextView) list.getAdapter().getView(i, null, list)
				.findViewById(R.id.textView_detail)).getText().toString();
	}

	private static AlertDialog openRow(VmsmActivity vmsm, int i) {
		ListView list = vmsm.findViewById(R.id.listView_vmsm);
		list.performItemClick(null, i, i);
		return dialog(vmsm, "DialogMobile");
	}

	private static void enter(AlertDialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.editText1)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the row and any toast are updated before
		// the caller checks them.
		idle();
	}

	@Test
	public void getShowsThePrinterSettings() throws Exception {
		// Blocks hold binary digits. Block 5, 00011110, is 30 and shows as 30min in row 6. Block
		// 6, 00001010, is 10 and shows as 10sec in row 7. Blocks that are not set stay all '0'
		// characters.
		block(1, "00010001");
		block(2, "00010000");
		block(5, "00011110");
		block(6, "00001010");
		block(7, "01010000");
		block(8, "00010101");
		VmsmActivity vmsm = openAndGet();

		assertTrue(printer.log.contains("read block 8"));
		assertTrue(printer.log.contains("read encryption"));
		String[] expected = {"120 %", "50 mm/s", "PC850", "Font B (9 x 17)", "on", "on", "30min",
				"10sec", "Track 1/2 read mode AUTO trigger", "Black Mark"};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("row " + i, expected[i], row(vmsm, i));
		}
	}

	@Test
	public void setWritesTheEditedSettingsAndRestarts() throws Exception {
		block(2, "00010000");
		VmsmActivity vmsm = openAndGet();
		shadowOf(openRow(vmsm, 0)).clickOnItem(1);
		assertEquals("140 %", row(vmsm, 0));
		enter(openRow(vmsm, 6), "45");
		assertEquals("45min", row(vmsm, 6));

		vmsm.findViewById(R.id.button_set).performClick();
		AlertDialog restart = dialog(vmsm, "RestartDialog");
		// When the restart dialog shows, the write session is already closed: 45 minutes is stored
		// in block 5 as 00101101, and block 2, which was not edited, goes back unchanged.
		assertTrue(printer.log.contains("write out"));
		assertArrayEquals("00000101".getBytes(StandardCharsets.US_ASCII), printer.blocks[1]);
		assertArrayEquals("00010000".getBytes(StandardCharsets.US_ASCII), printer.blocks[2]);
		assertArrayEquals("00101101".getBytes(StandardCharsets.US_ASCII), printer.blocks[5]);

		restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(vmsm.isFinishing());
		assertEquals(17, shadowOf(vmsm).getResultCode());
		// Robolectric does not hand a finished activity's result back to its caller, so result 17
		// is delivered to the main activity for the request it started. The main activity must
		// then drop the link.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				17, null);
		waitForToast("Lost the Connection");

		// Reconnecting and reading again shows that the edits persisted in the PrinterStandIn's
		// blocks.
		menu(R.id.menu_wifi);
		shadowOf(deviceList()).clickOnItem(0);
		waitForConnected();
		VmsmActivity again = getSettings();
		assertEquals("140 %", row(again, 0));
		assertEquals("45min", row(again, 6));
	}

	@Test
	public void aRecreatedMainScreenTakesTheRestartResult() {
		// Nothing has connected here, so the recreated activity must take the restart result 17
		// without a link, and the shared ServerHandler keeps no connectivity manager.
		MainActivity recreated = main.recreate().get();
		recreated.onActivityResult(19, 17, null);
		assertEquals(null, ServerHandler.getInstence().getConnectivityManager());
	}

	@Test
	public void timeDialogsRefuseValuesOutOfRange() throws Exception {
		VmsmActivity vmsm = openAndGet();
		Printer mobile = ServerHandler.getInstence().getPrinterObject();
		// A copy of the power-off bytes, to prove that refused entries leave the printer object
		// untouched.
		byte[] powerOff = mobile.getMobileMSWPowerofftime().clone();

		enter(openRow(vmsm, 6), "91");
		assertEquals("Be off the range. (ex. 0 ~ 90)", ShadowToast.getTextOfLatestToast());
		enter(openRow(vmsm, 6), "");
		assertEquals("Enter the Power Off time", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(powerOff, mobile.getMobileMSWPowerofftime());
		assertEquals("0min", row(vmsm, 6));

		enter(openRow(vmsm, 7), "5");
		assertEquals("Be off the range.(ex. 10 ~ 255)", ShadowToast.getTextOfLatestToast());
		// The next refusal has the same text, so toasts are reset first. Otherwise the earlier
		// toast would pass the check even if 256 showed none.
		ShadowToast.reset();
		enter(openRow(vmsm, 7), "256");
		assertEquals("Be off the range.(ex. 10 ~ 255)", ShadowToast.getTextOfLatestToast());
		enter(openRow(vmsm, 7), "");
		assertEquals("Enter the power saving time", ShadowToast.getTextOfLatestToast());
		assertEquals("0sec", row(vmsm, 7));

		enter(openRow(vmsm, 7), "0");
		assertEquals("0sec", row(vmsm, 7));
		enter(openRow(vmsm, 7), "255");
		assertEquals("255sec", row(vmsm, 7));
	}
}
