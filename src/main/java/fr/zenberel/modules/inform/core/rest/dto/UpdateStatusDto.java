/*
 * Carries a status change request in two final fields, set once by the constructor and never read
 * by a method.
 */
package fr.zenberel.modules.inform.core.rest.dto;

/**
 * The change of a sheet's status: who asks (an editor's id) and the status code.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class UpdateStatusDto {

   private final String userUid;
   private final String status;

   public UpdateStatusDto(String userUid, String status) {
      this.userUid = userUid;
      this.status = status;
   }
}
