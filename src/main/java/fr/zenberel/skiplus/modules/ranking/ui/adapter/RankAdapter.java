/*
 * Shows a Ranking as a list whose first row is the ranking's own entry, drawn with a header
 * layout, followed by its ranked entries. setData fills the list and stores the criterion; binding
 * then picks the one metric for that criterion and formats it as points, runs, or a rounded
 * distance, height or speed in metric or imperial units. Positions 1 to 3 show a medal in place of
 * the rank number.
 */
package fr.zenberel.skiplus.modules.ranking.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.ui.CircleImageView;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.DrawableUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.skiplus.modules.ranking.R;
import fr.zenberel.skiplus.modules.ranking.core.model.Rank;
import fr.zenberel.skiplus.modules.ranking.core.model.RankMode;
import fr.zenberel.skiplus.modules.ranking.core.model.Ranking;

import java.text.DecimalFormat;

public class RankAdapter extends ArrayListRecyclerAdapter<Rank, RankAdapter.ViewHolder> {
  private RankMode mode;
  /**
   * Rounds to whole numbers and groups thousands with the default locale's separator, e.g. 12500
   * becomes "12,500" in English.
   */
  private final DecimalFormat format = new DecimalFormat("#,###");

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 0 is only ever returned for position 0 (see getItemViewType), so just the first row
    // uses the header layout.
    if (viewType == 0) {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_ranking_rank_header, parent, false));
    } else {
      return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_ranking_rank_item, parent, false));
    }

  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Rank rank = getItem(position);
    holder.rank.setText(String.valueOf(rank.getRank()));
    // Positions 1 to 3 are the first three list entries after the header, so they get gold, silver
    // and bronze and their number text is cleared.
    if ((position >= 1 && position <= 3)) {
      switch (position) {
        case 1:
          holder.rankImage.setImageResource(R.drawable.sp_ranking_medal_gold);
          break;
        case 2:
          holder.rankImage.setImageResource(R.drawable.sp_ranking_medal_silver);
          break;
        case 3:
          holder.rankImage.setImageResource(R.drawable.sp_ranking_medal_bronze);
          break;
      }
      holder.rank.setText("");
    } else {
      if (position > 0) {
        // The header layout has no rankImage, so position 0 is skipped. Recycled rows must be
        // reset here, or a medal from positions 1 to 3 would reappear further down the list.
        holder.rankImage.setImageResource(0);
      }
    }
    String firstName = rank.getFirstname();
    String name = "";
    if (StringUtils.hasLength(firstName)) {
      name += firstName + " ";
    }
    if (StringUtils.hasLength(rank.getName())) {
      // The header shows the full last name; other rows show only its upper-cased first letter,
      // e.g. "Anna M.".
      if (position == 0) {
        name += rank.getName();
      } else {
        name += rank.getName().substring(0, 1).toUpperCase() + ".";
      }
    }
    holder.name.setText(name);

    // get the unit type
    boolean isMetric = SettingsManager_.getInstance_(holder.itemView.getContext()).isDistanceUnitMetric();
    float value = 0f;
    // Only the metric matching mode is shown. mode is null until setData runs, but rows only exist
    // after setData has added them.
    switch (mode) {
      case MAX_POINTS:
        holder.points.setText(holder.points.getContext().getString(R.string.sp_ranking_points, rank.getMaxPoints()));
        break;
      case MAX_DAILY_HEIGHT_DIFFERENCE:
        value = rank.getMaxDeniveleJour();
        if(!isMetric) {
          value = (float)DistanceUtils.convertMeterToFeet(value);
        }
        // E.g. 1234.6 m rounds to 1235 and shows as "1,235" followed by the height unit, or the
        // feet value when the setting is not metric.
        holder.points.setText(format.format(Math.round(value)) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, isMetric));
        break;
      case MAX_HEIGHT_DIFFERENCE:
        value = rank.getMaxDenivele();
        if(!isMetric) {
          value = (float)DistanceUtils.convertMeterToFeet(value);
        }
        holder.points.setText(format.format(Math.round(value)) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, isMetric));
        break;
      case MAX_DOWN:
        holder.points.setText(holder.points.getContext().getString(R.string.sp_ranking_runs, rank.getMaxDesc()));
        break;
      case MAX_LENGTH:
        // Metres to kilometres before the optional mile conversion: 12500 m gives 12.5, which
        // Math.round turns into 13.
        value = rank.getMaxLength()/1000;
        if(!isMetric) {
          value = (float)DistanceUtils.convertKmToMiles(value);
        }
        holder.points.setText(format.format(Math.round(value)) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, isMetric));
        break;
      case MAX_ALTITUDE:
        value = rank.getMaxAlt();
        if(!isMetric) {
          value = (float)DistanceUtils.convertMeterToFeet(value);
        }
        holder.points.setText(format.format(Math.round(value)) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.ALTITUDE, isMetric));
        break;
      case MAX_SPEED:
        value = rank.getMaxSpd();
        if(!isMetric) {
          value = DistanceUtils.kmhToMph(value);
        }
        holder.points.setText(format.format(Math.round(value)) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, isMetric));
        break;
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    final TextView rank;
    final ImageView rankImage;
    final CircleImageView profile;
    final TextView name, points;

    public ViewHolder(View itemView) {
      super(itemView);
      rank = itemView.findViewById(R.id.rank);
      rankImage = itemView.findViewById(R.id.rankImage);
      profile = itemView.findViewById(R.id.profile);
      name = itemView.findViewById(R.id.name);
      points = itemView.findViewById(R.id.points);

      // A null rankImage means this holder came from the header layout, which is coloured here
      // once per holder.
      if (rankImage == null) {
        DrawableUtils.setSolidShapeColorDrawable(rank.getBackground(), ResourceUtil.getColor(rank.getContext(), R.attr.zenberel_background_navbar));
        DrawableUtils.setStrokeShapeColorDrawable(itemView.findViewById(R.id.circle).getBackground(),
          ResourceUtil.getColor(profile.getContext(), R.attr.zenberel_background_navbar));
      }
    }
  }

  /**
   * Order matters: the Ranking itself goes first so it lands at position 0 and is bound as the
   * header, then its entries follow.
   */
  public void setData(Ranking ranking, RankMode mode) {
    this.mode = mode;
    clear();
    add(ranking);
    addAll(ranking.getRankings());
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 uses the header layout; every other position uses the item layout.
    return position == 0 ? 0 : 1;
  }
}
