package com.renrilin.advantage;

import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the app's requests one at a time, in order, for the screen that started it: over the
 * network through HttpRequestThread, or on own hardware as broadcasts to the UART service. It
 * also remembers which requests were made lately, so that only their replies are parsed.
 */
class MessageSender {

    private static final String TAG = MessageSender.class.getSimpleName();
    /**
     * Example: a request marked at 0 ms counts as recent until 9999 ms.
     */
    private static final long RECENT_MS = 10000L;

    /**
     * Unbounded and static, so every screen shares this one queue.
     */
    private static final LinkedBlockingQueue<DataHttpRequest> queue = new LinkedBlockingQueue<>();
    private static final ConcurrentHashMap<String, Long> sentTimes = new ConcurrentHashMap<>();
    /**
     * The worker reads it once per request while start and stop change it from other threads.
     */
    private static volatile BaseActivity activity;
    private static Thread worker;

    static void enqueue(DataHttpRequest request) {
        queue.add(request);
    }

    static void markSent(String... names) {
        for (String name : names) {
            sentTimes.put(name, System.currentTimeMillis());
        }
    }

    static boolean wasSentRecently(String name) {
        Long time = sentTimes.get(name);
        return time != null && System.currentTimeMillis() - time < RECENT_MS;
    }

    static synchronized void start(BaseActivity sender) {
        activity = sender;
        // One worker for the process; later starts only change the target screen. As a daemon, it
        // never keeps the process alive.
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendAll();
                }
            }, TAG);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Stops sending for the given screen; requests still queued are dropped.
     */
    static synchronized void stop(BaseActivity sender) {
        if (activity == sender) {
            activity = null;
            // A stop from an older screen leaves the current screen's queue alone.
            queue.clear();
        }
    }

    private static void sendAll() {
        while (true) {
            DataHttpRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException ex) {
                // Interruption is the only way out of the loop.
                return;
            }
            // Read once, so a stop during this request cannot change its target.
            BaseActivity sender = activity;
            if (sender == null) {
                Log.d(TAG, "Sender stopped - dropping " + request.name);
            } else if (sender.onOwnHardware) {
                // Marked before the broadcast, so a fast reply is already recognised.
                markSent(request.name);
                Intent intent = new Intent("com.renrilin.advantage.MESSAGE_TO_CB");
                String message = request.name;
                if (request.value != null && !request.value.isEmpty()) {
                    // Example: getZoneData with value zone=3 is sent as getZoneData?zone=3.
                    message += "?" + request.value;
                }
                intent.putExtra("com.renrilin.advantage.MESSAGE_TO_CB", message);
                sender.sendBroadcast(intent);
            } else {
                HttpRequestThread thread = new HttpRequestThread(sender);
                thread.setHttpRequest(request);
                // run, not start, so the request is handled on this worker and requests stay one
                // at a time, in order.
                thread.run();
            }
        }
    }
}
