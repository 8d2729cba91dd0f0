/*
 * Holds a report source's configuration as the server sends it. Categories form two levels, each
 * category finding its sub-categories by id, and getCategories(long) walks them to rebuild the
 * path to a sheet's chosen category.
 */
package fr.zenberel.modules.inform.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a report source: the categories to report in, the postcodes an address
 * must hold, the message shown once a report is sent, whether the user's reports are listed, and
 * the statuses a report goes through.
 */
public class InformConfiguration implements Serializable {

   private ArrayList<InformCategory> categories;

   private List<String> postcodes;

   private String successMessage;

   private boolean showUserIssues;

   private ArrayList<Status> statuses;

   public ArrayList<InformCategory> getCategories() {
      // Never null; when the server sent no categories, a new empty list comes back on each call,
      // so anything added to it is not kept.
      return categories != null ? categories : new ArrayList<>();
   }

   /**
    * The way to a category chosen for a report: [category] for a category of the first level,
    * [category, sub-category] for a sub-category; empty when no category has that id.
    */
   public ArrayList<InformCategory> getCategories(long leafId) {
      ArrayList<InformCategory> path = new ArrayList<>();
      for (InformCategory category : getCategories()) {
         // A category's own id is tried before its sub-categories, and the first category that
         // matches ends the search: leaf 12 under category 3 gives [3, 12].
         if (category.getId() == leafId) {
            path.add(category);
            break;
         }
         InformCategory subCategory = category.getCategory(leafId);
         if (subCategory != null) {
            path.add(category);
            path.add(subCategory);
            break;
         }
      }
      return path;
   }

   public List<String> getPostcodes() {
      return postcodes;
   }

   public String getSuccessMessage() {
      return successMessage;
   }

   public boolean isShowUserIssues() {
      return showUserIssues;
   }

   public ArrayList<Status> getStatuses() {
      return statuses;
   }
}
