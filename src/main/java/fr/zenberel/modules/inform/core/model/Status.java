/*
 * Holds a configured report status and turns its colour string into a platform colour int.
 */
package fr.zenberel.modules.inform.core.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * A state of a report, from the configuration: its code ("DRAFT", ...), the title shown and the
 * colour it is shown on ("#RRGGBB"). Two statuses are equal when their codes are.
 */
public class Status implements Serializable {

   private String status;

   private String statusTitle;

   private String statusBGColor;

   public String getStatus() {
      return status;
   }

   public String getStatusTitle() {
      return statusTitle;
   }

   /**
    * The colour as an int; grey when the configuration gives none or one that cannot be read.
    */
   public int getStatusBGColor() {
      try {
         // Catching RuntimeException covers both a null string and one that parseColor rejects, so
         // "#12" gives grey.
         return Color.parseColor(statusBGColor);
      } catch (RuntimeException e) {
         return Color.GRAY;
      }
   }

   @Override
   public boolean equals(Object o) {
      // A status without a code equals no status, not even itself, and its hashCode is 0.
      return o instanceof Status && status != null && status.equals(((Status) o).status);
   }

   @Override
   public int hashCode() {
      return status != null ? status.hashCode() : 0;
   }
}
