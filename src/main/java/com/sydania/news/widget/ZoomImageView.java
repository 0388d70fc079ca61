/*
 * Draws through an image matrix that applyZoom builds in two parts: the drawable fitted and
 * centred in the view, then the user zoom matrix. Pinch and double tap both go through zoomBy,
 * which clamps the total scale to 1..4 and scales about the gesture point. Scrolls move the zoom
 * matrix only while the scale is above 1. onTouchEvent feeds every event to both detectors and
 * consumes it. onLayout reapplies the matrix because the fit depends on the view's size.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that zooms with a pinch or a double tap (1x to 4x), pans while zoomed, and reports single
 * taps on and off the image.
 */
public class ZoomImageView extends ImageView
{
    public interface OnTapListener
    {
        void onTap();

        void onTapOutside();
    }

    private static final float MAX_SCALE = 4f;

    /**
     * Holds only the user's zoom and pan. The fit-to-view part is rebuilt in applyZoom, so this
     * matrix stays valid when the view is resized.
     */
    private final Matrix zoom = new Matrix();
    /**
     * Total zoom factor kept beside the matrix, held within 1..MAX_SCALE by zoomBy.
     */
    private float scale = 1f;
    private OnTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context)
    {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (tapListener != null)
                {
                    // The bounds come from the current image matrix, so the tappable area grows
                    // with zoom, and letterbox bars around a fitted image count as outside.
                    if (imageBounds().contains(e.getX(), e.getY()))
                        tapListener.onTap();
                    else
                        tapListener.onTapOutside();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // When zoomed in, the factor 1/scale returns to exactly 1 and zoomBy then drops
                // the pan; at 1x it doubles. For example, at 3x the factor 1/3 gives a target of
                // 1.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // At 1x drags are ignored here and the image stays centred.
                if (scale > 1f)
                {
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener listener)
    {
        tapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        applyZoom();
    }

    private void zoomBy(float factor, float x, float y)
    {
        // Clamps before scaling. At scale 3, a pinch factor of 2 gives a target of 4, so the
        // matrix scales by 4/3 rather than 2.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(target / scale, target / scale, x, y);
        scale = target;
        // Back at 1x the pan is discarded too, so the image returns to its centred fit instead of
        // staying offset.
        if (scale == 1f)
            zoom.reset();
        applyZoom();
    }

    /** The drawable fitted in the view and centred, then the zoom on top. */
    private void applyZoom()
    {
        Drawable d = getDrawable();
        // There is nothing to fit until a drawable is set and the view has a width. onLayout calls
        // this again once it does.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
            return;
        // A fresh matrix each time: fit first, then postConcat applies the zoom in view
        // coordinates, which is where the gesture focus points lie.
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    private RectF imageBounds()
    {
        Drawable d = getDrawable();
        if (d == null)
            return new RectF();
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own rectangle through the matrix last set, giving its on-screen area
        // in view coordinates.
        getImageMatrix().mapRect(bounds);
        return bounds;
    }
}
