/*
 * Holds one category, filled either by Gson from the panel's JSON through the serialized names or
 * by Repository from a database row. Only the locked flag can change after creation.
 */
package com.britetro.dicatv.data.model;

import com.google.gson.annotations.SerializedName;

/** A series category as the panel sends it; locked comes from its stored lock entry. */
public class Category {

    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("parent_id")
    private String parentId;
    /**
     * No serialized name is given, so Gson fills it only from a "locked" key; otherwise it stays
     * false until set.
     */
    private boolean locked;
    private final int position;
    private final String count, rating;

    public Category(String categoryId, String categoryName, String parentId, boolean locked, int position,
                    String count, String rating) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.parentId = parentId;
        this.locked = locked;
        this.position = position;
        this.count = count;
        this.rating = rating;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
