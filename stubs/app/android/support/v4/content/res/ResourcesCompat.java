package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ResourcesCompat, which support-v4 r7 lacks: only the member
 * that the app calls.
 */
public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        // Always themed, unlike the library, which drops the theme below API 21.
        return res.getDrawable(id, theme);
    }
}
