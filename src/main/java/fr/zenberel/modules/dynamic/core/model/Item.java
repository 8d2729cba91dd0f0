/*
 * Wraps one served content item for the listing and forwards its identity, name and position to
 * that content, answering 0 or null when there is none. The static factories build Guava orderings
 * and predicates that callers chain over lists of items. The search ones standardize the query
 * once, then standardize each text at every test. Category names are found by walking the
 * configuration's tree and matching this item's id.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * An entry of a listing: the content item it shows (an article, a webcam...), with the look of
 * its dashboard tile, if any. It has no id of its own: its id is its content's.
 */
public class Item implements Serializable, CollectionUtils.LocalizedObject, CollectionUtils.AlphaSortable {
    private BaseItem data;
    private TileView tileView;

    public long getId() {
        // 0 stands for no content, so an item without data matches only a category that lists id
        // 0.
        return data != null ? data.getId() : 0;
    }

    public BaseItem getData() {
        return data;
    }

    @Override
    public String getName() {
        return data != null ? data.getName() : null;
    }

    public TileView getTileView() {
        return tileView;
    }

    public boolean hasGpsCoordinates() {
        return data != null && data.hasPosition();
    }

    @Override
    public double getLatitude() {
        return data != null ? data.getLatitude() : 0;
    }

    @Override
    public double getLongitude() {
        return data != null ? data.getLongitude() : 0;
    }

    /**
     * The names of the configuration's categories (the root excepted) that list this item.
     */
    public List<String> getCategories(Configuration configuration) {
        List<String> names = new ArrayList<>();
        // The walk starts from the configuration's top list, so the root itself is never checked,
        // and names come out parent before child.
        addCategories(configuration.getCategories(), names);
        return names;
    }

    private void addCategories(List<Category> categories, List<String> names) {
        if (categories != null) {
            for (Category category : categories) {
                // getId() is boxed to a Long and compared by value with the list's Long entries.
                // Two categories with the same name that both list the item add that name twice.
                if (category.getItems() != null && category.getItems().contains(getId())) {
                    names.add(category.getName());
                }
                // The walk recurses whether or not this category matched, so a sub-category that
                // lists the item adds its name after its parent's.
                addCategories(category.getCategories(), names);
            }
        }
    }

    /**
     * Items whose article closes last come first; items with no closing date come last.
     */
    public static Ordering<Item> getOrderingByEndDate() {
        // The chain reads right to left. Each item's date comes from computeLastOpenHours, or null
        // for a non-article. The dates are ordered naturally, then reversed so the latest comes
        // first, and nullsLast keeps nulls at the end despite the reverse. Example: closings on
        // the 5th and the 9th, plus a webcam, give 9th, 5th, webcam.
        return Ordering.<DateTime>natural().reverse().nullsLast().onResultOf((Function<Item, DateTime>) item -> item.getData() instanceof Article ? ((Article) item.getData()).computeLastOpenHours() : null);
    }

    /**
     * Articles open (or published) within the interval; every item when there is no interval.
     */
    public static Predicate<Item> getPredicateInInterval(Interval interval) {
        // A null interval means there is no date filter, so every item passes, null ones included.
        if (interval == null) {
            return Predicates.alwaysTrue();
        }
        // Once an interval is set, non-articles and items with null data never pass.
        return item -> item != null && item.getData() instanceof Article && ((Article) item.getData()).overlaps(interval);
    }

    /**
     * Items whose name or description holds the query, whatever the case and accents.
     */
    public static Predicate<Item> getPredicateSearch(String query) {
        // The query is standardized here once, not for each item. An item passes on its name or on
        // the text that fromHtml makes of its description.
        String search = StringUtils.standardize(query);
        return item -> item != null && item.getData() != null
                && (contains(item.getName(), search) || contains(StringUtils.fromHtml(item.getData().getDescription()).toString(), search));
    }

    /**
     * Items whose name holds the query first, then the others, each in their order.
     */
    public static Ordering<Item> getSearchOrdering(String query) {
        String search = StringUtils.standardize(query);
        // Booleans order false before true, so the reverse puts name matches first. Items that tie
        // keep the order the sort gives them.
        return Ordering.<Boolean>natural().reverse().onResultOf((Function<Item, Boolean>) item -> contains(item.getName(), search));
    }

    private static boolean contains(String text, String standardizedQuery) {
        // A null text never matches. Both sides are standardized, so they compare in the same
        // form.
        return text != null && StringUtils.standardize(text).contains(standardizedQuery);
    }
}
