/*
 * Draws a row of page dots for a ViewPager or a RecyclerView and lets a tap move that scroller by
 * one page. setViewPager or setRecyclerView wraps the scroller in a PageIndicatorDelegate that
 * listens for scroll events. Those events report the position and fractional offset through
 * setPositionAndOffset, and onDraw reads them to place the filled dot among the outline dots. The
 * delegate also supplies the page count for measuring and drawing, and it performs the scroll when
 * the user taps left or right of the middle. An optional cap on the number of circles makes the
 * row scroll under a pinned fill once the page passes the visible circles.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sydania.news.R;

final public class CirclePageIndicator extends View {
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * pagePaint fills each unselected dot, strokePaint outlines it, and fillPaint draws the moving
     * selected dot.
     */
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;

    /**
     * radius is the outer dot radius used for spacing and for the fill. drawRadius is the inner
     * radius, shrunk by half the stroke width so that the outline sits on the edge at radius.
     */
    private float radius;
    private float drawRadius;
    private int currentPage;
    /**
     * Fraction of the way from currentPage toward the neighbouring page, as reported by the
     * delegate.
     */
    private float pageOffset;
    private int scrollState;
    private int orientation;
    private boolean centered;
    private boolean isDragging;

    /**
     * Movement beyond this many pixels turns a touch into a drag, and a drag suppresses tap
     * navigation.
     */
    private int touchSlop;
    private float lastTouchX;
    private int activePointerId;
    /**
     * Integer.MAX_VALUE means no cap. Measuring then follows the spec, and the scrolling branches
     * in onDraw never trigger.
     */
    private int maxCircles;
    private PageIndicatorDelegate delegate;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maxCircles = Integer.MAX_VALUE;
        this.lastTouchX = -1f;
        this.activePointerId = -1;

        // In the layout editor the resource lookups are skipped, so the paints keep their defaults
        // and radius stays zero.
        if (isInEditMode()) {
            return;
        }

        Resources res = getResources();
        int defaultPageColor = res.getColor(R.color.frn_default_circle_page_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.frn_default_circle_page_indicator_fill_color);
        int defaultStrokeColor = res.getColor(R.color.frn_default_circle_page_indicator_stroke_color);
        float defaultStrokeWidth = res.getDimension(R.dimen.frn_default_circle_page_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.frn_default_circle_page_indicator_radius);
        boolean defaultCentered = false;
        int defaultOrientation = HORIZONTAL;

        this.centered = defaultCentered;
        this.orientation = defaultOrientation;
        this.pagePaint.setStyle(Paint.Style.FILL);
        this.pagePaint.setColor(defaultPageColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(defaultStrokeColor);
        this.strokePaint.setStrokeWidth(defaultStrokeWidth);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(defaultFillColor);
        this.radius = defaultRadius;
        this.drawRadius = radius;
        // Example: a 6-pixel radius with a 2-pixel stroke gives a fill radius of 5, and the stroke
        // drawn at radius 6 covers 5 to 7.
        if (this.strokePaint.getStrokeWidth() > 0) {
            this.drawRadius -= this.strokePaint.getStrokeWidth() / 2;
        }

        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public void setCentered(boolean isCentered) {
        this.centered = isCentered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * Only HORIZONTAL (0) and VERTICAL (1) are accepted. A change re-measures the view because
     * onMeasure swaps width and height between the two.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    /**
     * drawRadius is derived only in the constructor and in setRadius, so set the stroke width
     * before the radius if the inset should match it.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.drawRadius = radius;
        if (this.strokePaint.getStrokeWidth() > 0) {
            this.drawRadius -= this.strokePaint.getStrokeWidth() / 2;
        }
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    /**
     * A cap makes measureWidth size the row to the capped count, and it lets onDraw scroll the
     * dots under a pinned fill.
     */
    public void setMaxNumberOfCircles(int maxNumberOfCircles) {
        this.maxCircles = maxNumberOfCircles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a delegate is attached, and nothing is drawn when the capped
        // count is zero.
        if (delegate == null) {
            return;
        }

        int count = this.delegate.getCount2();
        int visibleCircleCount = Math.min(count, maxCircles);

        if (visibleCircleCount == 0) {
            return;
        }

        // A stored page at or beyond the count is clamped by scrolling to the last page. This
        // frame then draws nothing.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        // The long axis is the one the dots are laid along: width and left/right padding when
        // horizontal, height and top/bottom padding when vertical.
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        if (this.orientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Dot centres are three radii apart, which is a two-radius dot plus a one-radius gap. The
        // first centre sits one radius plus one pixel in from the leading padding.
        float threeRadius = this.radius * 3;
        float shortOffset = shortPaddingBefore + this.radius + 1f;
        float longOffset = longPaddingBefore + this.radius + 1f;

        if (this.centered) {
            // Example: a width of 300 with no padding, radius 6 and 5 dots moves the start by 150
            // − 45 = 105 pixels.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((visibleCircleCount * threeRadius) / 2.0f);
        }

        // True on the last two pages, count − 2 and count − 1.
        boolean lastPageHasReached = currentPage >= (count - 2);
        float dX = 0;
        // Past the visible circles (but not near the end) one extra circle is drawn and the row shifts with the scroll
        if (!lastPageHasReached && currentPage >= maxCircles - 2) {
            // dX slides every outline dot back by the scroll fraction of one spacing. In the
            // horizontal layout, radius 6 and offset 0.5 move the row 9 pixels toward the start.
            dX = pageOffset * threeRadius;
            visibleCircleCount = maxCircles + 1;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < visibleCircleCount; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            float drawShort = shortOffset;

            // In vertical mode the two coordinates are swapped, so the position along the row
            // becomes y.
            if (this.orientation != HORIZONTAL) {
                drawLong = drawShort;
                drawShort = longOffset + (iLoop * threeRadius);
            }

            // Page dots are skipped when the page colour is fully transparent.
            if (this.pagePaint.getAlpha() > 0) {
                canvas.drawCircle(drawLong - dX, drawShort, this.drawRadius, this.pagePaint);
            }

            // The outline is drawn only when a positive stroke width has made drawRadius smaller
            // than radius.
            if (this.drawRadius != this.radius) {
                canvas.drawCircle(drawLong - dX, drawShort, this.radius, this.strokePaint);
            }
        }

        // Past the cap the fill is pinned at circle maxCircles - 2 with no offset while the row
        // scrolls under it. Near the end the page is shifted onto the last circles. With 10 pages
        // and 5 circles, page 9 becomes 4.
        float cx = pageOffset;
        int fillCircle = currentPage;
        // Example with 10 pages and a cap of 5: page 8 is among the last two, so it maps to circle
        // 3 and keeps its offset. Page 5 is pinned at circle 3 with no offset.
        if (lastPageHasReached && count >= maxCircles) {
            fillCircle -= count - maxCircles;
        } else if (currentPage >= maxCircles - 2) {
            fillCircle = maxCircles - 2;
            cx = 0;
        }

        // Without a cap the fill centre is currentPage plus pageOffset spacings from the start.
        // Page 2 at offset 0.25 with radius 6 lands 2.25 × 18 = 40.5 pixels past longOffset.
        float cy = fillCircle + cx;

        float fillPosition = longOffset + (cy * threeRadius);
        shortOffset = shortPaddingBefore + this.radius + 1f;
        if (this.orientation == HORIZONTAL) {
            canvas.drawCircle(fillPosition, shortOffset, this.radius, this.fillPaint);
        } else {
            canvas.drawCircle(shortOffset, fillPosition, this.radius, this.fillPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (super.onTouchEvent(ev)) {
            return true;
        }

        // Touch handling runs only when the base View did not consume the event and an attached
        // delegate reports at least one page.
        if ((delegate == null || delegate.getCount2() == 0)) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Tracking follows one pointer by id, so lastTouchX stays consistent when fingers
                // are added or lifted.
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                final float x = MotionEventCompat.getX(ev, activePointerIndex);
                final float deltaX = x - lastTouchX;

                // The gesture becomes a drag once the travel from lastTouchX exceeds touchSlop.
                // Until then lastTouchX stays at the down position, so slow movement still adds
                // up.
                if (!isDragging) {
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }
                if (isDragging) {
                    lastTouchX = x;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = MotionEventCompat.getX(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to whichever of the first two
                    // pointers is still down.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                lastTouchX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {//Navigate to item
                    int touchedItem = -1;
                    int count = this.delegate.getCount2();
                    // A tap more than a sixth of the width left of centre goes back one page, and
                    // one more than a sixth right goes forward one page. The middle third does
                    // nothing. With a width of 600, x must be below 200 or above 400.
                    float halfWidth = getWidth() / 2f;
                    float sixthWidth = getWidth() / 6f;

                    if (currentPage > 0 && ev.getX() < halfWidth - sixthWidth) {
                        touchedItem = currentPage - 1;
                    } else if (currentPage < count - 1 && ev.getX() > halfWidth + sixthWidth) {
                        touchedItem = currentPage + 1;
                    }

                    if (touchedItem != -1) {
                        // On cancel the tap is reported as handled, but no scroll happens.
                        if (action != MotionEvent.ACTION_CANCEL) {
                            this.delegate.scrollToItem(touchedItem);
                        }
                        return true;
                    }
                }

                // Drags and taps in the middle third reset the gesture state here.
                isDragging = false;
                activePointerId = -1;
                break;
        }

        return true;
    }

    private void setDelegate(PageIndicatorDelegate delegate) {
        // Attaching to the same scroller view again is ignored, so listeners do not stack. A
        // different scroller first has the old listener removed, so the old scroller stops driving
        // the dots.
        if ((this.delegate != null) && (this.delegate.getView() == delegate.getView())) {
            return;
        }

        if (this.delegate != null) {
            this.delegate.detach();
        }

        this.delegate = delegate;

        this.delegate.attach();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        setDelegate(new ViewPagerDelegate(viewPager));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        setDelegate(new RecyclerViewDelegate(recyclerView));
    }

    /**
     * The pager is attached first because setCurrentItem scrolls through the delegate.
     */
    public void initWithViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        setCurrentItem(initialPosition);
    }

    /**
     * Requires an attached delegate. It scrolls the scroller and records the page at once rather
     * than waiting for scroll callbacks.
     */
    public void setCurrentItem(int item) {
        delegate.scrollToItem(item);
        this.currentPage = item;
        requestLayout();
    }

    /**
     * Called from both delegates' scroll callbacks. The next onDraw reads the stored values.
     */
    private void setPositionAndOffset(int position, float offset) {
        currentPage = position;
        pageOffset = offset;

        requestLayout();
    }

    private void setScrollState(int state) {
        scrollState = state;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Vertical mode measures the row length from the height spec and the dot thickness from
        // the width spec.
        if (this.orientation == HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

	/**
     * Determines the width of this view
	 *
     * @param measureSpec A measureSpec packed into an int
	 *
     * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
        int widthMode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);

        // With a cap set, the spec is ignored and the width fits the capped count: 2r per dot, r
        // per gap, plus padding and 2 pixels. Five dots of radius 6 with no padding need 60 + 24 +
        // 2 = 86 pixels.
        if (maxCircles != Integer.MAX_VALUE && delegate != null) {
            final int count = Math.min(delegate.getCount2(), maxCircles);
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * radius + 2);
        } else if (widthMode == MeasureSpec.EXACTLY || delegate == null) {
			//We were told how big to be
			result = widthSize;
		} else {
			//Calculate the width according the views count
            final int count = delegate.getCount2();
            result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * radius + 2);
			//Respect AT_MOST value if that was what is called for by measureSpec
            if (widthMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, widthSize);
			}
		}

		return result;
	}

	/**
     * Determines the height of this view
	 *
     * @param measureSpec A measureSpec packed into an int
	 *
     * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
        int heightMode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);

		// Unless the size is exact, the height is one diameter plus vertical padding and 2 pixels,
		// limited by any AT_MOST size. Radius 6 with no padding gives 14.
		if (heightMode == MeasureSpec.EXACTLY) {
			//We were told how big to be
			result = heightSize;
		} else {
			//Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 2);
			//Respect AT_MOST value if that was what is called for by measureSpec
            if (heightMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, heightSize);
			}
		}

		return result;
	}

    /**
     * Carries only the current page across state saves, so the offset and the touch state start
     * fresh.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them: the base state first, then the
         * page.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    /**
     * Hides the difference between the two scrollers. It provides the scroller view for identity
     * checks, the page count, programmatic scrolling and listener registration.
     */
    private interface PageIndicatorDelegate {
        View getView();

        int getCount2();

        void scrollToItem(int position);

        void attach();

        void detach();
    }

    /**
     * Driven by ViewPager's page change callbacks, whose offset runs from the reported page toward
     * the next one.
     */
    private class ViewPagerDelegate extends ViewPager.SimpleOnPageChangeListener implements PageIndicatorDelegate {
        private final ViewPager viewPager;

        private ViewPagerDelegate(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            setPositionAndOffset(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            setScrollState(state);
        }

        @Override
        public View getView() {
            return viewPager;
        }

        @Override
        public int getCount2() {
            ViewPager viewPager = this.viewPager;
            // Requires the pager to have an adapter set.
            return viewPager.getAdapter().getCount();
        }

        @Override
        public void scrollToItem(int position) {
            this.viewPager.setCurrentItem(position);
        }

        @Override
        public void attach() {
            this.viewPager.addOnPageChangeListener(this);
        }

        @Override
        public void detach() {
            this.viewPager.removeOnPageChangeListener(this);
        }
    }

    private class RecyclerViewDelegate extends RecyclerView.OnScrollListener implements PageIndicatorDelegate {
        private final RecyclerView recyclerView;

        private RecyclerViewDelegate(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The child under the RecyclerView's centre point is taken as the current item, and
            // the offset measures how far the centre lies across that child. Example: centre x 540
            // over a child with left 450 and width 300 gives 90/300 − 0.5 = −0.2.
            int x = recyclerView.getWidth() / 2;
            int y = recyclerView.getHeight() / 2;
            View centeredChild = recyclerView.findChildViewUnder(x, y);
            int centeredPosition = recyclerView.getChildAdapterPosition(centeredChild);

            // When no child lies under the centre, such as over a gap between items, the previous
            // position is kept.
            if (centeredChild != null) {
                //-0.5 <= positionOffset <= 0.5
                float positionOffset = (((float) x - (float) centeredChild.getLeft()) / (float) centeredChild.getWidth()) - 0.5f;
                setPositionAndOffset(centeredPosition, positionOffset);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            setScrollState(newState);
        }

        @Override
        public View getView() {
            return recyclerView;
        }

        @Override
        public int getCount2() {
            RecyclerView recyclerView = this.recyclerView;
            return recyclerView.getAdapter().getItemCount();
        }

        @Override
        public void scrollToItem(int position) {
            // Uses an animated scroll rather than a jump.
            recyclerView.smoothScrollToPosition(position);
        }

        @Override
        public void attach() {
            recyclerView.addOnScrollListener(this);
        }

        @Override
        public void detach() {
            recyclerView.removeOnScrollListener(this);
        }
    }
}
