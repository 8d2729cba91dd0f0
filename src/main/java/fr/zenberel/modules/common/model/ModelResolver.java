/*
 * Lets Jackson write and read items polymorphically through a custom type id. On write,
 * idFromValue takes the id from the item's DynamicType key. On read, typeFromId turns the id back
 * into a DynamicType and then into the concrete class to build. init must run first, since the
 * base type it stores is the fallback for ids that match no DynamicType. The runway-map classes
 * are loaded by name at runtime, and a failed load is logged and gives null.
 */
package fr.zenberel.modules.common.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.SimpleType;

import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Contact;
import fr.zenberel.modules.common.model.item.DataHub;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.model.item.Network;
import fr.zenberel.modules.common.model.item.Photo;
import fr.zenberel.modules.common.model.item.ThirdPartyApplication;
import fr.zenberel.modules.common.model.item.Video;
import fr.zenberel.modules.common.model.item.Webcam;
import fr.zenberel.modules.common.model.item.article.MapLink;
import fr.zenberel.modules.common.utils.EnumUtils;
import fr.zenberel.modules.common.utils.Logger;

/**
 * Use to manage polymorphism.
 */
public class ModelResolver implements TypeIdResolver
{
  /**
   * Set by init and returned by typeFromId when EnumUtils.fromKey finds no DynamicType, so init
   * must be called before any lookup.
   */
  private JavaType baseType;

  @Override
  public void init(JavaType baseType)
  {
    this.baseType = baseType;
  }

  @Override
  public String idFromValue(Object obj)
  {
    if ( obj instanceof BaseItem )
    {
      DynamicType byType = ((BaseItem) obj).getType();
      if ( byType != null )
      {
        // Example: a Photo, whose constructor sets PHOTO, is written with the id PHOTO, while
        // VIDEO_YOUTUBE writes YOUTUBE, its key and not its constant name.
        return byType.getKey();
      }
    }

    return "";
  }

  @Override
  public String idFromValueAndType(Object obj, Class<?> clazz)
  {
    return idFromValue(obj);
  }

  @Override
  public String idFromBaseType()
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public JavaType typeFromId(DatabindContext context, String type)
  {
    // Looks the id up among the DynamicType constants through EnumUtils.fromKey; a null result
    // returns the base type instead of a subclass.
    DynamicType byType = EnumUtils.fromKey(DynamicType.values(), type);
    if ( byType == null )
    {
      return baseType;
    }

    Class<?> clazz = null;
    switch ( byType )
    {
      case DATAHUB:
        clazz = DataHub.class;
        break;

      case APP:
        clazz = App.class;
        break;

      case THIRD_PARTY_APPLICATION:
        clazz = ThirdPartyApplication.class;
        break;

      case LIFT:
        // No compile-time reference is needed for the three classes loaded by name. If one is
        // absent, the exception is logged, clazz stays null, and the method returns null.
        try
        {
          clazz = Class.forName("fr.zenberel.components.runwaymap.core.model.Lift");
        }
        catch ( ClassNotFoundException e )
        {
          Logger.warn("", e);
        }
        break;

      case LINK:
        try
        {
          clazz = Class.forName("fr.zenberel.components.runwaymap.core.model.Link");
        }
        catch ( ClassNotFoundException e )
        {
          Logger.warn("", e);
        }
        break;

      case MODULE:
        clazz = fr.zenberel.modules.common.model.item.Module.class;
        break;

      case SLOPE:
        try
        {
          clazz = Class.forName("fr.zenberel.components.runwaymap.core.model.Slope");
        }
        catch ( ClassNotFoundException e )
        {
          Logger.warn("", e);
        }
        break;

      case PHOTO:
        clazz = Photo.class;
        break;

      case NETWORK:
        clazz = Network.class;
        break;

      // Several ids share one class: the four article variants all build an Article, and the three
      // video variants all build a Video.
      case ARTICLE:
      case ARTICLE_COMPLEXE:
      case ARTICLE_SIMPLE:
      case ARTICLE_PDF:
        clazz = Article.class;
        break;

      case VIDEO_DAILYMOTION:
      case VIDEO_YOUTUBE:
      case VIDEO:
        clazz = Video.class;
        break;

      case WEBCAM:
        clazz = Webcam.class;
        break;
      case CONTACT:
        clazz = Contact.class;
        break;

      case MAP_LINK:
        clazz = MapLink.class;
        break;
    }

    // Types with no case above, such as WEB, TILED_PHOTO or PRACTICAL_GUIDE, also leave clazz null
    // and return null, not the base type.
    if ( clazz != null )
    {
      return SimpleType.construct(clazz);
    }
    else
    {
      return null;
    }
  }

  @Override
  public JsonTypeInfo.Id getMechanism()
  {
    // CUSTOM tells Jackson that ids come from this resolver, not from class names or simple names.
    return JsonTypeInfo.Id.CUSTOM;
  }

  @Override
  public String getDescForKnownTypeIds()
  {
    return null;
  }
}
