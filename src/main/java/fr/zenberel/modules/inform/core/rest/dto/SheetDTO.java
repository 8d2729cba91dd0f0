/*
 * Holds a sheet read from the server in public mutable fields with no logic. Any field left unset
 * stays null, including date, since it is a boxed Long.
 */
package fr.zenberel.modules.inform.core.rest.dto;

import java.util.List;

/**
 * A sheet as the server sends it: the fields of the report sent, the server's photo addresses,
 * the date (milliseconds), the status code and the user's role on it ("AUTHOR" or "EDITOR").
 */
public class SheetDTO {

   public String uid;
   public String category;
   public String subCategory;
   public String comment;
   public String address;
   public String latitude;
   public String longitude;
   public List<String> images;
   public Long date;
   public String status;
   public String role;
   public String serviceNote;
   public String internalDescription;
}
