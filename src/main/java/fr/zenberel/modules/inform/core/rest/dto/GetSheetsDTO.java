/*
 * Carries the parameters of a request for a user's sheets. It has only final fields, all set once
 * in the constructor and never read by any method.
 */
package fr.zenberel.modules.inform.core.rest.dto;

/**
 * The question for a user's sheets: the app, the user's id, the category (null for all) and the
 * platform.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class GetSheetsDTO {

   private final int appId;
   private final String userUid;
   private final String categoryUid;
   private final String platform;
   private final String os;

   public GetSheetsDTO(int appId, String userUid, String categoryUid, String platform, String os) {
      this.appId = appId;
      this.userUid = userUid;
      this.categoryUid = categoryUid;
      this.platform = platform;
      this.os = os;
   }
}
