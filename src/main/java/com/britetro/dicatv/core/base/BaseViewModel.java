/*
 * Base for view models that need the repository and schedulers. Subclasses add their Rx
 * subscriptions to the shared CompositeDisposable, which is disposed when the ViewModel is
 * cleared. They talk back to their screen through the navigator the screen sets.
 */
package com.britetro.dicatv.core.base;

import androidx.lifecycle.ViewModel;

import com.britetro.dicatv.data.Repository;
import com.britetro.dicatv.utils.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the repository, the schedulers and the subscriptions, which end with the view model.
 * N is the screen's callback.
 */
public abstract class BaseViewModel<N> extends ViewModel {

    private final Repository repository;
    private final SchedulerProvider schedulerProvider;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private boolean isLoading;
    /**
     * Null until setNavigator is called.
     */
    private N navigator;

    public BaseViewModel(Repository repository, SchedulerProvider schedulerProvider) {
        this.repository = repository;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    protected void onCleared() {
        // Ends every subscription still running; a disposable added after this is disposed at once
        // by CompositeDisposable.
        compositeDisposable.dispose();
        super.onCleared();
    }

    public Repository getRepository() {
        return repository;
    }

    public SchedulerProvider getSchedulerProvider() {
        return schedulerProvider;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public N getNavigator() {
        return navigator;
    }

    public void setNavigator(N navigator) {
        this.navigator = navigator;
    }
}
