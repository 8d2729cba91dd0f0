/*
 * Video item with a URL and a thumbnail, read from JSON; its type is always VIDEO.
 */
package fr.zenberel.modules.common.model.item;

public class Video extends BaseItem
{
  private String url;
  private String thumbnail;

  public Video()
  {
    setType(DynamicType.VIDEO);
  }

  public String getUrl()
  {
    return url;
  }

  public String getThumbnail()
  {
    return thumbnail;
  }
}
