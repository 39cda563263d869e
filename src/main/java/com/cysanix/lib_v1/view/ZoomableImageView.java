/*
 * Shows an image that the user can pinch-zoom and drag once setZoomEnable(true) has been called.
 * All changes go into one Matrix that is applied with setImageMatrix. fitCenter rebuilds the
 * matrix to fit the view and resets the zoom level. The scale listener and single-finger moves
 * post transforms onto the matrix, and keepInView corrects each change so the picture stays
 * centred or covers the view's edges.
 */
package com.cysanix.lib_v1.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// 可缩放、拖动的图片视图：初始居中适应，双指缩放（1 到 4 倍），单指拖动
public class ZoomableImageView extends ImageView {

    /**
     * Upper zoom limit, relative to the fitted size; the lower limit is the fitted size itself.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomEnable = false;
    /**
     * Zoom level relative to the fitted image. onScale keeps it between 1 and MAX_SCALE, and
     * fitCenter resets it to 1.
     */
    private float scale = 1f;
    /**
     * Last touch position, used to turn each move event into a drag delta.
     */
    private float lastX;
    private float lastY;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to control how the image is drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor is clamped so the new scale stays between 1 and 4. At scale
                // 3, a factor of 2 becomes 4/3, giving 4; at scale 1.2, a factor of 0.5 becomes
                // 1/1.2, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling around the fingers' focus point keeps the spot under them in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    public void setZoomEnable(boolean enable) {
        zoomEnable = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size invalidates the fit, so the picture is refitted and any zoom is lost.
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image starts fitted and unzoomed.
        fitCenter();
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        // The matrix is built in the constructor after the super call may already set an image.
        if (matrix == null || d == null || getWidth() < 1 || d.getIntrinsicWidth() < 1) {
            // With no layout yet, or with a drawable whose intrinsic width is not positive, the
            // fit is skipped until the next size change or image.
            return;
        }
        // CENTER scales uniformly so that the whole image fits inside the view, and centres it.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Centres a picture smaller than the view and keeps a larger one from leaving gaps at the
     * edges.
     */
    private void keepInView() {
        // The drawable's bounds are mapped through the matrix to find where the image now sits in
        // the view.
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        // An image narrower than the view is centred; for example, width 200 with left 30 in a
        // 400-wide view gives dx 70. A wider image has its gaps closed: left 50 and right 650 give
        // dx -50, and left -300 and right 300 give dx 100.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        // The vertical correction follows the same rules, using height, top and bottom.
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off or no image, touches get ImageView's default handling.
        if (!zoomEnable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the scale detector first, so isInProgress reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The image is dragged only by a single finger outside a pinch, so a pinch doesn't
                // also pan it.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                // The last position is updated even when nothing is dragged, so the next drag
                // doesn't jump by the distance moved during a pinch.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on the drag from where it is.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
