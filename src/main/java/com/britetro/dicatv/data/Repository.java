/*
 * Acts as the single store for the series screen. fetch downloads a JSON array from a URL and
 * parses it with Gson, the save methods copy the result into the series and categories tables, and
 * the read methods return rows wrapped in Single so callers pick the thread. Lock entries, keyed
 * by category id and type, hold favourite and lock flags and are merged into categories both when
 * fetched and when read back.
 */
package com.britetro.dicatv.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britetro.dicatv.R;
import com.britetro.dicatv.data.model.Category;
import com.britetro.dicatv.data.model.LockEntry;
import com.britetro.dicatv.data.model.Series;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The panel's series and categories, fetched as JSON and cached in SQLite, the categories' lock
 * entries, and the settings: lock password, cache expiry and panel address ("panel_url").
 */
public class Repository extends SQLiteOpenHelper {

    private final SharedPreferences preferences;
    private final String defaultPanelUrl;

    public Repository(Context context) {
        // Version 1; the tables are created by onCreate on first open.
        super(context, "dicatv.db", null, 1);
        preferences = context.getSharedPreferences("dicatv", Context.MODE_PRIVATE);
        defaultPanelUrl = context.getString(R.string.panel_url);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: inserts use positional VALUES and readers fetch by column index,
        // so a new column must be added in both places.
        db.execSQL("CREATE TABLE series (series_id INTEGER, name TEXT, category_id TEXT, cover TEXT)");
        db.execSQL("CREATE TABLE categories (category_id TEXT, category_name TEXT, parent_id TEXT)");
        // The primary key allows one entry per category and type, so a second insert for the same
        // pair fails and updateCategoryFlag must be used instead.
        db.execSQL("CREATE TABLE lock_entries (category_id TEXT, stream_id INTEGER, favorite INTEGER, locked INTEGER, "
                + "type INTEGER, PRIMARY KEY (category_id, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getApiUrl(String name) {
        // Appends name to the stored panel address, or to the panel_url string resource when none
        // is stored; with "base/" stored, "x" gives "base/x", and no separator is added.
        return preferences.getString("panel_url", defaultPanelUrl) + name;
    }

    public Single<List<Category>> fetchSeriesCategories(String url) {
        // Parsed categories start with locked false. Each is then set from its type-4 entry, with
        // one count query per category, on the thread that runs the Single.
        return this.<List<Category>>fetch(url, new TypeToken<List<Category>>() {}.getType()).map(categories -> {
            for (Category category : categories) {
                category.setLocked(isCategoryLocked(category.getCategoryId(), 4));
            }
            return categories;
        });
    }

    public Single<List<Series>> fetchSeriesList(String url) {
        return fetch(url, new TypeToken<List<Series>>() {}.getType());
    }

    private <T> Single<T> fetch(String url, Type type) {
        // Nothing is fetched until the Single is subscribed. An IOException or parse error reaches
        // the subscriber as onError, and the reader is closed either way.
        return Single.fromCallable(() -> {
            try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                return new Gson().fromJson(reader, type);
            }
        });
    }

    public void saveSeriesCategories(List<Category> categories) {
        List<Object[]> rows = new ArrayList<>();
        for (Category c : categories) {
            rows.add(new Object[]{c.getCategoryId(), c.getCategoryName(), c.getParentId()});
        }
        // Rows already present stay, so saving the same list twice stores it twice unless
        // clearSeriesCategories runs first.
        insertAll("INSERT INTO categories VALUES (?, ?, ?)", rows);
    }

    public void saveSeriesList(List<Series> series) {
        List<Object[]> rows = new ArrayList<>();
        for (Series s : series) {
            rows.add(new Object[]{s.getSeriesId(), s.getName(), s.getCategoryId(), s.getCover()});
        }
        insertAll("INSERT INTO series VALUES (?, ?, ?, ?)", rows);
    }

    private void insertAll(String sql, List<Object[]> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for all rows: if any insert throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            for (Object[] row : rows) {
                db.execSQL(sql, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored categories in the order saved, each locked when its type-4 entry says so. */
    public Single<List<Category>> getSeriesCategories() {
        return Single.fromCallable(() -> {
            List<Category> categories = new ArrayList<>();
            try (Cursor c = getReadableDatabase().rawQuery("SELECT c.*, l.locked FROM categories c LEFT JOIN lock_entries l "
                    + "ON l.category_id = c.category_id AND l.type = 4 ORDER BY c.rowid", null)) {
                while (c.moveToNext()) {
                    // Position, count and rating are not stored, so read-back categories get 0,
                    // "0" and "0".
                    categories.add(new Category(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) == 1, 0, "0", "0"));
                }
            }
            return categories;
        });
    }

    public Single<List<Series>> getSeriesByCategory(String categoryId) {
        return Single.fromCallable(() -> readSeries("WHERE category_id = ?", categoryId));
    }

    /** Series whose name contains the query, in any case. */
    public Single<List<Series>> searchSeries(String query) {
        // The query is wrapped in % on both sides, so "doc" matches "The Night Doctor". SQLite's
        // LIKE ignores ASCII case, and a % or _ in the query acts as a wildcard.
        return Single.fromCallable(() -> readSeries("WHERE name LIKE ?", "%" + query + "%"));
    }

    /** Series of the categories whose type-4 entry is flagged favourite. */
    public Single<List<Series>> getFavoriteSeries() {
        return Single.fromCallable(() -> readSeries("WHERE category_id IN "
                + "(SELECT category_id FROM lock_entries WHERE type = 4 AND favorite = 1)"));
    }

    public Series getSeries(int seriesId) {
        // Runs on the calling thread; with no matching row, get(0) throws
        // IndexOutOfBoundsException.
        return readSeries("WHERE series_id = ?", String.valueOf(seriesId)).get(0);
    }

    private List<Series> readSeries(String where, String... args) {
        List<Series> series = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM series " + where, args)) {
            while (c.moveToNext()) {
                // Indexes follow the series table's column order: id, name, category, cover.
                series.add(new Series(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return series;
    }

    public Single<Boolean> isSeriesTableEmpty() {
        return Single.fromCallable(() -> DatabaseUtils.queryNumEntries(getReadableDatabase(), "series") == 0);
    }

    public Single<Boolean> isSeriesCategoryTableEmpty() {
        return Single.fromCallable(() -> DatabaseUtils.queryNumEntries(getReadableDatabase(), "categories") == 0);
    }

    public void clearSeries() {
        getWritableDatabase().delete("series", null, null);
    }

    public void clearSeriesCategories() {
        getWritableDatabase().delete("categories", null, null);
    }

    public boolean hasCategoryFlag(String categoryId, int type) {
        // An empty condition counts any entry for the pair, whatever its flags.
        return countEntries("", categoryId, type) > 0;
    }

    public boolean isCategoryLocked(String categoryId, int type) {
        return countEntries(" AND locked = 1", categoryId, type) > 0;
    }

    private long countEntries(String condition, String categoryId, int type) {
        // The type is bound as text; SQLite converts it to compare with the INTEGER column, so "4"
        // matches 4.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "lock_entries", "category_id = ? AND type = ?" + condition,
                new String[]{categoryId, String.valueOf(type)});
    }

    public Single<LockEntry> getCategoryFlag(String categoryId, int type) {
        return Single.fromCallable(() -> {
            try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM lock_entries WHERE category_id = ? AND type = ?",
                    new String[]{categoryId, String.valueOf(type)})) {
                // Expects an entry to exist. Columns are read by index: 1 stream_id, 2 favorite, 3
                // locked, while the categoryId and type passed in are reused.
                c.moveToFirst();
                return new LockEntry(categoryId, c.getInt(1), c.getInt(2) == 1, c.getInt(3) == 1, type);
            }
        });
    }

    public void insertCategoryFlag(LockEntry entry) {
        // Boolean fields are bound as 1 or 0, which the == 1 checks and the favorite = 1 query
        // rely on.
        getWritableDatabase().execSQL("INSERT INTO lock_entries VALUES (?, ?, ?, ?, ?)",
                new Object[]{entry.getCategoryId(), entry.getStreamId(), entry.isFavorite(), entry.isLocked(), entry.getType()});
    }

    public void updateCategoryFlag(LockEntry entry) {
        // Rewrites the stream id and both flags but keeps the key; no row changes when the pair
        // has no entry yet.
        getWritableDatabase().execSQL("UPDATE lock_entries SET stream_id = ?, favorite = ?, locked = ? WHERE category_id = ? AND type = ?",
                new Object[]{entry.getStreamId(), entry.isFavorite(), entry.isLocked(), entry.getCategoryId(), entry.getType()});
    }

    public String getLockPassword() {
        return preferences.getString("lock_password", "");
    }

    public void setLockPassword(String password) {
        // apply() updates the in-memory value at once and writes the file in the background.
        preferences.edit().putString("lock_password", password).apply();
    }

    public long getCacheExpiry() {
        // 0 when no expiry has been stored.
        return preferences.getLong("cache_expiry", 0);
    }

    public void setCacheExpiry(long time) {
        preferences.edit().putLong("cache_expiry", time).apply();
    }
}
