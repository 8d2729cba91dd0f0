/*
 * Models one report, both as a draft and as a sheet received from the server, with accessors that
 * convert between plain stored values and the richer types the screens use. Position and date are
 * kept as nullable boxed values, so an unset value stays null after a round trip through storage.
 * Converter fills it from the server's data; a draft starts with its chosen category id and is
 * completed through the setters.
 */
package fr.zenberel.modules.inform.core.model;

import com.google.android.gms.maps.model.LatLng;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A report: the draft being written (kept in Hawk, so its fields are plain values that Gson can
 * store: the position as two doubles, the date as milliseconds) or a sheet the server sent back,
 * with its status and the user's role on it.
 */
public class InformSheet implements Serializable {

   /**
    * What the user may do with a sent sheet: its author reads it, an editor also changes its status.
    */
   public enum Role {
      AUTHOR,
      EDITOR
   }

   private String uid;

   /** The id of the category chosen: the sub-category, or the category when it has none. */
   private long category;

   /**
    * Milliseconds since the epoch, or null for no date.
    */
   private Long date;

   private Status status;

   private Role role;

   /**
    * getPhotos recreates this list if it is ever null.
    */
   private ArrayList<String> photos = new ArrayList<>();

   private Double latitude;

   private Double longitude;

   private String address;

   private boolean addressSetByUser;

   private String description;

   private String serviceNote;

   /**
    * Kept apart from serviceNote; Converter copies both from the server.
    */
   private String internalDescription;

   /**
    * No-argument constructor for deserialisation, which then sets the fields directly.
    */
   private InformSheet() {
   }

   /**
    * A new sheet in the category (or sub-category) of this id.
    */
   public InformSheet(long category) {
      this.category = category;
   }

   public String getUid() {
      return uid;
   }

   public void setUid(String uid) {
      this.uid = uid;
   }

   public long getCategory() {
      return category;
   }

   public DateTime getDate() {
      // Builds a new DateTime on each call, in the default time zone, from the stored
      // milliseconds.
      return date != null ? new DateTime(date) : null;
   }

   public void setDate(DateTime date) {
      // Keeps only the instant; the zone of the given DateTime is not stored.
      this.date = date != null ? date.getMillis() : null;
   }

   public Status getStatus() {
      return status;
   }

   public void setStatus(Status status) {
      this.status = status;
   }

   public Role getRole() {
      return role;
   }

   public void setRole(Role role) {
      this.role = role;
   }

   /**
    * The photos: paths of files for a draft, addresses on the server for a sent sheet; never null,
    * and changed in place.
    */
   public List<String> getPhotos() {
      if (photos == null) {
         photos = new ArrayList<>();
      }
      return photos;
   }

   /**
    * The position, or null when none is set.
    */
   public LatLng getLatLng() {
      // Both coordinates must be set; one alone counts as no position.
      return latitude != null && longitude != null ? new LatLng(latitude, longitude) : null;
   }

   public void setLatLng(LatLng latLng) {
      // A null position clears both coordinates.
      latitude = latLng != null ? latLng.latitude : null;
      longitude = latLng != null ? latLng.longitude : null;
   }

   public String getAddress() {
      return address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   /**
    * False while the address is the one found from the device's position, which the user must
    * confirm before sending.
    */
   public boolean isAddressSetByUser() {
      return addressSetByUser;
   }

   public void setAddressSetByUser(boolean addressSetByUser) {
      this.addressSetByUser = addressSetByUser;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getServiceNote() {
      return serviceNote;
   }

   public void setServiceNote(String serviceNote) {
      this.serviceNote = serviceNote;
   }

   public String getInternalDescription() {
      return internalDescription;
   }

   public void setInternalDescription(String internalDescription) {
      this.internalDescription = internalDescription;
   }
}
