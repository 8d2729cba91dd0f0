/*
 * Stores the device's user as one ORMLite row with plain getters and setters. ORMLite builds
 * instances through the implicit no-argument constructor and fills statistics from the Statistic
 * rows that point back at this user.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The Ski+ user of the device, stored by ORMLite under the id the server gave.
 */
@DatabaseTable
public class User implements Serializable {

    /**
     * Set by the caller from the server's value; the database does not generate it.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String email;
    @DatabaseField
    private String firstname;
    @DatabaseField
    private String lastname;
    @DatabaseField
    private String language;
    /**
     * The column name is pinned explicitly, so renaming the field leaves the column's name
     * unchanged.
     */
    @DatabaseField(columnName = "providerUserId")
    private String providerUserId;
    /**
     * Not eager, so ORMLite loads it lazily when it is used; it has no setter and stays null on a
     * User built with new.
     */
    @ForeignCollectionField
    private ForeignCollection<Statistic> statistics;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProviderUserId() {
        return providerUserId;
    }

    public void setProviderUserId(String providerUserId) {
        this.providerUserId = providerUserId;
    }

    public ForeignCollection<Statistic> getStatistics() {
        return statistics;
    }
}
