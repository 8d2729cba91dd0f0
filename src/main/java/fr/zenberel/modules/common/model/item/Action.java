/*
 * Lists the three actions a user can request on an item.
 */
package fr.zenberel.modules.common.model.item;

/**
 * What the user asked to do with an item: see it, see it on a map, or go there.
 */
public enum Action
{
  VIEW,
  SHOW_ON_MAP,
  GOTO
}
