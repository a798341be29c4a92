/*
 * Relays change events from one child adapter to the ConcatAdapter holding it. Each range event
 * has its positions shifted to global positions through getGlobalPosition before the matching
 * notify call, while a full change is relayed as a full change of the whole combined list.
 */
package eu.oblalix.toolkit.ui.recycler;

import androidx.recyclerview.widget.RecyclerView;

class ForwardingDataObserver extends RecyclerView.AdapterDataObserver {
    private ConcatAdapter concatAdapter;
    private RecyclerView.Adapter adapter;

    public ForwardingDataObserver(ConcatAdapter concatAdapter, RecyclerView.Adapter adapter) {
        this.concatAdapter = concatAdapter;
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        // A child's full change resets the entire combined list, not just that child's range.
        concatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        positionStart = concatAdapter.getGlobalPosition(adapter, positionStart);

        super.onItemRangeChanged(positionStart, itemCount);

        concatAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        positionStart = concatAdapter.getGlobalPosition(adapter, positionStart);

        super.onItemRangeInserted(positionStart, itemCount);

        concatAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        positionStart = concatAdapter.getGlobalPosition(adapter, positionStart);

        super.onItemRangeRemoved(positionStart, itemCount);

        concatAdapter.notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        fromPosition = concatAdapter.getGlobalPosition(adapter, fromPosition);
        // Both ends are shifted by the same offset, since a move stays inside one child.
        toPosition = concatAdapter.getGlobalPosition(adapter, toPosition);

        super.onItemRangeMoved(fromPosition, toPosition, itemCount);

        // Only single-item moves are relayed, because notifyItemMoved takes exactly one item.
        if (itemCount != 1)
            throw new RuntimeException("itemCount != 1 in onItemRangeMoved");

        concatAdapter.notifyItemMoved(fromPosition, toPosition);
    }
}
