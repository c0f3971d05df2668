package com.pelvano.palmwenzhou.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片（图片预览页）。The image is fitted into the view, centred; it can then be pinched
 * between 1x and 3x, double-tapped to zoom to 2x or back to 1x (animated), and dragged while
 * zoomed. While the zoomed image is not at its left or right edge the touch stays with it; at an
 * edge the parent (the pager) may take the drag to turn the page.
 */
public class PhotoView extends ImageView {

	/**
	 * Scales are relative to the fitted image: 1 is the fit and 3 is three times it.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	/** Fits the drawable into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and drag on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused on each draw: the base fit first, then the user's zoom and drag on top.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Zooms only when there is room in the pinch's direction, so a pinch at a limit
				// does nothing.
				if ((scale < MAX_SCALE && factor > 1f) || (scale > MIN_SCALE && factor < 1f)) {
					// Clamped so the result lands in [1, 3]. At scale 2.5, a pinch of 1.5 becomes
					// 3 / 2.5 = 1.2, which gives 3.0.
					factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
					mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					checkAndDisplayMatrix();
				}
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2x the tap goes to 2x; anything else goes back to 1x. At 2.5 a double tap
				// returns to the fit.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A pinch already moves the image around its focus point, so a drag during it
				// would pan the image twice.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// Let the pager turn the page once the image can't move further sideways.
				ViewParent parent = getParent();
				if (parent != null) {
					RectF rect = getDisplayRect();
					// distanceX < 0 is a drag to the right, which reaches the left edge once
					// rect.left >= 0. The right side mirrors this. No drawable counts as being at
					// an edge.
					boolean atEdge = rect == null || (distanceX < 0 && rect.left >= 0)
							|| (distanceX > 0 && rect.right <= getWidth());
					parent.requestDisallowInterceptTouchEvent(!atEdge);
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		if (event.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
			// Held until the drag shows the image at an edge.
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// The fit depends on the view size, so a resize refits the image and drops the user's
		// zoom.
		if (changed) {
			updateBaseMatrix();
		}
		return changed;
	}

	private void updateBaseMatrix() {
		// ImageView's constructor may set a drawable before the fields exist.
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		// A new drawable or a new size always starts back at 1x.
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, no view size yet, or no intrinsic size, the base stays identity until
		// the next refit.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the supplementary matrix is read, so this is the zoom over the fit, not the pixel
		// scale.
		return mValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** Keeps the image covering the view where it can, centred where it is smaller. */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = 0, dy = 0;
			int width = getWidth(), height = getHeight();
			if (rect.width() <= width) {
				// Centred when it fits. An image 800 wide in a 1080 view with left at 50 gives dx
				// = 140 - 50 = 90.
				dx = (width - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				// When wider than the view, close any gap on the left first, otherwise on the
				// right.
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
			if (rect.height() <= height) {
				dy = (height - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(getDrawMatrix());
	}

	private void postOnAnimationCompat(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			// Before API 16, a 16 ms delay approximates one frame at 60 Hz.
			postDelayed(runnable, 16);
		}
	}

	/** Zooms from one scale to another around a point, one frame at a time. */
	private class AnimatedZoom implements Runnable {
		private final float mFrom, mTo, mFocusX, mFocusY;
		private final long mStart = System.currentTimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			// t runs from 0 to 1 over 200 ms and is capped, so the last frame lands exactly on
			// mTo.
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) ZOOM_DURATION);
			float scale = mFrom + (mTo - mFrom) * t;
			// postScale multiplies, so each step is the ratio to the current scale. A target of
			// 1.5 at a current 1.2 gives 1.25.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}
