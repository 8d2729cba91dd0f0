/*
 * Lists the item kinds, each paired with the string key used as its type id, so ModelResolver
 * writes and reads this key. toString returns the key as well, so string conversions give YOUTUBE
 * rather than VIDEO_YOUTUBE.
 */
package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.EnumFromWS;
import fr.zenberel.modules.common.utils.EnumUtils;

/**
 * Used to determine which adapter class must be used when deserializing.
 */
public enum DynamicType implements EnumFromWS
{
  DATAHUB("DATAHUB"),
  CONTACT("CONTACT"),
  WEBCAM("WEBCAM"),
  VIDEO("VIDEO"),
  VIDEO_YOUTUBE("YOUTUBE"),
  VIDEO_DAILYMOTION("DAILYMOTION"),
  WEB("WEB"),
  THIRD_PARTY_APPLICATION("THIRD_PARTY_APPLICATION"),
  ARTICLE("ARTICLE"),
  ARTICLE_PDF("PDF"),
  ARTICLE_COMPLEXE("COMPLEXE"),
  ARTICLE_SIMPLE("SIMPLE"),
  NETWORK("NETWORK"),

  TILED_PHOTO("TILED_PHOTO"),
  PRACTICAL_GUIDE("PRACTICAL_GUIDE"),

  PHOTO("PHOTO"),

  SLOPE("SLOPE"),
  LINK("LINK"),
  LIFT("LIFT"),
  MODULE("MODULE"),
  APP("APP"),

  MAP_LINK("MAP_LINK"),
  ;

  private final String key;

  DynamicType(String key) {
    this.key = key;
  }

  @Override
  public String getKey()
  {
    return key;
  }

  @Override
  public String toString() {
    return key;
  }

  /**
   * Each key is resolved on its own. When the event key resolves, it wins; otherwise the article
   * type is used, and the result is null if neither key resolves.
   */
  public static DynamicType getType(String article, String event)
  {
    return getType(EnumUtils.fromKey(DynamicType.values(), article), EnumUtils.fromKey(DynamicType.values(), event));
  }

  public static DynamicType getType(DynamicType availableType, DynamicType searchedType)
  {
    return searchedType != null ? searchedType : availableType;
  }
}
