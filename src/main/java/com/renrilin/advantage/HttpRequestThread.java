/*
 * Sends one controller command over HTTP and hands the decoded reply to a ReplyParser.
 * setHttpRequest must be called before the thread starts, because both fetchReply and run read the
 * request fields. fetchReply builds either a local host:port URL or a relay URL keyed by the
 * state's mac. It encrypts the command when the state has a key, reads until a blank line and
 * decrypts marked replies. run times the fetch, retries once or reports a Wifi timeout to the
 * activity on failure, and resets the activity's shared timeout counter on success. It parses the
 * reply only if MessageSender still counts the command as recently sent.
 */
package com.renrilin.advantage;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

class HttpRequestThread extends Thread {

    private static final String logTag = HttpRequestThread.class.getName();

    /**
     * Used for both the encrypt and decrypt steps of fetchReply; its key is set from the request
     * state before encrypting, so a reply is decrypted with the same key.
     */
    private final AesCodec cipher = new AesCodec();
    private final BaseActivity activity;
    /**
     * Set through setHttpRequest and null until then; fetchReply and run both dereference it.
     */
    private DataHttpRequest httpRequest;
    /**
     * Set by fetchReply when an unencrypted reply carries reply code 5; run reads it after each
     * fetch and clears it.
     */
    private boolean remoteNotFound = false;

    public HttpRequestThread(final BaseActivity parent) {
        activity = parent;
    }

    /**
     * Returns the raw or decrypted reply bytes, or null when the URL cannot be built or the reply
     * is rejected; connection and read failures escape as IOException for run to handle.
     */
    private byte[] fetchReply() throws java.io.IOException {

        final StringBuilder builder = new StringBuilder();

        if (httpRequest.state.remote) {
            // A relay request needs the controller's mac, so an empty mac yields null before any
            // connection is made.
            if (httpRequest.state.mac.isEmpty()) {
                return null;
            }
            builder.append("remote.example/v1/relay?mac=")
                    .append(httpRequest.state.mac).append("&secret=")
                    .append("RELAY_SECRET_PLACEHOLDER").append("&message=");
        } else {
            builder.append(httpRequest.state.host).append(":").append(httpRequest.state.port)
                    .append("/");
        }

        String command = httpRequest.name;

        // A value is appended as a query, e.g. name getZoneData with value zone=3 gives
        // getZoneData?zone=3; a null or empty value sends the bare name.
        if ((httpRequest.value != null) && !httpRequest.value.equals("")) {
            command = command + "?" + httpRequest.value;
        }

        // An empty key sends the command as plain text and also skips reply decoding below.
        if (httpRequest.state.key.length != 0) {
            cipher.setKey(httpRequest.state.key);
            // local controllers at or below version 9.40 get the other encoding variant
            if ((httpRequest.state.version.compareVersion(new Version("9.40")) > 0) || httpRequest.state.remote) {
                builder.append(new String(cipher.encrypt(command.getBytes(), true)));
            } else {
                builder.append(new String(cipher.encrypt(command.getBytes(), false)));
            }
        } else {
            builder.append(command);
        }

        final URLConnection connection;
        try {
            // Relay requests go over https with 7.5 second connect and read timeouts, local ones
            // over plain http with 5 seconds.
            if (httpRequest.state.remote) {
                connection = new URL("https://" + builder).openConnection();
                connection.setReadTimeout(7500);
                connection.setConnectTimeout(7500);
            } else {
                connection = new URL("http://" + builder).openConnection();
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            // Only the local URL is written to the log; the relay URL is not.
            Log.d(logTag, "Invalid url : " + (httpRequest.state.remote ? "(remote relay)" : builder));
            return null;
        }

        final InputStream in = new BufferedInputStream(connection.getInputStream(), 2048);

        final ByteArrayOutputStream bo = new ByteArrayOutputStream();

        // Tracks progress through CR LF CR LF: a CR takes 0 to 1, an LF at 1 gives 2, a CR gives
        // 3, and an LF at 3 gives 4 and stops. For CR CR LF the count goes 1, 2, then the LF at 2
        // resets it to 0, as any other byte does; the terminator bytes stay in the reply.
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
                    Log.d(logTag, "Detected end");
                    break;
                }

            } else {
                crsrCount = 0;
            }
        }

        byte[] result = bo.toByteArray();

        bo.close();
        in.close();

        // With a key set, only replies ending in one of the two codec markers are decrypted; every
        // other reply, including an empty one, becomes null.
        if (httpRequest.state.key.length > 0) {

            if (result.length == 0) {
                Log.d(logTag, "Empty reply - reject");
                result = null;
            } else if ((result[result.length - 1] == AesCodec.URL_SAFE_MARKER)
                    || (result[result.length - 1] == AesCodec.STANDARD_MARKER)) {
                result = cipher.decrypt(result);

                if (result == null) {
                    Log.d(logTag, "Problem with encoded message - reject");
                    result = null;
                }

            } else {
                // Unencrypted replies are read as a relay status: code 5 flags the remote as not
                // found, code 4 is only logged, and a failed parse keeps 0.
                Integer subtype = 0;

                try {
                    subtype = XmlParser.getXmlInteger(result, "reply".getBytes());
                } catch (final Exception ignored) {
                }

                if ((subtype == 5) || (subtype == 4)) {
                    if (subtype == 5) {
                        this.remoteNotFound = true;
                    }
                    Log.d(logTag, "Reply from AAServer - remote not found");
                } else {
                    String message = new String(result);
                    if (message.contains("Advantage Air Waca v1")) {
                        Log.d(logTag, "Wrong mac key combo");
                        // A reply carrying the controller banner text means this mac and key do
                        // not match, so the mac is dropped from RemoteSystemFinder.
                        RemoteSystemFinder.removeRemote(httpRequest.state.mac);
                    } else {
                        Log.d(logTag, "Not an encoded message - reject :" + message);
                    }
                }

                result = null;
            }
        }

        return result;
    }

    public void setHttpRequest(final DataHttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    @Override
    public void run() {

        final Long time1 = System.currentTimeMillis();

        byte[] reply = null;

        // Marks the command as sent before fetching, so the recency check after the fetch can tell
        // whether this reply is still wanted.
        MessageSender.markSent(httpRequest.name);

        try {

            reply = fetchReply();

            // Checked before the pending count is reset, so a relay not-found leaves timeoutCount
            // as it was.
            if (this.remoteNotFound) {
                activity.onStatus("Wifi Timeout", false, "");
                this.remoteNotFound = false;
                return;
            }

        } catch (UnknownHostException ex) {
            // Unlike other IO errors, this one falls through with a null reply: the timeout count
            // is still reset to 0, and nothing is parsed.
            Log.d(logTag, "Unknown host error");

        } catch (IOException ex) {

            Log.d(logTag, "IOException error");

            // One retry: a first failure while the activity is not listening marks the request
            // pending and calls run again on this thread. A failure with pending already set
            // reports a Wifi timeout, and a first failure while listening returns silently.
            if (!httpRequest.pending) {
                if (!activity.listening) {
                    httpRequest.pending = true;
                    run();
                }
            } else {
                activity.onStatus("Wifi Timeout", false, "");
            }
            return;
        }

        // Any fetch that completes clears the activity's timeout count, including one whose reply
        // was rejected as null.
        synchronized (activity.timeoutCount) {
            activity.timeoutCount.set(0);
        }

        Long interval = System.currentTimeMillis() - time1;

        Log.d(logTag, "Took: " + interval.toString());

        final Long time2 = System.currentTimeMillis();

        if (reply != null) {
            // Replies to commands that MessageSender no longer counts as recently sent are
            // dropped; parsing runs on this thread rather than a new one.
            if (MessageSender.wasSentRecently(httpRequest.name)) {
                ReplyParser parser = new ReplyParser(activity);
                parser.setReplyAndRequest(reply, httpRequest);
                parser.run();
            }
        }

        interval = System.currentTimeMillis() - time2;

        Log.d(logTag, "Parse Took: " + interval.toString());
    }
}
