package com.velvemex.brushlink.ui.setup.region_chooser;


import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter.ItemViewHolder;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * Displays a list of regions that the user can choose from.
 */
public final class RegionAdapter extends RecyclerView.Adapter {

    /**
     * Read again on every row click, so a listener set after rows exist still applies to them.
     */
    private RegionSelectionListener selectedListener;
    /**
     * Rows are bound by index into this list and getItemCount() reports its size, so both must refer
     * to the same list.
     */
    private List<Region> items;

    /**
     * Constructs a new adapter instance.
     */
    public RegionAdapter(List<Region> items) {
        this.items = items;
    }

    /**
     * Sets the region selected listener.
     */
    public void setSelectedListener(RegionSelectionListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Returns the region selected listener.
     */
    public RegionSelectionListener getSelectedListener() {
        return selectedListener;
    }

    /**
     * Inflates the item view holder.
     */
    public RegionAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_region, parent, false);
        return new RegionAdapter.ViewHolder(view);
    }

    /**
     * Binds the view holder.
     */
    public void bindRegion(RegionAdapter.ViewHolder holder,
                           int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindRegion((ViewHolder)viewHolder, position);
    }

    /**
     * ViewHolder class for region selector.
     */
    public final class ViewHolder extends ItemViewHolder {

        private final View rootView;
        /**
         * Stays null until bind runs; a click before that passes null to the listener.
         */
        private Region item;

        @BindView(R.id.title)
        public CheckedTextView titleView;

        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            ButterKnife.bind(this, rootView);

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched at click time instead of being captured. With no listener set, the
                    // click does nothing.
                    RegionSelectionListener listener = getSelectedListener();
                    if (listener != null) {
                        listener.onRegionSelected(item);
                    }
                }
            });
        }

        public void bind(Region item) {
            this.item = item;
            titleView.setText(item.getNameRes());
            titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            // The checked state is worked out again on every bind, so a row shows a new checked id
            // only after it is bound again.
            titleView.setChecked(Intrinsics.areEqual(item.getId(), getCheckedItemId()));
        }
    }


    // =========================================================================
    // Selection Management
    // =========================================================================

    private final ReadWriteProperty checkedItemIdDelegate =
            new RegionAdapter.SelectionObserver(null, this);


    /**
     * Sets the checked item ID.
     */
    public void setCheckedItemId(String value) {
        // Goes through the delegate so SelectionObserver receives both the old and the new value.
        checkedItemIdDelegate.setValue(this, checkedItemIdProperties[0], value);
    }

    /**
     * Returns the checked item ID.
     */
    public String getCheckedItemId() {
        return (String) checkedItemIdDelegate.getValue(this, checkedItemIdProperties[0]);
    }

    /**
     * Property observer for the checked item selection; refreshes the list when it changes.
     */
    protected static final class SelectionObserver extends ObservableProperty {

        /**
         * Adapter that owns this object.
         */
        final RegionAdapter adapter;

        /**
         * The delegate starts from a null id.
         */
        SelectionObserver(String initialValue, RegionAdapter adapter) {
            super(initialValue);
            this.adapter = adapter;
        }

        @Override
        protected void afterChange(KProperty property, Object oldValue, Object newValue) {
            Intrinsics.checkParameterIsNotNull(property, "property");
            // notifyDataSetChanged() is skipped when the old and new ids are equal, so setting the
            // same id twice has no further effect.
            if (!Intrinsics.areEqual(oldValue, newValue)) {
                adapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Holds a single entry. Both accessors pass index 0 to the delegate.
     */
    private static final KProperty[] checkedItemIdProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RegionAdapter.class), "checkedItemId", "getCheckedItemId()Ljava/lang/String;"))
    };

}
