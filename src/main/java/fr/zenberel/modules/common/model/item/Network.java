/*
 * Link item with a URL and an external flag. Every constructor goes through the no-argument one,
 * so the type is always NETWORK.
 */
package fr.zenberel.modules.common.model.item;

/**
 * A web link, opened in the app's web view or, when external, in the browser.
 */
public class Network extends BaseItem
{
  private String url;
  private boolean external;

  public Network()
  {
    setType(DynamicType.NETWORK);
  }

  public Network(String url)
  {
    // A URL-only link has a null name and is not external.
    this(null, url, false);
  }

  public Network(String name, String url, boolean external)
  {
    this();
    setName(name);
    this.url = url;
    this.external = external;
  }

  public String getUrl()
  {
    return url;
  }

  public boolean isExternal()
  {
    return external;
  }
}
