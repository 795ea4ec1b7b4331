/*
 * Converts sizes given in density-independent or scale-independent pixels to screen pixels, using
 * the display metrics of the supplied Resources.
 */
package com.fennodex.avplayer;

import android.content.res.Resources;

public final class ArcProgressUtils {

    private ArcProgressUtils() {
    }

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // At density 2.0, 16dp gives 16 * 2 + 0.5 = 32.5.
        return (dp * scale + 0.5f);
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
