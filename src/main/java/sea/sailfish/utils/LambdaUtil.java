/*
 * Provides LINQ-style helpers over lists, driven by four callback interfaces: predicater tests an
 * item, selector maps it to a value or key, comparator extracts a key and compares two keys, and
 * aggregater folds each value into an accumulator that starts as null. Methods that return lists
 * give back a new empty ArrayList for null or empty input, while the folding and single-item
 * methods return null in that case. The sort methods reorder the caller's list in place and return
 * it, and distinctBy is built on groupBy and orderBy.
 */
package sea.sailfish.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 对列表对象的类linq表达式的模拟和实现
 */
public class LambdaUtil {
    /**
     * 删选出满足条件的元素
     * @param predicater
     * @param <T>
     * @return
     */
    public static <T> List<T> filterBy(List<T> items, predicater<T> predicater) {
        // Matches are copied into a new list in input order and the input is not modified; for
        // null or empty input the predicate is never called.
        List<T> result = null;

        if (items != null && !items.isEmpty()) {
            result = new ArrayList<>();
            for (T item : items) {
                if (predicater.isTrue(item)) {
                    result.add(item);
                }
            }
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * 对来源列表进行筛选，把满足条件的元素聚合成最终的结果
     * @param predicater
     * @param aggregater
     * @param <TS> 源对象的数据接口
     * @param <TA> 目标对象的类型
     * @return
     */
    public static <TS, TA> TA filterBy(List<TS> items, predicater<TS> predicater, aggregater<TS, TA> aggregater) {
        // The accumulator starts as null, so the aggregater's first call must create the result,
        // and each later call receives the previous return value. Summing the lengths of matches
        // "ab" and "c" runs toObj("ab", null), giving 2, then toObj("c", 2), giving 3.
        TA aggregated = null;

        if (items != null && !items.isEmpty()) {
            for (TS item : items) {
                if (predicater.isTrue(item)) {
                    aggregated = aggregater.toObj(item, aggregated);
                }
            }
        }

        // Null when the list is null or empty or when nothing matches.
        return aggregated;
    }

    /**
     * 对来源列表进行筛选，使用选择器对选择的结果再处理
     * @param items
     * @param predicater
     * @param selector
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> List<TR> filterBy(List<TS> items, predicater<TS> predicater, selector<TS, TR> selector) {
        // Only items that pass the predicate reach the selector, and its results keep input order,
        // nulls included.
        List<TR> result = null;

        if (items != null && !items.isEmpty()) {
            result = new ArrayList<>();
            for (TS item : items) {
                if (predicater.isTrue(item)) {
                    result.add(selector.toObj(item));
                }
            }
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * 对来源列表进行筛选，使用选择器对选择的结果再处理, 到目标对象
     * @param items
     * @param predicater
     * @param selector
     * @param <TS> 来源元素
     * @param <TR> 选择器选择后的元素
     * @param <TA> 目标对象
     * @return
     */
    public static <TS, TR, TA> TA filterBy(
                List<TS> items, predicater<TS> predicater, selector<TS, TR> selector, aggregater<TR, TA> aggregater) {
        TA aggregated = null;

        if (items != null && !items.isEmpty()) {
            for (TS item : items) {
                // The selector result, not the source item, is what gets folded, so the aggregater
                // sees TR values.
                if (predicater.isTrue(item)) {

                    TR value = selector.toObj(item);
                    aggregated = aggregater.toObj(value, aggregated);
                }
            }
        }

        return aggregated;
    }

    /**
     * 对于来源列表中每一项，使用选择器输出，相当于逐个对集合对所有元素进行进行处理
     *
     * @param items
     * @param selector
     * @param <TS>
     * @return
     */
    public static <TS, TR> List<TR> tranformBy(List<TS> items, selector<TS, TR> selector) {
        // Maps every item without filtering, so the result has the same size as the input, or is
        // empty for null input.
        List<TR> result = null;

        if (items != null && !items.isEmpty()) {
            result = new ArrayList<>();
            for (TS item : items) {
                result.add(selector.toObj(item));
            }
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * 对于来源列表中每一项，使用选择器输出，相当于逐个对集合对所有元素进行进行处理
     * @param items
     * @param selector
     * @param aggregater
     * @param <TS>
     * @return
     */
    public static <TS, TR, TA> TA tranformBy(List<TS> items, selector<TS, TR> selector, aggregater<TR, TA> aggregater) {
        // Folds every selector result in input order, starting from a null accumulator; the result
        // is null for null or empty input.
        TA aggregated = null;

        if (items != null && !items.isEmpty()) {
            for (TS item : items) {
                TR value = selector.toObj(item);
                aggregated = aggregater.toObj(value, aggregated);
            }
        }

        return aggregated;
    }

    /**
     * 对来源列表进行排序
     * @param items
     * @param comparator
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> List<TS> orderBy(List<TS> items, final comparator<TS, TR> comparator) {
        // Collections.sort is stable, so items with equal keys keep their relative order, and it
        // sorts the caller's own list in place.
        if (items != null && !items.isEmpty()) {

            Collections.sort(items, new Comparator<TS>() {
                @Override
                public int compare(TS s1, TS s2) {
                    // Keys are extracted through toObj on every comparison rather than cached, and
                    // a toResult below zero places s1 first.
                    return comparator.toResult(comparator.toObj(s1),
                                               comparator.toObj(s2));
                }
            });
        } else {
            // Null or empty input yields a new empty list rather than the argument.
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * 对来源列表进行排序
     * @param items
     * @param selector
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> List<TS> ascByLong(List<TS> items, final selector<TS, Long> selector) {
        if (items != null && !items.isEmpty()) {
            Collections.sort(items, new Comparator<TS>() {
                @Override
                public int compare(TS s1, TS s2) {
                    // Long.compareTo gives ascending order, so keys 5, 2, 9 sort to 2, 5, 9; a
                    // null key throws NullPointerException.
                    return selector.toObj(s1).compareTo(selector.toObj(s2));
                }
            });
        } else {
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * 对来源列表进行排序
     * @param items
     * @param selector
     * @param <TS>
     * @return
     */
    public static <TS> List<TS> descByLong(List<TS> items, final selector<TS, Long> selector) {
        if (items != null && !items.isEmpty()) {
            Collections.sort(items, new Comparator<TS>() {
                @Override
                public int compare(TS s1, TS s2) {
                    // Swapping s2 and s1 reverses the order, so keys 5, 2, 9 become 9, 5, 2.
                    return selector.toObj(s2).compareTo(selector.toObj(s1));
                }
            });
        } else {
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * 升序排序
     * @param items
     * @return
     */
    public static List<String> ascByString(Collection<String> items) {
        // Copying into a new ArrayList leaves the caller's collection untouched and lets any
        // Collection, such as a Set, be sorted; a null argument throws NullPointerException at
        // addAll.
        List<String> list = new ArrayList<>();
        list.addAll(items);

        // The identity selector makes each string its own key and hands the copy to the List
        // overload.
        return ascByString(list, new selector<String, String>() {
            @Override
            public String toObj(String item) {
                return item;
            }
        });
    }

    /**
     * 降序排序
     * @param items
     * @return
     */
    public static List<String> descByString(Collection<String> items) {
        List<String> list = new ArrayList<>();
        list.addAll(items);

        return descByString(list, new selector<String, String>() {
            @Override
            public String toObj(String item) {
                return item;
            }
        });
    }


    /**
     * 升序排序
     * @param items
     * @return
     */
    public static List<Long> ascByLong(Collection<Long> items) {
        // Same copy-then-delegate pattern as ascByString, comparing the Long values themselves.
        List<Long> list = new ArrayList<>();
        list.addAll(items);

        return ascByLong(list, new selector<Long, Long>() {
            @Override
            public Long toObj(Long item) {
                return item;
            }
        });
    }

    /**
     * 降序排序
     * @param items
     * @return
     */
    public static List<Long> descByLong(Collection<Long> items) {
        List<Long> list = new ArrayList<>();
        list.addAll(items);

        return descByLong(list, new selector<Long, Long>() {
            @Override
            public Long toObj(Long item) {
                return item;
            }
        });
    }

    /**
     * 对来源列表进行排序
     * @param items
     * @param selector
     * @param <TS>
     * @return
     */
    public static <TS> List<TS> ascByString(List<TS> items, final selector<TS, String> selector) {
        // String.compareTo is case-sensitive and compares UTF-16 code units, so "B" sorts before
        // "a".
        if (items != null && !items.isEmpty()) {

            Collections.sort(items, new Comparator<TS>() {
                @Override
                public int compare(TS s1, TS s2) {
                    return selector.toObj(s1).compareTo(selector.toObj(s2));
                }
            });
        } else {
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * 对来源列表进行排序
     * @param items
     * @param selector
     * @param <TS>
     * @return
     */
    public static <TS> List<TS> descByString(List<TS> items, final selector<TS, String> selector) {
        if (items != null && !items.isEmpty()) {

            Collections.sort(items, new Comparator<TS>() {
                @Override
                public int compare(TS s1, TS s2) {
                    // The arguments are swapped for descending order, so "a" comes before "B".
                    return selector.toObj(s2).compareTo(selector.toObj(s1));
                }
            });
        } else {
            items = new ArrayList<>();
        }

        return items;
    }

    /**
     * 分组统计
     * @param items
     * @param selector
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> HashMap<TR, List<TS>> groupBy(List<TS> items, selector<TS, TR> selector) {
        // Always returns a new HashMap, which is empty for null or empty input; keys need
        // consistent equals and hashCode, and a null key is allowed.
        HashMap<TR, List<TS>> map = new HashMap<TR, List<TS>>();

        if (items != null && !items.isEmpty()) {

            TR key = null;
            List<TS> tmp = null;

            for (TS item : items) {

                key = selector.toObj(item);
                // Fetches or creates the group and puts it back, which for an existing key stores
                // the same list again. Keys a, b, a for items x, y, z give a→[x, z] and b→[y].
                tmp = map.get(key);
                if (tmp == null) tmp = new ArrayList<TS>();

                tmp.add(item);

                map.put(key, tmp);
            }
        }

        return map;
    }

    /**
     * 分组去重
     * @param items
     * @param selector
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> List<TS> distinctBy(List<TS> items,
                 selector<TS, TR> selector, comparator<TS, TR> comparator) {
        List<TS> result = null;

        if (items != null && !items.isEmpty()) {

            // Items with equal selector keys count as duplicates; the comparator only picks which
            // one survives.
            HashMap<TR, List<TS>> map = groupBy(items, selector);
            // The result follows HashMap iteration order over the keys, not input order.
            result = new ArrayList<TS>();
            // 按组再排序, 返回第一个元素
            for (Map.Entry<TR, List<TS>> pair : map.entrySet()) {

                List<TS> values = pair.getValue();
                // orderBy sorts the group in place; groupBy only creates a group when it adds an
                // item, so get(0) always finds one.
                orderBy(values, comparator);

                // 分组后排序, 取当中的第一个
                result.add(values.get(0));
            }
        } else {
            result = new ArrayList<TS>();
        }

        return result;
    }

    /**
     * 列表中是否有存在满足条件的项，列表为空时返回true
     * @param items
     * @param predicater
     * @param <T>
     * @return
     */
    public static <T> boolean anyBy(List<T> items, predicater<T> predicater) {
        // Starts as true so that null or empty input reports true, as the Javadoc says; otherwise
        // it returns true at the first match and false only after checking every item.
        boolean result = true;
        if (items != null && !items.isEmpty()) {
            for (T t : items) {
                if (predicater.isTrue(t)) {
                    return true;
                }
            }
            return false;
        }

        return result;
    }

    /**
     * 列表中的项是否都满足条件
     * @param items
     * @param predicater
     * @param <T>
     * @return
     */
    public static <T> boolean allBy(List<T> items, predicater<T> predicater) {
        // True for null or empty input; otherwise the loop stops at the first item that fails.
        boolean result = true;
        if (items != null && !items.isEmpty()) {
            for (T t : items) {
                if (!predicater.isTrue(t)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 找出来源列表中第一个满足predicater匹配的对象
     * @param items
     * @param predicater
     * @param <T>
     * @return
     */
    public static <T> T firstBy(List<T> items, predicater<T> predicater) {
        // Null covers three cases: no match, null or empty input, and a matching item that is
        // itself null, so callers cannot tell these apart.
        T result = null;
        if (items != null && !items.isEmpty()) {
            for (T t : items) {
                if (predicater.isTrue(t)) {
                    result = t;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 计算来源数据列表中，与predicater匹配的数量
     * @param items
     * @param predicater
     * @param <T>
     * @return
     */
    public static <T> int countBy(List<T> items, predicater<T> predicater) {
        // Counts every match with no early exit, and returns 0 for null or empty input.
        int count = 0;
        if (items != null && !items.isEmpty()) {
            for (T t : items) {
                if (predicater.isTrue(t)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * 获取第一个或者默认的项
     * @param items
     * @param <T>
     * @return
     */
    public static <T> T firstOrDefault(List<T> items) {
        // Null for null or empty input, and also when the first element is null.
        T ret = null;
        if (items != null && !items.isEmpty()) {
            ret = items.get(0);
        }

        return ret;
    }

    /**
     * 获取第一个或者默认的项
     * @param items
     * @param <T>
     * @return
     */
    public static <T> T firstOrDefault(Collection<T> items) {
        // Takes the first element in the collection's own iteration order, which for a HashSet is
        // not insertion order; List arguments bind to the more specific List overload instead.
        T ret = null;
        if (items != null && !items.isEmpty()) {
            Iterator<T> iter = items.iterator();
            if (iter.hasNext()) {
                ret = iter.next();
            }
        }

        return ret;
    }

    /**
     * 根据selector元素转换，aggregater处理重复元素
     * @param selector
     * @param aggregater
     * @param <TS>
     * @param <TR>
     * @return
     */
    public static <TS, TR> List<TS> filterByGroup(List<TS> items, selector<TS, TR> selector,
                                              aggregater<TS, TS> aggregater) {
        // Merges items that share a selector key: the first one is stored as is, and each later
        // one becomes aggregater.toObj(stored, current). Items A and B with key k1 and C with key
        // k2 give toObj(A, B) and C.
        ArrayList<TS> arr = null;

        if (items != null && !items.isEmpty()) {
            HashMap<TR, TS> map = new HashMap<TR, TS>();

            TR key = null;
            TS curItem = null;
            for (TS item : items) {
                key = selector.toObj(item);
                curItem = map.get(key);
                // A stored null counts as absent, so the next item with that key replaces it
                // without merging.
                if (curItem != null) {
                    item = aggregater.toObj(curItem, item);
                }

                // One entry per key remains, and the list built from map.values() follows HashMap
                // order, not input order.
                map.put(key, item);
            }

            // 合并的元素
            arr = new ArrayList<TS>(map.values());
        } else {
            arr = new ArrayList<TS>();
        }

        return arr;
    }

    /**
     * 条件表达式
     */
    public interface predicater<T> {

        /**
         * 是否满足条件
         * @param t
         * @return
         */
        boolean isTrue(T t);
    }

    /**
     * 比较表达式
     */
    public interface comparator<TS, TR> {

        /**
         * 返回需要与当前设置的值匹配的对象
         * @param ts 来源表达式
         * @return
         */
        TR toObj(TS ts);

        /**
         * 比较当前两个对象是否符合条件
         * @param o1
         * @param o2
         * @return
         */
        int toResult(TR o1, TR o2);
    }

    /**
     * 选择表达式
     */
    public interface selector<TS, TR> {

        /**
         * 返回需要列表显示的结果
         * @param ts 来源表达式
         * @return 转换成得到结果
         */
        TR toObj(TS ts);
    }

    /**
     * 聚合表达式
     */
    public interface aggregater<TS, TR> {

        /**
         * 把原结果集对象转换成目标集合
         * @param source 原结果集对象
         * @param target 目的集合对象
         * @return 目的集合对象
         */
        TR toObj(TS source, TR target);
    }

}
