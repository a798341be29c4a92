/*
 * Shows one row per brushing session, read from the base adapter's items list. Each row has a day
 * or night icon from the session's creation time, its overall time as minutes and seconds, and its
 * points.
 */
package com.velvemex.brushlink.ui.main.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvemex.brushlink.R;
import com.velvemex.brushlink.api.entities.BrushingSession;

import eu.oblalix.toolkit.ui.recycler.DiffListAdapter;

import java.util.Date;
import java.util.Locale;

import org.threeten.bp.Clock;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

public class ActivitySessionAdapter extends DiffListAdapter<BrushingSession, ActivitySessionAdapter.ViewHolder> {

    public ActivitySessionAdapter() {
        setDiffEnabled(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_activity_session, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrushingSession session = items.get(position);
        holder.dayIconView.setImageResource(isDaytime(session.realmGet$createdAt()) ? R.drawable.ic_day_48dp : R.drawable.ic_night_48dp);
        holder.durationValue.setText(formatDuration(session.realmGet$overallTime()));
        holder.scoreValue.setText(String.valueOf(session.realmGet$points()));
   }

    @Override
    protected boolean areItemsSame(BrushingSession oldItem, BrushingSession newItem) {
        // Always false, so no old and new session are ever treated as the same item.
        return false;
    }

    /**
     * Formats the absolute value as mm:ss and adds a minus sign for negatives. For example, 125
     * gives "02:05" and -65 gives "-01:05". Minutes are not capped, so 3600 gives "60:00".
     */
    private static String formatDuration(int unsafeDuration) {
        long duration = Math.abs(unsafeDuration);
        String value = String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
        if (unsafeDuration < 0) value = "-" + value;
        return value;
    }

    private static boolean isDaytime(Date date) {
        // Hour of day in the device's default time zone
        int hour = ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), Clock.systemDefaultZone().getZone()).getHour();
        // Hours 3 through 17 count as day: 03:00 is day and 18:00 is night, because the lower
        // bound is inclusive and the upper one exclusive.
        return hour >= 3 && hour < 18;
    }

    public static class ViewHolder extends DiffListAdapter.ItemViewHolder {
        @BindView(R.id.day_icon)
        ImageView dayIconView;
        @BindView(R.id.duration_value)
        TextView durationValue;
        @BindView(R.id.score_value)
        TextView scoreValue;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
