/*
 * Shows the firmware updates fetched from the API and opens a detail screen for the one tapped.
 * onCreate restores saved state, binds the views and wires the RecyclerView, adapter and
 * empty-state holder, and it displays the list at once if one was restored. If nothing was
 * restored, onStart launches a coroutine that loads the list, and the retry button runs that load
 * again after an error. The updates field feeds the display and is kept across recreation by the
 * generated state saver.
 */
package com.velvemex.brushlink.ui.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.velvemex.brushlink.R
import com.velvemex.brushlink.api.ApiManager
import com.velvemex.brushlink.api.Result
import com.velvemex.brushlink.api.entities.FirmwareUpdate
import com.velvemex.brushlink.api.responses.UpdatesListResponse
import com.velvemex.brushlink.ui.BaseBluetoothActivity
import com.velvemex.brushlink.ui.showAsError
import com.velvemex.brushlink.ui.device.adapters.FirmwareUpdateAdapter
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import eu.oblalix.toolkit.ui.views.EmptyViewHolder
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class OTAUpdateListActivity : BaseBluetoothActivity(),
        FirmwareUpdateAdapter.UpdateListener,
        EmptyViewHolder.RetryListener {

    @State
    var updates: ArrayList<FirmwareUpdate>? = null

    private lateinit var adapter: FirmwareUpdateAdapter
    private lateinit var emptyViewHolder: EmptyViewHolder

    @BindView(R.id.empty_container)
    internal lateinit var emptyContainer: View
    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the views are built, so updates is already filled when the check at the end
        // of onCreate reads it.
        StateSaver.restoreInstanceState(this, savedInstanceState)

        setContentView(R.layout.activity_ota_update_list)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)

        emptyViewHolder = EmptyViewHolder(emptyContainer)
        emptyViewHolder.setRetryListener(this)
        // The loading state stays visible until a restored list or a finished load replaces it.
        emptyViewHolder.showLoading()

        // Configure the RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = null
        adapter = FirmwareUpdateAdapter()
        adapter.setUpdateListener(this)
        recyclerView.adapter = adapter

        // Now display your stuff
        if (updates != null) {
            displayUpdates()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only null triggers a load, so an empty list that was already fetched is not reloaded on
        // each return to the screen.
        if (updates == null) {
            loadUpdates()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        StateSaver.saveInstanceState(this, outState)
    }

    override fun onRetryClick(view: View) {
        loadUpdates()
    }

    override fun onUpdateClick(item: FirmwareUpdate, viewHolder: FirmwareUpdateAdapter.ViewHolder) {
        val intent = Intent(this, OTAUpdateDetailActivity::class.java)
        // FirmwareUpdate travels as an extra, so it has to be parcelable, as the saver's
        // parcelable list also needs.
        intent.putExtra("firmware_update", item)
        startActivity(intent)
    }

    /**
     * UNDISPATCHED runs the block at once up to its first suspension, so the loading state shows
     * without waiting for a dispatch. A failure leaves updates as it was, so if it was null the
     * next onStart tries again.
     */
    private fun loadUpdates() = launch(start = CoroutineStart.UNDISPATCHED) {
        emptyViewHolder.showLoading()

        val result: Result<UpdatesListResponse> = ApiManager.listUpdates()
        when (result) {
            is Result.Success -> {
                updates = result.value.updates
                displayUpdates()
            }
            is Result.Failure -> result.showAsError(emptyViewHolder, R.string.internal_error)
        }
    }

    private fun displayUpdates() {
        // Both null and an empty list show the empty view, and the adapter still receives the
        // value, null included.
        if (updates.isNullOrEmpty()) emptyViewHolder.showEmpty() else emptyViewHolder.showContent()
        adapter.setItems(updates)
    }
}
