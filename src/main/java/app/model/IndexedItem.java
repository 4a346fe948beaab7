/*
 * Pairs a Bookmark with an int index. The constructor is private, so instances come only from of,
 * and both values are then read through getters only.
 */
package app.model;

import app.bookmark.Bookmark;

public class IndexedItem {
    private int index;
    private Bookmark item;

    private IndexedItem(int index, Bookmark item) {
        this.index = index;
        this.item = item;
    }

    public static IndexedItem of(int index, Bookmark item) {
        return new IndexedItem(index, item);
    }

    public int getIndex() {
        return index;
    }

    public Bookmark getItem() {
        return item;
    }



}
