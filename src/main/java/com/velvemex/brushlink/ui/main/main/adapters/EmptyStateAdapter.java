/*
 * Supplies zero or one row, inflated from a fixed empty-state layout and controlled by
 * setShowEmpty. The row has no data, so nothing is bound to it.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

public class EmptyStateAdapter extends RecyclerView.Adapter<EmptyStateAdapter.EmptyViewHolder> {
    private boolean showEmpty;

    @Override
    public EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_empty, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmptyViewHolder holder, int position) {
        // Static layout, nothing to bind
    }


    @Override
    public int getItemCount() {
        // The flag alone decides visibility: one row while showEmpty is true, none otherwise.
        return showEmpty ? 1 : 0;
    }

    public void setShowEmpty(boolean showEmpty) {
        // Returning early on an unchanged value avoids a needless full refresh of this adapter's
        // rows.
        if (this.showEmpty == showEmpty) return;
        this.showEmpty = showEmpty;
        notifyDataSetChanged();
    }

    public static class EmptyViewHolder extends DiffListAdapter.ItemViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
