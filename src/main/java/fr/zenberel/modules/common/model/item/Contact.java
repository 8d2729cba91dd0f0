/*
 * Contact item with phone, mobile and email, read from JSON; its type is always CONTACT from
 * construction.
 */
package fr.zenberel.modules.common.model.item;

public class Contact extends BaseItem
{
  private String telephone;
  private String mobile;
  private String email;

  public Contact()
  {
    setType(DynamicType.CONTACT);
  }

  public String getTelephone()
  {
    return telephone;
  }

  public String getMobile()
  {
    return mobile;
  }

  public String getEmail()
  {
    return email;
  }
}
