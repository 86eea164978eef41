/*
 * Stand-in for the baoyz SwipeMenuListView library, which no registry serves: only the members
 * this app calls. The list asks the creator for the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
