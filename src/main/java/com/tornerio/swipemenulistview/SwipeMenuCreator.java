package com.tornerio.swipemenulistview;

/**
 * SwipeMenuCreator 创建 SwipeMenu
 *
 */
public interface SwipeMenuCreator {

    /**
     * Implementations add their swipe items to the menu passed in.
     */
    void create(SwipeMenu menu);
}
