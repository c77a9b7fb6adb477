package com.britetro.dicatv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    /** Grid columns that fit the screen's width: one per 120dp, at least two. */
    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates toward zero. For example, 1080 px at density 3 is 360dp, giving three columns,
        // while 300dp gives two.
        return Math.max(2, (int) (metrics.widthPixels / metrics.density / 120));
    }
}
