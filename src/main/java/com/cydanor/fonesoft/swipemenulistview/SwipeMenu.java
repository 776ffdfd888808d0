/*
 * Collects menu items in a list that SwipeMenuListView's rows read to build their clickable item
 * views.
 */
package com.cydanor.fonesoft.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单：菜单项按加入的顺序排列，顺序即点击回调的 index。
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
