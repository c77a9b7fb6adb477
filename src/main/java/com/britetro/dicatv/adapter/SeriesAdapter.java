/*
 * Feeds a RecyclerView from a list of Series, binding each item's name into the tv_name view of
 * item_series. Clicks go to the listener given at construction, which can look the clicked item up
 * with getSeriesAt.
 */
package com.britetro.dicatv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetro.dicatv.R;
import com.britetro.dicatv.data.model.Series;

import java.util.ArrayList;
import java.util.List;

/** The series grid: a poster and the name each; a click hands on the item view and position. */
public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder> {

    public interface OnSeriesClickListener {
        void onSeriesClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final OnSeriesClickListener listener;
    private List<Series> series = new ArrayList<>();

    public SeriesAdapter(Context context, OnSeriesClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every item.
     */
    public void setSeries(List<Series> series) {
        this.series = series;
        notifyDataSetChanged();
    }

    public Series getSeriesAt(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return series.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_series, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(series.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return series.size();
    }

    /**
     * Inner, not static, so the click lambda can reach the adapter's listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            // The position is read at click time, not bind time, so it follows moves. It is
            // RecyclerView.NO_POSITION (-1) when the item has no current adapter position.
            itemView.setOnClickListener(v -> listener.onSeriesClick(v, getAdapterPosition()));
        }
    }
}
