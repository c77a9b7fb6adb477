package com.britetro.dicatv.utils;

/** The flags of a category's lock entry. */
public enum LockFlag {
    /**
     * Names which flag of a category's entry updateSeriesFlag sets.
     */
    FAVORITE, LOCK
}
