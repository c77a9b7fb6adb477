/*
 * Builds one Repository and one ViewModelFactory when the process starts. Through activity
 * lifecycle callbacks, it gives that factory to every SeriesActivity as it is created. Other
 * activities reach the same repository through getRepository.
 */
package com.britetro.dicatv;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.britetro.dicatv.data.Repository;
import com.britetro.dicatv.factory.ViewModelFactory;
import com.britetro.dicatv.ui.series.SeriesActivity;
import com.britetro.dicatv.ui.series.SeriesActivityInjector;
import com.britetro.dicatv.utils.SchedulerProvider;

/**
 * Makes the repository and the view-model factory once, and hands the factory to each
 * SeriesActivity while it is created, before its view model is made.
 */
public class App extends Application {

    private Repository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Shared by every screen for the whole process; SeriesInfoActivity reads series through it
        // via getRepository.
        repository = new Repository(this);
        ViewModelFactory viewModelFactory = new ViewModelFactory(repository, new SchedulerProvider());
        // Fires from inside each activity's super.onCreate, which BaseActivity calls before
        // createViewModel, so the factory is in place in time.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof SeriesActivity) {
                    // Other activities, such as SeriesInfoActivity, get nothing injected.
                    SeriesActivityInjector.inject((SeriesActivity) activity, viewModelFactory);
                }
            }

            // The remaining callbacks are required by the interface and do nothing.
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public Repository getRepository() {
        return repository;
    }
}
