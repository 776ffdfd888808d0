// Stand-in for the pull-to-refresh list library's XListView, written from this app's callers: a
// ListView with a text header row above the data and a text footer row below it. Pulling down at
// the top and letting go calls onRefresh; pulling up at the end calls onLoadMore.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header shows half the finger's travel; letting go beyond this height (50dp) refreshes. */
	private final int readyHeight;
	private final int footerHeight;
	private final TextView headerText;
	private final TextView footerText;
	private IXListViewListener listener;
	private boolean pullLoadEnable = true;
	private boolean refreshing, loading;
	private float lastY = -1;
	private int footerPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		readyHeight = (int) (50 * density);
		footerHeight = (int) (40 * density);

		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("上拉加载更多");
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));
		addFooterView(footer, null, false);
	}

	/** Every caller passes 2 as mode; the stand-in has one behaviour for it. */
	public void setXListViewListener(IXListViewListener listener, int mode) {
		this.listener = listener;
	}

	/** Shows the footer and lets a pull up load more, or hides it and ignores pulls up. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? VISIBLE : GONE);
		if (!enable) stopLoadMore();
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerPull = 0;
		footerText.setText("上拉加载更多");
		setFooterHeight(footerHeight);
	}

	private void setHeaderHeight(int height) {
		headerText.getLayoutParams().height = Math.max(0, height);
		headerText.requestLayout();
	}

	private void setFooterHeight(int height) {
		footerText.getLayoutParams().height = height;
		footerText.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) lastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int headerHeight = headerText.getLayoutParams().height;
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight + dy / 2));
				headerText.setText(headerText.getLayoutParams().height > readyHeight ? "松开刷新" : "下拉刷新");
				return true;
			}
			if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
				footerPull = Math.max(0, (int) (footerPull - dy / 2));
				setFooterHeight(footerHeight + footerPull);
				footerText.setText(footerPull > readyHeight ? "松开加载更多" : "上拉加载更多");
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			boolean pulled = headerText.getLayoutParams().height > 0 && !refreshing || footerPull > 0;
			if (!refreshing && headerText.getLayoutParams().height > readyHeight) {
				refreshing = true;
				headerText.setText("正在刷新...");
				setHeaderHeight(readyHeight);
				if (listener != null) listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerPull > readyHeight) {
				loading = true;
				footerPull = 0;
				footerText.setText("正在加载...");
				setFooterHeight(footerHeight);
				if (listener != null) listener.onLoadMore();
			} else if (footerPull > 0) {
				stopLoadMore();
			}
			if (pulled) {
				// The list saw no movement, so it would take the release for a row click.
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
}
