/*
 * Shows one folder at a time as a list and returns the chosen file's absolute path to the caller.
 * showFolder refills mFiles and the displayed names together, so list position i always names
 * mFiles[i]. onListItemClick either calls showFolder again for a folder or finishes with the
 * result for a file.
 */
package com.zebra.zebraZQ110;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.zebraZQ110.utilities.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick the firmware file. It starts at the external storage folder; a folder opens,
 * the parent entry goes up, and a file ends the activity with result 23 and the file's path.
 */
public class ExplorerActivity extends ListActivity {
	private static final String PARENT = "../";

	/**
	 * Parallel to the adapter's names: index 0 is the parent folder when one exists, then the
	 * sorted children follow.
	 */
	private final ArrayList<File> mFiles = new ArrayList<File>();
	private TextView mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer);
		mPath = (TextView) findViewById(R.id.path);
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File folder) {
		mPath.setText(folder.getAbsolutePath());
		mFiles.clear();
		ArrayList<String> names = new ArrayList<String>();
		// At the root there is no parent, so no ../ entry is added.
		if (folder.getParentFile() != null) {
			mFiles.add(folder.getParentFile());
			names.add(PARENT);
		}
		// listFiles gives null for a folder that cannot be read; the list then holds only the
		// parent entry.
		File[] children = folder.listFiles();
		if (children != null) {
			// File ordering compares paths, so folders and files are mixed in name order.
			Arrays.sort(children);
			for (File child : children) {
				mFiles.add(child);
				// A trailing slash marks folders; this is how the user, and FirmwareTest, tells
				// them apart.
				names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = mFiles.get(position);
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			Intent intent = new Intent();
			intent.putExtra(Constants.INTENT_FIRMWARE_FILE_NAME, file.getAbsolutePath());
			// The result code is Constants.MESSAGE_SELECT_FIRMWARE rather than RESULT_OK, and
			// FirmwareTest expects 23 here.
			setResult(Constants.MESSAGE_SELECT_FIRMWARE, intent);
			finish();
		}
	}
}
