/*
 * Wires a region row holder to its layout by looking up the required R.id.title view as a
 * CheckedTextView and storing it in the holder's titleView field. unbind only drops the holder
 * reference, and a second call throws IllegalStateException.
 */
package com.velvemex.brushlink.ui.setup.region_chooser;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvemex.brushlink.R;

/**
 * View binding for the region adapter's view holder.
 */
public final class RegionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RegionAdapter.ViewHolder target;

    /**
     * Binds the views of the given view holder.
     */
    public RegionAdapter$ViewHolder_ViewBinding(RegionAdapter.ViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", CheckedTextView.class);
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
    }
}
