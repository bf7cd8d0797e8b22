package com.drarevan.weatherapp.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.drarevan.weatherapp.R;
import com.drarevan.weatherapp.util.WeatherUtil;
import com.drarevan.weatherapp.view.WeatherSearchView;

/**
 * City list of the search view. In the favourites list a row dragged by its handle onto another
 * row swaps the two, and a long press on a row asks to delete that city. Result rows have no
 * handle and do neither.
 */
public class DragListView extends ListView {

	/**
	 * Set once a drag changed the favourites order. The activity rebuilds its pages and clears it.
	 */
	public static boolean isSort = false;

	private WeatherSearchView.OnSearchListener mListener;
	/** Position of the row being dragged, or INVALID_POSITION when no drag runs. */
	private int mDragPos = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener == null || view.findViewById(R.id.drag_handle) == null)
					return false;
				Cursor c = ((CursorAdapter) getAdapter()).getCursor();
				if (!c.moveToPosition(position))
					return false;
				mListener.doDel(c.getString(c.getColumnIndex("cityname")));
				return true;
			}
		});
	}

	public void setListener(WeatherSearchView.OnSearchListener listener) {
		mListener = listener;
	}

	/**
	 * A press on a row's handle starts a drag, and the rest of the gesture goes to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDragPos = INVALID_POSITION;
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				View row = getChildAt(pos - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_handle);
				if (handle != null) {
					Rect r = new Rect();
					handle.getDrawingRect(r);
					offsetDescendantRectToMyCoords(handle, r);
					if (r.contains(x, y)) {
						mDragPos = pos;
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != INVALID_POSITION && target != mDragPos)
				swap(mDragPos, target);
			mDragPos = INVALID_POSITION;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mDragPos = INVALID_POSITION;
		}
		return true;
	}

	/**
	 * Swaps the stored order of the rows at from and to, shows the new order and tells the
	 * listener.
	 */
	private void swap(int from, int to) {
		CursorAdapter adapter = (CursorAdapter) getAdapter();
		Cursor c = adapter.getCursor();
		if (!c.moveToPosition(from))
			return;
		String fromId = c.getString(c.getColumnIndex("cityid"));
		if (!c.moveToPosition(to))
			return;
		String toId = c.getString(c.getColumnIndex("cityid"));

		adapter.changeCursor(WeatherUtil.sortrecentcitylistDb(getContext(), fromId, from, toId, to));
		isSort = true;
		if (mListener != null)
			mListener.doSort(getContext(), fromId, from, toId, to);
	}
}
