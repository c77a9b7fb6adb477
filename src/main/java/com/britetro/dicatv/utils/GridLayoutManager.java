/*
 * Subclasses RecyclerView's GridLayoutManager, passing span count, orientation and reverse flag
 * through unchanged.
 */
package com.britetro.dicatv.utils;

import android.content.Context;

public class GridLayoutManager extends androidx.recyclerview.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
