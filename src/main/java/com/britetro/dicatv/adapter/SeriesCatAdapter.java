/*
 * Feeds a ListView from a list of Category objects, drawing each row from item_category with the
 * category's name and a lock icon that follows its locked flag. setCategoryLocked changes a
 * category and redraws the list.
 */
package com.britetro.dicatv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetro.dicatv.R;
import com.britetro.dicatv.data.model.Category;

import java.util.ArrayList;
import java.util.List;

/** The category list: a row shows the name, and a lock mark when the category is locked. */
public class SeriesCatAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Category> categories = new ArrayList<>();

    public SeriesCatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Changes the Category object itself, so the change shows in whichever list holds it; nothing
     * is written to the database here.
     */
    public void setCategoryLocked(Category category, boolean locked) {
        category.setLocked(locked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay with a category across
        // setCategories.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their old content, so both the text and the lock icon are set on every
        // call.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_category, parent, false);
        Category category = getCategory(position);
        ((TextView) view.findViewById(R.id.tv_category)).setText(category.getCategoryName());
        // GONE rather than INVISIBLE, so an unlocked row leaves no space for the icon.
        view.findViewById(R.id.iv_lock).setVisibility(category.isLocked() ? View.VISIBLE : View.GONE);
        return view;
    }
}
