/*
 * Base activity that shows no title or status bar and ignores the back key.
 * startWithCommissioningData passes a DataTSCommissioning object as an extra to another activity,
 * clears activities above that target with FLAG_ACTIVITY_CLEAR_TOP, and finishes the caller.
 */
package com.renrilin.advantage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen activity without a title bar.
 */
class FullscreenActivity extends Activity implements View.OnClickListener {

    public static void startWithCommissioningData(Activity activity, Class c, DataTSCommissioning data) {
        Intent intent = new Intent(activity, c);
        intent.putExtra("com.renrilin.advantage.COMMISSIONING_DATA", data);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    void startWithCommissioningData(Class c, DataTSCommissioning data) {
        startWithCommissioningData(this, c, data);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        // Avoid going back with the back key
    }

    /**
     * requestWindowFeature takes effect only before content is added, so subclasses must call this
     * before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

}
