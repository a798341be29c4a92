/*
 * Shows a swipeable series of pages, one for each layout resource that a subclass returns from
 * getLayoutIds, with a dot indicator and a close button that finishes the activity. onCreate binds
 * the views, hands the layout ids to the nested adapter, links the indicator to the pager and
 * registers the activity as the page listener. The adapter inflates the layout at a page's
 * position whenever the pager asks for that page.
 */
package com.velvemex.brushlink.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.CoroutineActivity;

import eu.oblalix.toolkit.ui.pager.adapter.ViewHolderPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public abstract class WalkthroughActivity extends CoroutineActivity
        implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        ButterKnife.bind(this);

        // The adapter is set before the indicator is linked so the indicator can build its dots
        // from the adapter's page count.
        viewPager.setAdapter(new WalkthroughPagerAdapter(getLayoutIds()));
        circleIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @OnClick(R.id.btn_close)
    public void onCloseButtonClick(View v) {
        finish();
    }

    /**
     * The three page callbacks do nothing here; subclasses override them to react to paging.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected abstract int[] getLayoutIds();

    /**
     * Returns -1 before the views are bound or while no adapter is set; otherwise it returns the
     * number of layout ids.
     */
    protected int getPageCount() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            return viewPager.getAdapter().getCount();
        }

        return -1;
    }

    public static class WalkthroughPagerAdapter extends ViewHolderPagerAdapter {

        private int[] layoutIds;

        public WalkthroughPagerAdapter(int[] layoutIds) {
            this.layoutIds = layoutIds;
        }

        public static class PageViewHolder extends ViewHolderPagerAdapter.ViewHolder {
            public PageViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemCount() {
            return layoutIds.length;
        }

        @Override
        public ViewHolder createViewHolder(ViewGroup parent, int position) {
            return createPageViewHolder(parent, position);
        }

        public PageViewHolder createPageViewHolder(ViewGroup container, int position) {
            int childLayoutId = layoutIds[position];
            // The page is inflated against the container to get its layout params but is not
            // attached, since attachToRoot is false. A position past the end of layoutIds throws
            // ArrayIndexOutOfBoundsException.
            View            child         = LayoutInflater.from(container.getContext()).inflate(childLayoutId, container, false);
            return new PageViewHolder(child);
        }
    }
}
