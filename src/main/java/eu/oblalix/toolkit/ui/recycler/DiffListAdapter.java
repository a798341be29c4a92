package eu.oblalix.toolkit.ui.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link androidx.recyclerview.widget.RecyclerView.Adapter} that moves items
 * instead of just refreshing the full list. For this to work, two items are compared
 * with {@link #areItemsSame(Object, Object)} to tell if they describe the same thing.
 */
public abstract class DiffListAdapter<T, VH extends DiffListAdapter.ItemViewHolder>
        extends RecyclerView.Adapter<VH> {
    /**
     * Held by reference, not copied. The list passed to setItems becomes the adapter's list.
     */
    protected List<T> items;
    private boolean diffEnabled;

    /**
     * Creates a new DiffListAdapter without a list of items. In order to do updates,
     * {@link #setItems(List)} needs to be called with the initial items.
     */
    public DiffListAdapter() {
        // Empty until setItems is called. With diffing on, the first setItems inserts every item.
        items = Collections.emptyList();
        diffEnabled = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Changes the list of items. If item diffing is enabled, an intelligent update is done,
     * otherwise the old list is just replaced.
     * @param items New items
     */
    public void setItems(List<T> items) {
        // Without diffing the whole list is rebound and nothing is animated.
        if (!diffEnabled) {
            this.items = items;
            notifyDataSetChanged();
        } else {
            diffItems(items);
        }
    }

    /**
     * Transforms the current list of items to the provided list of items by move, insert, remove
     * operations. The matching notify methods are called so that a RecyclerView is able to animate
     * the changes.
     * @param newItems New list of items
     */
    private void diffItems(List<T> newItems) {
        // Working copy that is changed step by step along with each notification, so every
        // position passed to a notify call matches what the RecyclerView shows at that moment.
        ArrayList<T> oldItems = new ArrayList<>(items);

        /* Remove items that are not in the new list */
        for (int i = 0; i < oldItems.size(); i++) {
            if (!containsItem(oldItems.get(i), newItems)) {
                notifyItemRemoved(i);
                oldItems.remove(i);
                // Check item at the same position again
                i--;
            }
        }

        /* Notify a change for all remaining items */
        for (int i = 0; i < oldItems.size(); i++) {
            // Every remaining item is rebound, since areItemsSame only tells identity, not equal
            // content.
            notifyItemChanged(i);
        }

        /* Insert new items that are missing in the current list */
        for (int i = 0; i < newItems.size(); i++) {
            T item = newItems.get(i);
            if (!containsItem(item, oldItems)) {
                // Every item before i in newItems is already in oldItems, so the size is at least
                // i and add(i) stays in bounds, as long as no two new items are the same.
                oldItems.add(i, item);
                notifyItemInserted(i);
            }
        }

        /* Move items */
        for (int i = 0; i < newItems.size(); i++) {
            T item = newItems.get(i);

            // All new items are present by now, so -1 can only come from an inconsistent
            // areItemsSame.
            int pos = indexOfItem(item, oldItems);
            if (pos == -1)
                throw new RuntimeException("Internal error: getPositionInList returned -1");
            // Rotating the sublist moves one element and shifts the rest by one, matching
            // notifyItemMoved. For example, [A,B,C,D] with pos 1 and i 3 rotates [B,C,D] by -1,
            // giving [A,C,D,B].
            if (pos != i) {
                // Move item from pos to i in oldItems
                if (i > pos)
                    Collections.rotate(oldItems.subList(pos, i + 1), -1);
                else if (i < pos)
                    Collections.rotate(oldItems.subList(i, pos + 1), 1);

                notifyItemMoved(pos, i);
            }
        }

        /* Sanity check */
        if (oldItems.size() != newItems.size())
            throw new RuntimeException("Internal error during transformation: sizes do not match");
        // Verifies that the notified operations really produce the new list. A mismatch throws.
        for (int i = 0; i < newItems.size(); i++) {
            if (!areItemsSame(oldItems.get(i), newItems.get(i)))
                throw new RuntimeException("Internal error during transformation: lists does not equal");
        }

        items = newItems;
    }

    /**
     * Linear search using areItemsSame, so diffing takes time quadratic in the list length.
     */
    private int indexOfItem(T item, List<T> list) {
        for (int i = 0; i < list.size(); i++) {
            if (areItemsSame(list.get(i), item))
                return i;
        }
        return -1;
    }

    private boolean containsItem(T item, List<T> list) {
        return indexOfItem(item, list) != -1;
    }

    /**
     * Walks up from any nested view to the item root, the view whose layout params come from the
     * RecyclerView. The view must lie inside a RecyclerView item.
     */
    protected T getItemFromView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        while (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            view = (View) view.getParent();
            layoutParams = view.getLayoutParams();
        }
        int index = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        RecyclerView.Adapter adapter = ((RecyclerView) view.getParent()).getAdapter();
        // Inside a ConcatAdapter the position is replaced with the offset of the matching child
        // entry.
        if (adapter instanceof ConcatAdapter) {
            ConcatAdapter concatAdapter = (ConcatAdapter) adapter;
            index = concatAdapter.findAdapterForPosition(index).offset;
        }
        // NO_POSITION yields null.
        if (index != RecyclerView.NO_POSITION)
            return items.get(index);
        return null;
    }

    protected VH getViewHolderFromView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        while (!(layoutParams instanceof RecyclerView.LayoutParams)) {
            view = (View) view.getParent();
            layoutParams = view.getLayoutParams();
        }
        return (VH) ((RecyclerView) view.getParent()).getChildViewHolder(view);
    }

    /**
     * Takes effect on the next setItems call. With diffing on, items must be distinguishable by
     * areItemsSame.
     */
    public void setDiffEnabled(boolean diffEnabled) {
        this.diffEnabled = diffEnabled;
    }

    /**
     * Tells if two objects represent the same item.
     * @param first The first object
     * @param second Another object
     */
    protected abstract boolean areItemsSame(T first, T second);

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
