/*
 * Tests two custom widgets with synthetic touch events. For ScrollLayout it checks page snapping
 * and screen clamping as reported through its listener. Each layout has three blank children laid
 * out at exactly 100 by 100, so screen i sits at scrollX 100 times i. For SwitchBtn it checks that
 * a tap toggles and reports while a set call only changes the state. isSwitchOn is read through
 * the class.
 */
package com.drarevan.weatherapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	private final List<Integer> screens = new ArrayList<Integer>();

	/** Three children in a 100 x 100 layout that records every reported screen. */
	private ScrollLayout newScrollLayout() {
		ScrollLayout layout = new ScrollLayout(context, null);
		for (int i = 0; i < 3; i++)
			layout.addView(new View(context));
		layout.setOnScrollToScreen(new ScrollLayout.OnScrollToScreenListener() {
			@Override
			public void doAction(int whichScreen) {
				screens.add(whichScreen);
			}
		});
		return layout;
	}

	private static void layOut(View view) {
		int spec = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 100, 100);
	}

	private static void touch(View view, int action, long time, float x) {
		// obtain(downTime 0, eventTime, action, x, y 50, metaState 0): y stays at mid-height, and
		// the event is recycled once dispatched.
		MotionEvent ev = MotionEvent.obtain(0, time, action, x, 50, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void slowDragPastHalfWidthSnapsToNextScreen() {
		ScrollLayout layout = newScrollLayout();
		layOut(layout);
		// This call reports 0, hence the leading 0 in the expected list.
		layout.setToScreen(0);
		// The drag goes from x 90 to 30 over 2 s. That is 60 px left, more than half the 100 px
		// width, and the layout must snap to screen 1.
		touch(layout, MotionEvent.ACTION_DOWN, 0, 90);
		touch(layout, MotionEvent.ACTION_MOVE, 1000, 30);
		touch(layout, MotionEvent.ACTION_UP, 2000, 30);
		assertEquals(Arrays.asList(0, 1), screens);
	}

	@Test
	public void setToScreenBeforeLayoutClampsAndKeepsTheIndex() {
		ScrollLayout layout = newScrollLayout();
		// Index 5 is given before the layout has a width. After layout only 2 is reported, and
		// scrollX is 200 = 2 times 100, so it is clamped to the last of three children.
		layout.setToScreen(5);
		layOut(layout);
		assertEquals(Arrays.asList(2), screens);
		assertEquals(200, layout.getScrollX());
	}

	@Test
	public void tapTogglesAndReportsButSetSwitchStateDoesNot() {
		final List<Boolean> reports = new ArrayList<Boolean>();
		SwitchBtn btn = new SwitchBtn(context, null);
		btn.setOnSwitchListener(new SwitchBtn.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				reports.add(isSwitchOn);
			}
		});
		// Changes the state without calling the listener.
		btn.setSwitchState(true);
		assertTrue(SwitchBtn.isSwitchOn);
		assertTrue(reports.isEmpty());

		// Down and up at the same x 50 ms apart count as a tap: the state flips to false and is
		// reported once.
		touch(btn, MotionEvent.ACTION_DOWN, 0, 10);
		touch(btn, MotionEvent.ACTION_UP, 50, 10);
		assertFalse(SwitchBtn.isSwitchOn);
		assertEquals(Arrays.asList(false), reports);
	}
}
