/*
 * Forwards the paging touch slop lookup to the platform ViewConfiguration.
 */
package android.support.v4.view;

import android.view.ViewConfiguration;

class ViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration conf) {
        return conf.getScaledPagingTouchSlop();
    }
}
