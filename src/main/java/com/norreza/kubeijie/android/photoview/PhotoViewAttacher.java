/*
 * Keeps three matrices. baseMatrix fits the drawable into the padded view, userMatrix holds the
 * zoom and pan the gestures add, and drawMatrix is their product, rebuilt by getDrawMatrix and
 * handed to the ImageView. onTouch feeds each touch to a scale detector for pinches and a gesture
 * detector for drags, double taps and single taps. Each gesture edits userMatrix and then calls
 * apply, which pulls the image back against the edges before setting the matrix. update runs when
 * the image or the view size changes; it refits baseMatrix and drops the user's zoom. The
 * constructor takes over the view's scale type and its touch listener, and adds a layout listener.
 */
package com.norreza.kubeijie.android.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, drag while zoomed, double-tap zoom and tap callbacks. The image
 * is fitted into the view (centred, whole image visible) and the user's zoom and pan are applied
 * on top of that, between 1x and MAX_SCALE.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * The upper bound for the user's zoom over the fitted image, which zoomBy clamps to. For
     * example, at 2.5x a pinch factor of 1.5 would give 3.75x but stops at 3x.
     */
    private static final float MAX_SCALE = 3.0f;
    /**
     * A double tap below this scale zooms in to it; a double tap at or above it zooms back out to
     * 1x.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        // MATRIX is required, otherwise the ImageView ignores setImageMatrix when drawing.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // getScaleFactor is the change since the last scale event, so zoomBy
                        // multiplies it onto the current scale.
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes onTouch report the down event as handled, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A drag pans only a zoomed image, and not while a pinch is running, so a
                // two-finger pinch does not also shift the picture. dx and dy are the last
                // position minus the current one, hence the negation.
                if (getScale() > 1.0f && !scaleDetector.isInProgress()) {
                    userMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // For example, at 1x the target is 2x and the factor passed is 2. At 2.5x the
                // target is 1x and the factor is 0.4, so the image zooms out around the tap point.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1.0f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps are reported, so the first tap of a double tap never
                // reaches the listeners.
                dispatchTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Call after the image changed: fits the new image and drops the user's zoom.
     */
    public void update() {
        // Resetting userMatrix first makes getScale read 1 again before the refit.
        userMatrix.reset();
        fitImage();
        apply();
    }

    /**
     * A tap on the image reports its position as fractions of the image (0..1); every tap also
     * reports the view coordinates.
     */
    void dispatchTap(float x, float y) {
        RectF rect = getDisplayRect();
        // For example, a tap at x = 150 over a display rect running from 100 to 300 reports 0.25
        // across.
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(),
                    (y - rect.top) / rect.height());
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event. The scale detector goes first, so isInProgress is
        // already current when onScroll checks it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (getScale() > 1.0f && v.getParent() != null) {
            // Keeps a pager from taking the drag while the photo is zoomed.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Only a change of width or height refits the image; a move that keeps the same size keeps
        // the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // For example, scale 1.5 with factor 0.5 gives 0.75, which is clamped to 1. postScale then
        // uses 1/1.5 and lands exactly at 1x.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // Reads only the x scale of userMatrix, that is, the zoom on top of the fit. The x scale
        // stands for both axes because userMatrix is only ever scaled by equal x and y factors.
        return values[Matrix.MSCALE_X];
    }

    private void fitImage() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Without a drawable of known size or a laid-out view, baseMatrix stays the identity and
        // the image is drawn at its own size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0
                || viewHeight <= 0) {
            return;
        }
        // CENTER scales by the smaller of the two ratios and centres the result. For example, a
        // 2000x1000 image in a 1000x1000 area is scaled by 0.5 and moved down 250.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
    }

    /**
     * Applies base and user matrices, first pulling the image back so no gap opens at an edge that
     * could be filled, and centring it on an axis where it is smaller than the view.
     */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            int width = imageView.getWidth(), height = imageView.getHeight();
            // For example, a 600-wide image at left 50 in a 1000-wide view moves by (1000 - 600) /
            // 2 - 50 = 150, so it sits centred at left 200.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // When the image is wider than the view, a gap on the left is closed by shifting
                // left, and a gap on the right by shifting right.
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
            // The correction goes into userMatrix, so it persists and later gestures start from
            // the corrected position.
            userMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // Base is applied first and the user matrix after it, so zoom focus points and pan
        // distances are in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // null means there is no image area. dispatchTap then reports only the view tap, and
            // apply only sets the matrix.
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
