/*
 * Callback the view model calls once a category list has been published.
 */
package com.britetro.dicatv.ui.series;

interface SeriesView {

    void onCategoriesLoaded();
}
