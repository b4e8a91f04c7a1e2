/*
 * Keeps a saved map from remote system MAC strings to key strings and, when run, asks each saved
 * system for its data. The map is persisted in the "SavedSystemData" preferences under
 * "remote_pairs" as a set of "mac,key" strings, and it is reloaded before searching or adding.
 * Both the map and the activity are static, so every instance shares them, and the static clearAll
 * and removeRemote need a constructor to have set the activity first. run starts one
 * HttpRequestThread per saved system not already active locally, joins them all, and holds
 * searching true meanwhile.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class RemoteSystemFinder implements Runnable {
    private static final String TAG = RemoteSystemFinder.class.getName();
    /**
     * Static, so every instance and the static helpers work on the same map.
     */
    private static final ConcurrentHashMap<String, String> remotePairs = new ConcurrentHashMap<>(11);
    /**
     * Ten slots, matching the ten-system limit kept by addRemote.
     */
    private final HttpRequestThread workers[] = new HttpRequestThread[10];
    private static ActivityMain activity;
    public final AtomicBoolean searching = new AtomicBoolean(false);

    public RemoteSystemFinder(ActivityMain activity) {
        RemoteSystemFinder.activity = activity;
    }

    public static void clearAll() {
        remotePairs.clear();
        saveRemotePairs();
    }

    public static void removeRemote(String mac) {
        if (remotePairs.containsKey(mac)) {
            remotePairs.remove(mac);
            saveRemotePairs();
        } else {
            Log.d(TAG, "Trying to remove a mac that doesn't exist");
        }
    }

    private static void saveRemotePairs() {
        // Rewrites the whole set from the current map, so removed entries disappear from storage.
        SharedPreferences.Editor editor = activity.getSharedPreferences("SavedSystemData", Activity.MODE_PRIVATE).edit();

        Set<String> set = new HashSet<>();

        for (String key : remotePairs.keySet()) {
            set.add(key + "," + remotePairs.get(key));
        }
        editor.putStringSet("remote_pairs", set);
        editor.apply();
    }

    private void loadRemotePairs() {
        SharedPreferences prefs = activity.getSharedPreferences("SavedSystemData", Activity.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet("remote_pairs", new HashSet<String>());
        remotePairs.clear();

        for (String entry : set) {
            // Each stored entry is "mac,key"; the first part becomes the map key and the second
            // its value.
            String[] strings = entry.split(",");

            remotePairs.put(strings[0], strings[1]);
        }
    }

    public boolean addRemote(String mac, String keyString) {
        // Reloading first makes the map match storage before the new entry is added or replaces an
        // existing one for the same MAC.
        loadRemotePairs();

        remotePairs.put(mac, keyString);

        // At most 10 remote systems are kept; otherwise the stored list is reloaded unchanged
        if (remotePairs.size() <= 10) {
            saveRemotePairs();
            return true;
        } else {
            loadRemotePairs();
            return false;
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "Started looking for remote systems");

        searching.set(true);

        loadRemotePairs();
        int i = 0;
        try {
            for (String mac : remotePairs.keySet()) {
                // Wrong MAC or key lengths are only logged; a request is still sent for that
                // system.
                if (mac.length() != 12) {
                    Log.d(TAG, "Invalid mac " + mac);
                }
                String key = remotePairs.get(mac);
                if (key.length() != 32) {
                    Log.d(TAG, "Invalid key : " + mac + " with key length : " + key.length());
                }

                // Systems already found on the local network are skipped.
                if (activity.activeSystems.containsKey(mac)) {
                    Log.d(TAG, "System discovered locally - not bothering to try remote");
                    continue;
                }

                Log.d(TAG, "here");

                DataHttpRequest request = new DataHttpRequest("getSystemData", "");
                ScheduleData systemInfo = new ScheduleData();
                systemInfo.status = "TRYING";
                systemInfo.source = "REMOTE";

                systemInfo.mac = mac;
                // The key string's bytes are used as the request key.
                systemInfo.key = key.getBytes();
                systemInfo.remote = true;

                request.state.updateFrom(systemInfo);
                HttpRequestThread requestParser = new HttpRequestThread(activity);
                requestParser.setHttpRequest(request);
                requestParser.start();
                // i counts the started workers, one slot per system.
                workers[i++] = requestParser;

            }

            // Joining every started worker makes run return only after all requests have ended; an
            // interrupted join is printed and the next worker is still joined.
            for (HttpRequestThread worker : workers) {
                if (worker != null) {
                    try {
                        worker.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            Log.d(TAG, "Finished looking for remote devices");
            searching.set(false);
        }
    }
}
