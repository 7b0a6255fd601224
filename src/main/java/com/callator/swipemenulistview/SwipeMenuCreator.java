package com.callator.swipemenulistview;

/**
 * Fills the swipe menu of a row. Called once per row view, with the row's view type already set
 * on the menu.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
