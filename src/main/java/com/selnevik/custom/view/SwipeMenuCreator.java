package com.selnevik.custom.view;

/**
 * Fills the swipe menu of a row with its items; called once for each row view the list makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
