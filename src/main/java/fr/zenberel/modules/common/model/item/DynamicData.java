/*
 * Holds a name and a value read from JSON. It has no setters, and a missing property stays null.
 */
package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/**
 * A named value of an article, such as "Altitude: 1850 m".
 */
public class DynamicData implements Serializable
{
  private String name;
  private String value;

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
