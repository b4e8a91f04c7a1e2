/*
 * Keeps one system's state for a screen and drives the traffic with it. Discovery sends a UDP
 * datagram from a background thread, and a single listener thread turns each answer into a unit
 * that is asked for its system data. startSender wires the screen to MessageSender and the
 * receiver manager. Polling re-sends the same set of requests every five seconds on
 * ActivityMain.handler until resetState removes it. udpSocket and messageReceiverManager are
 * created and cleared under the activity's own lock, so start and stop calls from different
 * threads never build two of either, and subclasses get the parsed results through the abstract
 * callbacks.
 */
package com.renrilin.advantage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the screens that talk to a system: holds its state, finds units on the network, starts
 * the message sender and the receivers, and hands each parsed reply to the on...Updated callbacks.
 */
abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Delay before the first poll and between polls, in milliseconds.
     */
    private static final long POLL_INTERVAL_MS = 5000L;

    /**
     * Static, so it is shared by every screen in the process rather than held per activity.
     */
    static boolean demoMode = false;

    final SystemSettings state = new SystemSettings();
    final DataClockData clock = new DataClockData();
    final DataZoneTimerData zoneTimer = new DataZoneTimerData();
    /**
     * Keyed by zone id; ConcurrentHashMap lets one thread read while another writes without an
     * outside lock.
     */
    final Map<Integer, DataZoneData> zoneData = new ConcurrentHashMap<>();
    final Map<Integer, DataScheduleData> scheduleData = new ConcurrentHashMap<>();
    /**
     * The name of the screen on show.
     */
    final AtomicReference<String> currentFragmentName = new AtomicReference<>("");
    /**
     * Consecutive request timeouts.
     */
    final AtomicInteger timeoutCount = new AtomicInteger(0);
    /**
     * volatile so a write on one thread is seen on the others without a lock; onOwnHardware, for
     * instance, is read by MessageSender's worker thread.
     */
    volatile boolean clockReceived = false;
    volatile boolean zoneTimerReceived = false;
    volatile boolean listening = false;
    volatile boolean onOwnHardware = false;
    volatile boolean connected = false;
    volatile boolean onWifi = false;
    volatile boolean onMobile = false;
    ConnectivityReceiver connectivityReceiver;
    TimeReceiver timeReceiver;

    private MessageReceiverManager messageReceiverManager;
    private DatagramSocket udpSocket;
    private ActivityMain polledActivity;
    /**
     * Runs on ActivityMain.handler; each run sends the request set for the polled activity's
     * system and posts itself again, so once started it repeats every POLL_INTERVAL_MS until its
     * callbacks are removed. It reads polledActivity, so startPolling must set that first.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            requestSystem(polledActivity.system);
            ActivityMain.handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    abstract void onClockUpdated(DataClockData clock);

    abstract void onScheduleUpdated(DataScheduleData schedule);

    abstract void onZoneUpdated(DataZoneData zone);

    abstract void onZoneTimerUpdated(DataZoneTimerData timer);

    abstract void onStateUpdated(SystemSettings state);

    abstract void onStatus(String event, Boolean state, String stack);

    abstract void onTimeTick();

    DataZoneData getZone(int zoneId) {
        return zoneData.get(zoneId);
    }

    /**
     * Forgets everything received from the system.
     */
    void clearState() {
        // Resets by copying a fresh default object into the existing one rather than replacing it,
        // so anything holding state or zoneTimer keeps the same object; each is copied under its
        // own lock.
        synchronized (state) {
            state.updateFrom(new SystemSettings());
        }
        zoneData.clear();
        scheduleData.clear();
        synchronized (zoneTimer) {
            zoneTimer.updateFrom(new DataZoneTimerData());
            // clockStatus 0 marks the clock as not yet received, so the next clock that arrives
            // counts as the first again.
            clock.clockStatus = 0;
        }
    }

    /**
     * Drops the connection: polling stops and the app goes back to listening for systems.
     */
    void resetState() {
        // Removing the pending pollRunnable stops the loop, since only a run of it posts the next
        // one.
        ActivityMain.handler.removeCallbacks(pollRunnable);
        timeoutCount.set(0);
        listening = true;
    }

    /**
     * Asks the network for units: a datagram to the discovery address and port of the settings,
     * answered by each unit with its mac, HTTP port and key. Each answer is asked for its system
     * data, which reaches mergeSystem while listening.
     */
    void startUdp(final ActivityMain activity) {
        listening = true;
        // Defaults when the settings hold none: the limited broadcast address and port 4000.
        SharedPreferences prefs = getSharedPreferences("com.renrilin.advantage", Context.MODE_PRIVATE);
        final String address = prefs.getString("discoveryAddress", "255.255.255.255");
        final int port = prefs.getInt("discoveryPort", 4000);
        // The send runs off the calling thread, since Android rejects network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramSocket socket;
                    synchronized (BaseActivity.this) {
                        // Only the first call creates the socket and its listener thread; later
                        // calls reuse both and just send one more datagram, until stopUdp clears
                        // the socket.
                        if (udpSocket == null) {
                            udpSocket = new DatagramSocket();
                            udpSocket.setBroadcast(true);
                            // The listener gets its own reference, so it keeps looping on this
                            // socket even after udpSocket is cleared or replaced.
                            final DatagramSocket listener = udpSocket;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    listenUdp(listener, activity);
                                }
                            }, "UdpListener").start();
                        }
                        // Taken under the lock and sent outside it, so a slow send does not hold
                        // up stopUdp or startSender.
                        socket = udpSocket;
                    }
                    byte[] request = "discover".getBytes();
                    socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), port));
                } catch (Exception ex) {
                    Log.d(TAG, "Discovery not sent: " + ex);
                }
            }
        }, "UdpSender").start();
    }

    /**
     * Blocks on receive until a datagram arrives; stopUdp closing the socket makes receive throw,
     * the catch logs it and the isClosed check ends the loop. Each answer is handled in its own
     * try, so one malformed answer does not stop discovery.
     */
    private void listenUdp(DatagramSocket socket, ActivityMain activity) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                // The buffer is reused, so the copy trims it to this packet's length and no bytes
                // of a longer earlier answer reach the parser.
                byte[] answer = Arrays.copyOf(packet.getData(), packet.getLength());
                ScheduleData unit = new ScheduleData();
                unit.host = packet.getAddress().getHostAddress();
                unit.port = XmlParser.getXmlString(answer, "port".getBytes());
                // Without a mac the host stands for it, as the replies of a MyAir1 are read.
                unit.mac = XmlParser.hasNonEmptyTag(answer, "mac".getBytes())
                        ? XmlParser.getXmlString(answer, "mac".getBytes()) : unit.host;
                // A missing or empty key tag leaves unit.key as a new ScheduleData has it.
                if (XmlParser.hasNonEmptyTag(answer, "key".getBytes())) {
                    unit.key = XmlParser.getXmlString(answer, "key".getBytes()).getBytes();
                }
                AirCommands.requestSystemData(activity, unit);
            } catch (Exception ex) {
                Log.d(TAG, "Discovery answer ignored: " + ex);
            }
        }
    }

    /**
     * Closing also ends the listener thread; the next startUdp creates a new socket and listener.
     */
    void stopUdp() {
        synchronized (this) {
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
        }
    }

    /**
     * Starts sending for this screen and receiving the UART service's replies. On own hardware
     * the service is asked for all its data at once.
     */
    void startSender() {
        // Checked on every start, since MessageSender reads this flag for each request to choose
        // between a broadcast and an HTTP request.
        onOwnHardware = DeviceCheck.isOnOwnHardware(this);
        MessageSender.start(this);
        synchronized (this) {
            // Registered once per activity; repeated starts keep the same manager until
            // stopSender.
            if (messageReceiverManager == null) {
                messageReceiverManager = new MessageReceiverManager(this);
                messageReceiverManager.register(this);
            }
        }
        if (onOwnHardware) {
            AirCommands.requestAllData(this);
        }
    }

    void stopSender() {
        // MessageSender only stops, and drops its queue, if this activity is still the one it
        // sends for.
        MessageSender.stop(this);
        synchronized (this) {
            if (messageReceiverManager != null) {
                messageReceiverManager.unregister(this);
                messageReceiverManager = null;
            }
        }
    }

    /**
     * Asks the given system once for its state, zones, programs, zone timer and clock.
     */
    void updateSettings(ScheduleData system) {
        requestSystem(system);
    }

    private void requestSystem(ScheduleData system) {
        AirCommands.sendRequest(this, system, "getSystemData", "");
        // One request per zone from 1 to numberOfZones as known at this moment; with 0 zones, as
        // before any system data arrived, no zone requests go out. Programs are always asked for
        // as numbers 1 to 5.
        for (int zone = 1; zone <= state.numberOfZones; zone++) {
            AirCommands.sendRequest(this, system, "getZoneData", "zone=" + zone);
        }
        for (int schedule = 1; schedule <= 5; schedule++) {
            AirCommands.sendRequest(this, system, "getScheduleData", "schedule=" + schedule);
        }
        AirCommands.sendRequest(this, system, "getZoneTimer", "");
        AirCommands.sendRequest(this, system, "getClock", "");
    }

    /**
     * Asks the activity's connected system again every few seconds until resetState.
     */
    void startPolling(ActivityMain activity) {
        polledActivity = activity;
        // Removing first keeps a single poll pending, however often this is called.
        ActivityMain.handler.removeCallbacks(pollRunnable);
        ActivityMain.handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    void checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Short-circuit keeps the type checks from reading a null info; with no active network all
        // three flags are false.
        connected = info != null && info.isConnected();
        onWifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
        onMobile = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each is tried on its own and the other still gets unregistered.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{connectivityReceiver, timeReceiver}) {
            try {
                if (receiver != null) unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "Receiver was not registered");
            }
        }
        // Unregistering the receivers also ends sending and the UART replies for this screen.
        stopSender();
    }

    /**
     * Re-reads the connection flags on each broadcast it receives.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetwork();
        }
    }

    /**
     * Forwards each broadcast it receives to onTimeTick.
     */
    class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    }
}
