/*
 * Turns a menu resource into a row of tappable tabs and tracks which tab is active. setItems
 * inflates the menu, and populateMenu builds one TextView per item, storing the MenuItem in the
 * tab's tag so later code can read its id back. updateItemStates repaints every tab from two
 * shared ids, the selected one and the highlighted one, and it runs after each rebuild and each id
 * change. A tap reports to the listener, and the selection moves only when the listener accepts
 * it.
 */
package com.velvemex.brushlink.ui.main.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.velvemex.brushlink.R;
import eu.oblalix.toolkit.ui.helpers.TextViewDrawables;

public class CustomBottomBar extends LinearLayout {
   /**
    * Starts at 0, so a menu item whose id is 0 counts as active before any selection is set.
    */
   private int             selectedItemId;
   /**
    * Marks a second tab active without changing the selection, e.g. selected 5 and highlighted 7
    * show both tabs as active.
    */
   private int             highlightedItemId;
   private OnMenuTabClickListener onMenuTabClickListener;


   public CustomBottomBar (Context context) {
      super(context);
      initView(context);
   }


   public CustomBottomBar (Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }


   public CustomBottomBar (Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initView(context);
   }


   public CustomBottomBar (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      initView(context);
   }


   private void initView (Context context) {
      setOrientation(LinearLayout.HORIZONTAL);
   }


   /**
    * Each call builds a fresh MenuBuilder, so nothing is carried over from an earlier menu.
    */
   public void setItems (int menuId) {
      MenuBuilder menu = new MenuBuilder(getContext());

      MenuInflater menuInflater = new MenuInflater(getContext());
      menuInflater.inflate(menuId, menu);

      populateMenu(menu);
   }


   private void populateMenu (Menu menu) {
      // Clears the old tabs so calling setItems again replaces the row instead of adding to it.
      removeAllViews();

      LayoutInflater inflater = LayoutInflater.from(getContext());

      MenuItem item;
      TextView tab;

      int      count = menu.size();
      for (int i     = 0; i < count; i++) {
         item = menu.getItem(i);

         // The layout's root must be a TextView for this cast; it is inflated unattached and added
         // by addView below.
         tab = (TextView) inflater.inflate(R.layout.row_bottombar_item, this, false);
         tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
         tab.setText(item.getTitle());
         // updateItemStates and the click listener both read the item back from this tag to get
         // its id.
         tab.setTag(item);
         TextViewDrawables.tintCompoundDrawablesWithTextColor(tab);
         tab.setOnClickListener(tabClickListener);
         addView(tab);
      }

      // Newly built tabs take on the current selected and highlighted ids without waiting for a
      // setter call.
      updateItemStates();
   }


   private void updateItemStates () {
      int   count   = getChildCount();
      View  child;
      boolean       active;
      MenuItem item;
      for (int i = 0; i < count; i++) {
         child = getChildAt(i);
         item = (MenuItem) child.getTag();

         active = (selectedItemId == item.getItemId() || highlightedItemId == item.getItemId());

         // Tabs that cannot show a checked state are dimmed when inactive
         if (child instanceof Checkable) {
            ((Checkable) child).setChecked(active);
         }
         else {
            child.setAlpha(active ? 1.0f : 0.55f);
         }
      }
   }


   /**
    * Uses ButterKnife's debouncing listener, so a rapid repeat tap can be dropped.
    */
   private OnClickListener tabClickListener = new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick (View v) {
         MenuItem item   = (MenuItem) v.getTag();

         // With no listener set, taps are ignored and the selection never changes from a tap.
         if (onMenuTabClickListener != null) {
            final int tappedItemId = item.getItemId();

            // The check is against the selected id only, so tapping a tab that is only highlighted
            // goes to onTabSelected.
            if (selectedItemId == tappedItemId) {
               onMenuTabClickListener.onTabReselected(tappedItemId);
            }
            else if (onMenuTabClickListener.onTabSelected(tappedItemId)) {
               // Applied only when onTabSelected returns true; returning false leaves the
               // selection and the tab states unchanged.
               setSelectedItemId(tappedItemId);
            }
         }
      }
   };


   public int getSelectedItemId () {
      return selectedItemId;
   }


   /**
    * Does not call the listener, so a selection made in code raises no callback; an id no tab has
    * leaves only the highlight active.
    */
   public void setSelectedItemId (int selectedItemId) {
      this.selectedItemId = selectedItemId;
      updateItemStates();
   }


   public void setHighlightedItemId (int highlightedItemId) {
      this.highlightedItemId = highlightedItemId;
      updateItemStates();
   }


   public void setOnMenuTabClickListener (OnMenuTabClickListener listener) {
      onMenuTabClickListener = listener;
   }


   /**
    * onTabSelected returns whether the tap should become the new selection.
    */
   public interface OnMenuTabClickListener {
      boolean onTabSelected           (int menuItemId);
      void    onTabReselected         (int menuItemId);
   }
}
