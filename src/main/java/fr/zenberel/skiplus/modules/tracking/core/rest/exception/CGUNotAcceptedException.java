/*
 * A checked exception whose message carries the refused status code, thrown by
 * TrackingDBService.updateDatabase.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest.exception;

/**
 * The Ski+ service refuses the user until the terms of use are accepted.
 */
public class CGUNotAcceptedException extends Exception {

    public CGUNotAcceptedException(int statut) {
        super("Terms of use not accepted (statut " + statut + ")");
    }
}
