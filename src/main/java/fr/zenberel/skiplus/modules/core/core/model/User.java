/*
 * Plain serializable holder for the account fields exchanged at login; each field has a getter and
 * a setter, and nothing is validated or derived. Dates are kept as the strings received, so
 * whoever reads birthdate or cguAcceptDate must parse them.
 */
package fr.zenberel.skiplus.modules.core.core.model;

import java.io.Serializable;

/**
 * The user as the Ski+ login (userCGU) sends and answers it; cguAcceptDate is
 * "yyyy-MM-dd HH:mm:ss", or null while the terms are not accepted.
 */
public class User implements Serializable {
    /**
     * 0 until set, since int fields start at zero, so a user read without an id looks like id 0.
     */
    private int id;
    private String email;
    private String firstname;
    private String name;
    /**
     * Kept as text in whatever format the sender used; nothing here parses it.
     */
    private String birthdate;
    private String provider;
    private String providerUserId;
    private String lang;
    private String cguAcceptDate;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProviderUserId() {
        return providerUserId;
    }

    public void setProviderUserId(String providerUserId) {
        this.providerUserId = providerUserId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCguAcceptDate() {
        return cguAcceptDate;
    }

    public void setCguAcceptDate(String cguAcceptDate) {
        this.cguAcceptDate = cguAcceptDate;
    }
}
