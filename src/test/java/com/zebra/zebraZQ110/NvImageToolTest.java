package com.zebra.zebraZQ110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.zebra.zebraZQ110.utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NvImageToolTest extends AppTestBase {

	/** The host's gallery: each content Uri names an image file by its path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column holding the Uri's path lets code that looks the file up by path
			// find it.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			cursor.addRow(new Object[] {uri.getPath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The same file can also be read as a stream through the Uri.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PNG, which matches the files image() writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// No test writes through the provider, so these report that nothing changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private NvImageToolActivity openTool() {
		activity.findViewById(R.id.imageButton_nv).performClick();
		NvImageToolActivity tool = startedActivity(NvImageToolActivity.class);
		// The key list arrives from the printer after the activity starts, so its adapter is set
		// later.
		waitFor("key list", () -> list(tool).getAdapter() != null);
		return tool;
	}

	private static ListView list(NvImageToolActivity tool) {
		return tool.findViewById(R.id.listView1);
	}

	private static List<Object> keys(NvImageToolActivity tool) {
		List<Object> keys = new ArrayList<>();
		// Collects the rows as the adapter holds them, so keys compare as strings.
		for (int i = 0; i < list(tool).getAdapter().getCount(); i++) keys.add(list(tool).getAdapter().getItem(i));
		return keys;
	}

	private void store(int... keys) {
		// An empty image is enough for a key to be listed.
		for (int key : keys) printer.nvImages.put(key, new byte[0]);
	}

	/** Presses a button whose work ends in a fresh key list, and waits for that list. */
	private static void pressAndWaitForList(NvImageToolActivity tool, int button) {
		// A new adapter object, not a changed count, marks the fresh list. The progress dialog
		// must also be gone, so its work has ended.
		Object before = list(tool).getAdapter();
		tool.findViewById(button).performClick();
		waitFor("new key list", () -> list(tool).getAdapter() != before && Constants.mProgressDialog == null);
	}

	@Test
	public void listsTheStoredKeysAndOpensOnAnEmptyPrinter() throws Exception {
		connectWifi();
		NvImageToolActivity empty = openTool();
		assertEquals(0, list(empty).getAdapter().getCount());
		// Back closes this tool before the next one opens.
		empty.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

		store(1, 3);
		NvImageToolActivity tool = openTool();
		// Keys come back in ascending order, and the first row is checked.
		assertEquals(Arrays.asList("1", "3"), keys(tool));
		assertEquals(0, list(tool).getCheckedItemPosition());

		store(7);
		Object before = list(tool).getAdapter();
		tool.findViewById(R.id.button_refresh).performClick();
		// Refresh asks the printer again and shows the key stored in the meantime.
		waitFor("refreshed list", () -> list(tool).getAdapter() != before);
		assertEquals(Arrays.asList("1", "3", "7"), keys(tool));
	}

	@Test
	public void printAllBeforeTheListAndLeavingDuringADownloadDoNoHarm() throws Exception {
		store(1);
		connectWifi();
		activity.findViewById(R.id.imageButton_nv).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		ActivityController<NvImageToolActivity> controller;
		// The printer answers the key list only after this block, so Print All comes first.
		synchronized (printer.nvImages) {
			controller = Robolectric.buildActivity(NvImageToolActivity.class, open).setup();
			// Print All is pressed while the key list is still unanswered.
			controller.get().findViewById(R.id.button_printall).performClick();
		}
		NvImageToolActivity tool = controller.get();
		// The list still arrives once the lock is released.
		waitFor("key list", () -> list(tool).getAdapter() != null);

		tool.findViewById(R.id.button_download).performClick();
		// Kept now because the activity is destroyed next.
		ProgressDialog downloading = Constants.mProgressDialog;
		controller.pause().stop().destroy();
		// Destroying the activity dismisses its progress dialog.
		assertFalse(downloading.isShowing());
		// The download still completes in the background; stopApp then fails the test if any app
		// thread crashed.
		waitFor("image stored", () -> printer.log.contains("nv define 0 160x80"));
	}

	@Test
	public void downloadsTheBuiltInImageUnderTheSmallestFreeKey() throws Exception {
		store(1, 3);
		connectWifi();
		NvImageToolActivity tool = openTool();

		// Keys 1 and 3 are taken, so the built-in 160x80 image goes under 0.
		pressAndWaitForList(tool, R.id.button_download);
		assertTrue(printer.log.contains("nv define 0 160x80"));
		// 160 pixels make 20 bytes a row, so 80 rows take 1600 bytes; the stored entry is 6 bytes
		// longer.
		assertEquals(20 * 80 + 6, printer.nvImages.get(0).length);
		assertEquals(Arrays.asList("0", "1", "3"), keys(tool));
	}

	@Test
	public void downloadsThePickedImageAndRefusesOneTooBig() throws Exception {
		connectWifi();
		NvImageToolActivity tool = openTool();
		// Registers Gallery under the authority that pick() puts in its Uris.
		Robolectric.setupContentProvider(Gallery.class, "gallery");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the album button only shows a toast.
		tool.findViewById(R.id.button_album).performClick();
		assertEquals("can't write to SDcard", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		pick(tool, image(200, 40));
		BitmapDrawable preview = (BitmapDrawable) ((ImageView) tool.findViewById(R.id.imageView1)).getDrawable();
		// The preview of the 200-pixel image is 100 pixels wide.
		assertEquals(100, preview.getBitmap().getWidth());
		pressAndWaitForList(tool, R.id.button_download);
		// The picked image goes under 0, the smallest free key.
		assertTrue(printer.log.contains("nv define 0 200x40"));

		// 48 bytes a row over 1400 rows is 67200 bytes, more than a two-byte length can count.
		pick(tool, image(384, 1400));
		pressAndWaitForList(tool, R.id.button_download);
		assertEquals("The image size is too big", ShadowToast.getTextOfLatestToast());
		// Nothing is defined under key 1, the next free key.
		assertFalse(printer.log.stream().anyMatch(line -> line.startsWith("nv define 1")));
	}

	private static File image(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Solid black, so every pixel sets a bit.
		bitmap.eraseColor(Color.BLACK);
		// Named by size, so each picked image gets its own file.
		File file = new File(Environment.getExternalStorageDirectory(), width + "x" + height + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void pick(NvImageToolActivity tool, File file) {
		tool.findViewById(R.id.button_album).performClick();
		Intent picker = shadowOf(tool).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// A content Uri whose path is the file's absolute path, which Gallery maps back to the
		// file.
		Uri uri = new Uri.Builder().scheme("content").authority("gallery").path(file.getAbsolutePath()).build();
		// Answers the picker as a gallery app would.
		shadowOf(tool).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(((ImageView) tool.findViewById(R.id.imageView1)).getDrawable());
	}

	@Test
	public void printsAndRemovesStoredImages() throws Exception {
		store(1, 3);
		connectWifi();
		NvImageToolActivity tool = openTool();

		// Print uses the checked row, key 1; Print All then prints every key in order.
		tool.findViewById(R.id.button_print).performClick();
		tool.findViewById(R.id.button_printall).performClick();
		// The last three log lines must be one print of key 1, then both keys in order.
		waitFor("prints", () -> printer.log.size() >= 3
				&& printer.log.subList(printer.log.size() - 3, printer.log.size())
						.equals(Arrays.asList("nv print 1", "nv print 1", "nv print 3")));

		pressAndWaitForList(tool, R.id.button_remove);
		// Remove deletes the checked key, 1, which leaves 3.
		assertTrue(printer.log.contains("nv remove 1"));
		assertEquals(Arrays.asList("3"), keys(tool));

		pressAndWaitForList(tool, R.id.button_removeall);
		// Remove All empties both the printer and the list.
		assertTrue(printer.log.contains("nv remove all"));
		assertEquals(0, keys(tool).size());
	}
}
