package fr.zenberel.modules.common.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import fr.zenberel.modules.common.model.item.BaseItem;

/**
 * An item of any dynamic type, read with the fields common to all items.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class DynamicItem extends BaseItem
{
}
