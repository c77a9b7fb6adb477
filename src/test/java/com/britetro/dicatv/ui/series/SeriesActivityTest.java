package com.britetro.dicatv.ui.series;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britetro.dicatv.R;
import com.britetro.dicatv.adapter.SeriesAdapter;
import com.britetro.dicatv.adapter.SeriesCatAdapter;
import com.britetro.dicatv.data.Repository;
import com.britetro.dicatv.ui.series_info.SeriesInfoActivity;
import com.britetro.dicatv.utils.LockFlag;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.PanelServer;

/** The screen's jobs, through the real activity, view model and repository on the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    private HttpServer panel;

    /** Starts the panel stand-in and points the app's panel-address setting at it. */
    static HttpServer startPanel() throws IOException {
        HttpServer server = PanelServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("dicatv", 0).edit()
                .putString("panel_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    /** Starts the launcher activity and waits until its grid shows series. */
    static SeriesActivity launch() {
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        await(() -> activity.binding.seriesList.getAdapter().getItemCount() > 0);
        return activity;
    }

    static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<String> categories(SeriesActivity activity) {
        List<String> names = new ArrayList<>();
        SeriesCatAdapter adapter = (SeriesCatAdapter) activity.binding.categoryList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getCategory(i).getCategoryName());
        }
        return names;
    }

    static List<String> series(SeriesActivity activity) {
        List<String> names = new ArrayList<>();
        SeriesAdapter adapter = (SeriesAdapter) activity.binding.seriesList.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getSeriesAt(i).getName());
        }
        return names;
    }

    private static void awaitSeries(SeriesActivity activity, String... names) {
        await(() -> series(activity).equals(Arrays.asList(names)));
    }

    private static void click(SeriesActivity activity, int position) {
        activity.binding.categoryList.performItemClick(null, position, position);
    }

    private static AlertDialog longClick(SeriesActivity activity, int position) {
        ListView list = activity.binding.categoryList;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's password field and presses the dialog's button. */
    private static void enter(AlertDialog dialog, String password, int button) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Before
    public void setUp() throws IOException {
        panel = startPanel();
    }

    @After
    public void tearDown() {
        panel.stop(0);
    }

    @Test
    public void startShowsCategoriesFavoriteFirstAndTheSeriesOfIndexOne() {
        SeriesActivity activity = launch();
        assertEquals(Arrays.asList("FAVORITE", "Drama", "Comedy", "Documentary", "Kids"), categories(activity));
        assertEquals(Arrays.asList("The Long Road", "Harbour Lights", "The Night Doctor"), series(activity));
    }

    @Test
    public void cacheIsReadWithinFifteenMinutesThenClearedAndFetchedAgain() throws IOException {
        launch();
        panel.stop(0);
        SeriesActivity cached = launch();
        assertEquals(5, categories(cached).size());

        Repository repository = cached.viewModel.getRepository();
        repository.setCacheExpiry(1);
        SeriesActivity expired = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        await(() -> repository.isSeriesTableEmpty().blockingGet());
        shadowOf(getMainLooper()).idle();
        assertTrue(categories(expired).isEmpty());

        panel = startPanel();
        expired.viewModel.refreshCacheTime();
        await(() -> categories(expired).size() == 5);
        awaitSeries(expired, "The Long Road", "Harbour Lights", "The Night Doctor");
    }

    @Test
    public void categoryClickShowsItsSeriesAndFavoriteShowsFlaggedCategories() {
        SeriesActivity activity = launch();
        click(activity, 2);
        awaitSeries(activity, "Office Hours", "Doctor in the House", "Flat Share");

        activity.viewModel.updateSeriesFlag(LockFlag.FAVORITE, true, "40");
        click(activity, 0);
        awaitSeries(activity, "Paper Boats", "The Robot Garden");
    }

    @Test
    public void lockEntryIsInsertedOnceThenUpdated() {
        SeriesActivity activity = launch();
        SeriesViewModel viewModel = activity.viewModel;
        Repository repository = viewModel.getRepository();
        viewModel.updateSeriesFlag(LockFlag.FAVORITE, true, "30");
        viewModel.updateSeriesFlag(LockFlag.LOCK, true, "30");
        await(() -> repository.isCategoryLocked("30", 4));
        assertTrue(repository.getCategoryFlag("30", 4).blockingGet().isFavorite());
        assertFalse(repository.isCategoryLocked("30", 0));
    }

    @Test
    public void createPasswordDialogKeepsBadEntriesAndSavesAGoodPair() {
        SeriesActivity activity = launch();
        AlertDialog dialog = longClick(activity, 1);
        EditText confirm = dialog.findViewById(R.id.confirm_password);
        String[] passwords = {"", "abcd", "abcde"};
        String[] confirms = {"", "abcd", "abcdf"};
        int[] toasts = {R.string.pass_not_empty, R.string.pass_only_5_digits, R.string.pass_must_be_same};
        for (int i = 0; i < toasts.length; i++) {
            confirm.setText(confirms[i]);
            enter(dialog, passwords[i], R.id.save_password);
            assertEquals(activity.getString(toasts[i]), toast());
            assertTrue(dialog.isShowing());
        }
        confirm.setText("abcde");
        enter(dialog, "abcde", R.id.save_password);
        assertEquals(activity.getString(R.string.password_saved), toast());
        assertFalse(dialog.isShowing());
        assertEquals("abcde", activity.viewModel.getRepository().getLockPassword());
    }
}
