/*
 * Shows several child RecyclerView adapters as one list by placing their items end to end. Each
 * child is wrapped in an AdapterEntry and watched by a ForwardingDataObserver that shifts its
 * events to global positions. A global position is mapped back by walking the entries and
 * subtracting earlier counts. View types are renumbered into one shared sequence so children may
 * reuse the same local values, and onCreateViewHolder maps them back.
 */
package eu.oblalix.toolkit.ui.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConcatAdapter extends RecyclerView.Adapter {
    public ArrayList<AdapterEntry> adapters;
    /**
     * Last global view type handed out; it is incremented before use, so the first one given is 1.
     */
    private int nextViewType;
    private HashMap<RecyclerView.Adapter, ForwardingDataObserver> dataObservers;
    private ArrayList<ViewTypeSpec> staticSpecs;

    public ConcatAdapter() {
        adapters = new ArrayList<>();
        nextViewType = 0;
        dataObservers = new HashMap<>();
        staticSpecs = new ArrayList<>();
    }

    public void addView(View view) {
        List<View> views = new ArrayList<>(1);
        views.add(view);
        addViews(views);
    }

    public void addViews(List<View> views) {
        addAdapter(new ViewListAdapter(views));
    }

    public void addAdapter(RecyclerView.Adapter adapter) {
        addAdapter(adapters.size(), adapter);
    }

    public void addAdapter(int index, RecyclerView.Adapter adapter) {
        // Inserting in the middle shifts the global positions of every later adapter, which is why
        // a full data set change is sent below.
        adapters.add(index, new AdapterEntry(adapter));

        ForwardingDataObserver forwardingDataObserver =
                new ForwardingDataObserver(this, adapter);
        dataObservers.put(adapter, forwardingDataObserver);
        adapter.registerAdapterDataObserver(forwardingDataObserver);

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterEntry adapterEntry = findAdapterForPosition(position);
        int viewType = adapterEntry.adapter.getItemViewType(adapterEntry.offset);

        // Reuse the global view type already assigned to this adapter's view type
        if (adapterEntry.viewTypeMap.containsValue(viewType)) {
            // Reverse lookup from the child's view type to the global key already handed out, so
            // one child type keeps one global type.
            for (Map.Entry<Integer, Integer> entry : adapterEntry.viewTypeMap.entrySet()) {
                if (entry.getValue() == viewType) {
                    return entry.getKey();
                }
            }
        }

        // For example, a first adapter whose items report type 0 gets global type 1, and a second
        // adapter also reporting type 0 gets 2, since each entry has its own map.
        nextViewType++;
        adapterEntry.viewTypeMap.put(nextViewType, viewType);
        return nextViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (ViewTypeSpec staticSpec : staticSpecs) {
            if (staticSpec.viewType == viewType) {
                return staticSpec.createViewHolder(parent, 0);
            }
        }

        for (AdapterEntry adapterEntry : adapters) {
            if (adapterEntry.viewTypeMap.containsKey(viewType)) {
                // The child gets its own view type back, not the global one.
                return adapterEntry.adapter.onCreateViewHolder(
                        parent,
                        adapterEntry.viewTypeMap.get(viewType)
                );
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterEntry adapterEntry = findAdapterForPosition(position);
        // Null when the position lies past the last child.
        if (adapterEntry != null)
            adapterEntry.adapter.onBindViewHolder(holder, adapterEntry.offset);
    }

    @Override
    public int getItemCount() {
        int result = 0;
        for (ViewTypeSpec staticSpec : staticSpecs) {
            result += staticSpec.count;
        }
        for (AdapterEntry adapterEntry : adapters) {
            result += adapterEntry.adapter.getItemCount();
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal global positions, so they change when items before them are added or removed.
        return position;
    }

    /**
     * Returns the shared entry itself with offset overwritten, so offset is valid only until the
     * next call. Example: child counts 3 and 5, position 4: limit 3 is not above 4, limit 8 is, so
     * the second entry gets offset 1.
     */
    public AdapterEntry findAdapterForPosition(int position) {
        int currentOffset = 0;

        for (AdapterEntry entry : adapters) {
            int limit = currentOffset + entry.adapter.getItemCount();

            if (position < limit) {
                entry.offset = position - currentOffset;
                return entry;
            }

            currentOffset = limit;
        }

        return null;
    }

    /**
     * Adds the item counts of every adapter before the given one; with counts 3 and 5, local
     * position 2 in the second adapter becomes 5.
     */
    public int getGlobalPosition(RecyclerView.Adapter adapter, int localPosition) {
        int indexOfAdapter = indexOfAdapter(adapter);

        int adapterIndex = 0;
        for (AdapterEntry adapterEntry : adapters) {
            if (adapterIndex >= indexOfAdapter) {
                return localPosition;
            }
            localPosition += adapterEntry.adapter.getItemCount();
            adapterIndex++;
        }
        return localPosition;
    }

    private int indexOfAdapter(RecyclerView.Adapter adapter) {
        for (int i = 0; i < adapters.size(); i++) {
            if (adapters.get(i).adapter == adapter) {
                return i;
            }
        }
        return -1;
    }

    public static class ViewTypeSpec {
        public int viewType;
        public int count;

        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
            return null;
        }
    }

    public static class AdapterEntry {
        public final RecyclerView.Adapter adapter;
        public int offset;
        /**
         * Global view type to this child's own view type.
         */
        public Map<Integer, Integer> viewTypeMap;

        public AdapterEntry(RecyclerView.Adapter adapter) {
            this.offset = 0;
            this.viewTypeMap = new HashMap<>();
            this.adapter = adapter;
        }
    }
}
