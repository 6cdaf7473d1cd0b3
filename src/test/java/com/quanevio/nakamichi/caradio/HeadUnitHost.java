package com.quanevio.nakamichi.caradio;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Test glue for the head-unit link: bonds a head unit to the shadow Bluetooth adapter, puts a
 * {@link HeadUnitStandIn} at the far end of its sockets (needs {@link ShadowHeadUnitDevice}
 * registered), runs BtMediaService when the app starts it (Robolectric only records startService)
 * and lets the main looper and the link threads take turns.
 *
 * <pre>
 * HeadUnitStandIn headUnit = HeadUnitHost.install();   // in @Before
 * ... start the app ...
 * HeadUnitHost.run(5000);                               // 5 s of the app's clock
 * assertEquals(20, headUnit.get(0x00));                 // the head unit's volume
 * HeadUnitHost.uninstall();                             // in @After
 * </pre>
 */
public final class HeadUnitHost {
    /** The bonded head unit: ControlBluetoothCarConn picks named devices whose address starts 10:43:69:. */
    public static final String ADDRESS = "10:43:69:00:00:01";
    public static final String NAME = "Philips CMD305A";
    private static final long STEP_MILLIS = 10;
    private static final int MAX_SETTLE_ROUNDS = 1000;

    private static HeadUnitStandIn headUnit;
    private static BluetoothSocket socket;
    private static ServiceController<BtMediaService> service;
    private static final Set<Intent> handledStarts = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    private HeadUnitHost() {
    }

    /** Turns the adapter on, bonds the head unit to it and returns the stand-in that will answer. */
    public static HeadUnitStandIn install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        headUnit = new HeadUnitStandIn();
        return headUnit;
    }

    /** Stops the service and the stand-in; call it after each test, since their state is static. */
    public static void uninstall() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (headUnit != null) {
            headUnit.detach();
            headUnit = null;
        }
        socket = null;
        handledStarts.clear();
    }

    public static HeadUnitStandIn headUnit() {
        return headUnit;
    }

    /** The last socket opened to the head unit (its shadow feeds raw bytes to the app). */
    public static BluetoothSocket socket() {
        return socket;
    }

    /** Starts BtMediaService as the app does. */
    public static BtMediaService startService() {
        return start(new Intent(RuntimeEnvironment.getApplication(), BtMediaService.class));
    }

    private static BtMediaService start(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(BtMediaService.class, intent).create();
        }
        return service.startCommand(0, handledStarts.size() + 1).get();
    }

    /** Called by ShadowHeadUnitDevice for each socket: the stand-in answers; other devices fail to connect. */
    static void opened(String address, BluetoothSocket s) throws IOException {
        ShadowBluetoothSocket shadow = shadowOf(s);
        if (headUnit != null && ADDRESS.equals(address)) {
            socket = s;
            headUnit.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        } else {
            shadow.setConnectException(new IOException("no head unit at " + address));
            s.close();
        }
    }

    /** Runs the app for this long on the main looper's clock, in small steps, settling after each. */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += STEP_MILLIS) {
            looper.idleFor(Duration.ofMillis(STEP_MILLIS));
            settle();
        }
    }

    /**
     * Runs what is due on the main looper until the link is quiet: no connect under way, no bytes
     * waiting on either side of the socket and the stand-in not answering, twice in a row.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < MAX_SETTLE_ROUNDS && quiet < 2; i++) {
            startRequestedService();
            looper.idle();
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void startRequestedService() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (Intent intent : started) {
            if (intent.getComponent() != null
                    && BtMediaService.class.getName().equals(intent.getComponent().getClassName())
                    && handledStarts.add(intent)) {
                start(intent);
            }
        }
    }

    private static boolean busy() {
        if (BtMediaService.getStatus() == 0) {
            return true; // connecting
        }
        if (BtMediaService.getStatus() != 1 || socket == null) {
            return false;
        }
        try {
            return shadowOf(socket).getOutputStreamSink().available() > 0
                    || socket.getInputStream().available() > 0
                    || (headUnit != null && headUnit.isBusy());
        } catch (IOException e) {
            return false;
        }
    }
}
