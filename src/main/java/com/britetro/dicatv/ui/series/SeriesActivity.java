/*
 * Drives the series browsing screen: a category list beside a grid of series, both filled from
 * SeriesViewModel's LiveData. Choosing a category loads its series, or asks for the stored
 * password first when that category is locked. Long-pressing a category either creates the
 * password or locks and unlocks the category. A search box replaces the grid with search results.
 * Tapping a series opens SeriesInfoActivity. The view model calls back through
 * SeriesView.onCategoriesLoaded to pick the first real category. selectedCategory and the two
 * adapters are the state that these paths share.
 */
package com.britetro.dicatv.ui.series;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.britetro.dicatv.R;
import com.britetro.dicatv.adapter.SeriesAdapter;
import com.britetro.dicatv.adapter.SeriesCatAdapter;
import com.britetro.dicatv.data.model.Category;
import com.britetro.dicatv.data.model.Series;
import com.britetro.dicatv.databinding.SeriesBinding;
import com.britetro.dicatv.factory.ViewModelFactory;
import com.britetro.dicatv.core.base.BaseActivity;
import com.britetro.dicatv.ui.series_info.SeriesInfoActivity;
import com.britetro.dicatv.utils.GridLayoutManager;
import com.britetro.dicatv.utils.LockFlag;
import com.britetro.dicatv.utils.ScreenUtils;

import java.util.List;

public class SeriesActivity extends BaseActivity<SeriesBinding, SeriesViewModel> implements SeriesView, SeriesAdapter.OnSeriesClickListener {

    /**
     * Left package-private so SeriesActivityInjector can assign it; createViewModel reads it, so
     * injection has to happen before the view model is built.
     */
    ViewModelFactory viewModelFactory;
    SeriesBinding binding;
    /**
     * Assigned only in createViewModel; every later call on the view model depends on that having
     * run.
     */
    SeriesViewModel viewModel;
    private SeriesAdapter seriesAdapter;
    private SeriesCatAdapter seriesCatAdapter;
    /**
     * Last category picked, either by a list tap or by onCategoriesLoaded; an empty search submit
     * reloads this category's series.
     */
    private Category selectedCategory;

    /**
     * Gate for opening a locked category: the typed text is compared with the repository's lock
     * password, and only a match loads the category.
     */
    private void showPasswordDialog(Category category) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeriesActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText password = view.findViewById(R.id.password);
        // From API 21 on, focusing the field does not raise the keyboard; the click listener below
        // opens it explicitly through showKeyboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            password.setShowSoftInputOnFocus(false);
        }
        password.setOnClickListener(this::showKeyboard);

        Button enter_password = view.findViewById(R.id.enter_password);
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard hidden when the dialog first appears; it opens only when the
        // field is clicked.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dialog.show();
        enter_password.setOnClickListener(v -> {
            String passText = password.getText().toString();
            String confirmPass = viewModel.getRepository().getLockPassword();
            // Empty input is rejected before the comparison. A match loads the category's series
            // into the shared series LiveData that the grid observes.
            if (!passText.isEmpty() && passText.equals(confirmPass)) {
                viewModel.loadSeries(category.getCategoryId());
            } else {
                showToast(getString(R.string.wrong_password));
            }
            // Dismissed after both outcomes, so after a wrong password the user must pick the
            // category again to retry.
            dialog.dismiss();
        });
    }

    /**
     * Same password check as showPasswordDialog, but a match removes the lock instead of opening
     * the category; this dialog does not force the keyboard hidden.
     */
    private void showUnlockDialog(Category category) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeriesActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText password = view.findViewById(R.id.password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            password.setShowSoftInputOnFocus(false);
        }
        password.setOnClickListener(this::showKeyboard);

        Button enter_password = view.findViewById(R.id.enter_password);
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        enter_password.setOnClickListener(v -> {
            String passText = password.getText().toString();
            String confirmPass = viewModel.getRepository().getLockPassword();
            if (!passText.isEmpty() && passText.equals(confirmPass)) {
                // The stored flag and the adapter's copy are both changed, so the list shows the
                // new state without reloading categories.
                viewModel.updateSeriesFlag(LockFlag.LOCK, false, category.getCategoryId());
                seriesCatAdapter.setCategoryLocked(category, false);
            } else {
                showToast(getString(R.string.wrong_password));
            }
            dialog.dismiss();
        });
    }

    /**
     * Asks the repository with the same 4 that updateSeriesFlag passes when it writes the flag.
     */
    private boolean isLocked(String id) {
        return viewModel.getRepository().isCategoryLocked(id, 4);
    }

    /**
     * Styles the SearchView's inner text field and icons, then wires query submission to the view
     * model.
     */
    private void setupSearchView() {
        EditText searchEditText =
                binding.searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.colorPrimary));
        searchEditText.setHintTextColor(getResources().getColor(R.color.grey_light));
        searchEditText.setOnClickListener(this::showKeyboard);
        ImageView closeButtonImage =
                binding.searchView.findViewById(R.id.search_close_btn);
        closeButtonImage.setImageResource(R.drawable.ic_close_white_24dp);
        ImageView searchButtonImage =
                binding.searchView.findViewById(R.id.search_button);
        searchButtonImage.setImageResource(R.drawable.ic_search_white);
        // setIconified(false) keeps the box expanded, and clearFocus stops it from taking focus
        // when the screen opens.
        binding.searchView.setIconified(false);
        binding.searchView.clearFocus();

        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A non-empty query searches all series. An empty submit restores the selected
                // category's list instead. Returning false leaves the SearchView's default submit
                // handling in place.
                if (!query.isEmpty()) {
                    viewModel.searchSeries(query);
                } else {
                    viewModel.loadSeries(selectedCategory.getCategoryId());
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers nothing; results change only on submit.
                return false;
            }
        });
    }

    /**
     * True when the stored lock password is an empty string, meaning no password has been created
     * yet.
     */
    private boolean hasNoPassword() {
        return viewModel.getRepository().getLockPassword().isEmpty();
    }

    /**
     * Confirmation dialog for locking a category; nothing changes unless the yes button is
     * pressed.
     */
    private void showLockDialog(Category category) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeriesActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_message, null);
        Button yesButton = view.findViewById(R.id.yes_button);
        Button cancelButton = view.findViewById(R.id.cancel_button);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView text = view.findViewById(R.id.dialog_text);
        yesButton.setText(getResources().getString(R.string.add_lock));
        text.setText(getResources().getString(R.string.lock_message));
        title.setText(getResources().getString(R.string.lock_group_title));


        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the lock flag is written through the view model
                // and mirrored in the adapter.
                dialog.dismiss();
                viewModel.updateSeriesFlag(LockFlag.LOCK, true, category.getCategoryId());
                seriesCatAdapter.setCategoryLocked(category, true);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Called on each categories emission: it replaces the adapter's list and reinstalls the item
     * click handler.
     */
    private void showCategories(List<Category> categories) {
        seriesCatAdapter.setCategories(categories);

        binding.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCategory = seriesCatAdapter.getCategory(position);
                // Matches the "FAVORITE" pseudo-category that SeriesViewModel prepends to fetched
                // categories, so that row shows favorites instead of a category query.
                if (selectedCategory.getCategoryName().equals("FAVORITE")) {
                    viewModel.loadFavorites();
                } else {
                    if (!isLocked(selectedCategory.getCategoryId())) {
                        viewModel.loadSeries(selectedCategory.getCategoryId());
                    } else {
                        showPasswordDialog(selectedCategory);
                    }
                }

                // Replaces the grid contents with each series emission. It scrolls back to the top
                // only when the list is non-null and non-empty.
                viewModel.getSeries().observe(SeriesActivity.this, it -> {
                    seriesAdapter.setSeries(it);
                    if (it != null && it.size() > 0) {
                        binding.seriesList.smoothScrollToPosition(0);
                    }
                });
            }
        });
    }

    /**
     * Builds both lists and their adapters before subscribing to categories, so onCategoriesLoaded
     * and showCategories find seriesCatAdapter ready.
     */
    private void setupViews() {
        setupSearchView();
        seriesCatAdapter = new SeriesCatAdapter(this);
        binding.categoryList.setAdapter(seriesCatAdapter);
        // The grid's column count comes from ScreenUtils for this screen.
        int column = ScreenUtils.getColumnCount(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, column, GridLayoutManager.VERTICAL, false);
        binding.seriesList.setLayoutManager(layoutManager);
        binding.seriesList.setHasFixedSize(true);
        seriesAdapter = new SeriesAdapter(this, this);
        binding.seriesList.setAdapter(seriesAdapter);

        observeCategories();
        // Long press manages locks: without a stored password it first asks to create one;
        // otherwise it toggles the pressed category's lock.
        binding.categoryList.setOnItemLongClickListener((parent, view, position, id) -> {
            Category category = seriesCatAdapter.getCategory(position);
            if (hasNoPassword()) {
                showCreatePasswordDialog();
            } else {
                toggleLock(category);
            }

            // Returning true consumes the long press, so no ordinary item click fires after it.
            return true;
        });
    }

    /**
     * Shared click handler for text fields that suppress the keyboard on focus. It skips silently
     * if the input method service is unavailable.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, 0);
    }

    /**
     * Each categories value from the view model goes to showCategories.
     */
    private void observeCategories() {
        viewModel.getCategories().observe(this, this::showCategories);
    }

    /**
     * Picks the dialog from the category's current stored lock state: unlock if locked, lock
     * otherwise.
     */
    private void toggleLock(Category category) {
        if (isLocked(category.getCategoryId())) {
            showUnlockDialog(category);
        } else {
            showLockDialog(category);
        }
    }

    @Override
    public SeriesViewModel createViewModel() {
        // Builds the view model through the injected factory, then keeps it in the field as well
        // as returning it.
        viewModel = new androidx.lifecycle.ViewModelProvider(this, viewModelFactory).get(SeriesViewModel.class);
        return viewModel;
    }

    /**
     * Creates the lock password. Both fields must be non-empty and at least 5 characters long, and
     * they must match. Only then is the password saved and the dialog closed; every other case
     * shows a toast and leaves the dialog open.
     */
    public void showCreatePasswordDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SeriesActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.create_pass));
        EditText password = view.findViewById(R.id.password);
        EditText confirm = view.findViewById(R.id.confirm_password);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            password.setShowSoftInputOnFocus(false);
            confirm.setShowSoftInputOnFocus(false);
        }

        password.setOnClickListener(this::showKeyboard);
        confirm.setOnClickListener(this::showKeyboard);
        Button save = view.findViewById(R.id.save_password);
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        // Focuses the first field, but the keyboard stays hidden until the field is clicked,
        // because of the soft input mode above.
        password.requestFocus();

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = password.getText().toString();
                String confirmPass = confirm.getText().toString();
                // Checks run in order. For example, "abcd"/"abcd" fails the length check, and
                // "abcde"/"abcdf" passes length but fails the match. Only "abcde"/"abcde" saves.
                if (!pass.isEmpty() && !confirmPass.isEmpty()) {
                    if (pass.length() >= 5 && confirmPass.length() >= 5) {
                        if (pass.equals(confirmPass)) {
                            showToast(getString(R.string.password_saved));
                            viewModel.getRepository().setLockPassword(pass);
                            dialog.dismiss();
                        } else
                            showToast(getString(R.string.pass_must_be_same));
                    } else {
                        showToast(getString(R.string.pass_only_5_digits));
                    }
                } else {
                    showToast(getString(R.string.pass_not_empty));
                }
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCategoriesLoaded() {
        // Position 0 holds the favorites entry, so the first real category is selected
        binding.categoryList.setSelection(1);
        // Needs at least two categories in the adapter; loadCategories guarantees the prepended
        // favorites entry plus at least one fetched category only when the fetch returned one.
        selectedCategory = seriesCatAdapter.getCategory(1);
        if (selectedCategory.getCategoryName().equals("FAVORITE")) {
            viewModel.loadFavorites();
        } else if (!isLocked(selectedCategory.getCategoryId())) {
            viewModel.loadSeries(selectedCategory.getCategoryId());
        } else {
            showPasswordDialog(selectedCategory);
        }

        // Favorites are loaded here only if position 1 is named FAVORITE. Otherwise that
        // category's series are loaded, after the password if it is locked.
        viewModel.getSeries().observe(SeriesActivity.this, it -> seriesAdapter.setSeries(it));
    }

    @Override
    public int getBindingVariable() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_series;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets up the binding and the view model here, so both fields can be read
        // only after this call.
        super.onCreate(savedInstanceState);
        binding = getViewDataBinding();
        // The navigator is set before checkCacheExpiry, because the refresh chain that starts
        // there ends in onCategoriesLoaded on this activity.
        viewModel.setNavigator(this);
        viewModel.checkCacheExpiry();
        setupViews();
    }

    @Override
    public void onSeriesClick(View view, int position) {
        // Looks up the series by adapter position and passes its id to SeriesInfoActivity under
        // the "id" extra.
        Series series = seriesAdapter.getSeriesAt(position);
        Intent intent = new Intent(this, SeriesInfoActivity.class);
        intent.putExtra("id", series.getSeriesId());
        // On API 21 and later, the poster view inside the tapped cell is shared with the next
        // screen under the poster transition name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, view.findViewById(R.id.iv_poster), getString(R.string.transition_poster));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }
}
