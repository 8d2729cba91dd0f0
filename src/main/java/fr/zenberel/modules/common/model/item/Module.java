/*
 * Item whose type is always set to MODULE when constructed.
 */
package fr.zenberel.modules.common.model.item;

/**
 * A configured module; its id is the source's.
 */
public class Module extends BaseItem
{
  public Module()
  {
    setType(DynamicType.MODULE);
  }
}
