/*
 * Turns way data into on-screen form. getWayDetails builds a labelled list of detail rows for one
 * slope, lift or link, converting altitudes, lengths and speeds to imperial units when the user's
 * setting is not metric. The fill methods inflate open/total count blocks from a WayGroup's
 * statistics into container views, and fillStateAndState reuses setWayBlock for lifts and
 * fillLevel for slopes, so changes to those helpers show in both summaries. Each fill method
 * clears its container first, so it can be called again on the same views.
 */
package fr.zenberel.modules.lifts.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeType;
import fr.zenberel.components.runwaymap.core.model.SnowQuality;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.OpenSlopeStats;
import fr.zenberel.modules.lifts.core.model.OpenWayStats;
import fr.zenberel.modules.lifts.core.model.WayDetailItem;
import fr.zenberel.modules.lifts.core.model.WayGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public abstract class WayUtils {

    /**
     * Placed between the open count and the total, giving text such as "12 / 20".
     */
    private static final String SEPARATOR = " / ";

    /**
     * Rows are added in a fixed order: state, wait, schedule, altitude, elevation, length, then
     * lift or slope specifics. Each add helper drops a row whose label or value is null or empty,
     * so a missing value simply omits that row.
     */
    public static List<WayDetailItem> getWayDetails(Context context, Way way) {
        List<WayDetailItem> details = new ArrayList<WayDetailItem>();

        // The unit setting is read once per call, so every row in one list uses the same unit
        // system.
        boolean isMetric = SettingsManager_.getInstance_(context).isDistanceUnitMetric();

        // state
        if (way.getState() != null) {
            // The state row is the only colored row; it carries the state's color resource id.
            addColoredDetailField(details, context.getString(R.string.lp_lifts_detail_label_state),
                    context.getString(way.getState().getStateLabelRes()), way.getState().getColorRes());
        }

        if (way instanceof Lift) {
            Lift lift = (Lift) way;
            // The wait row appears only when the lift returns formatted wait text.
            String wait = lift.getFormattedWait();
            if (wait != null) {
                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_wait), wait);
            }
        }

        // A schedule counts only when both ends are set and it is not the 00:00–23:59 pair. If the
        // updated schedule is also valid and differs at either end, it is shown first and the
        // normal schedule follows as a disabled row. Otherwise only the normal schedule appears.
        // Example: 09:00–17:00 updated to 09:00–16:30 gives two rows, while an updated 00:00–23:59
        // falls to the else branch.
        if (hourValid(way.getStartHour(), way.getEndHour())) {
            if (hourValid(way.getUpdatedStartHour(), way.getUpdatedEndHour())
                && (!way.getUpdatedStartHour().equals(way.getStartHour()) || !way.getUpdatedEndHour().equals(way.getEndHour()))) {

                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_updated_schedule),
                        DateUtils.formatShortTime(way.getUpdatedStartHour()) + " - " + DateUtils.formatShortTime(way.getUpdatedEndHour()));

                addDisabledDetailField(details, context.getString(R.string.lp_lifts_detail_label_schedule),
                        DateUtils.formatShortTime(way.getStartHour()) + " - " + DateUtils.formatShortTime(way.getEndHour()));
            } else {
                DateTimeFormat.shortTime();

                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_schedule),
                        DateUtils.formatShortTime(way.getStartHour()) + " - " + DateUtils.formatShortTime(way.getEndHour()));
            }
        }

        // altitudes, lowest first
        if (way.getStartAltitude() > 0 && way.getEndAltitude() > 0) {
            String altitude;
            if (isMetric) {
                // Both altitudes must be positive. Example: a way from 2100 down to 1500 shows
                // "1,500 - 2,100" with default-locale grouping. Equal altitudes take the second
                // branch and print the same text.
                altitude = (way.getStartAltitude() < way.getEndAltitude())
                        ? NumberFormat.getInstance().format(way.getStartAltitude())
                        + " - " + NumberFormat.getInstance().format(way.getEndAltitude())
                        : NumberFormat.getInstance().format(way.getEndAltitude())
                        + " - " + NumberFormat.getInstance().format(way.getStartAltitude());
            } else {
                // Imperial altitudes are converted from meters, then rounded to whole feet before
                // formatting.
                altitude = (way.getStartAltitude() < way.getEndAltitude())
                        ? NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getStartAltitude()))) + " - "
                        + NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getEndAltitude())))
                        : NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getEndAltitude()))) + " - "
                        + NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getStartAltitude())));
            }
            addDetailField(details, context.getString(R.string.lp_lifts_detail_label_altitude), altitude);
        }

        // elevation
        if (way.getElevation() > 0) {
            String elevation;

            if (isMetric) {
                elevation = NumberFormat.getInstance().format(way.getElevation());
            } else {
                elevation = NumberFormat.getInstance().format(Math.round(DistanceUtils.metricToImperialDistance(way.getElevation())));
            }

            // The label resource takes the unit as a format argument, "m" or "ft", chosen by the
            // same setting as the value.
            addDetailField(details, context.getString(R.string.lp_lifts_detail_label_elevation,
                    isMetric ? "m" : "ft"), elevation);
        }

        // length
        if (way.getLength() > 0) {
            // Both branches round to a whole number, and the setting also chooses between separate
            // meter and feet label resources.
            String length = NumberFormat.getInstance().format((isMetric) ? Math.round(way.getLength()) : Math.round(DistanceUtils.metricToImperialDistance(way.getLength()))) ;
            addDetailField(details, context.getString(isMetric ? R.string.lp_lifts_detail_label_length_meter : R.string.lp_lifts_detail_label_length_feet), length);
        }

        if (way instanceof Lift) {
            Lift lift = (Lift) way;

            // debit
            String debit = NumberFormat.getInstance().format(lift.getDebit());
            // Only a positive debit produces a row.
            if (StringUtils.hasLength(debit) && lift.getDebit() > 0) {
                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_debit), NumberFormat.getInstance().format(lift.getDebit()));
            }

            // capacity
            if (lift.getCapacity() > 0) {
                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_capacity), NumberFormat.getInstance().format(lift.getCapacity()));
            }

            // duration
            if (lift.getDuration() != 0) {
                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_duration), NumberFormat.getInstance().format(lift.getDuration()));
            }

            // speed
            if (lift.getSpeed() > 0) {
                String speed;

                if (isMetric) {
                    speed = NumberFormat.getInstance().format(lift.getSpeed());
                } else {
                    // Speed is converted from m/s and rounded to whole ft/s.
                    speed = NumberFormat.getInstance().format(Math.round(DistanceUtils.meterSecondsToFeetSeconds(lift.getSpeed())));
                }

                addDetailField(details, context.getString(R.string.lp_lifts_detail_label_speed,
                        isMetric ? "m/s" : "ft/s"), speed);
            }

        } else if (way instanceof Slope) {
            SnowQuality snowQuality = ((Slope) way).getSnowquality();
            // snow quality
            if (snowQuality != SnowQuality.NOT_DEFINED) {
                addDetailField(details, context.getString(R.string.lp_lifts_snow_quality), context.getString(snowQuality.text));
            }
        }

        return details;
    }

    /**
     * Returns false when either end is missing, and for the exact 00:00 to 23:59 pair, which is
     * treated as no schedule. Example: 00:00 to 23:58, or 00:01 to 23:59, still counts as valid.
     */
    private static boolean hourValid(LocalTime start, LocalTime end) {
        return start != null && end != null && (start.getHourOfDay() != 0 || start.getMinuteOfHour() != 0 || end.getHourOfDay() != 23 || end.getMinuteOfHour() != 59);
    }

    /**
     * Plain row, with no color and not disabled.
     */
    private static void addDetailField(List<WayDetailItem> details, String label, String value) {
        if (details != null && label != null && value != null && !label.isEmpty() && !value.isEmpty()) {
            details.add(new WayDetailItem(label, value, 0, false));
        }
    }

    /**
     * The color argument is stored as given; getWayDetails passes a color resource id, not a
     * resolved color.
     */
    private static void addColoredDetailField(List<WayDetailItem> details, String label, String value, int color) {
        if (details != null && label != null && value != null && !label.isEmpty() && !value.isEmpty()) {
            details.add(new WayDetailItem(label, value, color, false));
        }
    }

    /**
     * Disabled row, used for the schedule that an updated schedule replaces.
     */
    private static void addDisabledDetailField(List<WayDetailItem> details, String label, String value) {
        if (details != null && label != null && value != null && !label.isEmpty() && !value.isEmpty()) {
            details.add(new WayDetailItem(label, value, 0, true));
        }
    }

    /**
     * Adds one block per statistic with a positive total, in list order. The container is hidden
     * when the list is null or no statistic has entries.
     */
    public static void fillState(ViewGroup blockOpen, WayGroup wayGroup, int color) {

        blockOpen.removeAllViews();

        List<OpenWayStats> openStats = wayGroup.getStats();

        if (openStats != null) {
            boolean blockOpenVisible = false;
            for (OpenWayStats stats : openStats) {
                if (stats.getTotal() > 0) {
                    // Inflated without attaching, so the parent's layout params apply, then added
                    // explicitly below.
                    View rootView = LayoutInflater.from(blockOpen.getContext()).inflate(R.layout.lp_lifts_open_block, blockOpen, false);
                    setWayBlock(rootView, stats, color, wayGroup.getSlopeType());
                    blockOpen.addView(rootView);
                    blockOpenVisible = true;
                }
            }
            blockOpen.setVisibility(blockOpenVisible ? View.VISIBLE : View.GONE);
        } else {
            blockOpen.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out level counters in rows of four, inflating a new sub-block when counter is 0, 4, 8
     * and so on. Example: six qualifying levels give one row of four and one of two. Entries with
     * no total or no level are skipped and do not advance the counter.
     */
    public static void fillLevel(ViewGroup blockLevel, WayGroup wayGroup, int color, boolean showPercentage) {

        blockLevel.removeAllViews();

        List<OpenSlopeStats> slopeLevelStats = wayGroup.getSlopeLevelStats();

        if (slopeLevelStats != null) {

            ViewGroup subBlock = null;
            int counter = 0;

            for (OpenSlopeStats open : slopeLevelStats) {
                if (open.getTotal() > 0 && open.getLevel() != null) {
                    if (counter % 4 == 0) {
                        subBlock = (ViewGroup) LayoutInflater.from(blockLevel.getContext()).inflate(R.layout.lp_lifts_open_slope_sub_block, blockLevel, false);
                        blockLevel.addView(subBlock);
                    }

                    // Counter starts at 0, so the first qualifying entry creates subBlock before
                    // this check, and it passes for every later qualifying entry.
                    if (subBlock != null) {
                        View levelView = LayoutInflater.from(subBlock.getContext()).inflate(R.layout.lp_lifts_slope_level_open, subBlock, false);

                        TextView textOpen = (TextView) levelView.findViewById(R.id.open);
                        TextView textTotal = (TextView) levelView.findViewById(R.id.total);
                        textOpen.setTextColor(color);
                        textTotal.setTextColor(color);
                        // A negative open count means unknown. The open text is then blanked, and
                        // only the total is shown, without the separator.
                        if (open.getOpen() >= 0) {
                            textOpen.setText(NumberFormat.getInstance().format(open.getOpen()));
                            textTotal.setText(SEPARATOR + open.getTotal());
                        } else {
                            textOpen.setText("");
                            textTotal.setText(NumberFormat.getInstance().format(open.getTotal()));
                        }

                        ImageView level = (ImageView) levelView.findViewById(R.id.level);
                        // US levels use their own line drawing with no tint; other levels share
                        // one European line drawing tinted with the level's color.
                        if (open.getLevel().isUs()) {
                            level.setImageResource(open.getLevel().getLineRes());
                            level.setColorFilter(null);
                        } else {
                            level.setImageResource(R.drawable.lp_runway_level_line_eu);

                            int colorLevel = ContextCompat.getColor(level.getContext(), open.getLevel().isUs() ? R.color.lp_runway_slope_us : open.getLevel().getColorRes());
                            level.setColorFilter(colorLevel);
                        }

                        // format and set percentage
                        TextView percentage = (TextView) levelView.findViewById(R.id.percentage);
                        percentage.setTextColor(color);
                        // Example: 7 open of 9 gives Math.round(77.78) = 78, shown as "78 %". The
                        // total check keeps the division away from zero, and an unknown open count
                        // hides the percentage.
                        if (showPercentage && open.getTotal() > 0 && open.getOpen() >= 0) {
                            percentage.setVisibility(View.VISIBLE);

                            int percentageVal = Math.round((100f * open.getOpen()) / open.getTotal());
                            percentage.setText(percentageVal + " %");

                        } else {
                            percentage.setVisibility(View.GONE);
                        }

                        subBlock.addView(levelView);
                        counter++;
                    }
                }
            }

            // Counter counts only level views actually added, so the container is hidden when none
            // qualified.
            blockLevel.setVisibility((counter > 0) ? View.VISIBLE : View.GONE);
        } else {
            blockLevel.setVisibility(View.GONE);
        }
    }

    /**
     * Combined summary: each lift gets the same block as in fillState. Each slope gets an icon
     * plus a nested fillLevel breakdown, with percentages off, when level stats exist. Any other
     * entry, such as a link or a slope without level data, is skipped.
     */
    public static void fillStateAndState(ViewGroup blockStats, WayGroup wayGroup, int color) {

        blockStats.removeAllViews();

        List<OpenWayStats> openStats = wayGroup.getStats();

        if (openStats != null) {
            boolean blockOpenVisible = false;
            for (OpenWayStats stats : openStats) {
                if (stats.getTotal() > 0) {
                    if (stats.getType() == WayType.LIFT) {
                        View rootView = LayoutInflater.from(blockStats.getContext()).inflate(R.layout.lp_lifts_open_block, blockStats, false);
                        setWayBlock(rootView, stats, color, wayGroup.getSlopeType());
                        blockStats.addView(rootView);
                    } else if (stats.getType() == WayType.SLOPE && CollectionUtils.hasItems(wayGroup.getSlopeLevelStats())) {
                        View rootView = LayoutInflater.from(blockStats.getContext()).inflate(R.layout.lp_lifts_open_slope_block, blockStats, false);

                        // set icon
                        setWayIcon((ImageView) rootView.findViewById(R.id.icon), stats, color, wayGroup.getSlopeType());

                        // fill level details
                        fillLevel((ViewGroup) rootView.findViewById(R.id.blockLevel), wayGroup, color, false);

                        blockStats.addView(rootView);
                    } else {
                        // Skipping here bypasses the flag below, so visibility depends only on
                        // views that were actually added.
                        continue;
                    }
                    blockOpenVisible = true;
                }
            }
            blockStats.setVisibility(blockOpenVisible ? View.VISIBLE : View.GONE);
        } else {
            blockStats.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the icon with the given color, then picks the image. A slope uses the group's
     * slope-type round icon, or an alpine default when the type is null. A lift uses a fixed icon,
     * and any other type, null included, gets the link icon.
     */
    private static void setWayIcon(ImageView iconView, OpenWayStats stats, int color, SlopeType slopeType) {

        iconView.setColorFilter(color);

        if (stats.getType() == WayType.SLOPE) {
            if (slopeType == null) {
                iconView.setImageResource(R.drawable.lp_runway_circle_alpin_skiing);
            } else {
                iconView.setImageResource(slopeType.getRoundIconRes());
            }
        } else if (stats.getType() == WayType.LIFT) {
            iconView.setImageResource(R.drawable.lp_runway_circle_telecabine);
        } else {
            iconView.setImageResource(R.drawable.lp_runway_circle_link);
        }
    }

    /**
     * Open and total go in two views. With a known open count they read "5" and " / 8". With a
     * negative (unknown) count the open view is empty and the total view shows just "8". The total
     * after the separator is concatenated without locale formatting.
     */
    private static void setWayBlock(View rootView, OpenWayStats open, int color, SlopeType slopeType) {
        // set icon
        setWayIcon((ImageView) rootView.findViewById(R.id.icon), open, color, slopeType);

        TextView textOpen = (TextView) rootView.findViewById(R.id.open);
        textOpen.setText((open.getOpen() < 0) ? "" : NumberFormat.getInstance().format(open.getOpen()));
        textOpen.setTextColor(color);

        TextView textTotal = (TextView) rootView.findViewById(R.id.total);
        textTotal.setTextColor(color);
        textTotal.setText((open.getOpen() < 0) ? NumberFormat.getInstance().format(open.getTotal()) : SEPARATOR + open.getTotal());
    }

    /**
     * Image and background are cleared first, so a reused view shows nothing when the way lacks a
     * level, slope type or lift type, or is none of the three subtypes.
     */
    public static void setWayTypeImage(Way way, ImageView imageView) {
        imageView.setImageResource(0);
        imageView.setBackgroundResource(0);

        if (way instanceof Slope) {
            Slope slope = (Slope) way;
            if (slope.getLevel() != null && slope.getSlopeType() != null) {
                WayRepresentation.setSlopeImageView(slope.getLevel(), slope.getSlopeType(), imageView, false);
            }
        } else if (way instanceof Lift) {
            Lift lift = (Lift) way;
            if (lift.getLiftType() != null) {
                WayRepresentation.setLiftImageView(lift.getLiftType(), imageView, false);
            }
        } else if (way instanceof Link) {
            WayRepresentation.setLinkImageView(imageView, false);
        }
    }

    /**
     * A null state clears the image. Slopes and all other ways take different icons from the same
     * state.
     */
    public static void setWayStateImage(Way way, ImageView stateIconView) {
        if (way.getState() == null) {
            stateIconView.setImageResource(0);
        } else if (way instanceof Slope) {
            stateIconView.setImageResource(way.getState().getIconSlopeRes());
        } else {
            stateIconView.setImageResource(way.getState().getIconLiftLinkRes());
        }
    }

    /**
     * Only a slope with a maintenance value shows the grooming icon. Every other case hides the
     * view but leaves its previous image in place.
     */
    public static void setGroomStateImage(Way way, ImageView stateIconView) {
        if (way instanceof Slope) {
            Slope slope = (Slope) way;
            if (slope.getMaintenanceId() != null) {
                stateIconView.setImageResource(slope.getMaintenanceId().getIconRes());
                stateIconView.setVisibility(View.VISIBLE);
            } else {
                stateIconView.setVisibility(View.GONE);
            }
        } else {
            stateIconView.setVisibility(View.GONE);
        }
    }
}
