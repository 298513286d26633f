/*
 * Wraps a public ArrayList with front insertion that ignores null, whole-list replacement, and
 * equals-based lookup and removal.
 */
package me.evtatia.app.favorite;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;

public class ItemList<T> {

    public final List<T> items ;

    public ItemList() {
        items = new ArrayList<>();
    }

    /**
     * Clears first, so a list ListUtils reports empty leaves this one empty; otherwise the items
     * are copied in their given order.
     */
    public void replaceAll(List<T> l) {
        items.clear();
        if (!ListUtils.isEmpty(l)) {
            items.addAll(0, l);
        }
    }

    public void addFirst(T i) {
        if (i != null) {
            items.add(0, i);
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * Compares using each stored item's equals and stops at the first match.
     */
    public boolean contains(T i) {
        boolean result = false;
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).equals(i)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public void remove(T i) {
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).equals(i)) {
                items.remove(j);
            }
        }
    }
}
