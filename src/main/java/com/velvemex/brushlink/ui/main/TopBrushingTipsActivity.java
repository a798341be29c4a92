/*
 * Shows brushing tips as a swipeable pager with a dot indicator and a close button. onCreate
 * builds a fixed list of SimpleWalkthroughPage entries, each naming a figure, subtitle, text and
 * optional video resource, and hands the list to PageAdapter. The adapter asks the page at each
 * position to inflate and fill its own holder. A page with a video shows a play button that opens
 * VideoPlayerActivity with that video's string, and the close button finishes the activity.
 */
package com.velvemex.brushlink.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.ui.CoroutineActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Arrays;
import java.util.List;

import eu.oblalix.toolkit.ui.pager.adapter.ViewHolderPagerAdapter;
import eu.oblalix.toolkit.ui.span.CenteredDrawableSpan;
import me.relex.circleindicator.CircleIndicator;

public class TopBrushingTipsActivity extends CoroutineActivity {

  /**
   * Each page builds its own holder, so PageAdapter needs no knowledge of page layouts.
   */
  public interface WalkthroughPage {

    PageAdapter.PageHolder createHolder(ViewGroup container);

  }


  /**
   * Not static: onClick uses the enclosing activity to start the player and read the video string,
   * so pages can only be created through an instance of the activity.
   */
  public class SimpleWalkthroughPage implements WalkthroughPage,
      android.view.View.OnClickListener {

    public int figureRes;
    public int subtitleRes;
    public int textRes;
    /**
     * String resource id of the video address, or 0 when the page has no video. The value 0 hides
     * the play button.
     */
    public int videoRes;


    public SimpleWalkthroughPage(int figureRes,
        int subtitleRes, int textRes, int videoRes) {
      this.figureRes = figureRes;
      this.subtitleRes = subtitleRes;
      this.textRes = textRes;
      this.videoRes = videoRes;
    }

    @Override public PageAdapter.PageHolder createHolder(ViewGroup container) {
      View view = LayoutInflater.from(container.getContext())
          .inflate(R.layout.pro_tips_layout_standalone, container, false);
      // The page itself is passed as the play button's listener, so a tap plays this page's video.
      ViewHolder holder = new ViewHolder(view, this);
      holder.figureView.setImageResource(figureRes);
      holder.subtitleView.setText(subtitleRes);
      holder.textView.setText(textRes);

      if (videoRes != 0) {
        // The first character is a placeholder that the span below draws as a 24dp white play
        // icon. The space keeps the icon apart from the label appended after it.
        SpannableStringBuilder sb = new SpannableStringBuilder("> ");
        sb.setSpan(new CenteredDrawableSpan(new IconDrawable(holder.textView.getContext(),
            FontAwesomeIcons.fa_play_circle_o)
            .sizeDp(24).colorRes(R.color.white)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(holder.textView.getContext().getString(R.string.btn_play_video));
        holder.playButton.setText(sb);
        holder.playButton.setVisibility(View.VISIBLE);
      } else {
        holder.playButton.setVisibility(View.GONE);
      }
      return holder;
    }

    /**
     * Only reachable through the play button, which is visible only when videoRes is non-zero, so
     * getString receives a real resource id.
     */
    @Override public void onClick(View v) {
      Intent intent = new Intent(TopBrushingTipsActivity.this, VideoPlayerActivity.class);
      intent.putExtra("video_hls_url", getString(videoRes));
      startActivity(intent);
    }

    public class ViewHolder extends PageAdapter.PageHolder {
      @BindView(R.id.title) public TextView titleView;
      @BindView(R.id.figure) public ImageView figureView;
      @BindView(R.id.subtitle) public TextView subtitleView;
      @BindView(R.id.text) public TextView textView;
      @BindView(R.id.btn_play) public Button playButton;

      public ViewHolder(View view, View.OnClickListener listener) {
        super(view);
        ButterKnife.bind(this, view);
        // This runs after ButterKnife.bind, since playButton is null until then.
        playButton.setOnClickListener(listener);
      }
    }
  }

  /**
   * Holds no views of its own; the item count and holders come straight from the page list. Each
   * position is expected to lie between 0 and the list size minus 1.
   */
  public static class PageAdapter extends ViewHolderPagerAdapter {

    private List<WalkthroughPage> pages;


    public PageAdapter(List<WalkthroughPage> pages) {
      this.pages = pages;
    }

    @Override public int getItemCount() {
      return pages.size();
    }

    @Override public ViewHolderPagerAdapter.ViewHolder createViewHolder(ViewGroup container, int position) {
      return createPageHolder(container, position);
    }

    /**
     * Delegates to the page at that position and returns the narrower PageHolder type that pages
     * produce.
     */
    public PageHolder createPageHolder(ViewGroup container, int position) {
      return pages.get(position).createHolder(container);
    }


    public static class PageHolder extends ViewHolderPagerAdapter.ViewHolder {
      public PageHolder(View view) {
        super(view);
      }
    }
  }

  @BindView(R.id.pager) ViewPager viewPager;
  @BindView(R.id.indicator) CircleIndicator circleIndicator;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tips);
    ButterKnife.bind(this);

    // Create walkthrough collection.
    List<WalkthroughPage> pages = Arrays.asList(
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_1, R.string.top_tips_subtitle_1, R.string.top_tips_text_1,
            R.string.top_tips_video_1),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_2, R.string.top_tips_subtitle_2, R.string.top_tips_text_2,
            R.string.top_tips_video_2),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_3, R.string.top_tips_subtitle_3, R.string.top_tips_text_3,
            0),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_4, R.string.top_tips_subtitle_4, R.string.top_tips_text_4,
            R.string.top_tips_video_4),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_5, R.string.top_tips_subtitle_5, R.string.top_tips_text_5,
            R.string.top_tips_video_5),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_6, R.string.top_tips_subtitle_6, R.string.top_tips_text_6,
            R.string.top_tips_video_6),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_7, R.string.top_tips_subtitle_7, R.string.top_tips_text_7,
            R.string.top_tips_video_7),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_8, R.string.top_tips_subtitle_8, R.string.top_tips_text_8,
            R.string.top_tips_video_8),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_9, R.string.top_tips_subtitle_9, R.string.top_tips_text_9,
            R.string.top_tips_video_9),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_10, R.string.top_tips_subtitle_10,
            R.string.top_tips_text_10, R.string.top_tips_video_10),
        new SimpleWalkthroughPage(R.drawable.top_tips_figure_11, R.string.top_tips_subtitle_11,
            R.string.top_tips_text_11, R.string.top_tips_video_11)
    );

    // The list holds eleven pages and only the third passes 0 as its video, so it alone hides the
    // play button.
    viewPager.setAdapter(new PageAdapter(pages));
    // Set after the adapter so the indicator sees the pages when it is attached.
    circleIndicator.setViewPager(viewPager);
  }

  /**
   * Bound to btn_close by TopBrushingTipsActivity_ViewBinding. The view argument is not used.
   */
  @OnClick(R.id.btn_close) public void onCloseButtonClick(View v) {
    finish();
  }
}
