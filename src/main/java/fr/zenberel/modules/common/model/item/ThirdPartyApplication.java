/*
 * Item that names an app by its package name. The type is always set to THIRD_PARTY_APPLICATION.
 */
package fr.zenberel.modules.common.model.item;

/**
 * An app of another publisher, known by its package name.
 */
public class ThirdPartyApplication extends BaseItem
{
  private String packageName;

  public ThirdPartyApplication()
  {
    setType(DynamicType.THIRD_PARTY_APPLICATION);
  }

  public ThirdPartyApplication(String packageName)
  {
    this();
    this.packageName = packageName;
  }

  public String getPackageName()
  {
    return packageName;
  }
}
