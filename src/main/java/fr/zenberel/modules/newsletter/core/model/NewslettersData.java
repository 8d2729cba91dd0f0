/*
 * Holds one newsletter signup for Jackson serialization: first name, last name, mail and two
 * Boolean opt-ins. The opt-ins go to JSON as "subscribed" for station newsletters and
 * "subscribedPartnerInfo" for partner newsletters. Values are fixed by the constructor, and only
 * getters are exposed.
 */
package fr.zenberel.modules.newsletter.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p/>
 * Objet contenant les informations a apporter a inscription newsletter
 */

public class NewslettersData {

    @Override
    public String toString() {
        // The output includes the names and mail address as given, with null fields printed as
        // null.
        return "NewslettersData{" +
                "firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", mail='" + mail + '\'' +
                ", stationNewsletters=" + stationNewsletters +
                ", partnersNewsletters=" + partnersNewsletters +
                '}';
    }

    private String firstname;
    private String lastname;
    private String mail;

    // Noms JSON differents des noms des champs
    @JsonProperty(value = "subscribed")
    private Boolean stationNewsletters;
    /**
     * Both flags are Boolean wrappers, so null stays distinct from false.
     */
    @JsonProperty(value = "subscribedPartnerInfo")
    private Boolean partnersNewsletters;

    /**
     * Stores the arguments as given, with no checks; any of them may be null.
     */
    public NewslettersData(String firstname, String lastname, String mail, Boolean stationNewsletters, Boolean partnersNewsletters) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.mail = mail;
        this.stationNewsletters = stationNewsletters;
        this.partnersNewsletters = partnersNewsletters;
    }

    // Pour Jackson
    public NewslettersData() {
    }


    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getMail() {
        return mail;
    }

    public Boolean getStationNewsletters() {
        return stationNewsletters;
    }

    public Boolean getPartnersNewsletters() {
        return partnersNewsletters;
    }
}
