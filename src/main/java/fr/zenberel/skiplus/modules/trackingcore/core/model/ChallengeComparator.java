package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.util.Comparator;

/**
 * Handle challenge comparison
 */
public final class ChallengeComparator implements Comparator<Challenge> {

    /**
     * Stateless, so one shared instance serves every sort.
     */
    public static final ChallengeComparator INSTANCE = new ChallengeComparator();

    private ChallengeComparator() {

    }

    @Override
    public int compare(Challenge first, Challenge second) {
        // Ascending order, as the database helper sorts challenge lists by date.
        return first.getOrder() - second.getOrder();
    }
}
