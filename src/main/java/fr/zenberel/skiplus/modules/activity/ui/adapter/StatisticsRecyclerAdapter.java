/*
 * Provides the position arithmetic for adapters that show statistics in sections, in the iteration
 * order of mStatisticsBySeason. Each section is mHeadersNumber header rows followed by its
 * statistics. Subclasses must fill mStatistics and mStatisticsBySeason before any lookup. Each
 * helper walks the sections from the start, so a lookup takes time linear in the section count.
 */
package fr.zenberel.skiplus.modules.activity.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class StatisticsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of header rows placed before each section's statistics.
     */
    protected int mHeadersNumber = 1;

    protected List<Statistic> mStatistics;
    protected LinkedHashMap<String, List<Statistic>> mStatisticsBySeason;

    /**
     * Maps a cell position to its statistic. Here offset counts headers up to and including this
     * section, and sectionSeasonPosition counts statistics of earlier sections. With sections of 3
     * and 2 and one header, position 5 gives index 5 - 3 - 2 = 0 in the second section. Callers
     * pass only cell positions, since a header position gives a negative index, and null is
     * returned past the end.
     */
    protected Statistic statisticForPosition(int position) {
        int offset = 0;
        int sectionSeasonPosition = 0;

        Statistic returnValue = null;

        for (List<Statistic> currentSeasonList : mStatisticsBySeason.values()) {
            offset += (mHeadersNumber);
            if (position < offset + sectionSeasonPosition + currentSeasonList.size()) {
                returnValue = currentSeasonList.get(position - sectionSeasonPosition - offset);
                break;
            } else {
                sectionSeasonPosition += currentSeasonList.size();
            }
        }

        return returnValue;
    }

    /**
     * Returns the section whose header and statistic rows contain the position, or null past the
     * end. In the example above, positions 0 to 3 give the first section and 4 to 6 the second.
     */
    protected List<Statistic> seasonStatisticForPosition(int position) {
        int offset = 0;
        int sectionSeasonPosition = 0;

        for (List<Statistic> currentSeasonList : mStatisticsBySeason.values()) {
            sectionSeasonPosition += currentSeasonList.size();
            offset += (mHeadersNumber);
            if (position < offset + sectionSeasonPosition) {
                return currentSeasonList;
            }
        }
        return null;
    }

    /**
     * Returns the adapter index where the position's section begins, so 4 for positions 4 to 6 in
     * the example. Past the end it returns the total row count.
     */
    protected int sectionFirstPositionForPosition(int position) {
        int offset = 0;
        for (List<Statistic> currentSeasonList : mStatisticsBySeason.values()) {
            if (position < offset + (mHeadersNumber) + currentSeasonList.size()) {
                return offset;
            } else {
                offset += ((mHeadersNumber) + currentSeasonList.size());
            }
        }
        return offset;
    }

    /**
     * True when the position is row yearOffset - 1 counted from the start of some section, so
     * yearOffset 1 matches the section's first row. The search stops as soon as the position lies
     * before the current section's target.
     */
    protected Boolean isAnotherHeaderForPosition(final int yearOffset, final int position) {
        int offset = 0;
        int yearSectionPosition = 0;

        for (List<Statistic> currentYearList : mStatisticsBySeason.values()) {
            if (position == yearSectionPosition + yearOffset + offset - 1) {
                return true;
            }
            if (position < yearSectionPosition + yearOffset + offset - 1) {
                return false;
            }
            yearSectionPosition += currentYearList.size();
            offset += (mHeadersNumber);
        }
        return false;
    }

    /**
     * True only for each section's first row: with sections of 3 and 2 and one header, positions 0
     * and 4. Any further header rows in a section are not matched.
     */
    protected Boolean isHeaderForPosition(final int position) {

        int offset = 0;
        int sectionYearPosition = 0;
        for (List<Statistic> yearList : mStatisticsBySeason.values()) {
            if (position == sectionYearPosition + offset) {
                return true;
            }
            if (position < sectionYearPosition + offset) {
                return false;
            }
            sectionYearPosition += yearList.size();
            offset += (mHeadersNumber);
        }
        return false;
    }
}
