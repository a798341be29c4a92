/*
 * Shows firmware updates in a list, one row per update with its version, build number and release
 * notes. onCreateViewHolder inflates each row and gives it the one shared click listener, and
 * onBindViewHolder fills the row from the item at that position. A tap is forwarded to the
 * UpdateListener set through setUpdateListener, together with the tapped update and its holder.
 * Until a listener is set, taps are ignored.
 */
package com.velvemex.brushlink.ui.device.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.FirmwareUpdate;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

public class FirmwareUpdateAdapter extends DiffListAdapter<FirmwareUpdate, FirmwareUpdateAdapter.ViewHolder> {
  public interface UpdateListener {
    void onUpdateClick(FirmwareUpdate firmwareUpdate, ViewHolder viewHolder);
  }


  //<editor-fold desc="ViewHolder">

  public static class ViewHolder extends DiffListAdapter.ItemViewHolder {

    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.description) TextView descriptionView;

    /**
     * The bind call must come before any use of titleView or descriptionView, since both are null
     * until then.
     */
    public ViewHolder(View itemView, View.OnClickListener clickListener) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(clickListener);
    }

    /**
     * Title example: versionString "2.1" with buildNumber 40 shows as "2.1 (40)". The position
     * argument is not used here.
     */
    public void bind(FirmwareUpdate item, int position) {
      titleView.setText(item.versionString + " (" + item.buildNumber + ")");
      descriptionView.setText(item.releaseNotes);
    }
  }

  //</editor-fold>


  //<editor-fold desc="ListAdapter">

  private ItemClickListener clickListener = new ItemClickListener();

  /**
   * Null until setUpdateListener is called. It is read on each tap, so replacing it takes effect
   * for rows already on screen.
   */
  private UpdateListener updateListener;


  public FirmwareUpdateAdapter() {
    setDiffEnabled(false);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.row_firmware_update, parent, false);
    return new ViewHolder(itemView, clickListener);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int position) {
    viewHolder.bind(items.get(position), position);
  }

  public void setUpdateListener(UpdateListener l) {
    updateListener = l;
  }

  /**
   * Reports no two items as the same. The constructor also turns diffing off.
   */
  @Override
  protected boolean areItemsSame(FirmwareUpdate item1, FirmwareUpdate item2) {
    return false;
  }

  /**
   * Taps are dropped when no listener is set or when getItemFromView finds no item for the tapped
   * view.
   */
  private class ItemClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {
      FirmwareUpdate update;
      if (updateListener != null
          && (update = getItemFromView(v)) != null) {
        updateListener.onUpdateClick(update, getViewHolderFromView(v));
      }
    }
  }

  //</editor-fold>
}
