/*
 * Holds a station's details as TrackingRestService.getDetailStation reads them from JSON with the
 * shared Jackson mapper. The fields are matched by name, and the getters hand them out unchanged.
 * Integer rather than int lets each number stay null when the answer leaves it out. Readers must
 * check for null before unboxing, since a null unboxed to int throws.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest;

import java.io.Serializable;

/**
 * The conditions of a station as the web service gives them (GET station/{id}): the sky (codes 100
 * to 117) and temperature at altitude and at the resort, the snow heights in cm, the open and total
 * lifts and slopes, and the station's own app (Android package and image path). Every value may be
 * missing (null).
 */
public class DetailStation implements Serializable {
    private String appIdAndroid;
    private String urlImageApplication;
    private Integer etatCielAltitude;
    private Integer etatCielStation;
    private Integer tempAltitude;
    private Integer tempStation;
    private Integer hauteurNeigeAltitude;
    private Integer hauteurNeigeStation;
    private Integer hauteurNeigeFraiche;
    /**
     * Each open count pairs with the total after it. Any of the four may be null on its own, so a
     * ratio such as 12 of 20 open needs both values checked.
     */
    private Integer nbRemonteesOuvertes;
    private Integer nbRemonteesTotal;
    private Integer nbPistesOuvertes;
    private Integer nbPistesTotal;

    public String getAppIdAndroid() {
        return appIdAndroid;
    }

    public String getUrlImageApplication() {
        return urlImageApplication;
    }

    public Integer getEtatCielAltitude() {
        return etatCielAltitude;
    }

    public Integer getEtatCielStation() {
        return etatCielStation;
    }

    public Integer getTempAltitude() {
        return tempAltitude;
    }

    public Integer getTempStation() {
        return tempStation;
    }

    public Integer getHauteurNeigeAltitude() {
        return hauteurNeigeAltitude;
    }

    public Integer getHauteurNeigeStation() {
        return hauteurNeigeStation;
    }

    public Integer getHauteurNeigeFraiche() {
        return hauteurNeigeFraiche;
    }

    public Integer getNbRemonteesOuvertes() {
        return nbRemonteesOuvertes;
    }

    public Integer getNbRemonteesTotal() {
        return nbRemonteesTotal;
    }

    public Integer getNbPistesOuvertes() {
        return nbPistesOuvertes;
    }

    public Integer getNbPistesTotal() {
        return nbPistesTotal;
    }
}
