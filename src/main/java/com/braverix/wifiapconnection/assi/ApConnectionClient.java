/*
 * Runs each step of putting a box onto Wi-Fi through its hotspot: finding the hotspot in scan
 * results, joining it, sending Wi-Fi details over TCP, going back to a saved network, and waiting
 * on UDP until the box reports in. Each public start method takes a fresh request id and stores
 * the caller's callback under it, plus a state value for the looping tasks. It then runs the work
 * on its own thread and returns the id at once. Worker loops re-read their state each pass and
 * stop once it is gone, which is how cancelRequest, release and a delivered result end them.
 * Results reach callbacks through notifyUpLayer on the main thread, which also drops the request's
 * entries from all three maps.
 */
package com.braverix.wifiapconnection.assi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.braverix.wifiapconnection.ConnectWifiStateInfo;
import com.braverix.wifiapconnection.TranSportInfo;
import com.braverix.wifiapconnection.util.AsyncUdpReceiver;
import com.braverix.wifiapconnection.util.AsyncUdpSender;
import com.braverix.wifiapconnection.util.WifiSecurity;
import com.braverix.wifiapconnection.util.WifiUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApConnectionClient {
    private final static String TAG = "ApConnectionClient";
    private final static String LOGTAG = "ApConnectionClient";
    /**
     * All four timeouts are in milliseconds and are measured against System.currentTimeMillis()
     * from the start of each worker loop.
     */
    private final static int searchApTimeout = 30000;//搜索AP超时
    private final static int connectApTimeout = 120000;//Ap连接超时
    private final static int reconnectNormalTimeout = 40000;//重连普通Wifi超时时间
    private final static int checkBoxWifiStateTimeout = 50000;//检查盒子连接Wifi状态超时

    /**
     * Each worker thread compares its own stored state with one of these markers. The equal values
     * 3 do not clash, because states are keyed by request id and every loop reads only its own
     * entry.
     */
    private final static int SEARCH_STATE_SEARCHING = 1;
    private final static int CHECK_BOX_CONNECT_WIFI_STATE_RUNNING = 4;
    private final static int CONNECT_STATE_CONNECTING = 3;
    private final static int RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING = 3;

    /**
     * Holds the last id handed out; shared by all instances because it is static and only changed
     * under the class lock in generateId.
     */
    private static int increment_id = 0;

    private Context context;
    private Handler mHandler;

    /**
     * The three maps are keyed by request id; a missing entry means the request has finished or
     * been cancelled. All three are set to null by release, and every helper below checks for
     * that.
     */
    private Map<Integer, ApConnectionNotifyCallbk> mCallbkMap;
    private Map<Integer, Integer> mStateMap;
    private Map<Integer, Thread> mThreadMap;

    /**
     * A Wi-Fi scan is started here, so scan results may already exist when a search begins.
     */
    public ApConnectionClient(Context context, Handler handler) {
        this.context = context;
        WifiUtils.startScan(context);
        mCallbkMap = new HashMap<>();
        mThreadMap = new ConcurrentHashMap<>();
        mStateMap = new ConcurrentHashMap<>();
        Log.i(LOGTAG, "==>ApConnectionClient::init<>::");
        mHandler = handler;
    }

    /**
     * Returns the request id at once; exactly one of SEARCH_HAVE_AP or SEARCH_NOT_HAVE_AP follows
     * unless the request is cancelled or released first.
     */
    public int startSearchAp(final ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        final int requestId = generateId();
        addCallBack(requestId, apConnectionNotifyCallbk);
        addState(requestId, SEARCH_STATE_SEARCHING);

        final Thread t = new Thread() {
            @Override
            public void run() {
                WifiUtils.startScan(context);
                try {
                    // Gives the first scan time to finish before results are checked; the 30 s
                    // search timeout is counted only from after this pause.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long tStart = System.currentTimeMillis();
                // Starting at 0 makes the first pass through the rescan check below fire right
                // away, then about every 3 s. Example: with 1 s sleeps, rescans happen on passes
                // 1, 4, 7 and so on.
                long lastScanTime = 0;
                while (true) {
                    Integer state = ApConnectionClient.this.getState(requestId);
                    Log.i(LOGTAG, "startSearchAp() : state = " + state);
                    // A null state means cancelRequest, release or an earlier notification removed
                    // this request, so the thread ends quietly without calling back.
                    if (state == null || state != SEARCH_STATE_SEARCHING) {
                        return;
                    }
                    boolean haveAp = WifiUtils.searchWifi(context, "alex-ap");
                    Log.i(LOGTAG, "startSearchAp() : haveAp = " + haveAp);
                    if (haveAp) {
                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEARCH_HAVE_AP, null);
                        return;
                    }
                    long tMill = System.currentTimeMillis();
                    long span0 = tMill - tStart;
                    Log.i(LOGTAG, "startSearchAp() : timeDiff = " + span0);
                    if (span0 >= searchApTimeout) {
                        Log.i(LOGTAG, "==>ApConnectionClient::startSearchAp():: not have ap");
                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEARCH_NOT_HAVE_AP, null);
                        return;
                    }
                    Log.i(LOGTAG, "==>ApConnectionClient::startSearchAp():: Searching wait");
                    try {
                        // cancelRequest interrupts this sleep. The exception is only logged, and
                        // the loop then finds the state gone at its next check and returns.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    tMill = System.currentTimeMillis();
                    if (tMill - lastScanTime >= 3000) {
                        lastScanTime = tMill;
                        WifiUtils.startScan(context);
                        Log.i(LOGTAG, "==>ApConnectionClient::startSearchAp():: start scan");
                    }
                }
            }
        };
        addThread(requestId, t);
        t.start();
        return requestId;
    }


    /**
     * Removing the callback first means any result still being produced, or already posted, finds
     * no callback and is dropped. Removing the state stops the polling loops at their next check.
     * The interrupt wakes a thread that is sleeping; sendWifiInfoToBox keeps no state, so for it
     * only the callback removal matters.
     */
    public void cancelRequest(int requestId) {
        Log.i(LOGTAG, "==>ApConnectionClient::cancelRequest::requestId:" + requestId);
        removeCallBack(requestId);
        removeState(requestId);
        Thread t = removeThread(requestId);
        if (t != null)
            t.interrupt();//中断线程
    }


    /**
     * Asks the system to join the hotspot with the cipher type read from its scan result. If that
     * request is refused, CONNECT_AP_OPERATE_FAIL is posted and no thread or state is created.
     * Otherwise a thread polls once a second until the link is up or 120 s pass.
     */
    public int startConnectAp(final ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        final int requestId = generateId();
        addCallBack(requestId, apConnectionNotifyCallbk);
        int encrpytType = WifiSecurity.getCipherTypeFromScanResult(context, "alex-ap");
        Log.i(LOGTAG, "startConnectAp() : encrpytType = " + encrpytType);
        boolean connect_ap_online = WifiUtils.connectWifi(context, mHandler, "alex-ap",
                "12345678", encrpytType);
        Log.i(LOGTAG, "startConnectAp() : connectOptSuccess = " + connect_ap_online);
        if (!connect_ap_online) {
            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_OPERATE_FAIL, null);
        } else {
            // The state must be stored before the thread starts, because the loop's first check
            // treats a missing state as cancelled.
            addState(requestId, CONNECT_STATE_CONNECTING);
            Thread t = new Thread() {
                @Override
                public void run() {
                    long tStart = System.currentTimeMillis();
                    while (true) {
                        Integer state = ApConnectionClient.this.getState(requestId);
                        Log.i(LOGTAG, "startConnectAp() : state = " + state);
                        if (state == null || state != CONNECT_STATE_CONNECTING) {
                            return;
                        }
                        boolean connectSuccess = WifiUtils.isConnectWifi(context, "alex-ap");
                        Log.i(LOGTAG, "startConnectAp() : connectSuccess = " + connectSuccess);
                        if (connectSuccess) {
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_SUCCESS, null);
                            return;
                        }
                        long tMill = System.currentTimeMillis();
                        long span0 = tMill - tStart;
                        // Only reached while not yet connected; a connection found on the same
                        // pass wins over the timeout.
                        if (span0 >= connectApTimeout) {
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_AP_TIMEOUT, null);
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            t.start();
            addThread(requestId, t);
        }
        return requestId;
    }

    /**
     * Forgets the hotspot's saved configuration and asks to join the given saved network. It
     * returns only whether that request was accepted and does not wait for the link.
     */
    public boolean reConnectNormalWifiNotCheck(String connect_normal_wifi, int netWorkId) {
        Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifiNotCheck():: connect_normal_wifi:"
                + connect_normal_wifi + ";netWorkId:" + netWorkId);
        WifiUtils.removeWifiConfiguration(context, "alex-ap");
        return WifiUtils.connectToConfigredWifi(context, connect_normal_wifi, netWorkId);
    }

    /**
     * Same removal and join request as reConnectNormalWifiNotCheck, but then polls once a second
     * until the named network is connected or 40 s pass. The outcome is reported through the
     * callback.
     */
    public int reConnectNormalWifi(final String connect_normal_wifi, int netWorkId, final ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        final int requestId = generateId();
        addCallBack(requestId, apConnectionNotifyCallbk);
        Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi():: connect_normal_wifi:"
                + connect_normal_wifi + ";netWorkId:" + netWorkId);
        WifiUtils.removeWifiConfiguration(context, "alex-ap");
        final boolean connectOptSuccess = WifiUtils.connectToConfigredWifi(context, connect_normal_wifi, netWorkId);
        if (!connectOptSuccess) {
            Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi():: connect_normal_wifi_operate_fail");
            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_OPERATE_FAIL, null);
        } else {
            addState(requestId, RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING);
            final Thread t = new Thread() {
                @Override
                public void run() {
                    long tStart = System.currentTimeMillis();
                    while (true) {
                        Integer state = ApConnectionClient.this.getState(requestId);
                        if (state == null || state != RE_CONNECT_NORMAL_WIFI_STATE_CONNECTING) {
                            Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi():: connect normal wifi stoped");
                            return;
                        }
                        // Success is judged by the network name passed in, not by netWorkId.
                        boolean connectSuccess = WifiUtils.isConnectWifi(context, connect_normal_wifi);
                        if (connectSuccess) {
                            Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi()::connect_normal_wifi success");
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_SUCCESS, null);
                            return;
                        }
                        long tMill = System.currentTimeMillis();
                        long span0 = tMill - tStart;
                        if (span0 >= reconnectNormalTimeout) {
                            Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi():: connect_normal_wifi timeout");
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CONNECT_NORMAL_WIFI_TIMEOUT, null);
                            return;
                        }
                        Log.i(LOGTAG, "==>ApConnectionClient::reConnectNormalWifi():: connect_normal_wifi wait");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            t.start();
            addThread(requestId, t);
        }
        return requestId;
    }


    /**
     * Opens a TCP connection to the box on port 9099 and sends optionally one length-prefixed JSON
     * frame, then reads one frame back. No state entry is made, so the thread runs to its end even
     * after cancelRequest; only the callback is dropped.
     */
    public int sendWifiInfoToBox(final boolean isSendData,final TranSportInfo tranSportInfo, ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        final int requestId = generateId();
        addCallBack(requestId, apConnectionNotifyCallbk);
        final Thread t = new Thread() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    // Sets the read timeout, so a box that never answers ends in
                    // SocketTimeoutException and SEND_WIFI_INFO_REV_TIMEOUT rather than blocking
                    // forever.
                    socket.setSoTimeout(socketRevTimeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any failure to connect within socketConnTimeout, not only a timeout, is
                    // reported as SEND_WIFI_INFO_CONN_TIMEOUT.
                    socket.connect(new InetSocketAddress(boxApHost, 9099), socketConnTimeout);
                } catch (Exception e) {
                    Log.e(TAG, "sendWifiInfoToBox() : Exception = " + e);
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_CONN_TIMEOUT, null);
                    return;
                }
                DataOutputStream dos = null;
                DataInputStream dis = null;
                ByteArrayOutputStream baos = null;
                try {
                    Log.i(TAG, "sendWifiInfoToBox() : isSendData = " + isSendData);
                    // With isSendData false nothing is written, and the call only waits for a
                    // reply frame from the box.
                    if(isSendData){
                        String sendString = new Gson().toJson(tranSportInfo);
                        Log.i(TAG, "sendWifiInfoToBox() : jsonStr = " + sendString);
                        byte[] sendByte = sendString.getBytes("UTF-8");
                        dos = new DataOutputStream(socket.getOutputStream());
                        // Frame layout is a 4-byte big-endian length, then the UTF-8 bytes.
                        // Example: a 57-byte JSON string goes out as 00 00 00 39 followed by the
                        // 57 bytes.
                        dos.writeInt(sendByte.length);
                        dos.write(sendByte);
                        dos.flush();
                    }
                    dis = new DataInputStream(socket.getInputStream());
                    // Reads the reply's length prefix, which has the same framing as the request.
                    int revDataLen = dis.readInt();
                    baos = new ByteArrayOutputStream();
                    byte[] revBuffer = new byte[1024];
                    int len = 0;
                    int tempLen = 0;
                    // Reads in 1024-byte chunks until at least revDataLen bytes have arrived or
                    // the stream ends. Extra bytes in the last chunk are cut off by the String
                    // constructor below.
                    while ((len = dis.read(revBuffer)) != -1) {
                        baos.write(revBuffer, 0, len);
                        tempLen += len;
                        if (tempLen >= revDataLen) {
                            break;
                        }
                    }
                    baos.flush();
                    // If the stream ended with fewer than revDataLen bytes, this constructor
                    // throws, and the outer catch reports SEND_WIFI_INFO_OTHER_EXCEPTION.
                    String revString = new String(baos.toByteArray(), 0, revDataLen);
                    Log.i(TAG, "sendWifiInfoToBox() : revString = " + revString);
                    try {//service send data error,so rev data error
                        TranSportInfo revTranSportInfo = new Gson().fromJson(revString, TranSportInfo.class);
                        // Only a parsed reply whose state code equals STATE_CODE_OK is passed up
                        // as success, with the reply object. Any other code, or JSON that fails to
                        // parse, gives SEND_WIFI_INFO_DATA_ERROR with no object.
                        if(revTranSportInfo.getStateCode() == TranSportInfo.STATE_CODE_OK)
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_SUCCESS, revTranSportInfo);
                        else
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_DATA_ERROR, null);
                        Log.i(LOGTAG, "==>ApConnectionClient::sendWifiInfoToBox()::rev obj:" + revTranSportInfo);
                    }catch (Exception e){
                        e.printStackTrace();
                        notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_DATA_ERROR, null);
                        Log.e(LOGTAG, "==>ApConnectionClient::sendWifiInfoToBox()::rev data error:");
                    }
                } catch (SocketTimeoutException e) {
                    Log.e(LOGTAG, "==>ApConnectionClient::sendWifiInfoToBox():: rev timeout");
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_REV_TIMEOUT, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(LOGTAG, "==>ApConnectionClient::sendWifiInfoToBox():: other exception");
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.SEND_WIFI_INFO_OTHER_EXCEPTION, null);
                } finally {
                    // Each close sits in its own empty catch. A stream that was never opened is
                    // null here, and its close throws NullPointerException, which is swallowed so
                    // the other closes still run.
                    try {
                        dos.close();
                    } catch (Exception e2) {
                    }
                    try {
                        dis.close();
                    } catch (Exception e2) {
                    }
                    try {
                        baos.close();
                    } catch (Exception e2) {

                    }
                }
                // The socket is closed after the finally block. This line is reached on every path
                // that got past connect, because all exceptions inside are caught above.
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        addThread(requestId, t);
        return requestId;
    }

    /**
     * Shortcut that always sends the given info before reading the reply.
     */
    public int sendWifiInfoToBox(TranSportInfo tranSportInfo, ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        return sendWifiInfoToBox(true, tranSportInfo, apConnectionNotifyCallbk);
    }

    /**
     * Two phases on one thread, with a 500 ms pause between passes. First it listens for UDP
     * broadcasts on port 20000 until a JSON message with the same box serial and a non-empty box
     * address arrives, or 50 s pass. Then it sends a status message to that address by unicast
     * through the sender once a second, and after five rounds reports
     * CHECK_BOX_CONNECT_WIFI_STATE_OK with the serial.
     */
    public int checkBoxConnectWifiState(final String boxSn, final ApConnectionNotifyCallbk apConnectionNotifyCallbk) {
        if (TextUtils.isEmpty(boxSn)) {
            Log.e(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: boxSn is null");
            apConnectionNotifyCallbk.onEvent(ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR, "boxSn is null");
            // Ids start at 1, so 0 never names a real request. On this path the callback is
            // invoked directly on the caller's thread, not posted to the main thread.
            return 0;
        }
        final int requestId = generateId();
        addCallBack(requestId, apConnectionNotifyCallbk);
        Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: boxSn:" + boxSn);
        addState(requestId, CHECK_BOX_CONNECT_WIFI_STATE_RUNNING);

        final int taskRequestId = requestId;

        final Thread t = new Thread() {
            @Override
            public void run() {
                long tStart = System.currentTimeMillis();
                long lastSendTime = 0;
                // A null ip means the first phase is still running. Once set, ip is never cleared,
                // so the loop stays in the sending phase.
                InetAddress ip = null;
                AsyncUdpReceiver asyncUdpReceiver = null;
                AsyncUdpSender asyncUdpSender = null;

                try {
                    asyncUdpReceiver = new AsyncUdpReceiver(context, broadcastReceivePort);
                    asyncUdpSender = new AsyncUdpSender(singleCastSendPort);
                    ArrayList<ByteBuffer> recvBufferList = new ArrayList<ByteBuffer>();
                    int checkCount = 0;
                    while (true) {
                        Integer state = ApConnectionClient.this.getState(taskRequestId);
                        if (state == null || state != CHECK_BOX_CONNECT_WIFI_STATE_RUNNING) {
                            closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                            Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: check task stoped 1");
                            return;
                        }
                        // The receiver is closed and nulled on the first sending pass, so the
                        // receiving block below is skipped from then on. This also frees the
                        // listening port.
                        if (ip != null && asyncUdpSender != null) {
                            if (asyncUdpReceiver != null)
                                asyncUdpReceiver.close();
                            asyncUdpReceiver = null;
                            if (asyncUdpSender.isClosed()) {
                                closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                                Log.e(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: sender is closed:");
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, "sender is closed");
                                return;
                            }
                            // lastSendTime starts at 0, so the first round goes out immediately.
                            // With 500 ms sleeps, later rounds fall about 1 to 1.5 s apart, so
                            // five rounds (ten datagrams) finish a few seconds after the box's
                            // address is known.
                            if ((System.currentTimeMillis() - lastSendTime) >= 1000) {
                                ConnectWifiStateInfo connectWifiState = new ConnectWifiStateInfo();
                                connectWifiState.setBoxSn(boxSn);
                                connectWifiState.setErrorCode(810);
                                connectWifiState.setAssistantIp(getLocalAddress());
                                // The same message is sent twice per round, so the box can still
                                // get it if one datagram is lost.
                                asyncUdpSender.send(new Gson().toJson(connectWifiState).getBytes(), ip);
                                asyncUdpSender.send(new Gson().toJson(connectWifiState).getBytes(), ip);
                                Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: ip:" + ip + ";send data:" +
                                        new Gson().toJson(connectWifiState));
                                lastSendTime = System.currentTimeMillis();
                                checkCount++;
                                // After the fifth round the task ends as OK. No reply from the box
                                // is awaited in this phase.
                                if (checkCount >= 5) {
                                    closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                                    Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: send data complete:");
                                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_OK, boxSn);
                                    return;
                                }
                            }
                        }
                        // State is checked again so that a cancel during the send phase stops the
                        // task before it blocks on receiving.
                        state = ApConnectionClient.this.getState(taskRequestId);
                        if (state == null || state != CHECK_BOX_CONNECT_WIFI_STATE_RUNNING) {
                            closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                            Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState():: check task stoped 2");
                            return;
                        }
                        if (ip == null && asyncUdpReceiver != null) {
                            if (asyncUdpReceiver.isClosed()) {
                                closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                                Log.e(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState()::  receiver is closed:");
                                notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, "receiver is closed");
                                return;
                            }
                            // The returned count is used as the number of filled buffers at the
                            // head of recvBufferList.
                            int recvPacketSize = asyncUdpReceiver.receiver(recvBufferList);
                            Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState()::receive packet size:"
                                    + recvPacketSize);
                            for (int i = 0; i < recvPacketSize; i++) {
                                ByteBuffer byteBuffer = recvBufferList.get(i);
                                // After the receiver writes into a buffer, its position marks how
                                // many bytes were written, so the payload is array bytes 0 up to
                                // position.
                                int len = byteBuffer.position();
                                byte[] jsonDataByte = byteBuffer.array();
                                String jsonData = new String(jsonDataByte, 0, len);
                                Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState()::receive json Data:" + jsonData);
                                try {
                                    ConnectWifiStateInfo revConnectWifiStateInfo = new Gson().fromJson(jsonData, ConnectWifiStateInfo.class);
                                    // Messages for another serial, with no box address, or with
                                    // bad JSON are skipped. The first match stops the scan of this
                                    // batch.
                                    if (boxSn.equals(revConnectWifiStateInfo.getBoxSn()) && !TextUtils.isEmpty(revConnectWifiStateInfo.getBoxIp())) {
                                        ip = InetAddress.getByName(revConnectWifiStateInfo.getBoxIp());
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Every buffer is cleared, matched or not, so the next receive call
                            // starts writing each one from position 0.
                            for (ByteBuffer buffer : recvBufferList) {
                                buffer.clear();
                            }
                        }

                        long tEnd = System.currentTimeMillis();
                        long span0 = tEnd - tStart;
                        // The 50 s timeout applies only while no box address is known; the sending
                        // phase always ends through the five-round count or an error.
                        if (ip == null && span0 >= checkBoxWifiStateTimeout) {
                            Log.i(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState()::check task timeout");
                            closeUdpSocket(asyncUdpReceiver, asyncUdpSender);
                            notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT, null);
                            return;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any exception in either phase, such as failing to open a UDP port, is passed
                    // up as CHECK_BOX_CONNECT_WIFI_STATE_ERROR with the exception text.
                    e.printStackTrace();
                    notifyUpLayer(requestId, ApConnectionNotifyCallbk.CHECK_BOX_CONNECT_WIFI_STATE_ERROR, e + "");
                    Log.e(LOGTAG, "==>ApConnectionClient::checkBoxConnectWifiState()::runtimeException:" + e);
                } finally {
                    if (asyncUdpSender != null)
                        asyncUdpSender.close();
                    if (asyncUdpReceiver != null)
                        asyncUdpReceiver.close();
                }
            }

            // Shared by the early-exit paths of this task; a null argument is skipped, which
            // matters after the receiver has been nulled in the sending phase.
            private void closeUdpSocket(AsyncUdpReceiver receiver, AsyncUdpSender sender) {
                if (sender != null)
                    sender.close();
                if (receiver != null)
                    receiver.close();
            }
        };
        t.start();
        addThread(requestId, t);
        return requestId;
    }

    /**
     * After this call every map is null, so the add helpers do nothing and the get and remove
     * helpers return null. Running threads are not interrupted: they stop at their next state
     * check, and results already posted find no callback.
     */
    public synchronized void release() {
        if (mCallbkMap != null)
            mCallbkMap.clear();
        mCallbkMap = null;
        if (mStateMap != null)
            mStateMap.clear();
        mStateMap = null;
        if (mThreadMap != null)
            mThreadMap.clear();
        mThreadMap = null;
    }

    /**
     * Several results may be posted for one id, such as a result racing a cancel. Because the
     * callback is removed on the main thread before it is called, at most one of them reaches the
     * caller.
     */
    private synchronized void notifyUpLayer(final int requestId, final int type, final Object obj) {
        //post to main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // State and thread entries are cleared together with the callback, so the id
                // leaves every map once its result is handled.
                ApConnectionNotifyCallbk c = removeCallBack(requestId);
                removeState(requestId);
                removeThread(requestId);
                if (c != null) {
                    c.onEvent(type, obj);
                }
            }
        });
    }

    private void addCallBack(int requestId, ApConnectionNotifyCallbk orderNotifyCallbk) {
        if (mCallbkMap != null)
            mCallbkMap.put(requestId, orderNotifyCallbk);
    }

    private ApConnectionNotifyCallbk removeCallBack(int requestId) {
        return (mCallbkMap == null) ? null : mCallbkMap.remove(requestId);
    }

    private void addState(int requestId, int state) {
        if (mStateMap != null)
            mStateMap.put(requestId, state);
    }

    private Integer removeState(int requestId) {
        return (mStateMap == null) ? null : mStateMap.remove(requestId);
    }

    private Integer getState(int requestId) {
        return (mStateMap == null) ? null : mStateMap.get(requestId);
    }

    private void addThread(int requestId, Thread t) {
        if (mThreadMap != null)
            mThreadMap.put(requestId, t);
    }

    private Thread removeThread(int requestId) {
        return (mThreadMap == null) ? null : mThreadMap.remove(requestId);
    }

    private Thread getThread(int requestId) {
        return (mThreadMap == null) ? null : mThreadMap.get(requestId);
    }

    private ApConnectionNotifyCallbk getCallBack(int requestId) {
        return (mCallbkMap == null) ? null : mCallbkMap.get(requestId);
    }

    /**
     * Returns the device's current Wi-Fi IPv4 address as dotted text, or the all-zero address if
     * any step throws, for example when no WifiManager is available.
     */
    private String getLocalAddress() {
        String ip = "0.0.0.0";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            // The int is read with its lowest byte as the first octet. Example: 0x04030201 becomes
            // bytes 01 02 03 04 and the text 1.2.3.4.
            byte[] bytes = new byte[]{(byte) (ipAddress & 0xFF), (byte) ((ipAddress >> 8) & 0xFF),
                    (byte) ((ipAddress >> 16) & 0xFF), (byte) ((ipAddress >> 24) & 0xFF)};
            ip = InetAddress.getByAddress(bytes).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Pre-increment makes the first id 1. Being static and synchronized, ids stay unique across
     * every instance in the process until the int wraps around.
     */
    private static synchronized int generateId() {
        return ++increment_id;
    }


    /**
     * Event codes delivered to a request's callback, at most once per request. obj holds the reply
     * TranSportInfo for SEND_WIFI_INFO_SUCCESS, the box serial for
     * CHECK_BOX_CONNECT_WIFI_STATE_OK, and a message string for the check-state error codes; every
     * other code passes null.
     */
    public interface ApConnectionNotifyCallbk {
        int SEARCH_HAVE_AP = 1;
        int SEARCH_NOT_HAVE_AP = 2;

        int CONNECT_AP_OPERATE_FAIL = 3;
        int CONNECT_AP_SUCCESS = 4;
        int CONNECT_AP_TIMEOUT = 5;

        int CONNECT_NORMAL_WIFI_OPERATE_FAIL = 6;
        int CONNECT_NORMAL_WIFI_SUCCESS = 7;
        int CONNECT_NORMAL_WIFI_TIMEOUT = 8;

        int SEND_WIFI_INFO_SUCCESS = 9;
        int SEND_WIFI_INFO_CONN_TIMEOUT = 10;
        int SEND_WIFI_INFO_REV_TIMEOUT = 11;
        int SEND_WIFI_INFO_DATA_ERROR = 12;
        int SEND_WIFI_INFO_OTHER_EXCEPTION = 13;

        int CHECK_BOX_CONNECT_WIFI_STATE_OK = 14;
        int CHECK_BOX_CONNECT_WIFI_STATE_ERROR = 15;
        int CHECK_BOX_CONNECT_WIFI_STATE_TIMEOUT = 16;
        int CHECK_BOX_CONNECT_WIFI_STATE_DATA_ERROR = 17;

        void onEvent(final int type, Object obj);
    }

    // the box's address on its own hotspot; the setting "wifiap.box.host" points it elsewhere (tests: loopback)
    static String boxApHost = System.getProperty("wifiap.box.host", "192.168.43.1");
    /**
     * UDP port where the first phase of checkBoxConnectWifiState listens for the box's broadcast.
     */
    private static final int broadcastReceivePort = 20000;
    /**
     * UDP port used to build the sender in the second phase of checkBoxConnectWifiState.
     */
    private static final int singleCastSendPort = 10001;
    /**
     * Milliseconds allowed for the TCP connect in sendWifiInfoToBox before it reports
     * SEND_WIFI_INFO_CONN_TIMEOUT.
     */
    private static final int socketConnTimeout = 5000;
    /**
     * Read timeout in milliseconds for the reply in sendWifiInfoToBox.
     */
    private static final int socketRevTimeout = 10000;
    private static final int sendSingleCastTime = 5;
    private static final int sendSingleCastTimeSpan = 1000;
}
