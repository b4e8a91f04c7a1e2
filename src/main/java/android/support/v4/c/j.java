package android.support.v4.c;

import android.view.ViewConfiguration;

class j {
    /**
     * Returns the paging touch slop for this configuration, scaled to screen density.
     */
    public static int a(ViewConfiguration conf) {
        return conf.getScaledPagingTouchSlop();
    }
}
