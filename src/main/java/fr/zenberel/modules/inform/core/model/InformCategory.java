/*
 * Category node read from JSON with Jackson. It holds child categories, flags that say which
 * report fields are required, its sections and its dashboard tile. Through TileInterface it is
 * shown as a tile, 12 by 12 when no tileView is set.
 */
package fr.zenberel.modules.inform.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InformCategory implements Serializable, TileInterface {

   private long id;

   private String name;

   private ArrayList<InformCategory> categories;

   /**
    * The JSON keys photos, address and description fill the three mandatory flags, not the content
    * itself.
    */
   @JsonProperty(value = "photos")
   private boolean photoMandatory;

   @JsonProperty(value = "address")
   private boolean addressMandatory;

   @JsonProperty(value = "description")
   private boolean descriptionMandatory;

   private List<SectionType> sections;

   private TileView tileView;

   private BaseItem data;

   public long getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public TileView getTileView() {
      return tileView;
   }

   public ArrayList<InformCategory> getCategories() {
      return categories;
   }

   public boolean isPhotoMandatory() {
      return photoMandatory;
   }

   public boolean isAddressMandatory() {
      return addressMandatory;
   }

   public boolean isDescriptionMandatory() {
      return descriptionMandatory;
   }

   @Override
   public int getHeight() {
      return tileView != null ? tileView.getHeight() : 12;
   }

   @Override
   public int getWidth() {
      return tileView != null ? tileView.getWidth() : 12;
   }

   public List<SectionType> getSections() {
      return sections;
   }

   public BaseItem getData() {
      return data;
   }

   /**
    * Searches direct children only, not deeper levels. Returns the first child whose id matches,
    * or null when none matches or there are no children.
    */
   public InformCategory getCategory(long id) {
      if (categories != null) {
         for (InformCategory category : categories) {
            if (category.id == id) {
               return category;
            }
         }
      }
      return null;
   }
}
