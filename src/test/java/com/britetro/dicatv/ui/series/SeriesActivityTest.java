/*
 * Drives SeriesActivity under Robolectric against a local panel HTTP server started before each
 * test, reading results back through the activity's adapters, view model and repository. Work on
 * the IO scheduler runs on real background threads, so checks poll with await, which also drains
 * the main looper where results arrive. The static helpers are shared with Launch.
 */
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
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubs.PanelServer;

/** The screen's jobs, through the activity, view model and repository as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {

    /**
     * Series of the Drama category, in the order the grid shows them.
     */
    private static final List<String> DRAMA = Arrays.asList("The Long Road", "Harbour Lights", "The Night Doctor");
    /**
     * Reassigned by tests that restart the server, so tearDown stops the latest one.
     */
    private HttpServer panel;

    /** Starts the panel stand-in and points the panel-address setting at it. */
    static HttpServer startPanel() throws IOException {
        // The listening port is read back from the server's address, so the URL matches whatever
        // port it got.
        HttpServer server = PanelServer.start(0);
        // Uses the same preferences file as Repository; commit writes synchronously, so the
        // address is stored before returning.
        RuntimeEnvironment.getApplication().getSharedPreferences("dicatv", 0).edit()
                .putString("panel_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    /** Starts the launcher activity and waits until its grid shows series. */
    static SeriesActivity launch() {
        // setup() runs create, start and resume, so the first loads are already under way.
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        await(() -> !shown(activity).isEmpty());
        return activity;
    }

    static void await(BooleanSupplier condition) {
        // Gives up with a failed assertion after 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 10 ms between checks so background threads can progress, then idles the main
            // looper to deliver posted results.
            LockSupport.parkNanos(10_000_000);
            shadowOf(getMainLooper()).idle();
        }
    }

    static List<String> categories(SeriesActivity activity) {
        List<String> names = new ArrayList<>();
        SeriesCatAdapter adapter = (SeriesCatAdapter) activity.binding.categoryList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Locked categories are marked " (locked)" so assertions can see the flag.
            names.add(adapter.getCategory(i).getCategoryName() + (adapter.getCategory(i).isLocked() ? " (locked)" : ""));
        }
        return names;
    }

    static List<String> shown(SeriesActivity activity) {
        List<String> names = new ArrayList<>();
        SeriesAdapter adapter = (SeriesAdapter) activity.binding.seriesList.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getSeriesAt(i).getName());
        }
        return names;
    }

    private static void click(SeriesActivity activity, int position) {
        // Passes no view and uses the position as the id.
        activity.binding.categoryList.performItemClick(null, position, position);
    }

    private static AlertDialog longClick(SeriesActivity activity, int position) {
        ListView list = activity.binding.categoryList;
        // Calls the long-click listener directly, then takes the most recent dialog Robolectric
        // saw, the one that listener opened.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's password field and presses the button. */
    private static void enter(AlertDialog dialog, String password, int button) {
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(button).performClick();
    }

    /** Launches with a stored password and Drama locked through its dialog. */
    private static SeriesActivity launchWithDramaLocked() {
        SeriesActivity activity = launch();
        // A stored password makes the long click offer locking instead of creating a password.
        activity.viewModel.getRepository().setLockPassword("abcde");
        // Position 1 is Drama, category id 10; yes confirms the lock.
        longClick(activity, 1).findViewById(R.id.yes_button).performClick();
        return activity;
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
        // FAVORITE is added ahead of the panel's four categories.
        assertEquals(Arrays.asList("FAVORITE", "Drama", "Comedy", "Documentary", "Kids"), categories(activity));
        // With no selection yet, the grid shows index 1, Drama.
        assertEquals(DRAMA, shown(activity));
    }

    @Test
    public void cacheIsReadWithinFifteenMinutesThenClearedAndFetchedAgain() throws IOException {
        launch();
        // With the server stopped, the second launch can only fill its lists from the cache.
        panel.stop(0);
        SeriesActivity cached = launch();
        assertEquals(5, categories(cached).size());

        Repository repository = cached.viewModel.getRepository();
        // An expiry of 1 lies long before the current time, so the next launch treats the cache as
        // stale and clears it. The server is still down, so nothing refills it.
        repository.setCacheExpiry(1);
        SeriesActivity expired = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        await(() -> repository.isSeriesTableEmpty().blockingGet());
        // Lets the emptied category list reach the adapter before checking it.
        shadowOf(getMainLooper()).idle();
        assertTrue(categories(expired).isEmpty());

        // Restarting the server rewrites the stored panel address, since the port may differ.
        panel = startPanel();
        // Refetches without a new launch.
        expired.viewModel.refreshCacheTime();
        await(() -> shown(expired).equals(DRAMA));
        assertEquals(5, categories(expired).size());
    }

    @Test
    public void categoryClickShowsItsSeriesAndFavoriteShowsFlaggedCategories() {
        SeriesActivity activity = launch();
        // Position 2 is Comedy.
        click(activity, 2);
        await(() -> shown(activity).equals(Arrays.asList("Office Hours", "Doctor in the House", "Flat Share")));

        // Flags category 40 as favourite; position 0, FAVORITE, then lists the series of flagged
        // categories only.
        activity.viewModel.updateSeriesFlag(LockFlag.FAVORITE, true, "40");
        click(activity, 0);
        await(() -> shown(activity).equals(Arrays.asList("Paper Boats", "The Robot Garden")));
    }

    @Test
    public void lockEntryIsInsertedThenUpdated() {
        SeriesViewModel viewModel = launch().viewModel;
        Repository repository = viewModel.getRepository();
        // The first call inserts the entry and the second must update it, as the key allows one
        // row per category and type.
        viewModel.updateSeriesFlag(LockFlag.FAVORITE, true, "30");
        viewModel.updateSeriesFlag(LockFlag.LOCK, true, "30");
        // Writes happen off the main thread, so the check polls.
        await(() -> repository.isCategoryLocked("30", 4));
        // The lock update keeps the favourite flag set earlier.
        assertTrue(repository.getCategoryFlag("30", 4).blockingGet().isFavorite());
    }

    @Test
    public void createPasswordDialogKeepsBadEntriesOpenAndSavesAGoodPair() {
        SeriesActivity activity = launch();
        // No password is stored yet, so the long click opens the create-password dialog.
        AlertDialog dialog = longClick(activity, 1);
        EditText confirm = dialog.findViewById(R.id.confirm_password);
        // Four attempts in turn: empty, four characters, mismatched, then a matching
        // five-character pair.
        String[] passwords = {"", "abcd", "abcde", "abcde"};
        String[] confirms = {"", "abcd", "abcdf", "abcde"};
        int[] toasts = {R.string.pass_not_empty, R.string.pass_only_5_digits, R.string.pass_must_be_same, R.string.password_saved};
        for (int i = 0; i < toasts.length; i++) {
            confirm.setText(confirms[i]);
            enter(dialog, passwords[i], R.id.save_password);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // The dialog stays open after each rejected attempt and closes once the pair is saved.
            assertEquals(i < 3, dialog.isShowing());
        }
        assertEquals("abcde", activity.viewModel.getRepository().getLockPassword());
    }

    @Test
    public void lockIsStoredAndMarkedOnYesOnly() {
        SeriesActivity activity = launchWithDramaLocked();
        // Cancel on Comedy, category 20, must store nothing.
        longClick(activity, 2).findViewById(R.id.cancel_button).performClick();
        Repository repository = activity.viewModel.getRepository();
        assertTrue(repository.isCategoryLocked("10", 4));
        assertFalse(repository.isCategoryLocked("20", 4));
        assertEquals(Arrays.asList("FAVORITE", "Drama (locked)", "Comedy", "Documentary", "Kids"), categories(activity));
    }

    @Test
    public void lockedCategoryOpensOnlyWithThePassword() {
        launchWithDramaLocked();
        // A fresh launch opens on Drama, now locked, so a password dialog appears at once.
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Position 3, Documentary, opens without a password and shows two series.
        click(activity, 3);
        await(() -> shown(activity).size() == 2);
        // Empty, wrong, then correct password on Drama; only the first two show a toast.
        for (String password : new String[]{"", "abcdf", "abcde"}) {
                click(activity, 1);
            enter((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), password, R.id.enter_password);
        }
        await(() -> shown(activity).equals(DRAMA));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // Opening with the password leaves the stored lock in place.
        assertTrue(activity.viewModel.getRepository().isCategoryLocked("10", 4));
    }

    @Test
    public void unlockNeedsThePassword() {
        SeriesActivity activity = launchWithDramaLocked();
        // A wrong password shows a toast and keeps the lock.
        enter(longClick(activity, 1), "abcdf", R.id.enter_password);
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        enter(longClick(activity, 1), "abcde", R.id.enter_password);
        // The right password removes the stored lock and the row's marker.
        await(() -> !activity.viewModel.getRepository().isCategoryLocked("10", 4));
        assertEquals("Drama", categories(activity).get(1));
    }

    @Test
    public void searchShowsSeriesWhoseNameContainsTheQueryInAnyCase() {
        SeriesActivity activity = launch();
        // An upper-case query against mixed-case names; submit is true so the query is sent at
        // once.
        activity.binding.searchView.setQuery("DOCTOR", true);
        await(() -> shown(activity).equals(Arrays.asList("The Night Doctor", "Doctor in the House")));
    }

    @Test
    public void seriesClickOpensItsInfoScreen() {
        SeriesActivity activity = launch();
        // The holder exists only after the grid has laid out its items.
        await(() -> activity.binding.seriesList.findViewHolderForAdapterPosition(1) != null);
        activity.binding.seriesList.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the intent instead of starting the activity, so the info screen is
        // built by hand with that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesInfoActivity.class.getName(), intent.getComponent().getClassName());
        SeriesInfoActivity info = Robolectric.buildActivity(SeriesInfoActivity.class, intent).setup().get();
        // Position 1 of the Drama grid is Harbour Lights, passed through the id extra.
        assertEquals("Harbour Lights", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }
}
