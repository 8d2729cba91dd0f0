/*
 * Maps the server's sheet DTOs one by one onto InformSheet, treating missing or unreadable fields
 * as empty values so one bad field does not fail the whole list. Each sheet comes back with a
 * confirmed address, a role, and the configuration's own Status object for its code.
 */
package fr.zenberel.modules.inform.core.rest.converter;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.inform.core.model.InformConfiguration;
import fr.zenberel.modules.inform.core.model.InformSheet;
import fr.zenberel.modules.inform.core.model.Status;
import fr.zenberel.modules.inform.core.rest.dto.SheetDTO;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Turns the server's sheets into the app's: the category chosen is the sub-category when there is
 * one, and the status is the configuration's own object of that code, which the form compares by
 * reference.
 */
public class Converter {

   private Converter() {
   }

   public static ArrayList<InformSheet> convert(ArrayList<SheetDTO> dtos, InformConfiguration configuration, Context context) {
      ArrayList<InformSheet> sheets = new ArrayList<>();
      // A null list gives an empty one, never null.
      if (dtos == null) {
         return sheets;
      }
      for (SheetDTO dto : dtos) {
         // An empty or null sub-category falls back to the category: sub-category "" and category
         // "7" give 7.
         InformSheet sheet = new InformSheet(parseId(StringUtils.hasLength(dto.subCategory) ? dto.subCategory : dto.category));
         sheet.setUid(dto.uid);
         sheet.setDescription(dto.comment);
         sheet.setAddress(dto.address);
         // A received sheet's address counts as confirmed, unlike a draft's address found from the
         // device's position.
         sheet.setAddressSetByUser(true);
         try {
            // A missing or non-numeric coordinate throws, and the sheet then gets no position at
            // all.
            sheet.setLatLng(new LatLng(Double.parseDouble(dto.latitude), Double.parseDouble(dto.longitude)));
         } catch (RuntimeException e) {
            sheet.setLatLng(null);
         }
         if (dto.images != null) {
            sheet.getPhotos().addAll(dto.images);
         }
         sheet.setDate(dto.date != null ? new DateTime(dto.date) : null);
         sheet.setStatus(findStatus(configuration, dto.status));
         // Any role other than exactly EDITOR, null included, means AUTHOR.
         sheet.setRole("EDITOR".equals(dto.role) ? InformSheet.Role.EDITOR : InformSheet.Role.AUTHOR);
         sheet.setServiceNote(dto.serviceNote);
         sheet.setInternalDescription(dto.internalDescription);
         sheets.add(sheet);
      }
      return sheets;
   }

   private static long parseId(String id) {
      try {
         return Long.parseLong(id);
      } catch (RuntimeException e) {
         // -1 marks an id that is missing or not a number; getCategories(long) then finds no path
         // unless some category has that id.
         return -1;
      }
   }

   private static Status findStatus(InformConfiguration configuration, String code) {
      if (configuration != null && configuration.getStatuses() != null) {
         for (Status status : configuration.getStatuses()) {
            // Null when there is no configuration, no statuses or no matching code.
            if (status.getStatus() != null && status.getStatus().equals(code)) {
               return status;
            }
         }
      }
      return null;
   }
}
