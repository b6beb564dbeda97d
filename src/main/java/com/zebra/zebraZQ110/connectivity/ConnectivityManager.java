/*
 * Declares the operations each connection back end supplies: stop, get and set a state, find the
 * connection type, connect to an address, write bytes and stop reading.
 */
package com.zebra.zebraZQ110.connectivity;

public abstract class ConnectivityManager {

	// Debugging
    private String TAG = "Connectivity";
    private boolean D = false;

	public abstract void stop();

    public abstract int getState();

    public abstract void setState(int state);

	public abstract void findConnectionType();

	public abstract void connect(String connectionAddress);

	public abstract void write(byte[] data);

	public abstract void stopRead(boolean isInTimeout);

}
