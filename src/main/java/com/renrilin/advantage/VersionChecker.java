/*
 * Fetches the latest controller and app version numbers from a web service and stores them in the
 * Versions shared preferences. getWacaVersion and getAndroidVersion read them back, with defaults.
 * run submits fetchTask to a single-thread executor, waits at most 10 seconds, and clears the
 * static fetchSucceeded flag on a timeout or failure. fetchTask downloads the reply with
 * fetchVersions and retries once on an IO error. It then parses the waca and android tags and
 * writes only plausible major and minor numbers.
 */
package com.renrilin.advantage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class VersionChecker extends Thread {

    private static final String logTag = VersionChecker.class.getName();
    /**
     * Static, so shared by every instance; true only after the latest fetch got a reply and stored
     * it.
     */
    public static boolean fetchSucceeded = false;
    private final Context context;
    /**
     * Limits fetchTask to one retry for the whole lifetime of this instance, not one per run.
     */
    private boolean retried = false;
    /**
     * Runs on the executor thread that run creates, not on this thread.
     */
    Runnable fetchTask = new Runnable() {
        @Override
        public void run() {

            final Long time1 = System.currentTimeMillis();

            byte[] reply = null;

            // Set true only once a reply has been stored; run() clears it on a timeout or failure.
            fetchSucceeded = false;

            try {
                reply = fetchVersions();
            } catch (UnknownHostException ex) {
                Log.d(logTag, "Unknown host error - giving up");
                return;
            } catch (IOException ex) {
                // lets retry
                if (!retried) {
                    Log.d(logTag, "Retrying sending message.");
                    retried = true;
                    // The retry calls run again on the same executor thread, so it still counts
                    // against run's 10 second wait.
                    run();
                }
                return;
            }

            Long interval = System.currentTimeMillis() - time1;

            Log.d(logTag, "Took: " + interval.toString());

            final Long time2 = System.currentTimeMillis();

            if (reply != null) {

                Version waca = null;
                Version android = null;

                try {
                    String tmp = XmlParser.getXmlString(reply, "waca".getBytes());
                    if (tmp != null) {
                        waca = new Version(tmp);
                    }

                    tmp = XmlParser.getXmlString(reply, "android".getBytes());
                    if (tmp != null) {
                        android = new Version(tmp);
                    }

                } catch (final Exception ex) {
                    Log.d(logTag, "Problem parsing - " + new String(reply));
                }

                final SharedPreferences versions = context.getSharedPreferences("Versions",
                        Context.MODE_MULTI_PROCESS);
                final SharedPreferences.Editor editor = versions.edit();

                // A version is stored only with a positive major and a non-negative minor; e.g.
                // 0.5, or a missing tag, keeps the previously stored value.
                if ((waca != null) && (waca.major > 0) && (waca.minor >= 0)) {
                    editor.putInt("waca_version_major", waca.major);
                    editor.putInt("waca_version_minor", waca.minor);
                }
                if ((android != null) && (android.major > 0) && (android.minor >= 0)) {
                    editor.putInt("android_version_major", android.major);
                    editor.putInt("android_version_minor", android.minor);
                }

                editor.apply();
                // Set whenever a reply arrived, even if neither version passed the check.
                fetchSucceeded = true;
            }

            Log.d(logTag, new String(reply));

            interval = System.currentTimeMillis() - time2;

            Log.d(logTag, "Parse Took: " + interval.toString());
        }
    };

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * Defaults to 8.0 when nothing has been stored; the stored numbers overwrite the major and
     * minor parsed from the string.
     */
    public static Version getWacaVersion(final Context context) {
        final SharedPreferences versions = context.getSharedPreferences("Versions",
                Context.MODE_MULTI_PROCESS);
        Version version = new Version("8.0");
        version.major = versions.getInt("waca_version_major", 8);
        version.minor = versions.getInt("waca_version_minor", 0);
        return version;
    }

    /**
     * Defaults to 0.0 until a fetch has stored the app version.
     */
    public static Version getAndroidVersion(final Context context) {
        final SharedPreferences versions = context.getSharedPreferences("Versions",
                Context.MODE_MULTI_PROCESS);
        Version version = new Version("0.0");
        version.major = versions.getInt("android_version_major", 0);
        version.minor = versions.getInt("android_version_minor", 0);
        return version;
    }

    /**
     * Only a connect timeout is set, so a slow read is bounded by run's 10 second wait instead;
     * like HttpRequestThread, it reads up to the first CR LF CR LF and returns the raw bytes.
     */
    private byte[] fetchVersions() throws java.io.IOException {

        final URLConnection connection;
        try {
            connection = new URL("https://remote.example/v1/getVersions").openConnection();
            connection.setConnectTimeout(5000);
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.d(logTag, "Invalid url : https://remote.example/v1/getVersions");
            return null;
        }

        final InputStream in = new BufferedInputStream(connection.getInputStream());

        final ByteArrayOutputStream bo = new ByteArrayOutputStream();

        int crsrCount = 0;

        // stop reading at the first CR LF CR LF sequence
        while (true) {

            final int itmp = in.read();

            if (itmp == -1) {
                break;
            }

            bo.write(itmp);

            if (itmp == 0x0D) {
                crsrCount++;
            } else if ((itmp == 0x0A) && ((crsrCount == 1) || (crsrCount == 3))) {
                crsrCount++;
                if (crsrCount == 4) {
                    break;
                }
            } else {
                crsrCount = 0;
            }
        }

        final byte[] result = bo.toByteArray();

        bo.close();
        in.close();

        return result;
    }

    @Override
    public void run() {

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Future<?> future = executor.submit(fetchTask);

        try {
            // Blocks this thread for up to 10 seconds; fetchTask returns normally after the IO
            // errors it catches, so ExecutionException only comes from other exceptions.
            future.get(10000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            fetchSucceeded = false;
            return;
        } catch (ExecutionException ex) {
            ex.printStackTrace();
            fetchSucceeded = false;
            return;
        } catch (TimeoutException ex) {
            Log.d(logTag, "TimeoutException");
            fetchSucceeded = false;
            return;
        } finally {
            // shutdown does not interrupt a task still running after a timeout; it only stops the
            // executor from accepting new work.
            executor.shutdown();
        }
    }
}
