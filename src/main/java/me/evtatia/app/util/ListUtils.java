/*
 * Null-tolerant list checks: a null list counts as empty, and no index is valid for an empty one.
 */
package me.evtatia.app.util;

import java.util.List;

public class ListUtils
{
    public static boolean isEmpty(List<?> list)
    {
        return (list == null || list.isEmpty());
    }
    
    public static boolean isValidIndex(List<?> list, int position)
    {
        return !isEmpty(list) && position >= 0 && position < list.size();
    }
}
