/*
 * Looks up the search box, category list and series grid in the inflated layout once. It stores
 * the view model that BaseActivity passes as variable 1.
 */
package com.britetro.dicatv.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.britetro.dicatv.R;
import com.britetro.dicatv.core.base.BaseActivity;
import com.britetro.dicatv.ui.series.SeriesViewModel;

/**
 * Binding of activity_series, as data binding would generate it: its views with ids, and the view
 * model as variable 1.
 */
public class SeriesBinding implements BaseActivity.Binding {

    public final SearchView searchView;
    public final ListView categoryList;
    public final RecyclerView seriesList;
    private SeriesViewModel viewModel;

    /**
     * BaseActivity makes this class by reflection through a public constructor taking a View, so
     * that signature must stay.
     */
    public SeriesBinding(View root) {
        searchView = root.findViewById(R.id.searchView);
        categoryList = root.findViewById(R.id.categoryList);
        seriesList = root.findViewById(R.id.seriesList);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId != 1) {
            // Any other variable id is refused and left unset.
            return false;
        }
        viewModel = (SeriesViewModel) value;
        return true;
    }
}
