/*
 * Contract for filling the given SwipeMenu with its items.
 */
package com.cydanor.fonesoft.swipemenulistview;

/**
 * 构造器
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
