/*
 * Static helpers for null-tolerant emptiness checks, conversions, filtering, mapping, list
 * equality, and sorting items by date, by name or by distance from a location. The date and name
 * sorts reorder the given list in place and return that same list, while sortByNearestElements
 * sorts a copy. The nested interfaces define what items must expose for the name, distance, filter
 * and transform helpers.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CollectionUtils
{
    public static boolean isEmpty(Collection<?> collection)
    {
        return (collection == null || collection.isEmpty());
    }

    public static boolean hasOneItem(Collection<?> collection)
    {
        return (collection != null && collection.size() == 1);
    }

    /**
     * A null input returns null; values come out in ascending key order and the keys are dropped.
     */
    public static <E extends Object> List<E> toList(SparseArray<E> sparseArray)
    {
        if(sparseArray==null) return null;

        int size = sparseArray.size();
        List<E> list = new ArrayList<E>(size);
        for (int i = 0; i < size; i++)
        {
            list.add(sparseArray.valueAt(i));
        }
        return list;
    }

    /**
     * Uses natural ordering, so equal elements collapse into one and elements must be Comparable
     * or the TreeSet throws ClassCastException.
     */
    public static <E extends Object> Set<E> toTreeSet(E... elems)
    {
        TreeSet<E> set = new TreeSet<E>();
        Collections.addAll(set, elems);
        return set;
    }

    /**
     * Sorts in place; an item that is null or has no date compares equal to any other item.
     */
    public static <E extends DateSortable> List<E> sortByDate(List<E> list)
    {
        Collections.sort(list, new Comparator<E>()
        {
            @Override
            public int compare(E e1, E e2)
            {
                if (e1 == null || e1.getDate() == null || e2 == null || e2.getDate() == null)
                {
                    return 0;
                }
                return e1.getDate().compareTo(e2.getDate());
            }
        });
        return list;
    }

    public static <E extends DateSortable> List<E> sortByDateDesc(List<E> list)
    {
        Collections.sort(list, new Comparator<E>()
        {
            @Override
            public int compare(E e1, E e2)
            {
                if (e1 == null || e1.getDate() == null || e2 == null || e2.getDate() == null)
                {
                    return 0;
                }
                // Negating the result puts the newest dates first.
                return e1.getDate().compareTo(e2.getDate())*-1;
            }
        });
        return list;
    }

    public static <E extends AlphaSortable> List<E> sortByAlpha(List<E> list)
    {
        Collections.sort(list,getOrderingByAlpha());
        return list;
    }

    /**
     * A null item passes a null name to StringUtils.compare, which decides where it falls.
     */
    public static <E extends AlphaSortable> Ordering<E> getOrderingByAlpha()
    {
        return new Ordering<E>()
        {
            @Override
            public int compare(E e1, E e2)
            {
                String name1 = null;
                if (e1 != null)
                {
                    name1 = e1.getName();
                }
                String name2 = null;
                if (e2 != null)
                {
                    name2 = e2.getName();
                }
                return StringUtils.compare(name1, name2);
            }
        };
    }

    /**
     * Sorts the given list in place as a side effect, then joins the names with ", ", e.g. names
     * "b","a" give "a, b". Items must be non-null because apply reads each name.
     */
    public static <E extends AlphaSortable> String joinedAndAlphaSortedLabels(List<E> sources)
    {
        return TextUtils.join(", ", Collections2.transform(sortByAlpha(sources), new Function<E, String>()
        {
            @Override
            public String apply(E input)
            {
                return input.getName();
            }
        }));
    }


    /**
     * Builds a new list in the original order; both list and filter must be non-null.
     */
    public static <E> List<E> filter(List<E> list, ListFilter<E> filter)
    {
        List<E> result = new ArrayList<E>();
        for (E item : list)
        {
            if (filter.filter(item))
            {
                result.add(item);
            }
        }
        return result;
    }

    public static <E> List<E> filterNull(List<E> list)
    {
        return filter(list, new CollectionUtils.ListFilter<E>()
        {
            @Override
            public boolean filter(E content)
            {
                return content != null;
            }
        });
    }

    /**
     * Never returns null: a null or empty list or a null transformer gives an empty LinkedList,
     * and null outputs are dropped, so the result can be shorter than the input.
     */
    public static <I, O> List<O> transform(List<I> list, Transformer<I, O> transformer)
    {
        List<O> result = new LinkedList<O>();
        if (CollectionUtils.hasItems(list) && transformer != null)
        {
            for (I i : list)
            {
                O o = transformer.transform(i);
                if (o != null)
                {
                    result.add(o);
                }
            }
        }
        return result;
    }

    public static boolean hasItems(Collection<?> collection)
    {
        return !(collection == null || collection.isEmpty());
    }

    /**
     * Copies the input first, so the caller's list keeps its order.
     */
    public static <E extends LocalizedObject> List<E> sortByNearestElements(final Location fromLocation, List<E> locatedObjects)
    {
        List<E> result = new ArrayList<E>(locatedObjects);
        Collections.sort(result, getDistanceComparator(fromLocation));
        return result;
    }

    public static <E extends LocalizedObject> Ordering<E> getDistanceComparator(final Location fromLocation)
    {
        // A null location or one exactly at (0,0) counts as unknown, and every pair compares
        // equal, so the stable sort keeps the input order.
        return fromLocation == null || (fromLocation.getLongitude()==0 && fromLocation.getLatitude()==0) ? new Ordering<E>()
        {
            @Override
            public int compare(E left, E right)
            {
                return 0;
            }
        } : new Ordering<E>()
        {
            // Distances are recomputed through LocationUtils.distance on each comparison.
            @Override
            public int compare(E left, E right)
            {
                // objects without coordinates are sorted last
                float lDistance = left.getLatitude()==0 && left.getLongitude()==0 ? Float.MAX_VALUE : LocationUtils.distance(fromLocation.getLatitude(), fromLocation.getLongitude(), left.getLatitude(), left.getLongitude());
                float rDistance = right.getLatitude()==0 && right.getLongitude()==0 ? Float.MAX_VALUE : LocationUtils.distance(fromLocation.getLatitude(), fromLocation.getLongitude(), right.getLatitude(), right.getLongitude());
                // Float.MAX_VALUE is larger than any real distance, so items at (0,0) end up after
                // all measured ones.
                return Float.compare(lDistance, rDistance);
            }
        };
    }


    /**
     * Two null lists are equal, and one null list is unequal. Otherwise sizes must match and
     * elements are checked from the last index down, with null matching only null, e.g. [a,null]
     * equals [a,null].
     */
    public static boolean equals(List l1, List l2)
    {
        if (l1 == null && l2 == null)
        {
            return true;
        }
        else if (l1 != null && l2 != null)
        {
            if (l1.size() != l2.size())
            {
                return false;
            }

            int length = l1.size();
            while (length-- > 0)
            {
                Object o1 = l1.get(length);
                Object o2 = l2.get(length);
                if (o1 == null)
                {
                    if (o2 != null)
                    {
                        return false;
                    }
                }
                else if (o2 == null)
                {
                    return false;
                }
                else if (!o1.equals(o2))
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }

        return true;
    }


    /**
     * Supplies the name that getOrderingByAlpha and joinedAndAlphaSortedLabels sort and join.
     */
    public interface AlphaSortable
    {
        public String getName();
    }

    public interface ListFilter<E>
    {
        public boolean filter(E element);
    }

    public interface Transformer<I, O>
    {
        public O transform(I input);
    }

    /**
     * getDistanceComparator treats a latitude and longitude that are both exactly zero as having
     * no position.
     */
    public interface LocalizedObject
    {
        public double getLatitude();
        public double getLongitude();
    }
}
