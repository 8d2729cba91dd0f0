/*
 * Webcam item that sets WEBCAM in its constructor so ModelResolver writes it with that id; it
 * holds a URL, low, normal and high definition links, and a thumbnail link.
 */
package fr.zenberel.modules.common.model.item;

public class Webcam extends BaseItem
{
  private String url;
  private String normalDefLink;
  private String highDefLink;
  private String lowDefLink;
  private String thumbnailLink;

  public Webcam()
  {
    setType(DynamicType.WEBCAM);
  }

  public String getUrl()
  {
    return url;
  }

  public String getNormalDefLink()
  {
    return normalDefLink;
  }

  public String getHighDefLink()
  {
    return highDefLink;
  }

  /**
   * Fills the same field that getHighDefLink reads; setUrlNormal likewise fills the
   * normal-definition field.
   */
  @Deprecated
  public void setUrlHigh(String highDefLink)
  {
    this.highDefLink = highDefLink;
  }

  @Deprecated
  public void setUrlNormal(String normalDefLink)
  {
    this.normalDefLink = normalDefLink;
  }

  public String getLowDefLink()
  {
    return lowDefLink;
  }

  public String getThumbnailLink()
  {
    return thumbnailLink;
  }
}
