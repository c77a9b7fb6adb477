/*
 * Holds the series screen's data as two LiveData values, categories and the current series list.
 * Loading runs as an Rx chain that works on the io scheduler and delivers on the ui scheduler.
 * checkCacheExpiry calls refreshSeries, which fetches and saves the series list only when its
 * table is empty, then calls refreshCategories. refreshCategories fetches categories when their
 * table is empty, or reads the stored ones otherwise; either way it publishes them and calls the
 * navigator. Category, favorites and search loads all write the same series LiveData, so the
 * latest result to arrive is what the grid shows. Each subscription is added to the composite
 * disposable.
 */
package com.britetro.dicatv.ui.series;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.britetro.dicatv.data.Repository;
import com.britetro.dicatv.data.model.Category;
import com.britetro.dicatv.data.model.LockEntry;
import com.britetro.dicatv.data.model.Series;
import com.britetro.dicatv.core.base.BaseViewModel;
import com.britetro.dicatv.utils.LockFlag;
import com.britetro.dicatv.utils.SchedulerProvider;

import java.util.Date;
import java.util.List;

public class SeriesViewModel extends BaseViewModel<SeriesView> {

    private final MutableLiveData<List<Series>> series;
    private final MutableLiveData<List<Category>> categories;

    public SeriesViewModel(Repository repository, SchedulerProvider schedulerProvider) {
        super(repository, schedulerProvider);
        series = new MutableLiveData<>();
        categories = new MutableLiveData<>();
    }

    /**
     * Network path for categories: fetch, prepend the favorites entry, save, publish, then notify
     * the navigator. The loading flag is cleared on success, on a null result and on error.
     */
    private void loadCategories() {
        setIsLoading(true);
        getCompositeDisposable().add(getRepository().fetchSeriesCategories(getRepository().getApiUrl("series_cat"))
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        // Prepend the favorites pseudo-category
                        it.add(0, new Category("-1", "FAVORITE", "0", false, 0, "0", "0"));
                        getRepository().saveSeriesCategories(it);
                        categories.setValue(it);
                        getNavigator().onCategoriesLoaded();
                    }
                    setIsLoading(false);
                }, throwable -> setIsLoading(false)));
    }

    /**
     * Storage path for categories. It leaves the loading flag as set by refreshCategories and
     * clears it when done.
     */
    private void reloadCategories() {
        getCompositeDisposable().add(getRepository().getSeriesCategories().subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        categories.setValue(it);
                        getNavigator().onCategoriesLoaded();

                    }
                    setIsLoading(false);
                }, throwable -> setIsLoading(false)));
    }

    /**
     * On success the loading flag stays set while refreshCategories runs, and that method's end
     * clears it; a null result or an error clears it here.
     */
    private void loadSeriesList() {
        setIsLoading(true);
        getCompositeDisposable().add(getRepository().fetchSeriesList(getRepository().getApiUrl("series_list"))
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        getRepository().saveSeriesList(it);
                        refreshCategories();
                    } else {
                        setIsLoading(false);
                    }
                }, throwable -> setIsLoading(false)));
    }

    /**
     * Search results replace the series list; errors are ignored and the loading flag is not
     * touched.
     */
    public void searchSeries(String query) {
        getCompositeDisposable().add(getRepository().searchSeries(query)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        series.setValue(it);
                    }
                }, throwable -> {}));
    }

    public void loadFavorites() {
        getCompositeDisposable().add(getRepository().getFavoriteSeries()
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        series.setValue(it);
                    }
                    setIsLoading(false);
                }, throwable -> setIsLoading(false)));
    }

    /**
     * Replaces the series list with the stored series of one category id; a null result leaves the
     * previous list in place.
     */
    public void loadSeries(String id) {
        getCompositeDisposable().add(getRepository().getSeriesByCategory(id)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it != null) {
                        series.setValue(it);
                    }
                    setIsLoading(false);
                }, throwable -> setIsLoading(false)));
    }

    /**
     * Forces a refresh whatever the current expiry: it moves the expiry 15 × 60 × 1000 = 900000 ms
     * past now, empties both tables and reloads from the network.
     */
    public void refreshCacheTime() {
        long time = new Date().getTime();
        long newTime = time + 15 * (60 * 1000);
        getRepository().setCacheExpiry(newTime);
        getRepository().clearSeries();
        getRepository().clearSeriesCategories();
        refreshSeries();
    }

    /**
     * The loading flag is set here and cleared by whichever of loadCategories or reloadCategories
     * runs, or by an error in the emptiness check.
     */
    public void refreshCategories() {
        setIsLoading(true);
        getCompositeDisposable().add(getRepository().isSeriesCategoryTableEmpty()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it) {
                        loadCategories();
                    } else {
                        reloadCategories();
                    }
                }, throwable -> setIsLoading(false)));
    }

    /**
     * An empty series table triggers a full fetch, which itself ends in refreshCategories;
     * otherwise categories are refreshed directly. Errors from the emptiness check are dropped.
     */
    public void refreshSeries() {
        getCompositeDisposable().add(getRepository().isSeriesTableEmpty()
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(it -> {
                    if (it) {
                        loadSeriesList();
                    } else {
                        refreshCategories();
                    }
                }, throwable -> {}));
    }

    /**
     * A category with an existing entry has it loaded, changed in the one field and written back
     * asynchronously. Without an entry, a new one starts with both flags false, gets the requested
     * field set and is inserted. The default branch returns before any write.
     */
    public void updateSeriesFlag(LockFlag flag, boolean value, String categoryId) {
        if (getRepository().hasCategoryFlag(categoryId, 4)) {
            getCompositeDisposable().add(getRepository().getCategoryFlag(categoryId, 4)
                    .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                    .subscribe(it -> {
                        switch (flag) {
                            case FAVORITE:
                                it.setFavorite(value);
                                break;
                            case LOCK:
                                it.setLocked(value);
                                break;
                            default:
                                return;
                        }
                        getRepository().updateCategoryFlag(it);
                    }, throwable -> {}));
        } else {
            LockEntry lockEntry = new LockEntry(categoryId, 0, false, false, 4);
            switch (flag) {
                case FAVORITE:
                    lockEntry.setFavorite(value);
                    break;
                case LOCK:
                    lockEntry.setLocked(value);
                    break;
                default:
                    return;
            }
            getRepository().insertCategoryFlag(lockEntry);
        }
    }

    /**
     * Example: if now is 1000000 ms past the stored expiry, both tables are cleared and the new
     * expiry is now + 900000. refreshSeries runs whether or not the cache expired, so a fresh
     * start and a reused cache both end in onCategoriesLoaded.
     */
    public void checkCacheExpiry() {
        long time = new Date().getTime();
        // Once expired, the cache is cleared and valid again for 15 minutes
        if (time > getRepository().getCacheExpiry()) {
            long newTime = time + 15 * (60 * 1000);
            getRepository().setCacheExpiry(newTime);
            getRepository().clearSeries();
            getRepository().clearSeriesCategories();
        }

        refreshSeries();
    }

    /**
     * Exposed as read-only LiveData, so only this class sets the values.
     */
    public LiveData<List<Category>> getCategories() {
        return categories;
    }

    public LiveData<List<Series>> getSeries() {
        return series;
    }

}
