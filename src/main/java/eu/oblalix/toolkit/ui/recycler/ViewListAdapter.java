/*
 * Shows a fixed list of ready-made views as RecyclerView items, one item per view, each with its
 * own view type.
 */
package eu.oblalix.toolkit.ui.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ViewListAdapter extends RecyclerView.Adapter {
    private List<View> views;

    public ViewListAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the index of the view in the list
        View view = views.get(viewType);
        // A view can have only one parent, so each view is wrapped once; a second request for the
        // same type throws.
        if (view.getParent() != null) {
            throw new RuntimeException("onCreateViewHolder called twice on the same view");
        }
        return new ViewListHolder(view);
    }

    /**
     * Nothing to bind: the holder already wraps the finished view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Distinct types per position mean a holder is never reused for another view.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewListHolder extends RecyclerView.ViewHolder {
        public ViewListHolder(View itemView) {
            super(itemView);
        }
    }
}
