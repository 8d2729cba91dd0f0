/*
 * Records one favourite app by its id with two flags, which shouldAskForSubscription combines.
 */
package fr.zenberel.modules.appswitch.core.model;

/**
 * An app the user keeps among the favourites, whether its notifications are on, and whether the
 * user was already asked to turn them on.
 */
public class Favorite {

    private int id;
    private boolean subscriptionEnabled;
    private boolean alreadyAskForSubscription;

    public Favorite(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSubscriptionEnabled() {
        return subscriptionEnabled;
    }

    public void setSubscriptionEnabled(boolean subscriptionEnabled) {
        this.subscriptionEnabled = subscriptionEnabled;
    }

    /**
     * True until the user answered the question or turned the notifications on.
     */
    public boolean shouldAskForSubscription() {
        // A favourite with notifications on is never asked, even if it was never asked before;
        // turning them off again while the flag is unset makes it ask once more.
        return !alreadyAskForSubscription && !subscriptionEnabled;
    }

    public void setAlreadyAskForSubscription(boolean alreadyAskForSubscription) {
        this.alreadyAskForSubscription = alreadyAskForSubscription;
    }
}
