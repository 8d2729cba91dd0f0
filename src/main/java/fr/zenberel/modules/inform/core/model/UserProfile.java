/*
 * Holds the reporter's contact details in plain settable fields. It is Serializable, so a filled
 * profile can be stored and reused between reports, and isValid decides whether it is complete
 * enough.
 */
package fr.zenberel.modules.inform.core.model;

import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * The contact of the person who reports: names, e-mail and phone, kept between reports.
 */
public class UserProfile implements Serializable {

   /**
    * Null until set; every setter stores whatever it is given, null included.
    */
   private String lastName;

   private String firstName;

   private String email;

   private String phone;

   public String getLastName() {
      return lastName;
   }

   public void setLastName(String lastName) {
      this.lastName = lastName;
   }

   public String getFirstName() {
      return firstName;
   }

   public void setFirstName(String firstName) {
      this.firstName = firstName;
   }

   public String getEmail() {
      return email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getPhone() {
      return phone;
   }

   public void setPhone(String phone) {
      this.phone = phone;
   }

   /**
    * True when both names and the e-mail are filled in; the phone is optional.
    */
   public boolean isValid() {
      return StringUtils.hasLength(lastName) && StringUtils.hasLength(firstName) && StringUtils.hasLength(email);
   }
}
