package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.model.ModelResolver;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * An item of content served by the CMS. Its "type" property holds a DynamicType key, from which
 * ModelResolver picks the class to read it into.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonTypeIdResolver(ModelResolver.class)
public class BaseItem implements Serializable, CollectionUtils.LocalizedObject, CollectionUtils.AlphaSortable
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static
  {
    CustomJacksonHttpMessageConverter.configureObjectMapper(MAPPER);
  }

  protected long id;
  private String name;
  private String description;
  private String imageURL;
  private double latitude;
  private double longitude;
  private String geoJson;
  private Address address;
  private int appId;
  private String importId;
  private DateTime publishDate;

  @JsonIgnore
  private DynamicType type;

  /**
   * Reads the item that a map of string arguments describes, "type" included; null when the map
   * does not describe one.
   */
  public static BaseItem parse(Map<String, String> args)
  {
    try
    {
      return MAPPER.convertValue(args, BaseItem.class);
    }
    catch ( IllegalArgumentException e )
    {
      return null;
    }
  }

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public String getImageURL()
  {
    return imageURL;
  }

  @Override
  public double getLatitude()
  {
    return latitude;
  }

  @Override
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * An item at 0,0 has no position.
   */
  public boolean hasPosition()
  {
    return latitude != 0 || longitude != 0;
  }

  /**
   * The item's position on a map; null when it has none.
   */
  public LatLng getPosition()
  {
    return hasPosition() ? new LatLng(latitude, longitude) : null;
  }

  public String getGeoJson()
  {
    return geoJson;
  }

  public Address getAddress()
  {
    return address;
  }

  public int getAppId()
  {
    return appId;
  }

  public String getImportId()
  {
    return importId;
  }

  public void setImportId(String importId)
  {
    this.importId = importId;
  }

  public DateTime getPublishDate()
  {
    return publishDate;
  }

  public DynamicType getType()
  {
    return type;
  }

  /**
   * True when the item's type is one the app knows.
   */
  public boolean isValid()
  {
    return type != null;
  }

  public void setType(DynamicType type)
  {
    this.type = type;
  }

  @JsonProperty("type")
  private String getTypeKey()
  {
    return type != null ? type.getKey() : null;
  }

  @JsonProperty("type")
  private void setTypeKey(String key)
  {
    type = EnumUtils.fromKey(DynamicType.values(), key);
  }

  /**
   * A postal address.
   */
  public static class Address implements Serializable
  {
    private String street;
    private String zipCode;
    private String city;
    private String country;

    public boolean isFilled()
    {
      return StringUtils.hasLength(street) || StringUtils.hasLength(zipCode) || StringUtils.hasLength(city) || StringUtils.hasLength(country);
    }

    /**
     * One line, for example "1 rue du Lac, 74000 Annecy, France".
     */
    public String toFormattedString()
    {
      StringBuilder builder = new StringBuilder();
      append(builder, street, ", ");
      append(builder, zipCode, ", ");
      append(builder, city, zipCode != null && zipCode.length() > 0 ? " " : ", ");
      append(builder, country, ", ");
      return builder.toString();
    }

    private static void append(StringBuilder builder, String part, String separator)
    {
      if ( StringUtils.hasLength(part) )
      {
        if ( builder.length() > 0 )
        {
          builder.append(separator);
        }
        builder.append(part);
      }
    }
  }
}
