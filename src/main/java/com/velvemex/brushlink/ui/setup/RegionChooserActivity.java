/*
 * Lets the user force a region or go back to automatic detection, then save the choice. Three rows
 * are shown in a RecyclerView: a null id for automatic detection, then "uk" and "us". Taps come
 * back from the adapter through onRegionSelected, which updates selectedRegionId and the checked
 * row. Nothing is stored until onSaveClick writes the selection as the forced region, shows a
 * toast and finishes; the up button finishes without saving. The selection survives recreation
 * through the state saver and is read from the app only on a fresh start.
 */
package com.velvemex.brushlink.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.App;
import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.CoroutineActivity;
import com.velvemex.brushlink.ui.setup.region_chooser.Region;
import com.velvemex.brushlink.ui.setup.region_chooser.RegionAdapter;
import com.velvemex.brushlink.ui.setup.region_chooser.RegionSelectionListener;
import com.evernote.android.state.State;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RegionChooserActivity extends CoroutineActivity implements RegionSelectionListener {

    /**
     * Public so the binding class can assign it; null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.title)
    public TextView titleView;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.btn_save)
    public Button saveButton;

    public RegionAdapter adapter;

    /**
     * Id of the checked row, null for automatic detection. The field is private, so the state
     * saver reaches it through the accessors below.
     */
    @State
    private String selectedRegionId;

    public final void setSelectedRegionId(String selectedRegionId) {
        this.selectedRegionId = selectedRegionId;
    }

    public final String getSelectedRegionId() {
        return selectedRegionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_region);
        // Runs after setContentView, since it looks up the views in the content just set.
        ButterKnife.bind(this);

        Toolbar toolbar = this.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
        }
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The action bar title is hidden because titleView shows it; the up arrow is handled
            // in onOptionsItemSelected.
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        titleView.setText(R.string.change_region_title);

        List<Region> regions = Arrays.asList(
                new Region(null, R.drawable.flag_region_none,
                        R.string.region_automatic_detection),
                new Region("uk", R.drawable.flag_region_uk,
                        R.string.region_uk),
                new Region("us", R.drawable.flag_region_us,
                        R.string.region_us));

        // On recreation the restored, possibly unsaved choice is kept instead of being reset to
        // the stored forced region.
        if (savedInstanceState == null) {
            App app = App.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(app, "App.getInstance()");
            selectedRegionId = app.getForcedRegionId();
        }

        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        }
        recyclerView.setHasFixedSize(false);

        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, an item change is redrawn in place instead of cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        Intrinsics.checkExpressionValueIsNotNull(regions, "regions");
        this.adapter = new RegionAdapter(regions);

        RegionAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        // The checked row is set before the adapter is attached, so the first layout already shows
        // it.
        adapter.setCheckedItemId(selectedRegionId);

        adapter.setSelectedListener(this);

        recyclerView.setAdapter(adapter);

        refreshSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up leaves without storing the current selection.
        finish();
        return true;
    }

    @Override
    public void onRegionSelected(Region region) {
        Intrinsics.checkParameterIsNotNull(region, "region");
        // Tapping the UK row sets "uk" and tapping the automatic row sets null. Only the in-memory
        // choice changes here.
        selectedRegionId = region.getId();
        RegionAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        adapter.setCheckedItemId(region.getId());
        refreshSelection();
    }

    @OnClick
    public final void onSaveClick() {
        App app = App.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(app, "App.getInstance()");
        // Stores whatever is selected, including null when the automatic row is checked.
        app.setForcedRegionId(selectedRegionId);
        Toast.makeText(this, R.string.forced_region_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    private final void refreshSelection() {
    }
}
