package com.selnevik.custom.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown when a SwipeMenuListView row is swiped left, in order from left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
