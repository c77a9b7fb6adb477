/*
 * Holds one series as parsed by Gson from the panel's JSON or rebuilt by Repository from a series
 * row; it cannot change once made.
 */
package com.britetro.dicatv.data.model;

import com.google.gson.annotations.SerializedName;

/** A series as the panel lists it. */
public class Series {

    @SerializedName("series_id")
    private int seriesId;
    /**
     * No serialized name, so the JSON keys are name and cover as spelled.
     */
    private String name;
    @SerializedName("category_id")
    private String categoryId;
    private String cover;

    public Series(int seriesId, String name, String categoryId, String cover) {
        this.seriesId = seriesId;
        this.name = name;
        this.categoryId = categoryId;
        this.cover = cover;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public String getName() {
        return name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCover() {
        return cover;
    }
}
