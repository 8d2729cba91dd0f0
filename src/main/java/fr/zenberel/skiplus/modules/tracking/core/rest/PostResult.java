/*
 * A base for answers carrying a status code; subclasses can reach statut directly, and the setter
 * lets Jackson fill it.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest;

import java.io.Serializable;

/**
 * The status every Ski+ answer carries: 0 when done, negative otherwise (-10 to -12: the terms
 * must be accepted).
 */
public class PostResult implements Serializable {
    protected int statut;

    public int getStatut() {
        return statut;
    }

    public void setStatut(int statut) {
        this.statut = statut;
    }
}
