package com.quanevio.nakamichi.caradio;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial link to the car's head unit: an RFCOMM socket (serial port profile) that carries each
 * CONTROL_REQ frame to the head unit and broadcasts each frame the head unit sends as
 * CONTROL_RSP. A frame is 00 N type id data... cs, where N counts the bytes after it, the checksum
 * included, and cs is the low byte of the sum of all bytes before it. CONTROL_RSP carries the
 * frame without its first byte, as PhilipsCarDeviceInteraction indexes it.
 */
public class BtMediaService extends Service {
    private static final String TAG = "BtMediaService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String CONTROL_REQ = "com.coordiwise.BtMedia.CONTROL_REQ";
    private static final String CONTROL_RSP = "com.coordiwise.BtMedia.CONTROL_RSP";
    private static final String BT_CONNECT_STATUS = "com.coordiwise.BtMedia.BT_CONNECT_STATUS";
    private static final String BT_DISCONNECT_REQ = "com.coordiwise.BtMedia.BT_DISCONNECT_REQ";
    private static final String BT_QUIT_DISCONNECT_REQ = "com.coordiwise.BtMedia.BT_QUIT_DISCONNECT_REQ";
    private static final String BT_SET_AGAV = "com.coordiwise.BtMedia.BT_SET_AGAV";
    private static final String BT_HFP_STATUS = "com.coordiwise.BtMedia.BT_HFP_STATUS";
    private static final String BT_A2DP_STATUS = "com.coordiwise.BtMedia.BT_A2DP_STATUS";
    private static final String BT_AVRCP_STATUS = "com.coordiwise.BtMedia.BT_AVRCP_STATUS";
    private static final String CMD = "CMD";
    private static final String STATUS = "status";

    // getStatus(): 2 idle (ControlBluetoothCarConn auto-connects only then), 0 connecting, 1 link up
    private static final int CONNECTING = 0;
    private static final int CONNECTED = 1;
    private static final int IDLE = 2;
    // BT_CONNECT_STATUS values, as ControlBluetoothCarConn reads them
    private static final int LINK_DOWN = 0;
    private static final int LINK_UP = 1;
    private static final int LINK_FAILED = 2;
    private static final int LINK_QUIT = 3;
    private static final int LINK_SERVICE_STOP = 4;

    private static final int BUFFER_SIZE = 4096;
    // type, id and checksum at least
    private static final int MIN_FRAME_LENGTH = 3;

    private static volatile int status = IDLE;
    private static boolean debug;
    private static BtMediaService service;
    private static String pendingAddress;

    private BluetoothSocket socket;
    private OutputStream output;
    private Thread reader;

    public static int getStatus() {
        return status;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    /**
     * Opens the link to the device with this address. Calls while connecting or connected are
     * ignored; a call before the service has started is kept until it has.
     */
    public static synchronized void connectSpp(String address) {
        if (status != IDLE) {
            return;
        }
        if (service == null) {
            pendingAddress = address;
            return;
        }
        status = CONNECTING;
        service.connect(address);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONTROL_REQ);
        filter.addAction(BT_DISCONNECT_REQ);
        filter.addAction(BT_QUIT_DISCONNECT_REQ);
        filter.addAction(BT_SET_AGAV);
        registerReceiver(requestReceiver, filter);
        synchronized (BtMediaService.class) {
            service = this;
            if (pendingAddress != null) {
                String address = pendingAddress;
                pendingAddress = null;
                connectSpp(address);
            }
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(requestReceiver);
        synchronized (BtMediaService.class) {
            service = null;
            pendingAddress = null;
        }
        closeLink(LINK_SERVICE_STOP);
        super.onDestroy();
    }

    private void connect(final String address) {
        new Thread(TAG) {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                adapter.cancelDiscovery();
                BluetoothSocket s = null;
                try {
                    s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                } catch (IOException e) {
                    log("connect " + address + " failed: " + e);
                    close(s);
                    status = IDLE;
                    sendStatus(BT_CONNECT_STATUS, LINK_FAILED);
                    return;
                }
                synchronized (BtMediaService.this) {
                    if (service != BtMediaService.this) {
                        close(s); // stopped while connecting
                        status = IDLE;
                        return;
                    }
                    try {
                        output = s.getOutputStream();
                    } catch (IOException e) {
                        close(s);
                        status = IDLE;
                        sendStatus(BT_CONNECT_STATUS, LINK_FAILED);
                        return;
                    }
                    socket = s;
                    reader = this;
                    status = CONNECTED;
                }
                log("connected to " + address);
                sendStatus(BT_CONNECT_STATUS, LINK_UP);
                read(s);
            }
        }.start();
    }

    /** Reads the link until it ends, cutting the byte stream into frames. */
    private void read(BluetoothSocket s) {
        RingArray ring = new RingArray(BUFFER_SIZE);
        byte[] buffer = new byte[BUFFER_SIZE / 4];
        try {
            InputStream in = s.getInputStream();
            int count;
            while ((count = in.read(buffer)) > 0) {
                for (int i = 0; i < count; i++) {
                    ring.store(buffer[i]);
                }
                cutFrames(ring);
            }
        } catch (IOException e) {
            log("link read ended: " + e);
        }
        synchronized (this) {
            if (socket != s) {
                return; // closed on request
            }
        }
        closeLink(LINK_DOWN);
    }

    /**
     * Broadcasts each whole frame at the head of the ring. A byte that cannot start a frame (not
     * 0x00, or a frame whose checksum fails) is dropped, so the next frame is found again.
     */
    private void cutFrames(RingArray ring) {
        while (ring.getLength() >= 2) {
            int head = ring.getHeadPos();
            int n = ring.indexOf(head + 1) & 0xFF;
            if (ring.indexOf(head) != 0 || n < MIN_FRAME_LENGTH) {
                ring.removeCurrentHead();
                continue;
            }
            if (ring.getLength() < n + 2) {
                return; // the rest of the frame is still on its way
            }
            int sum = 0;
            for (int i = 0; i <= n; i++) {
                sum += ring.indexOf(head + i);
            }
            if ((byte) sum != ring.indexOf(head + n + 1)) {
                log("bad checksum, dropping a byte");
                ring.removeCurrentHead();
                continue;
            }
            byte[] frame = ring.read(n + 2);
            if (debug) {
                log("<- " + Arrays.toString(frame));
            }
            Intent intent = new Intent(CONTROL_RSP);
            intent.putExtra(CMD, Arrays.copyOfRange(frame, 1, frame.length));
            sendBroadcast(intent);
        }
    }

    private synchronized void write(byte[] frame) {
        if (output == null) {
            log("not connected, dropping " + Arrays.toString(frame));
            return;
        }
        try {
            if (debug) {
                log("-> " + Arrays.toString(frame));
            }
            output.write(frame);
            output.flush();
        } catch (IOException e) {
            log("link write failed: " + e);
            closeLink(LINK_DOWN);
        }
    }

    /** Closes the link, if one is up, and reports the given BT_CONNECT_STATUS. */
    private void closeLink(int linkStatus) {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            if (s == null) {
                return;
            }
            socket = null;
            output = null;
            status = IDLE;
            if (reader != Thread.currentThread()) {
                reader.interrupt();
            }
            reader = null;
        }
        close(s);
        sendStatus(BT_CONNECT_STATUS, linkStatus);
    }

    private static void close(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            log("close failed: " + e);
        }
    }

    private void sendStatus(String action, int value) {
        log(action + " " + value);
        Intent intent = new Intent(action);
        intent.putExtra(STATUS, value);
        sendBroadcast(intent);
    }

    /**
     * Hands-free and A2DP states (1 connected, 0 not). AVRCP rides on the A2DP link, and the
     * adapter reports no state of its own for it.
     */
    private void sendProfileStates() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int hfp = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED ? 1 : 0;
        int a2dp = adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED ? 1 : 0;
        sendStatus(BT_HFP_STATUS, hfp);
        sendStatus(BT_A2DP_STATUS, a2dp);
        sendStatus(BT_AVRCP_STATUS, a2dp);
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CONTROL_REQ.equals(action)) {
                byte[] frame = intent.getByteArrayExtra(CMD);
                if (frame != null) {
                    write(frame);
                }
            } else if (BT_DISCONNECT_REQ.equals(action)) {
                closeLink(LINK_DOWN);
            } else if (BT_QUIT_DISCONNECT_REQ.equals(action)) {
                closeLink(LINK_QUIT);
            } else if (BT_SET_AGAV.equals(action)) {
                sendProfileStates();
            }
        }
    };
}
