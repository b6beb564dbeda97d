package com.zebra.zebraZQ110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest extends AppTestBase {

	/**
	 * Clicks the row whose text equals entry, as a tap would, which reaches onListItemClick; a
	 * missing entry fails the test.
	 */
	private static void open(ExplorerActivity explorer, String entry) {
		ListView list = explorer.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(entry + " is not listed");
	}

	@Test
	public void thePickedFileReachesThePrinterAndTheLinkStops() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "fw");
		folder.mkdirs();
		byte[] firmware = new byte[3000];
		// A repeating A to Z pattern, so any lost, repeated or reordered byte shows in the
		// comparison.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) ('A' + i % 26);
		File file = new File(folder, "firmware.bin");
		Files.write(file.toPath(), firmware);

		connectWifi();
		activity.findViewById(R.id.imageButton_fw).performClick();
		ExplorerActivity explorer = startedActivity(ExplorerActivity.class);
		TextView path = explorer.findViewById(R.id.path);
		// The explorer starts at external storage.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), path.getText().toString());
		open(explorer, "fw/");
		assertEquals(folder.getAbsolutePath(), path.getText().toString());
		// Going up and back in again checks that the parent entry works.
		open(explorer, "../");
		open(explorer, "fw/");
		open(explorer, "firmware.bin");

		assertTrue(explorer.isFinishing());
		Intent result = shadowOf(explorer).getResultIntent();
		// 23 is the code onListItemClick sets for a picked file.
		assertEquals(23, shadowOf(explorer).getResultCode());
		assertEquals(file.getAbsolutePath(), result.getStringExtra(Constants.INTENT_FIRMWARE_FILE_NAME));
		// Hands the result to the main activity, as the system does once the explorer finishes.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				23, result);

		// The upload ends with the link stopped, seen as state 0.
		waitFor("link stopped", () -> activity.cm.getState() == 0);
		assertArrayEquals(firmware, printer.receivedBytes());
		assertEquals(null, Constants.mProgressDialog);
	}

	@Test
	public void onlyThePasswordOpensTheFirmwareExplorer() {
		// Message 22 on the app's handler brings up the password prompt, which shows under the
		// device list's dialog tag.
		ServerHandler.getInstence().getHandler().obtainMessage(22).sendToTarget();
		AlertDialog password = deviceList();
		((EditText) password.findViewById(R.id.editText1)).setText("firmware");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A wrong password only shows a toast and starts nothing.
		assertEquals("checked password, please.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		ServerHandler.getInstence().getHandler().obtainMessage(22).sendToTarget();
		password = deviceList();
		((EditText) password.findViewById(R.id.editText1)).setText("bxlsw");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The accepted password starts the explorer.
		assertEquals(ExplorerActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
