/*
 * Puts one flag in front of ViewPager's touch handling: while noScroll is true, both touch
 * callbacks return false before ViewPager runs, so drags never turn pages.
 */
package com.pelvano.palmwenzhou.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so pages change only through setCurrentItem.
 */
public class MyViewPager extends ViewPager {

	private boolean noScroll = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves the whole gesture to the page's own child views.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
