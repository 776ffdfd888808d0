/*
 * Holds one menu item's settings, which each MenuRow reads when it is created: the context for its
 * image view, the background, the icon resource id, and the width, which is summed into the row's
 * menuWidth.
 */
package com.cydanor.fonesoft.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单项：背景、宽度（像素）和图标。
 */
public class SwipeMenuItem {

    final Context context;
    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = resId;
    }
}
