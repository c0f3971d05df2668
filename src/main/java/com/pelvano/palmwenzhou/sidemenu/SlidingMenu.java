package com.pelvano.palmwenzhou.sidemenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单。A plain container: the menu view lies behind the activity's content, and toggle()
 * moves the content aside to show the menu (leaving behindOffset of the content in view, with the
 * shadow drawn along its edge) or back to hide it. While the menu shows, a tap on the content
 * closes it.
 */
public class SlidingMenu extends FrameLayout {

	/** setMode: menu on the left of the content. */
	public static final int LEFT = 0;
	/** setTouchModeAbove: a touch anywhere on the shifted content counts. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/**
	 * Added before the content frame, so the content draws over the menu. It stays GONE while
	 * closed.
	 */
	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private boolean mMenuShowing = false;

	public SlidingMenu(Activity activity) {
		super(activity);
		mMenuFrame = new FrameLayout(activity);
		mMenuFrame.setVisibility(View.GONE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContentFrame = new FrameLayout(activity);
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
		updateMenuLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/**
	 * Both the shadow width and the drawable must be set, or no shadow is drawn.
	 */
	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
	}

	/** Width of the content that stays in view while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		// Also resizes the menu so it fills only the strip the shifted content leaves free.
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		updateMenuLayout();
	}

	/**
	 * The menu opens and closes at once, with no partly open state to fade, so the degree has
	 * nothing to act on here.
	 */
	public void setFadeDegree(float degree) {
	}

	/**
	 * Takes the activity's content view (already set) into this container, which takes its place.
	 * slideStyle 1 slides the content only, below the window's title, the only style used.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The activity must already have called setContentView. Only the first child is moved, and
		// slideStyle is not read.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			mContentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Replaces any earlier menu view.
	 */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mMenuFrame.setVisibility(View.VISIBLE);
		// For example, width 1080 and offset 200 move the content 880 px. The value is clamped at
		// 0 when the offset is wider than the view or before layout.
		int shift = Math.max(getWidth() - mBehindOffset, 0);
		mContentFrame.setTranslationX(mMode == LEFT ? shift : -shift);
		invalidate();
	}

	private void showContent() {
		mMenuShowing = false;
		mContentFrame.setTranslationX(0);
		mMenuFrame.setVisibility(View.GONE);
		invalidate();
	}

	/**
	 * The margin sits on the side facing the content, so the menu matches the area the content
	 * moves away from.
	 */
	private void updateMenuLayout() {
		LayoutParams params = (LayoutParams) mMenuFrame.getLayoutParams();
		params.gravity = mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		params.leftMargin = mMode == LEFT ? 0 : mBehindOffset;
		params.rightMargin = mMode == LEFT ? mBehindOffset : 0;
		mMenuFrame.setLayoutParams(params);
	}

	/**
	 * Recomputes the shift while open, because it depends on the width.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			showMenu();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the shadow lies over both frames.
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			// The content's visible left edge, translation included.
			int edge = (int) (mContentFrame.getLeft() + mContentFrame.getTranslationX());
			if (mMode == LEFT) {
				mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
			} else {
				edge += mContentFrame.getWidth();
				mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			}
			mShadowDrawable.draw(canvas);
		}
	}

	private boolean isOnContent(MotionEvent ev) {
		// Uses the shifted position, so a touch on the menu strip does not count.
		float left = mContentFrame.getLeft() + mContentFrame.getTranslationX();
		return ev.getX() >= left && ev.getX() < left + mContentFrame.getWidth();
	}

	/**
	 * Taking the event here gives the whole gesture to onTouchEvent, and the content's own views
	 * get none of it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the menu open, touches on the shifted content close the menu instead of reaching it.
		return mMenuShowing && mTouchModeAbove == TOUCHMODE_FULLSCREEN && isOnContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every event while open. Only an ACTION_UP that lands on the content closes the
		// menu.
		if (mMenuShowing && mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			if (ev.getAction() == MotionEvent.ACTION_UP && isOnContent(ev)) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
