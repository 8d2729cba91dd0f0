/*
 * Groups a name with the items under it. The items are BaseItem, so each element is read into the
 * subclass its "type" selects.
 */
package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.model.item.BaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of items associated with an article.
 */
public class AssociatedDataCategory implements Serializable {
    private String name;
    private List<BaseItem> data;

    public String getName() {
        return name;
    }

    public List<BaseItem> getData() {
        return data;
    }
}
