/*
 * Carries one row of the lock_entries table between Repository and its callers. Category id and
 * type form the key and cannot change, while the favourite and lock flags can be flipped before
 * the entry is written back with updateCategoryFlag.
 */
package com.britetro.dicatv.data.model;

/** The favourite and lock flags of one category, stored under its id and a type code. */
public class LockEntry {

    private final String categoryId;
    /**
     * The repository's category join and favourite query read type 4 only.
     */
    private final int streamId, type;
    private boolean favorite, locked;

    public LockEntry(String categoryId, int streamId, boolean favorite, boolean locked, int type) {
        this.categoryId = categoryId;
        this.streamId = streamId;
        this.favorite = favorite;
        this.locked = locked;
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getStreamId() {
        return streamId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getType() {
        return type;
    }
}
