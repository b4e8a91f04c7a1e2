/*
 * Receives broadcasts that carry a request type and reply bytes, and passes each accepted reply to
 * a new ReplyParser for the owning activity. The receiver is attached with register and detached
 * with unregister on a Context. When a getSystemData broadcast arrives without bytes, a delayed
 * ResponseTimeout is posted on ActivityMain.handler; once it has run, the next empty reply reports
 * "Uart Fail". Any reply with bytes clears that state, and packages whose name contains "demo"
 * ignore every broadcast.
 */
package com.renrilin.advantage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class MessageReceiverManager {

    private static final String TAG = MessageReceiverManager.class.getSimpleName();

    private final MessageReceiver messageReceiver = new MessageReceiver();
    private final BaseActivity activity;

    /**
     * Static, so it is worked out once per process from the package name on the first broadcast
     * and then reused by every instance.
     */
    private static Boolean isDemo = null;
    private final ResponseTimeout responseTimeout = new ResponseTimeout();

    public MessageReceiverManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(
                "com.renrilin.advantage.MESSAGE_FROM_CB");
        context.registerReceiver(messageReceiver, filter);
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(messageReceiver);
        } catch (IllegalArgumentException e) {
            return;
        }
    }

    /**
     * Set only by ResponseTimeout after its 10 second delay, and cleared by a reply with bytes or
     * after the failure is reported.
     */
    private boolean awaitingResponse = false;

    private class ResponseTimeout implements Runnable {
        @Override
        public void run() {
            awaitingResponse = true;
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isDemo == null) {
                isDemo = context.getPackageName().contains("demo");
            }
            if (isDemo) {
                return;
            }

            String data_request_type = intent
                    .getStringExtra("com.renrilin.advantage.GET_DATA_REQUEST");

            if (data_request_type == null) {
                Log.w(TAG,
                        "Warning empty get_data_request from aaService received");
                return;
            }

            byte[] message = intent
                    .getByteArrayExtra("com.renrilin.advantage.MESSAGE_FROM_CB");

            if (message == null) {
                Log.w(TAG, "Warning empty message from aaService received");
                if (data_request_type.equals("getSystemData")) {

                    // While the main activity is paused, the pending timeout is cancelled and
                    // nothing is reported.
                    if (ActivityMain.paused.get()) {
                        ActivityMain.handler.removeCallbacks(responseTimeout);
                        return;
                    }

                    // On the first empty reply the timeout is armed and the call returns; only an
                    // empty reply after the timeout has run falls through to the failure report.
                    if (!awaitingResponse) {
                        ActivityMain.handler.postDelayed(responseTimeout, 10000);
                        return;
                    }

                    activity.onStatus("Uart Fail", false, "");
                    awaitingResponse = false;
                }
                return;
            }

            // A reply with bytes means the controller answered, so the armed flag and the pending
            // timeout are both dropped.
            awaitingResponse = false;
            ActivityMain.handler.removeCallbacks(responseTimeout);

            // Replies are parsed only for request types that MessageSender reports as sent
            // recently; all others are dropped here.
            if (!MessageSender.wasSentRecently(data_request_type)) {
                return;
            }

            ReplyParser replyParser = new ReplyParser(activity);
            replyParser.setReplyBytes(message);
            replyParser.run();
        }
    }
}
