/*
 * Shows a swipeable series of tip pages in a ViewPager with a dot indicator. onCreateView builds a
 * fixed list of WalkthroughPage objects and hands it to WalkthroughAdapter, which asks the page at
 * each position to inflate and fill its own view holder. SimpleWalkthroughPage fills an image and
 * two texts, and shows a play button only when it has a video string, opening VideoPlayerActivity
 * on tap. TePeAdWalkthroughPage shows a fixed layout whose link opens a web page. Both page types
 * are inner classes, so they use the enclosing fragment to start activities and read strings.
 */
package com.velvemex.brushlink.ui.main.main.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.main.VideoPlayerActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import eu.oblalix.toolkit.ui.pager.adapter.ViewHolderPagerAdapter;
import eu.oblalix.toolkit.ui.span.CenteredDrawableSpan;

public class DentistTipsFragment extends Fragment {
    /**
     * Each page decides its own layout and binding; the adapter only needs this factory method.
     */
    public interface WalkthroughPage {
        WalkthroughAdapter.PageViewHolder createViewHolder(ViewGroup parent);
    }

    /**
     * The view at position i comes from pages.get(i), so page order in the list is display order.
     */
    public static class WalkthroughAdapter extends ViewHolderPagerAdapter {

        private List<WalkthroughPage> pages;

        public static class PageViewHolder extends ViewHolder {
            public PageViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The list reference is stored as given, and getItemCount() reads its size each time.
         */
        public WalkthroughAdapter(List<WalkthroughPage> pages) {
            this.pages = pages;
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * List.get throws IndexOutOfBoundsException for a position outside the list.
         */
        public PageViewHolder createPageHolder(ViewGroup parent, int position) {
            return pages.get(position).createViewHolder(parent);
        }

        @Override
        public ViewHolder createViewHolder(ViewGroup parent, int position) {
            return createPageHolder(parent, position);
        }
    }

    /**
     * Describes one tip page by resource ids, where a videoResId of 0 means no video; the same
     * object is the play button's click listener for every holder it creates.
     */
    public class SimpleWalkthroughPage implements WalkthroughPage, android.view.View.OnClickListener {
        public int figureResId, subtitleResId, textResId, videoResId;

        public SimpleWalkthroughPage(int figureResId, int subtitleResId, int textResId, int videoResId) {
            this.figureResId = figureResId;
            this.subtitleResId = subtitleResId;
            this.textResId = textResId;
            this.videoResId = videoResId;
        }

        public class ViewHolder extends WalkthroughAdapter.PageViewHolder {
            @BindView(R.id.title)
            public TextView titleView;
            @BindView(R.id.figure)
            public ImageView figureView;
            @BindView(R.id.subtitle)
            public TextView subtitleView;
            @BindView(R.id.text)
            public TextView textView;
            @BindView(R.id.btn_play)
            public Button playButton;
            /**
             * ButterKnife.bind must run first because it fills playButton; setting the listener
             * before it would dereference a null field.
             */
            public ViewHolder(View view, final View.OnClickListener playOnClickListener) {
                super(view);
                ButterKnife.bind(this, view);
                playButton.setOnClickListener(playOnClickListener);
            }
        }

        @Override
        public WalkthroughAdapter.PageViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_tips_layout_embedded, parent, false);
            ViewHolder holder = new ViewHolder(view, this);
            holder.figureView.setImageResource(figureResId);
            holder.subtitleView.setText(subtitleResId);
            holder.textView.setText(textResId);
            // Example: the third page in onCreateView passes 0, so its button is GONE and onClick
            // cannot run for it.
            if (videoResId != 0) {
                // the leading '>' is replaced by a play icon
                SpannableStringBuilder buttonTitle = new SpannableStringBuilder("> ");
                // Range 0..1 covers just the first character; the space at index 1 stays as a gap
                // before the label appended next, and EXCLUSIVE_EXCLUSIVE stops that appended text
                // from extending the span.
                buttonTitle.setSpan(new CenteredDrawableSpan(new IconDrawable(holder.textView.getContext(), FontAwesomeIcons.fa_play_circle_o)
                        .sizeDp(24).colorRes(R.color.white)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                buttonTitle.append(holder.textView.getContext().getString(R.string.btn_play_video));
                holder.playButton.setText(buttonTitle);
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setVisibility(View.GONE);
            }
            return holder;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("video_hls_url", getString(videoResId));
            startActivity(intent);
        }
    }

    /**
     * Has no per-instance data; every holder it creates inflates the same layout.
     */
    public class TePeAdWalkthroughPage implements WalkthroughPage {
        public class ViewHolder extends WalkthroughAdapter.PageViewHolder {
            @BindView(R.id.image)
            public ImageView imageView;
            @BindView(R.id.link)
            public TextView linkView;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            /**
             * Bound by the holder's ViewBinding with a debounced listener; startActivity is the
             * enclosing fragment's, so the fragment must be attached when the link is tapped.
             */
            @OnClick(R.id.link)
            public void onLinkClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.brushbrand.example/uk/"));
                startActivity(intent);
            }
        }

        @Override
        public WalkthroughAdapter.PageViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_tips_layout_tepe, parent, false);
            return new ViewHolder(view);
        }
    }

    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.indicator)
    CircleIndicator circleIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dentist_tips, container, false);
        // Binding must come before the lines below, which use viewPager and circleIndicator.
        ButterKnife.bind(this, view);
        // Twelve pages in display order: the ad page is fifth (index 4), and the third page passes
        // 0 as its video, so it shows no play button. Arrays.asList gives a fixed-size list, so
        // the adapter's page count stays 12.
        List<WalkthroughPage> pages = Arrays.asList(
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_1, R.string.top_tips_subtitle_1, R.string.top_tips_text_1, R.string.top_tips_video_1),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_2, R.string.top_tips_subtitle_2, R.string.top_tips_text_2, R.string.top_tips_video_2),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_3, R.string.top_tips_subtitle_3, R.string.top_tips_text_3, 0),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_4, R.string.top_tips_subtitle_4, R.string.top_tips_text_4, R.string.top_tips_video_4),
                new TePeAdWalkthroughPage(),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_5, R.string.top_tips_subtitle_5, R.string.top_tips_text_5, R.string.top_tips_video_5),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_6, R.string.top_tips_subtitle_6, R.string.top_tips_text_6, R.string.top_tips_video_6),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_7, R.string.top_tips_subtitle_7, R.string.top_tips_text_7, R.string.top_tips_video_7),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_8, R.string.top_tips_subtitle_8, R.string.top_tips_text_8, R.string.top_tips_video_8),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_9, R.string.top_tips_subtitle_9, R.string.top_tips_text_9, R.string.top_tips_video_9),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_10, R.string.top_tips_subtitle_10, R.string.top_tips_text_10, R.string.top_tips_video_10),
                new SimpleWalkthroughPage(R.drawable.top_tips_figure_11, R.string.top_tips_subtitle_11, R.string.top_tips_text_11, R.string.top_tips_video_11)
        );
        viewPager.setAdapter(new WalkthroughAdapter(pages));
        // Set after setAdapter so the indicator can read the page count when it attaches to the
        // pager.
        circleIndicator.setViewPager(viewPager);
        return view;
    }
}
