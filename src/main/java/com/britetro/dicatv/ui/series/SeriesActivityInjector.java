/*
 * Hands an activity its ViewModelFactory by setting the package-private field that createViewModel
 * reads.
 */
package com.britetro.dicatv.ui.series;

import com.britetro.dicatv.factory.ViewModelFactory;

public final class SeriesActivityInjector {

    public static void inject(SeriesActivity activity, ViewModelFactory viewModelFactory) {
        activity.viewModelFactory = viewModelFactory;
    }
}
