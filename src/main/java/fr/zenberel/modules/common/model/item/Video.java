package fr.zenberel.modules.common.model.item;

public class Video extends BaseItem
{
  private String url;

  public Video()
  {
    setType(DynamicType.VIDEO);
  }

  public String getUrl()
  {
    return url;
  }
}
