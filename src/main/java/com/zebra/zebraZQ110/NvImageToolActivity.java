/*
 * Lets the user manage images stored on the printer under two-digit slot numbers: pick a picture,
 * upload it to a free slot, and print or delete stored images. The connection, printer object and
 * UI handler all come from the ServerHandler singleton, and every action is a raw byte write on
 * that connection. Uploads and removals run on background threads behind a progress dialog kept in
 * Constants.mProgressDialog, then write NV_REFRESH and set Constants.readNVAddressInfo.
 * getUsedNvAddress turns the printer's slot reply into address, which in turn sets the list, the
 * selected slot and the next free slot. Constants.FIRST_NVIMAGE_ACTIVITY decides whether a list
 * update posts MESSAGE_PROGRESS_DONE.
 */
package com.zebra.zebraZQ110;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.handler.ServerHandler;
import com.zebra.zebraZQ110.printer.DefinePrinter;
import com.zebra.zebraZQ110.printer.Printer;
import com.zebra.zebraZQ110.utilities.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NvImageToolActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnKeyListener{
	private String TAG = "NvImageActivity";
	private boolean D = false;
	
	private SeekBar mSeekbar;
	private Button buttonAlbum;
	private Button buttonDownload;
	private Button buttonRefresh;
	private Button buttonPrint;
	private Button buttonPrintAll;
	private Button buttonRemove;
	private Button buttonRemoveAll;
	private ImageView mImageview;
	private ListView mNvlistview;
	private String mPath;
	
	/**
	 * Shared by the print, print-all and remove cases; the remove thread reads this field when it
	 * runs, not when the click was handled.
	 */
	private ByteBuffer printDataBuffer;
	private ConnectivityManager mConnectivityManager;
	private ServerHandler mServerHandler;
	private Handler mHandler;
	private Printer mPrinter;
	private DefinePrinter mDefinePrinter;
	/**
	 * Slot numbers as decimal strings without leading zeros, rebuilt only by getUsedNvAddress;
	 * empty until then.
	 */
	private String[] address = new String[0];
	private String mModelName;
	private String mModelSeries;
	private String mModelType;
	/**
	 * Slot used by Print and Remove; stays 0 until a list row is chosen or updateNvList selects
	 * the first entry.
	 */
	private int nSelectItem;
	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> mNvList;
	/**
	 * Lowest free slot from allocateMemoryNum; 0 until a slot reply has been parsed. It is the key
	 * used for the next upload.
	 */
	private int nAllocateMemory;
	
	private int baseBright = 20;
	/**
	 * Static, so the last threshold level outlives this activity instance; onCreate does not reset
	 * it from the seek bar.
	 */
	private static int mLevel = 50;
	
	AdapterView.OnItemClickListener mItemClickListner = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List entries are the strings from address, so parsing gives back the slot number,
			// e.g. "7" becomes 7.
			String strItem = mNvList.get(position);
			nSelectItem = Integer.parseInt(strItem);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nv_image_tool);
	
		mImageview = (ImageView) findViewById(R.id.imageView1);
		
		mSeekbar = (SeekBar) findViewById(R.id.seekBar1);
		mSeekbar.setOnSeekBarChangeListener(this);
		// Applies the seek bar's starting progress to the preview alpha before any user change.
		changeseekbarbrightness(mSeekbar.getProgress());
		
		mNvlistview = (ListView) findViewById(R.id.listView1);

		buttonAlbum = (Button) findViewById(R.id.button_album);
		buttonAlbum.setOnClickListener(this);

		buttonDownload = (Button) findViewById(R.id.button_download);
		buttonDownload.setOnClickListener(this);

		buttonRefresh = (Button) findViewById(R.id.button_refresh);
		buttonRefresh.setOnClickListener(this);
		
		buttonPrint = (Button) findViewById(R.id.button_print);
		buttonPrint.setOnClickListener(this);
		
		buttonPrintAll = (Button) findViewById(R.id.button_printall);
		buttonPrintAll.setOnClickListener(this);

		buttonRemove = (Button) findViewById(R.id.button_remove);
		buttonRemove.setOnClickListener(this);

		buttonRemoveAll = (Button) findViewById(R.id.button_removeall);
		buttonRemoveAll.setOnClickListener(this);
	

		mModelType = DefinePrinter.getInstance().getPrinterModelType();
		mModelName = DefinePrinter.getInstance().getPrinterModel();

		// Must run before the next line, because setInstance is what creates mDefinePrinter.
		setInstance();
		mDefinePrinter.setMaxWidth(mModelName);
	}

	private void setInstance(){
		mConnectivityManager = ServerHandler.getInstence().getConnectivityManager();
		mPrinter = ServerHandler.getInstence().getPrinterObject();		
		ServerHandler.getInstence().setContext(this);
		mHandler = ServerHandler.getInstence().getHandler();
		mDefinePrinter = new DefinePrinter();
		// Asks the printer for its used slots as soon as the screen opens.
		mConnectivityManager.write(mPrinter.NV_REFRESH);	
		// Marks the reply to this first refresh so updateNvList does not post a progress-done
		// message, since no dialog is shown yet.
		Constants.FIRST_NVIMAGE_ACTIVITY = true;
	}	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.nv_image_tool, menu);
		return true;
	}
	
 	@Override
 	public void onClick(View v) {
 		switch (v.getId()) {
 		case R.id.seekBar1:
 			mSeekbar.setOnSeekBarChangeListener(this);
			changeseekbarbrightness(mSeekbar.getProgress());
 		case R.id.button_album:
 			Album();
 			break;
 		case R.id.button_download:
			Constants.FIRST_NVIMAGE_ACTIVITY = false;
 			if(D)	Log.e(TAG,"Click download");
 			// Kept in Constants so onDestroy and any other holder of Constants can dismiss it.
 			Constants.mProgressDialog = ProgressDialog.show(this, "", "Download the image");
 			Constants.mProgressDialog.setCancelable(false);
 		    // Returning true swallows every key while the dialog is up; only Back dismisses it and
 		    // clears the shared reference.
 		    Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(Constants.mProgressDialog != null){
							Constants.mProgressDialog.dismiss();
					    	Constants.mProgressDialog = null;
						}
					}
					return true;
				}
			});
 			
 			// Uploads off the UI thread, then requests a fresh slot list so the new image appears;
 			// the flag is set only after both writes.
 			new Thread(new Runnable() {
				@Override
				public void run() {	
					downloadNvImage();
					mConnectivityManager.write(mPrinter.NV_REFRESH);
					Constants.readNVAddressInfo = true;
				}
 			}).start();
 			break;

 		case R.id.button_refresh:
 			mConnectivityManager.write(mPrinter.NV_REFRESH);
 			Constants.readNVAddressInfo = true;
 			break;

 		case R.id.button_print:
 			int nCapacity = 11;
 			// Slot is sent as two ASCII digits: slot 7 gives 0x30 and 0x37 ('0','7'), slot 42
 			// gives '4','2'.
 			int num1 = nSelectItem/10 + 0x30;
 			int num2 = nSelectItem%10 + 0x30;
 			
 			printDataBuffer = ByteBuffer.allocate(nCapacity);
 			printDataBuffer.put(Printer.NV_PRINT_START);
 			printDataBuffer.put((byte)num1);
 			printDataBuffer.put((byte)num2);
 			printDataBuffer.put(Printer.NV_PRINT_END);
 			
 			mConnectivityManager.write(printDataBuffer.array());
 			break;

 		case R.id.button_printall:
 			// address is filled only by getUsedNvAddress; before the first refresh reply is read
 			// it is empty and Print All sends nothing.
 			for(int i=0; i<address.length; i++){
 				int nCapacity2 = 11;
 				// Same two-digit ASCII encoding as Print, one print frame per listed slot in list
 				// order.
 				int num3 = Integer.parseInt(address[i])/10 + 0x30;
 				int num4 = Integer.parseInt(address[i])%10 + 0x30;
 				
 				printDataBuffer = ByteBuffer.allocate(nCapacity2);
 				printDataBuffer.put(Printer.NV_PRINT_START);
 				printDataBuffer.put((byte)num3);
 				printDataBuffer.put((byte)num4);
 				printDataBuffer.put(Printer.NV_PRINT_END);
 				
 				mConnectivityManager.write(printDataBuffer.array());
 			}
 			break;

 		case R.id.button_remove:
 			// The remove frame has no end marker, so it is shorter than the 11-byte print frame.
 			int nCapacity1 = 9;
 			int num2nd1 = nSelectItem/10 + 0x30;
 			int num2nd2 = nSelectItem%10 + 0x30;
 			
 			printDataBuffer = ByteBuffer.allocate(nCapacity1);
 			printDataBuffer.put(Printer.NV_REMOVE);
 			printDataBuffer.put((byte)num2nd1);
 			printDataBuffer.put((byte)num2nd2);
 			// Clearing this lets the refresh reply after removal post MESSAGE_PROGRESS_DONE.
 			Constants.FIRST_NVIMAGE_ACTIVITY = false;
 			Constants.mProgressDialog = ProgressDialog.show(this, "", "Remove the image");
 			Constants.mProgressDialog.setCancelable(false);
 		    Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(Constants.mProgressDialog != null){
							Constants.mProgressDialog.dismiss();
					    	Constants.mProgressDialog = null;
						}
					}
					return true;
				}
			});
 			
 			new Thread(new Runnable() {
				@Override
				public void run() {	
					mConnectivityManager.write(printDataBuffer.array());
					mConnectivityManager.write(mPrinter.NV_REFRESH);
					Constants.readNVAddressInfo = true;
				}
 			}).start();
 			
 			break;

 		case R.id.button_removeall:
			Constants.FIRST_NVIMAGE_ACTIVITY = false;
 			Constants.mProgressDialog = ProgressDialog.show(this, "", "Remove the image");
		    Constants.mProgressDialog.setCancelable(false);
 		    Constants.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){	
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(Constants.mProgressDialog != null){
							Constants.mProgressDialog.dismiss();
					    	Constants.mProgressDialog = null;
						}
					}	
					return true;
				}
			});
 			
 		    new Thread(new Runnable() {
				@Override
				public void run() {	
					// Removes every slot in one command, then refreshes so the list empties.
					mConnectivityManager.write(Printer.NV_REMOVEALL);
					mConnectivityManager.write(mPrinter.NV_REFRESH);
					Constants.readNVAddressInfo = true;
				}
 			}).start();

			break;
 		default:
 			break;
 		}
 	}
 	
 	public void getUsedNvAddress(){
 		byte [] data = mPrinter.getNvMemoryAddress();
 		// The reply holds three leading bytes, then two ASCII digits per slot, then one trailing
 		// byte, so (length - 4) / 2 gives the slot count.
 		address = new String[(data.length-4)/2];

 		int j=0;
 		for(int i=0; i < data.length-4; i++){
 			// Reads each digit pair from offset 3: bytes '0','7','1','2' give slots 7 and 12. The
 			// extra i++ below steps past the second digit.
 			int temp = (data[i+3]-0x30)*10 + (data[i+4]-0x30);
 			address[j] = Integer.toString(temp);
 			i++;
 			j++;
 		}
 		// The list is rebuilt first, then the free slot is recomputed from the same address array.
 		updateNvList();
 		allocateMemoryNum();
 	}
 	
 	private void updateNvList(){
 		mNvList = new ArrayList<String>();
 		
 		for(int i=0; i<address.length; i++){
 			mNvList.add(address[i]);
 		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mNvList);
		mNvlistview.setAdapter(mAdapter);
		mNvlistview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mNvlistview.setOnItemClickListener(mItemClickListner);
		// Row 0 is checked even if the list is empty; nSelectItem is only updated when there is a
		// first entry.
		mNvlistview.setItemChecked(0, true);

		if(mNvList.size() > 0){
			String strItem = mNvList.get(0);
			nSelectItem = Integer.parseInt(strItem);
		}
	
 		if(D)	Log.e(TAG,"NVList " + mNvList);
 		// After a download or remove, this tells the UI handler the work is done; the refresh from
 		// onCreate does not.
 		if(Constants.FIRST_NVIMAGE_ACTIVITY != true)
			mHandler.obtainMessage(Constants.MESSAGE_PROGRESS_DONE).sendToTarget();
 	}
 	private void allocateMemoryNum(){
 		// Builds a table of candidate slots 0..255, marks each used slot with -24, and then
 		// collects the unmarked ones in ascending order.
 		byte [] allMemory = new byte[256];
 		for(int j=0; j<256; j++){
			allMemory[j] = (byte) j;
		}
 		for(int j=0; j<address.length; j++){
 			for(int k=0; k<256; k++){
 				if(Integer.parseInt(address[j]) == allMemory[k]){
 					allMemory[k] = -24;
 					// Setting k to 256 ends the inner search after the first match.
 					k = 256;
 				}
 			}
 		}
 		int temp = 0;
 		
 		if(D)	Log.d(TAG, "address.length" + address.length);
 		
 		// One entry per free slot; only the first 256 - address.length table entries are scanned
 		// to fill it.
 		byte [] allocateMemory = new byte[256-address.length];
 		for(int j=0; j<256-address.length; j++){
 			if(allMemory[j] == -24){
 			
 			}else{
 				allocateMemory[temp] = allMemory[j];
 				temp++;
 			}
 		}
 		// Only the lowest free slot is kept: used {0,1,3} gives 2, and an empty address gives 0.
 		setAllocateMemory(allocateMemory[0]);
 	}
	
 	private void setAllocateMemory(int data){
 		nAllocateMemory = data;
 	}
	
 	private int getAllocateMemory(){
 		if(D)	Log.e(TAG, "nAllocateMemory : " + nAllocateMemory);
 		return nAllocateMemory;
 	}

 	private void downloadNvImage(){
 		if(D)	Log.e(TAG, "downloadNvImage()");
 		// An image picked from the album is used if a file path was resolved; otherwise the
 		// bundled zebra_image drawable is uploaded.
 		if(mPath != null && mPath.length() > 0){
 			
 			if(D)	Log.e(TAG, "downloadNvImage() _ defineNvImage  : " + getAllocateMemory());
 			
 			defineNvImage(mPath, Constants.BITMAP_WIDTH_NONE, mLevel, getAllocateMemory());

 		}else{
 	 		BitmapDrawable drawble = (BitmapDrawable) getResources().getDrawable(R.drawable.zebra_image);
 	 		Bitmap bitmap = drawble.getBitmap();
 	 		
 	 		if(D&&bitmap!=null)	Log.e(TAG, "drawble , \tbitmap != null");	

 	 	    if(D)	Log.e(TAG, "downloadNvImage() _ defineNvImage  : " + getAllocateMemory());
 	 		
 			defineNvImage(bitmap, Constants.BITMAP_WIDTH_NONE, mLevel,  getAllocateMemory());	
 		}
 	}

	public void defineNvImage(String pathName, int width, int level, int memory) {
		if (D)
			Log.i(TAG, "++ defineNvImage(" + pathName + ", " + width + ", " + level + ", " + memory + ") ++");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at full size (sample size 1) in RGB_565; unlike the album preview it is not
		// downscaled. A failed decode yields null, which the bitmap overload skips.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);		
		defineNvImage(bitmap, width, level, memory);
	}
	
	public void defineNvImage(Bitmap bitmap, int width, int level, int memory) {
		if (D)
			Log.i(TAG, "++ defineNvImage(" + bitmap + ", " + width + ", " + level + ", " + memory + ") ++");

		if (bitmap != null) {
			final int MAX_WIDTH = mDefinePrinter.getMaxWidth();
			
			// BITMAP_WIDTH_FULL selects the printer maximum; BITMAP_WIDTH_NONE or any other negative
			// value keeps the bitmap's own width. Either result is then capped at MAX_WIDTH.
			if (width == Constants.BITMAP_WIDTH_FULL)
				width = MAX_WIDTH;
			else if (width == Constants.BITMAP_WIDTH_NONE || width < 0)
				width = bitmap.getWidth();

			if (width > MAX_WIDTH)
				width = MAX_WIDTH;

			byte[] tempImageData;
			try {
				tempImageData = BitmapProcessing.bitmap2printerData(bitmap, width, level, Constants.MODE_GSV0);
				// A single zero byte from the converter means the image was rejected as too big;
				// the handler is told and nothing is sent.
				if (tempImageData[0] == 0 && tempImageData.length == 1) {
					mHandler.obtainMessage(Constants.MESSAGE_TOO_BIG_IMAGE_SIZE).sendToTarget();
					return;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
				return;
			}

			// Height is taken for the final width, so a scaled image reports its scaled height.
			int height = BitmapProcessing.getBitmapHeight(bitmap, width);

			// 16 header bytes precede the converted image data.
			int capacity = 16 + tempImageData.length;
			ByteBuffer buf = ByteBuffer.allocate(capacity);
			
			buf.put((byte)0x1D);
			buf.put((byte)0x28);
			buf.put((byte)0x4C);
			// Two-byte little-endian count of the bytes after the first five. With 1000 data
			// bytes, capacity is 1016 and the count is 1011: low byte 243, high byte 3.
			buf.put((byte)((capacity - 5) % 0x100));
			buf.put((byte)((capacity - 5) / 0x100));
			buf.put((byte)0x30);
			buf.put((byte)0x43);
			
			// Key code is '0' followed by the free slot as two ASCII digits, matching the slot
			// numbers later parsed from the refresh reply.
			buf.put((byte)0x30);	
			buf.put((byte)(getAllocateMemory()/10 + 0x30));	
			buf.put((byte)(getAllocateMemory()%10 + 0x30));	
			
			buf.put((byte)0x01);
			// Width and height are little-endian: a width of 384 is sent as 0x80, 0x01.
			buf.put((byte)(width % 256));
			buf.put((byte)(width / 256));
			buf.put((byte)(height % 256));
			buf.put((byte)(height / 256));

			buf.put((byte)0x31);
			buf.put(tempImageData);
			
			mConnectivityManager.write(buf.array());

		}
	}


	private void Album() {
		if(sdcardchecked(this)) { 
			Intent intent = new Intent(Intent.ACTION_PICK); 
			// Opens the image picker; the chosen image comes back in onActivityResult under
			// MESSAGE_ALBUM.
			intent.setType("vnd.android.cursor.dir/image");
			startActivityForResult(intent, Constants.MESSAGE_ALBUM); 
		} 
	}
	
	public boolean sdcardchecked(Activity activity) {										// SDCARD check
		String state = Environment.getExternalStorageState(); 
		boolean result = false;
		if(Environment.MEDIA_MOUNTED.equals(state)) { 
			result = true;
		}
		else {
			if (activity != null)
				Toast.makeText(this, "can't write to SDcard", Toast.LENGTH_SHORT).show(); 
		}
		return result;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode){
		case RESULT_OK:

			switch ( requestCode ){
			case Constants.MESSAGE_ALBUM:
				if(data!=null){
					Uri uri = data.getData();

					try {
						InputStream is = getContentResolver().openInputStream(uri);//Get Inputstream from the uri 
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = false;
						// Sample size 2 halves each dimension for the on-screen preview only; the
						// upload decodes mPath again at full size.
						opts.inSampleSize = 2;
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						
						Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
						is.close();
						mImageview.setImageBitmap(bm);
						
						ContentResolver cr = getContentResolver();
						// Looks up the file path behind the picked URI. If no row is found, mPath
						// keeps its previous value.
						Cursor c = cr.query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA },
											  null, null, null); 
						if ( c != null && c.getCount() != 0){
							c.moveToFirst();
							int iColumnIndex = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA );
							mPath = c.getString(iColumnIndex);
						}
						if (c != null) c.close();

					} catch (FileNotFoundException e) {
						Toast.makeText(this, "Invalid image source", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(this, "Invalid image source", Toast.LENGTH_SHORT).show();
					} catch (OutOfMemoryError e) {
						Toast.makeText(this, "The image size is too big", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			break;
		}
	}

	private void changeseekbarbrightness(int nbaseBright) {
		baseBright = nbaseBright;
		// Maps progress to preview alpha: progress 20 gives 90, progress 0 gives 50.
		mImageview.setAlpha(50+baseBright*2);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		changeseekbarbrightness(seekBar.getProgress());
		// The same progress becomes the level passed to the bitmap conversion on the next upload.
		mLevel = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Clearing readNVAddressInfo after finish keeps this screen from being treated as
			// waiting for a slot reply.
			setResult(Constants.MESSAGE_PRESSED_BACK_KEY);
			finish();
			Constants.readNVAddressInfo = false;
			break;
		}
		// Returns true for every key, so no key, not only Back, reaches the default handling.
		return true;
	}
	
	// A progress dialog still showing when this screen is destroyed would leak its window.
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(Constants.mProgressDialog != null){
			Constants.mProgressDialog.dismiss();
		    Constants.mProgressDialog = null;
		}
	}
}
