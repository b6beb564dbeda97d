/*
 * Finds printers on the local network by UDP broadcast over two protocols. One listener thread per
 * protocol binds a fixed local port, starts a helper thread that keeps sending the search string,
 * and collects printer addresses from the replies into a shared set. A watcher thread waits on a
 * two-count latch until both listeners finish or the timeout passes. It then stops the loops,
 * releases the multicast lock if one was taken, and posts either the found addresses or an
 * empty-list message to the Handler.
 */
package com.zebra.zebraZQ110.connectivity;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zebra.zebraZQ110.utilities.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Call start() once; run() returns right after launching the threads, and the result only ever
 * arrives later as a Handler message.
 */
public final class BroadcastThread extends Thread {
    private static final boolean D = false;

    private static final String TAG = BroadcastThread.class.getSimpleName();

    /**
     * Each protocol pairs the port requests are sent to, the port the reply socket binds, and a
     * request and reply prefix; DatagramSocketThread picks one set by its flag.
     */
    private static final int WLAN_REMOTE_PORT = 3337;
    private static final int WLAN_LOCAL_PORT = 9000;
    private static final String WLAN_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
    private static final String WLAN_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";

    private static final int LAN_REMOTE_PORT = 48781;
    private static final int LAN_LOCAL_PORT = 48780;
    private static final String LAN_SEARCH_REQUEST = "FIND";
    private static final String LAN_SEARCH_RESPONSE = "IMIN";

    private Context mContext;
    private final Handler mHandler;
    private WifiManager.MulticastLock mMulticastLock;
    private Set<String> mIpAdressSet;

    private DatagramSocketThread mWlanDatagramSocketThread;
    private DatagramSocketThread mLanDatagramSocketThread;

    private final int mTimeout;

    /**
     * Counted down once by each listener when its receive loop ends, so it reaches zero only when
     * both are done.
     */
    private final CountDownLatch mCountDownLatch = new CountDownLatch(2);

    public BroadcastThread(Context context,  Handler handler, int timeout) {
        mContext = context;
        mHandler = handler;
        mTimeout = timeout;
        // Both listener threads add to the set while the watcher reads it.
        mIpAdressSet = Collections.synchronizedSet(new HashSet<String>());
    }

    public void run() {
        // The lock is taken only on API 10 and below; on later versions mMulticastLock stays null,
        // which the watcher checks before releasing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mMulticastLock = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE))
                    .createMulticastLock("MulticastLock");

            mMulticastLock.acquire();
        }

        mWlanDatagramSocketThread = new DatagramSocketThread(
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE),
                true);
        mWlanDatagramSocketThread.start();

        mLanDatagramSocketThread = new DatagramSocketThread(
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE),
                false);
        mLanDatagramSocketThread.start();

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Returns when both listeners have counted down or after mTimeout ms,
                    // whichever comes first; the result is posted either way.
                    mCountDownLatch.await(mTimeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Setting mStop ends the send and receive loops at their next check; interrupt can
                // also wake a listener from its 1 ms sleep.
                mWlanDatagramSocketThread.mStop = true;
                mLanDatagramSocketThread.mStop = true;

                mWlanDatagramSocketThread.interrupt();
                mWlanDatagramSocketThread = null;

                mLanDatagramSocketThread.interrupt();
                mLanDatagramSocketThread = null;

                if (mMulticastLock != null) mMulticastLock.release();

                // The set keeps each address string once, so one printer answering on both
                // protocols with the same address gives a single array entry.
                if (mIpAdressSet.size() > 0) {
                    Message msg = mHandler.obtainMessage(Constants.MESSAGE_NETWORK_DEVICE_SET);
                    if (D) Log.d(TAG, "mIpAdressSet " + mIpAdressSet);
                    String[] arrPairedPrinters = mIpAdressSet.toArray(new String[mIpAdressSet.size()]);
                    if (D)
                        Log.d(TAG, "mIpAdressSet 2 array index0:" + arrPairedPrinters[0] + " index1:" + arrPairedPrinters[1]);

                    Bundle bundle = new Bundle();
                    bundle.putStringArray(Constants.KEY_STRING_DEVICE_LIST, arrPairedPrinters);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    if (D) Log.d(TAG, "There is no printer found in internet(broadcast)!");
                    mHandler.obtainMessage(Constants.MESSAGE_DEVICE_LIST_NULL).sendToTarget();
                }

            }
        }).start();

    }

    /**
     * Holds one protocol's ports and request string; run binds the local port, starts the sender
     * and then blocks in the receive loop until mStop or a receive timeout.
     */
    private class DatagramSocketThread extends Thread {

        final int mLocalPort;
        final int mRemotePort;
        final String mSearchRequest;

        final WifiManager mWifi;

        /**
         * Written by the watcher thread and read by the sender and receive loops on other threads,
         * hence volatile.
         */
        volatile boolean mStop;

        DatagramSocketThread(WifiManager wifi, boolean mConnectWlan) {

            if(mConnectWlan) {
                mLocalPort = WLAN_LOCAL_PORT;
                mRemotePort = WLAN_REMOTE_PORT;
                mSearchRequest = WLAN_SEARCH_REQUEST;

                setName("WLAN search thread");
            } else {
                mLocalPort = LAN_LOCAL_PORT;
                mRemotePort = LAN_REMOTE_PORT;
                mSearchRequest = LAN_SEARCH_REQUEST;

                setName("LAN search thread");
            }

            mWifi = wifi;
        }

        public void run() {
            if(D) Log.d(TAG, getName() + " started");

            DatagramSocket datagramSocket = null;

            try {
                // If binding or setting an option fails, the thread returns without counting down
                // the latch, so the watcher waits out the full timeout.
                datagramSocket = new DatagramSocket(mLocalPort);
                datagramSocket.setBroadcast(true);
                // Each receive waits at most mTimeout ms; a quiet period that long ends the loop
                // through SocketTimeoutException.
                datagramSocket.setSoTimeout(mTimeout);
            } catch (SocketException e) {
                e.printStackTrace();

                if(datagramSocket != null) {
                    datagramSocket.close();
                }

                return;
            }

            try {
                // The sender runs on its own thread, so this returns at once and the receive loop
                // starts right away on the same socket.
                sendDiscoveryRequest(datagramSocket);
                listenForResponses(datagramSocket);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(datagramSocket != null) {
                datagramSocket.close();
            }

            if(D) Log.d(TAG, getName() + " stopped");
        }

        private void sendDiscoveryRequest(final DatagramSocket socket) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sends a round about every millisecond until the watcher sets mStop; a failed
                    // send is printed and the next round tries again.
                    while (!mStop) {

                        if(D) Log.d(TAG, "Request message to search printers");

                        try {
                            InetAddress broadcastAddress = getBroadcastAddress();
                            // With no DHCP info there is no subnet broadcast; only the fixed
                            // address below is asked.
                            if (broadcastAddress != null) {
                                DatagramPacket datagramPacket = new DatagramPacket(mSearchRequest.getBytes(),
                                        mSearchRequest.getBytes().length, broadcastAddress, mRemotePort);
                                socket.send(datagramPacket);
                                if(D) Log.d(TAG, "Request message was sent to address: " + broadcastAddress.toString() + " port: " + mRemotePort);
                            }

                            // Each round goes both to the computed subnet broadcast and to the
                            // fixed address set in Constants, the limited broadcast by default.
                            InetAddress broadcastAddress1 = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
                            DatagramPacket datagramPacket1 = new DatagramPacket(mSearchRequest.getBytes(),
                                    mSearchRequest.getBytes().length, broadcastAddress1, mRemotePort);
                            socket.send(datagramPacket1);
                            if(D) Log.d(TAG, "Request message was sent to address: " + broadcastAddress1.toString() + " port: " + mRemotePort);

                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Thread.sleep function can throw InterruptedException hence we should handle it
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }

        /**
         * Returns null when WifiManager gives no DHCP info, which makes the sender skip the subnet
         * broadcast.
         */
        private InetAddress getBroadcastAddress() throws IOException {
            DhcpInfo dhcp = mWifi.getDhcpInfo();
            if (dhcp != null) {
                int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
                byte[] quads = new byte[4];
                for (int k = 0; k < 4; k++)
                    quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
                if (D)
                    Log.i(TAG, "broadcast address: " + broadcast + " quams bytes:" + quads.length);
                return InetAddress.getByAddress(quads);
            }
            return null;
        }

        private void listenForResponses(DatagramSocket socket) throws IOException {
            long customStartTime = System.currentTimeMillis();
            // One 1024-byte buffer is reused for every packet; a longer payload is cut to this
            // size.
            byte[] buf = new byte[1024];

            try {
                while (!mStop) {

                    if(D) Log.d(TAG, "Waiting for response: " + buf);
                    DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                    socket.receive(datagramPacket);
                    byte[] data = datagramPacket.getData();
                    int len = datagramPacket.getLength();
                    // Copying only getLength bytes keeps bytes left over from an earlier, longer
                    // packet out of the parse.
                    byte[] cData = Arrays.copyOfRange(data, 0, len);
                    if(D) Log.d(TAG, "Response: " + cData);

                    InetSocketAddress inetSocketAddress = (InetSocketAddress) datagramPacket
                            .getSocketAddress();
                    InetAddress address = inetSocketAddress.getAddress();
                    // The printer address is read from the reply payload, not from the packet's
                    // source address.
                    parseResponse(cData, address);

                    // Thread.sleep function can throw InterruptedException hence we should handle it
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } finally {
                mCountDownLatch.countDown();
            }
        }

        private void parseResponse(byte[] data, InetAddress address) throws IOException {
            // Decodes with the platform charset only to test the prefix; the address bytes are
            // read from the raw array.
            String dataStr = new String(data);

            if(D) Log.d(TAG, "mIpAdressSet: " + dataStr);

            // A WLAN reply holds the address at bytes 24..27, so it needs at least 28 bytes.
            if (dataStr.startsWith(WLAN_SEARCH_RESPONSE) && data.length >= 28) {
                StringBuffer mDeviceIP = new StringBuffer();
                // Each byte is read unsigned with & 0xFF, so a byte 0xC0 prints as 192 rather than
                // -64.
                for (int i = 24; i < 28; i++) {
                    mDeviceIP.append(data[i] & 0xFF);
                    if (i < 27) {
                        mDeviceIP.append('.');
                    }
                }
                mIpAdressSet.add(mDeviceIP.toString());
                if (D)
                    Log.d(TAG, "Printer WLAN response was got from address: " + mDeviceIP.toString());
            } else if (dataStr.startsWith(LAN_SEARCH_RESPONSE) && data.length >= 14) {
                StringBuffer mDeviceIP = new StringBuffer();
                for (int i = 10; i < 14; i++) {
                    mDeviceIP.append(data[i] & 0xFF);
                    if (i < 13) {
                        mDeviceIP.append('.');
                    }
                }
                mIpAdressSet.add(mDeviceIP.toString());
                if (D)
                    Log.d(TAG, "Printer LAN response was got from address: " + mDeviceIP.toString());
            }
        }
    }
}
