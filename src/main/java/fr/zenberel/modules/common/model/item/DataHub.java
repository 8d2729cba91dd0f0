/*
 * Item whose type is always set to DATAHUB when constructed.
 */
package fr.zenberel.modules.common.model.item;

public class DataHub extends BaseItem
{
  public DataHub()
  {
    setType(DynamicType.DATAHUB);
  }
}
