/*
 * Holds, in one lazily created shared instance, the objects that MessageHandler reads on every
 * message: the connection, printer object, context, fragment manager, handler and USB receiver,
 * plus the connected flag. Setters only replace references, so later messages see whatever was set
 * last.
 */
package com.zebra.zebraZQ110.handler;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.widget.ImageButton;

import com.zebra.zebraZQ110.connectivity.ConnectivityManager;
import com.zebra.zebraZQ110.printer.Printer;

public class ServerHandler {
	
	private static ServerHandler mServerHandler = null;
	
	public ConnectivityManager mConnectivityManager;
	public Printer mPrinter;
	public Handler mHandler;
	/**
	 * MessageHandler sets this true on STATE_CONNECTED and false on STATE_NONE.
	 */
	public boolean mIsConnected;
	public Context mContext;
	public BroadcastReceiver mUsbReceiver;
	public FragmentManager mFragmentManager;
	public boolean mIsVisibleButton;
	public ImageButton mNv, mVmsm, mFw;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ServerHandler getInstence(){
		if (mServerHandler == null){
			mServerHandler = new ServerHandler();
		}
		return mServerHandler;
	}
	
	public Handler getHandler(){
		return mHandler;
	}
	
	public void setHandler(Handler mhandler){
		this.mHandler = mhandler;
	}
	
	public ConnectivityManager getConnectivityManager(){
		return this.mConnectivityManager;
	}
	
	public void setConnectivityManager(ConnectivityManager mConnectivityManager){
		this.mConnectivityManager = mConnectivityManager;
	}
	
	public Printer getPrinterObject(){
		return this.mPrinter;
	}
	
	public void setPrinterObject(Printer mPrinter){
		this.mPrinter = mPrinter;
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public void setContext(Context context){
		mContext = context;
	}
	
	public FragmentManager getFragmentManager(){
		return this.mFragmentManager;
	}
	
	public void setFragmentManager(FragmentManager fm){
		this.mFragmentManager = fm;
	}
	
	public boolean getIsConnected(){
		return this.mIsConnected;
	}
	
	public void setIsConnected(boolean isConnected){
		this.mIsConnected = isConnected;
	}
	
	public void SetUsbReceiver(BroadcastReceiver usbreceiver){
		mUsbReceiver = usbreceiver;
	}
	
	public BroadcastReceiver getUsbReceiver(){
		return mUsbReceiver;
	}
}
