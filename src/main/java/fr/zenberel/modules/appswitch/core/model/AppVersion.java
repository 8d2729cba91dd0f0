/*
 * Holds one app entry with its id, display data, location and the list of version ids that map
 * older ids onto it, plus a text search predicate. Equality is by id alone, so list lookups such
 * as contains and remove match on id.
 */
package fr.zenberel.modules.appswitch.core.model;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class AppVersion implements Serializable, CollectionUtils.LocalizedObject, CollectionUtils.AlphaSortable {
    private int id;
    private String name;
    private String logoURL;
    private String zipCode;
    private double latitude;
    private double longitude;
    private String standardName;
    private boolean onlyVisibleInSearch = false;
    private List<Integer> versions;

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getZipCode() {
        return zipCode;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public String getStandardName() {
        return standardName;
    }

    public boolean isOnlyVisibleInSearch() {
        return onlyVisibleInSearch;
    }

    public List<Integer> getVersions() {
        return versions;
    }

    /**
     * standardName stays null until this is called, and until then the search predicate cannot
     * match on the name.
     */
    public void generateStandardName() {
        standardName = StringUtils.standardize(name);
    }

    /**
     * A null search text matches everything, and null entries always match. Otherwise the text
     * must occur in standardName or begin the zip code; for example, "750" matches zip "75001".
     * The search text is not standardized here.
     */
    public static Predicate<AppVersion> getSearchPredicate(final String searchedText) {
        if (searchedText == null) {
            return object -> true;
        }

        return object -> object == null || (object.getStandardName() != null && object.getStandardName().contains(searchedText)) || (object.getZipCode() != null && object.getZipCode().startsWith(searchedText));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AppVersion && ((AppVersion) obj).id == id;
    }
}
