/*
 * Wraps each row the list's adapter makes in a horizontal row that holds the content and a hidden
 * strip of menu buttons. Touch handling looks only at where a gesture goes down and where it comes
 * up. A mostly horizontal move of more than 30dp opens the strip of the row it started on when the
 * move is to the left, and closes every strip when it is to the right. The adapter, the swipe
 * logic and the buttons share each row's position field, which getView refreshes on every bind.
 */
package com.tornerio.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose row, swiped left, shows the menu that the SwipeMenuCreator builds; swiped right
 * it hides it again. A tap on a menu item calls the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * index is the item's place in the SwipeMenu's item list, in the order the creator added the
	 * items.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Both calls run back to back on the UI thread: start before the visibility change, end after
	 * it.
	 */
	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private float downX;
	private float downY;
	/**
	 * Holds the position from the last ACTION_DOWN; INVALID_POSITION when that press hit no row,
	 * and then the next ACTION_UP is never a swipe.
	 */
	private int downPosition = INVALID_POSITION;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	/**
	 * A null adapter is passed on unwrapped; any other is wrapped, so the list only ever binds
	 * rows made by MenuAdapter.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Only the down and up points are compared; moves in between are passed on untouched.
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_UP:
			// Example at density 1: down at x 300 and up at x 60 give dx -240, which is above the
			// 30 px threshold and larger than a vertical move of 0, so the row's menu opens; a
			// positive dx would close it.
			float dx = ev.getX() - downX;
			if (downPosition != INVALID_POSITION && Math.abs(dx) > dp2px(30)
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swipe(downPosition, dx < 0);
				// The list gets a cancel copy of the event in place of the up itself, so it ends
				// the gesture without a click on the row; returning true marks the event as
				// handled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only attached MenuRow children are touched, so at most the target row's menu ends up
	 * visible; rows outside the screen are reset by getView when they are bound again.
	 */
	private void swipe(int position, boolean open) {
		if (onSwipeListener != null) {
			onSwipeListener.onSwipeStart(position);
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MenuRow) {
				MenuRow row = (MenuRow) getChildAt(i);
				row.menuView.setVisibility(open && row.position == position ? View.VISIBLE : View.GONE);
			}
		}
		if (onSwipeListener != null) {
			onSwipeListener.onSwipeEnd(position);
		}
	}

	/**
	 * The result is truncated toward zero: 30dp is 30 px at density 1 and 60 px at density 2.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/** A row: the adapter's view with the menu beside it, hidden until swiped. */
	private class MenuRow extends LinearLayout {
		final View contentView;
		final LinearLayout menuView;
		int position;

		MenuRow(View contentView) {
			super(contentView.getContext());
			this.contentView = contentView;
			setGravity(Gravity.CENTER_VERTICAL);
			// Zero width with weight 1 lets the content take all the width the menu does not use.
			addView(contentView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			menuView = new LinearLayout(getContext());
			menuView.setVisibility(View.GONE);
			addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			final SwipeMenu menu = new SwipeMenu(getContext());
			// The creator is read only here, when a row is built, so a row keeps the items it had
			// then; with no creator the menu stays empty.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setTextSize(item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				title.setGravity(Gravity.CENTER);
				title.setBackground(item.getBackground());
				// index is fixed for each button, but position is read from the row at click time,
				// so a recycled row reports the position it shows now.
				final int index = i;
				title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuView.setVisibility(View.GONE);
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				// The width is in pixels, as set on the item; the height follows the row.
				menuView.addView(title, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** Wraps the list's adapter so that each row carries its menu. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Any convertView that is not a MenuRow counts as no recycled view.
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.contentView, parent);
			// A row's content view is final, so if the wrapped adapter did not reuse the old
			// content view, a new row is built around the view it returned.
			if (row == null || row.contentView != content) {
				row = new MenuRow(content);
			}
			row.position = position;
			// Binding always closes the menu, so a recycled row never shows the menu it had at its
			// old position.
			row.menuView.setVisibility(View.GONE);
			// Code that finds a row's holder through getChildAt reads this tag.
			row.setTag(content.getTag());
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

		/**
		 * Every row is reported as one type, so the list may hand any MenuRow back for any
		 * position; the wrapped adapter's own view types are never consulted.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
