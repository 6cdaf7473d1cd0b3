/*
 * Stand-in for the car's head unit (the car stereo at the far end of the app's Bluetooth serial
 * link), a device that can't be had here. It is plain Java over an input/output stream pair: it
 * reads the app's frames and answers them the way the app's parser
 * (PhilipsCarDeviceInteraction.analyzeControlCmd) expects, from a state of its own that only the
 * frames it gets change. It covers what the app's jobs ask of a head unit: settings, the initial
 * sync, the keepalive, the clock, the radio (band, seek, tune, presets, autostore, RDS, PTY) and
 * USB/SD playback and browsing.
 */
package com.quanevio.nakamichi.caradio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A frame is 00 N type id data... cs: N counts the bytes after it, the checksum included, and cs
 * is the low byte of the sum of all bytes before it. The app sends GET (0x12) and SET (0x14)
 * frames; the head unit answers with type 0x13, echoing each SET with the new value, except the
 * loop mode: that SET is kept without an echo.
 */
public class HeadUnitStandIn {
    private static final int GET = 0x12, REPLY = 0x13, SET = 0x14;
    private static final int DATE_TIME = 0x0A, MODE = 0x0E, CONTROL = 0x0F, PLAY_TIME = 0x10,
            TRACK = 0x11, BAND = 0x12, SEEK = 0x13, TUNE = 0x14, PRESETS = 0x15, STORE = 0x16,
            STATION = 0x17, RDS_TEXT = 0x18, RDS_OPTIONS = 0x1C, LOOP = 0x21, FW_VERSION = 0x22,
            USB_STATUS = 0x27, RDS = 0x28, BT_STATUS = 0x37, BT_VERSION = 0x3A, USB_BROWSE = 0x3B;
    private static final int MUTE_KEY = 0x06, MODE_USB = 2, MODE_SD = 7;
    private static final int PLAY = 0, PAUSE = 1, NEXT = 2, PREV = 3;

    /** Settings answered on GET and echoed on SET (all but LOOP) as two bytes {id, first byte, value}. */
    private static final int[][] SETTINGS = {
            {0x00, 0, 20}, // volume 0..46
            {0x01, 0, 0}, {0x02, 0, 0}, // EQ preset, DBB
            {0x03, 0, 0}, {0x04, 0, 0}, // treble, bass (-8..8)
            {0x05, 0, 0}, {0x06, 0, 0}, // balance, fader (-12..12)
            {0x07, 0, 0}, {0x08, 0, 0}, {0x09, 0, 0}, // subwoofer, DBSS (x-bass), zone
            {MODE, 0, 0}, // 0 none, 1 radio, 2 usb, 3 aux, 5 phone music, 7 sd, 10 third party
            {0x1B, 0, 0}, // radio search range (0 local)
            {0x1E, 0, 1}, // clock 12/24 h
            {LOOP, 0, 0}, // repeat/shuffle
            {RDS, 0, 1}, {0x29, 0, 0}, // RDS on, area
            {0x30, 0, 0}, {0x31, 0, 0}, {0x32, 0, 0}, // middle, sub cut, sub volume
            {0x33, 0, 0}, {0x34, 0, 0}, {0x3E, 0, 0}, // mix mode, mix volume, mix toggle
    };
    private static final int USB_PRESENCE = 0x11; // bits 0-1 USB1, 2-3 USB2, 4-5 SD; 1 = present
    private static final String FIRMWARE = "CMD305A V1.08", BT_FIRMWARE = "BT V2.10";
    /** Tuner grid per band kind: lowest, highest, step (FM in 10 kHz, AM in kHz). */
    private static final int[][] GRID = {{8750, 10800, 10}, {531, 1602, 9}};
    /** Stations on the air per band kind, with their RDS names and programme types (FM only). */
    private static final int[][] ON_AIR = {{8810, 9150, 9580, 10110, 10470}, {612, 909, 1215}};
    private static final String[] RDS_NAMES = {"NEWS 88", "CLASSIC", "POP 95", "ROCK 101", "JAZZ"};
    private static final int[] PTY = {1, 14, 10, 11, 15};
    private static final int[][] DEFAULT_PRESETS = {
            {8750, 9000, 9800, 10000, 10600, 10800}, {531, 603, 999, 1404, 1503, 1602}};
    /** USB/SD media: each folder's name, then its files. */
    private static final String[][] MEDIA = {
            {"Album A", "Track 01.mp3", "Track 02.mp3", "Track 03.mp3"},
            {"Album B", "Song 1.mp3", "Song 2.mp3"}};

    private final Map<Integer, int[]> settings = new HashMap<Integer, int[]>();
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private int mute = 1, af = 1, ta = 0, band = 0, preset = 1;
    private final int[] frequency = {8750, 8750, 8750, 531, 531};
    private final int[][] presets = new int[5][];
    private int folder, file, browse, cursor;
    private boolean playing;
    private long playStart, played;
    private Thread thread;
    private volatile boolean busy;

    public HeadUnitStandIn() {
        for (int[] s : SETTINGS) {
            settings.put(s[0], new int[] {s[1], s[2]});
        }
        for (int b = 0; b < presets.length; b++) {
            presets[b] = DEFAULT_PRESETS[kind(b)].clone();
        }
    }

    /**
     * Serves a new link: reads the app's frames from in and writes the answers to out on a thread
     * of its own, after announcing the link with the keepalive frame. A link served before is left.
     */
    public synchronized void attach(final InputStream in, final OutputStream out) {
        if (thread != null) {
            thread.interrupt();
        }
        link = out;
        busy = true; // until the keepalive that announces the link is written
        thread = new Thread("HeadUnitStandIn") {
            @Override
            public void run() {
                DataInputStream data = new DataInputStream(in);
                try {
                    write(out, Collections.singletonList(frame(BT_STATUS, 0xFF, 0xFF)));
                    busy = false;
                    while (!isInterrupted()) {
                        int b = data.readUnsignedByte();
                        if (b != 0) {
                            continue; // not the start of a frame
                        }
                        byte[] f = new byte[data.readUnsignedByte() + 2];
                        f[1] = (byte) (f.length - 2);
                        data.readFully(f, 2, f.length - 2);
                        busy = true;
                        write(out, answer(f));
                        busy = false;
                    }
                } catch (IOException e) {
                    // link closed
                }
                busy = false;
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops serving the link. */
    public synchronized void detach() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    // --- Phone music and sound settings: what a person in the car does at the head unit. ---
    private OutputStream link;

    /**
     * Presses a music key while the head unit plays the phone's music: 0 play/pause, 1 pause,
     * 2 next, 3 previous, 11 fast forward, 12 rewind, 13 key released. Sent as frame 0x0F.
     */
    public synchronized void pressMusicKey(int key) throws IOException {
        if (mode() == 5) {
            write(link, Collections.singletonList(frame(CONTROL, 0, key)));
        }
    }

    /** Presses a menu navigation key (0x52 right, 0x53 left, 0x56 enter, 0x57 return...): frame type 0x17. */
    public synchronized void pressNavigationKey(int key) throws IOException {
        byte[] f = frame(key, 0);
        f[2] = 0x17;
        f[f.length - 1] += 0x17 - REPLY;
        write(link, Collections.singletonList(f));
    }

    /** Turns a sound setting of the table (bass 0x04, treble 0x03, ...) on the head unit itself and reports it. */
    public synchronized void adjust(int id, int value) throws IOException {
        int[] v = settings.get(id);
        v[1] = value;
        write(link, Collections.singletonList(frame(id, v[0], v[1])));
    }
    // --- end of phone music and sound settings ---

    /** True while a frame has been read and its answer is not written yet. */
    public boolean isBusy() {
        return busy || pending > 0;
    }

    /** The frames the head unit got, as the app sent them. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /**
     * A value of the head unit by its protocol id: the settings table (volume 0x00, mode 0x0E...),
     * the band 0x12, the mute state 0x0F (0 muted), the tuned frequency 0x14, the preset 0x17.
     */
    public synchronized int get(int id) {
        switch (id) {
        case BAND:
            return band;
        case CONTROL:
            return mute;
        case TUNE:
            return frequency[band];
        case STATION:
            return preset;
        default:
            return (byte) settings.get(id)[1];
        }
    }

    /** Sets a value of the table before the app connects, e.g. the mode the head unit is in. */
    public synchronized HeadUnitStandIn set(int id, int value) {
        settings.get(id)[1] = value;
        return this;
    }

    // --- USB/SD presence: what is put into the head unit, reported in the USB status (0x27).

    private int usbPresence = USB_PRESENCE;

    /**
     * Puts a USB stick into the first USB port, and an SD card into its slot, or takes them out.
     * While linked the head unit tells the app at once, as it does when media go in or out.
     */
    public synchronized HeadUnitStandIn insert(boolean usb, boolean sd) throws IOException {
        usbPresence = (usb ? 0x01 : 0) | (sd ? 0x10 : 0);
        if (thread != null) {
            write(link, Collections.singletonList(frame(USB_STATUS, 0xFF, 0xFF, 0, usbPresence)));
        }
        return this;
    }

    // --- end of USB/SD presence.

    /** Preset slot 0..5 of band 0..4 (FM1, FM2, FM3, AM1, AM2). */
    public synchronized int preset(int band, int slot) {
        return presets[band][slot];
    }

    private static void write(OutputStream out, List<byte[]> frames) throws IOException {
        for (byte[] f : frames) {
            out.write(f);
        }
        out.flush();
    }

    synchronized List<byte[]> answer(byte[] f) {
        List<byte[]> out = new ArrayList<byte[]>();
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        if (f.length < 5 || (byte) sum != f[f.length - 1]) {
            return out; // not a whole frame
        }
        received.add(f);
        int id = f[3] & 0xFF;
        byte[] p = Arrays.copyOf(Arrays.copyOfRange(f, 4, f.length - 1), Math.max(f.length - 5, 2));
        if (f[2] == GET) {
            get(id, p, out);
        } else if (f[2] == SET) {
            set(id, p, out);
        }
        return out;
    }

    private void get(int id, byte[] p, List<byte[]> out) {
        switch (id) {
        case TRACK:
            track(out);
            break;
        case BAND:
            out.add(frame(BAND, band));
            break;
        case PRESETS:
            presetList(out, 30);
            break;
        case STATION:
            station(out);
            break;
        case RDS_OPTIONS:
            out.add(frame(RDS_OPTIONS, p[1] == 0 ? af : ta, p[1]));
            break;
        case FW_VERSION:
        case BT_VERSION:
            out.add(frame(id, (id == FW_VERSION ? FIRMWARE : BT_FIRMWARE).getBytes()));
            break;
        case USB_STATUS:
            out.add(frame(USB_STATUS, 0xFF, 0xFF, 0, usbPresence));
            break;
        case BT_STATUS:
            out.add(frame(BT_STATUS, 0xFF, 0xFF)); // keepalive
            break;
        default:
            int[] v = settings.get(id);
            if (v != null) {
                out.add(frame(id, v[0], v[1]));
            }
        }
    }

    private void set(int id, byte[] p, List<byte[]> out) {
        switch (id) {
        case DATE_TIME:
            out.add(frame(DATE_TIME, p)); // the app reads back the minute
            break;
        case CONTROL:
            if (p[1] == MUTE_KEY) {
                mute = p[0];
                out.add(frame(CONTROL, mute, MUTE_KEY));
            } else if (mode() == MODE_USB || mode() == MODE_SD) {
                key(p[1], out);
            }
            break;
        case BAND:
            if (p[0] >= 0 && p[0] < presets.length) {
                band = p[0];
                out.add(frame(BAND, band));
                preset = match();
                station(out);
            }
            break;
        case SEEK:
            seek(p[1] == 1 ? -1 : 1, out); // 1 from the "-" button
            break;
        case TUNE:
            frequency[band] = step(frequency[band], p[1] == 1 ? -1 : 1);
            out.add(frame(TUNE, 0, frequency[band] >> 8, frequency[band]));
            preset = match();
            station(out);
            break;
        case PRESETS:
            if ((p[1] & 0xFF) == 0xFD) {
                presetList(out, 30); // the whole list, at the end of the initial sync
            } else if (p[1] == 0) {
                autoStore(out);
            } else {
                presetList(out, kind(band) == 0 ? 18 : 12); // autostore cancelled: done already
            }
            break;
        case STORE:
        case STATION:
            if (p[1] >= 0 && p[1] < 6) {
                if (id == STORE) {
                    presets[band][p[1]] = frequency[band];
                } else {
                    frequency[band] = presets[band][p[1]];
                }
                preset = p[1] + 1;
                station(out);
            }
            break;
        case RDS_OPTIONS:
            rdsOption(p, out);
            break;
        case USB_BROWSE:
            if (mode() == MODE_USB || mode() == MODE_SD) {
                browse = p[0];
                cursor = browse == 1 ? folder : file;
                browseReply(out);
            }
            break;
        case LOOP: // kept, not echoed: the head unit reports the loop mode when it changes it itself
            settings.get(LOOP)[1] = p[1];
            break;
        case MODE: // phone music: the source is reported when it changes, not for each repeat of the request
            if (p[1] == mode()) {
                break;
            }
            // fall through
        default:
            int[] v = settings.get(id);
            if (v != null) {
                v[0] = p[0];
                v[1] = p[1];
                out.add(frame(id, v[0], v[1]));
            }
        }
    }

    private int mode() {
        return settings.get(MODE)[1];
    }

    private static int kind(int band) {
        return band < 3 ? 0 : 1;
    }

    private int step(int f, int dir) {
        int[] g = GRID[kind(band)];
        f += dir * g[2];
        return f > g[1] ? g[0] : f < g[0] ? g[1] : f;
    }

    private int onAir(int f) {
        int[] air = ON_AIR[kind(band)];
        for (int i = 0; i < air.length; i++) {
            if (air[i] == f) {
                return i;
            }
        }
        return -1;
    }

    private int match() {
        for (int i = 0; i < 6; i++) {
            if (presets[band][i] == frequency[band]) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The station tuned: preset, frequency, band, then its RDS name when RDS is on. */
    private void station(List<byte[]> out) {
        int f = frequency[band], i = onAir(f);
        final int at = ++tuned;
        out.add(frame(STATION, preset, f >> 8, f, band));
        if (kind(band) == 0 && i >= 0 && settings.get(RDS)[1] == 1) {
            byte[] name = RDS_NAMES[i].getBytes();
            byte[] d = new byte[name.length + 3];
            d[0] = 0x0A;
            d[2] = (byte) name.length;
            System.arraycopy(name, 0, d, 3, name.length);
            final byte[] rds = frame(RDS_TEXT, d);
            timer().schedule(new Timed() { // decoding the name takes the tuner a while
                @Override
                boolean due(List<byte[]> out) {
                    if (tuned == at) {
                        out.add(rds);
                    }
                    return false;
                }
            }, RDS_MILLIS);
        }
    }

    /**
     * Seeks to the next station on the air: the seek state, then in time each frequency passed and
     * the station. A seek key while seeking stops the seek where it is.
     */
    private void seek(final int dir, List<byte[]> out) {
        if (seeking != null) {
            seeking.end();
            seeking = null;
            preset = match();
            station(out);
            return;
        }
        out.add(frame(SEEK, dir < 0 ? 3 : 2));
        seeking = new Timed() {
            @Override
            boolean due(List<byte[]> out) {
                int f = frequency[band] = step(frequency[band], dir);
                out.add(frame(TUNE, 0, f >> 8, f));
                if (onAir(f) < 0) {
                    return true;
                }
                seeking = null;
                preset = match();
                station(out);
                return false;
            }
        };
        timer().schedule(seeking, SEEK_STEP_MILLIS, SEEK_STEP_MILLIS);
    }

    // --- Radio timing: frames the tuner sends later, on a timer (a writer thread that stays alive,
    // as the link's pipe wants). ---
    private static final long SEEK_STEP_MILLIS = 150, RDS_MILLIS = 300;
    private Timer radioTimer;
    private Timed seeking;
    private int tuned; // stations tuned so far: a name due for an earlier one is dropped
    private volatile int pending; // timed frames still to come

    private Timer timer() {
        if (radioTimer == null) {
            radioTimer = new Timer("HeadUnitStandIn radio", true);
        }
        return radioTimer;
    }

    /** Frames due later: due() adds them, under the head unit's lock, and says whether more follow. */
    private abstract class Timed extends TimerTask {
        private boolean done;

        Timed() {
            pending++;
        }

        abstract boolean due(List<byte[]> out);

        @Override
        public void run() {
            synchronized (HeadUnitStandIn.this) {
                if (done) {
                    return;
                }
                List<byte[]> out = new ArrayList<byte[]>();
                boolean more = due(out);
                try {
                    write(link, out);
                } catch (IOException e) {
                    more = false; // link closed
                }
                if (!more) {
                    end();
                }
            }
        }

        void end() {
            if (!done) {
                done = true;
                pending--;
                cancel();
            }
        }
    }
    // --- end of radio timing ---

    /** Stores the stations on the air in the band's presets, then tunes to the first. */
    private void autoStore(List<byte[]> out) {
        out.add(frame(PRESETS, 0xFE, 0));
        int[] air = ON_AIR[kind(band)];
        for (int i = 0; i < 6; i++) {
            presets[band][i] = i < air.length ? air[i] : GRID[kind(band)][0];
        }
        presetList(out, kind(band) == 0 ? 18 : 12);
        frequency[band] = presets[band][0];
        preset = 1;
        station(out);
    }

    /** Presets of FM1-FM3 (18), AM1-AM2 (12) or all (30), high byte first. */
    private void presetList(List<byte[]> out, int count) {
        int from = count == 12 ? 3 : 0;
        byte[] d = new byte[2 + 2 * count];
        d[0] = 1;
        d[1] = (byte) count;
        for (int i = 0; i < count; i++) {
            int f = presets[from + i / 6][i % 6];
            d[2 + 2 * i] = (byte) (f >> 8);
            d[3 + 2 * i] = (byte) f;
        }
        out.add(frame(PRESETS, d));
    }

    /** AF (sub 0), TA (sub 1) or a programme type search (sub 4). */
    private void rdsOption(byte[] p, List<byte[]> out) {
        if (p[1] == 0 || p[1] == 1) {
            if (p[1] == 0) {
                af = p[0];
            } else {
                ta = p[0];
            }
            out.add(frame(RDS_OPTIONS, p[0], p[1]));
        } else if (p[1] == 4) {
            out.add(frame(RDS_OPTIONS, p[0], 4));
            out.add(frame(RDS_OPTIONS, 0xFF, 0)); // search running
            for (int i = 0; kind(band) == 0 && i < PTY.length; i++) {
                if (PTY[i] == p[0]) {
                    frequency[band] = ON_AIR[0][i];
                    preset = match();
                    station(out);
                    return;
                }
            }
            out.add(frame(RDS_OPTIONS, 0xFD, 0)); // not found
        }
    }

    /** A USB/SD key: in a browse view it moves or picks, otherwise it controls playback. */
    private void key(int key, List<byte[]> out) {
        if (browse != 0) {
            int size = browse == 1 ? MEDIA.length : MEDIA[folder].length - 1;
            if (key == NEXT || key == PREV) {
                cursor = (cursor + (key == NEXT ? 1 : size - 1)) % size;
                browseReply(out);
                return;
            } else if (key != PLAY) {
                return;
            }
            file = browse == 1 ? 0 : cursor; // OK picks the folder (its first file) or the file
            folder = browse == 1 ? cursor : folder;
            browse = 0;
        } else if (key == NEXT || key == PREV) {
            int n = (index(folder, file) + (key == NEXT ? 1 : total() - 1)) % total();
            folder = 0;
            while (n >= MEDIA[folder].length - 1) {
                n -= MEDIA[folder++].length - 1;
            }
            file = n;
        } else if (key == PLAY || key == PAUSE) {
            played = playTime();
            playing = key == PLAY;
            playStart = System.currentTimeMillis();
            out.add(frame(PLAY_TIME, (int) played >> 8, (int) played));
            return;
        } else {
            return;
        }
        played = 0; // a new track plays from its start
        playing = true;
        playStart = System.currentTimeMillis();
        track(out);
    }

    private long playTime() {
        return played + (playing ? (System.currentTimeMillis() - playStart) / 1000 : 0);
    }

    private int total() {
        return index(MEDIA.length, 0);
    }

    /** 0-based number of a file among all files. */
    private static int index(int folder, int file) {
        int n = file;
        for (int i = 0; i < folder; i++) {
            n += MEDIA[i].length - 1;
        }
        return n;
    }

    /**
     * Track information: track, album, artist and file names, total and current song, folder
     * name, total and current folder; then the play time.
     */
    private void track(List<byte[]> out) {
        String name = MEDIA[folder][file + 1];
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        name(d, name.substring(0, name.lastIndexOf('.')));
        name(d, MEDIA[folder][0]);
        name(d, "Unknown artist");
        name(d, name);
        number(d, total());
        number(d, index(folder, file) + 1);
        name(d, MEDIA[folder][0]);
        number(d, MEDIA.length);
        number(d, folder + 1);
        out.add(frame(TRACK, d.toByteArray()));
        long t = playTime();
        out.add(frame(PLAY_TIME, (int) t >> 8, (int) t));
    }

    /** Browse view reply: kind, 0, total, number, media total, then the name. */
    private void browseReply(List<byte[]> out) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(browse);
        d.write(0);
        if (browse == 1) {
            number(d, MEDIA.length);
            number(d, cursor + 1);
            number(d, MEDIA[cursor].length - 1);
            name(d, MEDIA[cursor][0]);
        } else {
            number(d, MEDIA[folder].length - 1);
            number(d, cursor + 1);
            number(d, total());
            name(d, MEDIA[folder][cursor + 1]);
        }
        out.add(frame(USB_BROWSE, d.toByteArray()));
    }

    /** A name as its length byte L (counting the encoding byte), encoding 0 (ISO-8859-1), L-1 bytes. */
    private static void name(ByteArrayOutputStream d, String s) {
        d.write(s.length() + 1);
        d.write(0);
        for (char c : s.toCharArray()) {
            d.write(c);
        }
    }

    private static void number(ByteArrayOutputStream d, int n) {
        d.write(n >> 8);
        d.write(n);
    }

    private static byte[] frame(int id, int... data) {
        byte[] d = new byte[data.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) data[i];
        }
        return frame(id, d);
    }

    /** A reply frame 00 N 13 id data... cs. */
    private static byte[] frame(int id, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[1] = (byte) (data.length + 3);
        f[2] = REPLY;
        f[3] = (byte) id;
        System.arraycopy(data, 0, f, 4, data.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }
}
