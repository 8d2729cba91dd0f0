package fr.zenberel.modules.common.model.item;

import fr.zenberel.modules.common.utils.StringUtils;

public class Photo extends BaseItem
{
  public Photo()
  {
    setType(DynamicType.PHOTO);
  }

  /**
   * Falls back to a public URL built from the photo id.
   */
  @Override
  public String getImageURL()
  {
    if ( !StringUtils.isEmpty(super.getImageURL()) )
    {
      return super.getImageURL();
    }

    // Used when there is no image URL or it is empty; with no id set, the URL contains the id's
    // default text.
    return "https://cms.example/app/api/photo/" + id + "/picture";
  }
}
