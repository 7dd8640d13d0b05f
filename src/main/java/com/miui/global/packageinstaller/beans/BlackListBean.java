/*
 * A list of black-list items whose Object-typed lookup and removal methods are sealed with final
 * and accept only BlackListBeanItem, returning false or -1 for anything else without searching.
 * Each sealed method forwards to a typed overload that calls the ArrayList implementation, and
 * size and removeElementAt likewise pass through getSize and removeAt.
 */
package com.miui.global.packageinstaller.beans;

import java.util.ArrayList;

public final class BlackListBean extends ArrayList<BlackListBeanItem> {


    public int getSize() {
        return super.size();
    }

    public boolean contains(BlackListBeanItem o) {
        return super.contains(o);
    }


    /**
     * A null or foreign-type argument reports the item as absent without reaching the underlying
     * list.
     */
    @Override
    public final boolean contains(Object o) {
        if (o instanceof BlackListBeanItem) {
            return contains((BlackListBeanItem) o);
        }
        return false;
    }



    public int indexOf(BlackListBeanItem o) {
        return super.indexOf(o);
    }


    @Override
    public final int indexOf(Object o) {
        if (o instanceof BlackListBeanItem) {
            return indexOf((BlackListBeanItem) o);
        }
        return -1;
    }


    public int lastIndexOf(BlackListBeanItem o) {
        return super.lastIndexOf(o);
    }


    @Override
    public final int lastIndexOf(Object o) {
        if (o instanceof BlackListBeanItem) {
            return lastIndexOf((BlackListBeanItem) o);
        }
        return -1;
    }


    public final BlackListBeanItem removeElementAt(int index) {
        return removeAt(index);
    }

    public boolean remove(BlackListBeanItem o) {
        return super.remove(o);
    }


    @Override
    public final boolean remove(Object o) {
        if (o instanceof BlackListBeanItem) {
            return remove((BlackListBeanItem) o);
        }
        return false;
    }


    /**
     * Removes by position and returns the removed item; as in ArrayList, an index outside 0 to
     * size-1 throws.
     */
    public BlackListBeanItem removeAt(int index) {
        return super.remove(index);
    }

    @Override
    public final int size() {
        return getSize();
    }


}
