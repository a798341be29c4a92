/*
 * Adapts PagerAdapter to a holder pattern. The pager asks instantiateItem for a page; the subclass
 * builds a ViewHolder, its itemView is added to the container, and the holder is returned as the
 * page's key object. isViewFromObject and destroyItem then find the page by comparing that
 * holder's itemView by identity. getCount forwards to the subclass's getItemCount.
 */
package eu.oblalix.toolkit.ui.pager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class ViewHolderPagerAdapter<VH extends ViewHolderPagerAdapter.ViewHolder> extends PagerAdapter {

    public abstract int getItemCount();

    public abstract VH createViewHolder(ViewGroup parent, int position);

    public VH createAndAddViewHolder(ViewGroup container, int position) {
        VH h = createViewHolder(container, position);
        container.addView(h.itemView);
        return h;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createAndAddViewHolder(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Scans the container's children for the holder's view and removes only that one; if none
        // matches, nothing is removed.
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = container.getChildAt(i);
            if (((ViewHolder) object).itemView == v) {
                container.removeView(v);
                break;
            }
        }
    }

    public static class ViewHolder {
        protected View itemView;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Identity equality: two holders are equal only when they are the same object.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }
    }

    @Override
    public int getCount() {
        return getItemCount();
    }
}
