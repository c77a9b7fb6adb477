/*
 * Gives view models the one Repository and SchedulerProvider built in App.
 */
package com.britetro.dicatv.factory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.britetro.dicatv.data.Repository;
import com.britetro.dicatv.ui.series.SeriesViewModel;
import com.britetro.dicatv.utils.SchedulerProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Repository repository;
    private final SchedulerProvider schedulerProvider;

    public ViewModelFactory(Repository repository, SchedulerProvider schedulerProvider) {
        this.repository = repository;
        this.schedulerProvider = schedulerProvider;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Returns a new SeriesViewModel for any requested class, each sharing the same repository
        // and schedulers.
        return (T) new SeriesViewModel(repository, schedulerProvider);
    }
}
