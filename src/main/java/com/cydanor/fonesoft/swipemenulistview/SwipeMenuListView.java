/*
 * Adds per-row swipe menus to a pull-to-refresh list by wrapping the app's adapter in MenuAdapter,
 * which puts each row view into a MenuRow whose items come from menuCreator. Touch handling is
 * shared by onInterceptTouchEvent and onTouchEvent. A down records the start point and the row
 * under it. A mostly horizontal move past the touch slop starts a swipe that scrolls that row, and
 * up or cancel snaps it open or shut. Only one row is tracked in openRow, and a down anywhere else
 * closes it.
 */
package com.cydanor.fonesoft.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.lee.pullrefresh.ui.XListView;

/**
 * 带滑动菜单的下拉刷新列表。每行是一个横向 LinearLayout：适配器给出的行视图占满宽度，
 * 菜单项排在它右边的屏幕外；向左滑动一行把该行滚动到露出菜单，点击菜单项回调
 * onMenuItemClick(数据位置, 菜单, 菜单项序号) 后收起菜单。
 */
public class SwipeMenuListView extends XListView {

    /**
     * Receives the adapter position of the row, that row's own menu, and the item's index in the
     * menu; the returned boolean is not read here, and the row closes after the call either way.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Minimum horizontal travel in pixels, scaled for the screen, before a move counts as a swipe.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * The row's scroll offset at the down, so a drag on an already open row continues from its
     * open position instead of jumping to closed.
     */
    private int downScroll;
    /**
     * True from the move that starts a swipe until the up or cancel that ends it; reset on every
     * down.
     */
    private boolean swiping;
    /**
     * touchRow is the row under the last down, or null when the down hit no MenuRow; openRow is
     * the row last left fully open.
     */
    private MenuRow touchRow, openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so every item view this adapter builds is a MenuRow; a row's
        // menu is built when the row is created, so rows created while menuCreator is null get no
        // menu items.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按下落在菜单项上时本列表的 onTouchEvent 收不到按下，这里先记下
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            // A swipe may also start here when no child took the down and this view receives the
            // moves directly.
            if (swiping || startSwipe(ev)) {
                // Moving left raises scrollX, which reveals the menu; e.g. downScroll 0, downX 500
                // and x 380 give 120, so with menuWidth 200 the row scrolls by 120, while a
                // rightward drag on a closed row is clamped to 0.
                int scroll = (int) (downScroll + downX - ev.getX());
                touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, scroll)), 0);
                // Returning without calling super keeps the list from scrolling vertically while a
                // row is being dragged.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiping) {
                swiping = false;
                // Snaps open only past half the menu: with menuWidth 200, scrollX 101 opens to 200
                // and 100 closes to 0.
                boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
                openRow = open ? touchRow : null;
                // 列表没看到这次滑动，抬起会被当成点击行，改为取消
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives -1 off any item, and getChildAt returns null for an index outside
        // the visible children, so such a down leaves touchRow null; a child that is not a MenuRow
        // does the same.
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchRow = child instanceof MenuRow ? (MenuRow) child : null;
        downScroll = touchRow == null ? 0 : touchRow.getScrollX();
        // A down on a different row, or on no row, closes the open one; a down on the open row
        // keeps it open so it can be dragged closed or its items tapped.
        if (openRow != null && openRow != touchRow) {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
    }

    /** 横向移动超过 touchSlop 且大于纵向移动，并且该行有菜单时开始滑动。 */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Requires a row with menu items, so rows with an empty menu never swipe; the result is
        // stored, so once true the move handler keeps scrolling without retesting.
        swiping = touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY);
        return swiping;
    }

    /** 行视图加上由 menuCreator 建出的菜单项。 */
    private class MenuRow extends LinearLayout {
        int position;
        /**
         * Each row owns its own SwipeMenu, filled once by menuCreator when the row is created.
         */
        final SwipeMenu menu = new SwipeMenu();
        /**
         * Sum of the item widths and the largest allowed scroll offset; 0 when there are no items.
         */
        final int menuWidth;

        MenuRow(View content) {
            super(SwipeMenuListView.this.getContext());
            addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            int width = 0;
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                ImageView view = new ImageView(item.context);
                view.setBackground(item.background);
                view.setImageResource(item.icon);
                view.setScaleType(ImageView.ScaleType.CENTER);
                // The index is captured per item, while position is read at click time, so a
                // recycled row reports the data position it was last bound to.
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        scrollTo(0, 0);
                    }
                });
                addView(view, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                width += item.width;
            }
            menuWidth = width;
        }
    }

    /** 把应用的适配器给出的行视图包进 MenuRow，其余都交给应用的适配器。 */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a MenuRow, so a recycled convertView can be cast;
            // its first child is the old content view, offered to the wrapped adapter for reuse.
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            // If the wrapped adapter returned a different view instead of reusing the offered one,
            // a new row is built around it, with a freshly created menu.
            if (row == null || row.getChildAt(0) != content) {
                row = new MenuRow(content);
            }
            row.position = position;
            // A recycled row may have been left open for another item, so it is closed and dropped
            // from openRow before it shows new data.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing view types through keeps recycled rows matched to content views of the same
            // type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
