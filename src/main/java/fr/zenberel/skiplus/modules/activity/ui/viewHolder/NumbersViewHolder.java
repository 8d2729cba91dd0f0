/*
 * Sums a list of day statistics into six figures (distance, drop, days, top altitude, runs, top
 * speed) plus a season title. The constructor reads the unit setting once, writes the unit into
 * each title and styles the row by the margin flag. setStatistics then totals the list, converts
 * to imperial when needed, writes the values and can stagger an appear animation. The margin flag
 * also chooses the season-title string.
 */
package fr.zenberel.skiplus.modules.activity.ui.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.SeasonUtils;
import fr.zenberel.skiplus.modules.activity.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

import java.util.List;

import org.joda.time.DateTime;

public class NumbersViewHolder extends RecyclerView.ViewHolder {

    /**
     * Read once at construction, so a later change of the unit setting only shows in holders
     * created afterwards.
     */
    private final boolean isMetric;
    private final Context mContext;
    /**
     * Kept for setStatistics, where it chooses between a start/end year range and a single start
     * year in the title.
     */
    private final Boolean mMargin;

    public NumbersViewHolder(View itemView, Boolean margin) {
        super(itemView);

        mContext = itemView.getContext();
        mMargin = margin;

        isMetric = SettingsManager_.getInstance_(itemView.getContext()).isDistanceUnitMetric();

        ((TextView) itemView.findViewById(R.id.distanceTitle)).setText(mContext.getString(R.string.fragment_activity_distance, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, isMetric)));
        ((TextView) itemView.findViewById(R.id.dropTitle)).setText(mContext.getString(R.string.fragment_activity_denivele, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, isMetric)));
        ((TextView) itemView.findViewById(R.id.altitudeTitle)).setText(mContext.getString(R.string.fragment_activity_altitude_max, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.ALTITUDE, isMetric)));
        ((TextView) itemView.findViewById(R.id.speedTitle)).setText(mContext.getString(R.string.fragment_activity_speed_max, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, isMetric)));

        // The speed block is hidden when the configuration says not to show speed; its value is
        // still computed and set.
        itemView.findViewById(R.id.layout6).setVisibility(SkiPlusConfiguration.getInstance().shouldDisplaySpeed() ? View.VISIBLE : View.GONE);

        // With margin off, the backgrounds stay as the layout defines them. With margin on, the
        // row gets a white base and each of the six blocks gets the list background colour.
        if(!margin) {
            itemView.findViewById(R.id.margin_bottom).setVisibility(View.GONE);
            itemView.findViewById(R.id.separator).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.margin_bottom).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.separator).setVisibility(View.VISIBLE);

            itemView.findViewById(R.id.main_layout).setBackgroundColor(mContext.getResources().getColor(android.R.color.white));

            itemView.findViewById(R.id.layout1).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
            itemView.findViewById(R.id.layout2).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
            itemView.findViewById(R.id.layout3).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
            itemView.findViewById(R.id.layout4).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
            itemView.findViewById(R.id.layout5).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
            itemView.findViewById(R.id.layout6).setBackgroundColor(mContext.getResources().getColor(R.color.background_list_color));
        }
    }

    /**
     * Définis les statistiques pour une saison
     */
    public void setStatistics(List<Statistic> statistics, boolean animate) {
        // Totals start at zero, so an empty list shows 0 everywhere. seasonStart starts at a
        // sentinel above any year, so the first statistic replaces it.
        int days = 0;
        int runs = 0;
        int drop = 0;
        int maxAlti = 0;
        double distance = 0.0f;
        double speed = 0.0f;
        int seasonStart = 9999999;
        int seasonEnd = 0;

        for (Statistic statistic : statistics) {
            // Each list entry counts as one day, so two entries for the same date count twice.
            days++;
            runs += statistic.getNbDown();
            // Each entry is divided by 1000 before summing; the total is what convertKmToMiles
            // later receives.
            distance += statistic.getDistance() / 1000.0f;
            drop += statistic.getDenivele();

            // Keeps the highest altitude, truncated to int when stored.
            if (maxAlti < statistic.getMaxAltitude()) {
                maxAlti = (int) statistic.getMaxAltitude();
            }

            // Keeps the largest getMaxSpeed times 3.6; for example 12.5 becomes 45.0 and is shown
            // as 45.
            if (speed < statistic.getMaxSpeed() * 3.6f) {
                speed = statistic.getMaxSpeed() * 3.6f;
            }

            // Each entry's date maps to a season, and the earliest start year and latest end year
            // are kept. If one season runs from year A to A+1 and another from A+1 to A+2, the
            // range is A to A+2.
            DateTime date = new DateTime(statistic.getYear(), statistic.getMonth(), statistic.getDay(), 0, 0);
            String season = SeasonUtils.getSeasonForDate(date);

            int startSeason = SeasonUtils.getStartDateForSeason(season).getYear();
            if (seasonStart > startSeason) {
                seasonStart = startSeason;
            }

            int endSeason = SeasonUtils.getEndDateForSeason(season).getYear();
            if (seasonEnd < endSeason) {
                seasonEnd = endSeason;
            }
        }

        // The conversion runs once on the totals, not per entry; altitude and drop are truncated
        // back to int afterwards.
        if (!isMetric) {
            maxAlti = (int) DistanceUtils.convertMeterToFeet(maxAlti);
            drop = (int) DistanceUtils.convertMeterToFeet(drop);
            speed = DistanceUtils.convertKmToMiles(speed);
            distance = DistanceUtils.convertKmToMiles(distance);
        }

        ((TextView) itemView.findViewById(R.id.distanceValue)).setText(String.valueOf(Math.round(distance)));
        ((TextView) itemView.findViewById(R.id.dropValue)).setText(String.valueOf(drop));
        ((TextView) itemView.findViewById(R.id.daysValue)).setText(String.valueOf(days));
        ((TextView) itemView.findViewById(R.id.altitudeValue)).setText(String.valueOf(maxAlti));
        ((TextView) itemView.findViewById(R.id.runsValue)).setText(String.valueOf(runs));
        ((TextView) itemView.findViewById(R.id.speedValue)).setText(String.valueOf(Math.round(speed)));

        TextView seasonTitleView = (TextView) itemView.findViewById(R.id.seasonTitle);

        // With margin, the title shows start/end years. Without it, it shows the start year only,
        // or "-" when the list was empty and the sentinel is untouched.
        if(mMargin) {
            seasonTitleView.setText(mContext.getString(R.string.fragment_days_statistics_season_title,
                    seasonStart + "/" + seasonEnd));
        } else {
            seasonTitleView.setText(mContext.getString(R.string.fragment_activity_statistics_season_title,
                    seasonStart != 9999999 ? seasonStart + "" : "-"));
        }

        if (animate) {
            // Each block loads its own Animation because setStartOffset changes that instance.
            // Offsets step 100 ms from 0 to 500, so the six blocks appear in turn.
            Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(0);
            itemView.findViewById(R.id.layout1).startAnimation(animFadeIn);

            animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(100);
            itemView.findViewById(R.id.layout2).startAnimation(animFadeIn);

            animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(200);
            itemView.findViewById(R.id.layout3).startAnimation(animFadeIn);

            animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(300);
            itemView.findViewById(R.id.layout4).startAnimation(animFadeIn);

            animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(400);
            itemView.findViewById(R.id.layout5).startAnimation(animFadeIn);

            animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.appear);
            animFadeIn.setStartOffset(500);
            itemView.findViewById(R.id.layout6).startAnimation(animFadeIn);
        }
    }
}
