/*
 * A GridLayoutManager that turns a fling velocity into a target adapter position, and a finished
 * drag into a snap position, for GalleryRecyclerView through GalleryInterface. Each constructor
 * precomputes a deceleration scaled to screen density. calcPosForVelocity estimates the fling
 * distance with a spline formula and divides it by the size of the first visible child.
 * smoothScrollToPosition then scrolls until the target lines up with the start edge.
 */
package il.co.dalvinor.ux.gallery_recycler;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomManager extends GridLayoutManager implements
        GalleryInterface {

    /**
     * Constants of the spline distance formula. DECELERATION_RATE works out to ln(0.78)/ln(0.9),
     * about 2.358.
     */
    private static final float INFLEXION = 0.35f;
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math
            .log(0.9));
    private static double FRICTION = 0.84;

    /**
     * Deceleration in pixels per second squared, set by every constructor. At density 2 it is 2 ×
     * 386.09 × 160 × 0.84, about 103,780.
     */
    private double deceleration;

    public CustomManager(Context context, AttributeSet attrs, int spanCount,
                         int orientation) {
        super(context, attrs, spanCount, orientation);
        calculateDeceleration(context);
    }

    public CustomManager(Context context, int spanCount) {
        super(context, spanCount);
        calculateDeceleration(context);
    }

    public CustomManager(Context context, int spanCount, int orientation,
                         boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        calculateDeceleration(context);
    }

    private void calculateDeceleration(Context context) {
        deceleration = context.getResources().getDisplayMetrics().density
                * 386.0885886511961 // g in inches/s^2
                * 160.0 // pixels per inch at density 1
                * FRICTION;
    }

    @Override
    public int getPositionForVelocity(int velocityX, int velocityY) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (getOrientation() == HORIZONTAL) {
            return calcPosForVelocity(velocityX,
                    getChildAt(0).getLeft(), getChildAt(0).getWidth(),
                    getPosition(getChildAt(0)));
        } else {
            return calcPosForVelocity(velocityY,
                    getChildAt(0).getTop(), getChildAt(0).getHeight(),
                    getPosition(getChildAt(0)));
        }

    }

    private int calcPosForVelocity(int velocity, int scroll, int childSize,
                                   int currPos) {
        double dist = getSplineFlingDistance(Math.sqrt(velocity * velocity));
        // d is the distance from the first child's leading edge to the landing point. For example,
        // velocity 3000, left -100, width 300 and dist 1000 give d = 900, so the target is currPos
        // + 3 + 1.
        double d = scroll + (velocity <= 0 ? -dist : dist);
        if (velocity < 0) {
            // For a backward fling, the (int) cast truncates toward zero, and the result is held
            // at 0 so it never goes below the first position.
            return (int) Math.max(currPos + (d / childSize), 0);
        } else {
            return (int) (currPos + (d / childSize) + 1);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, final int position) {
        // SNAP_TO_START on both axes puts the target item's start edge at the list's start edge.
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(
                recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CustomManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // An exception thrown while starting the scroll is logged, and the list stays where it is.
        try {
            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes friction × deceleration × exp(DECELERATION_RATE / (DECELERATION_RATE − 1) ×
     * ln(INFLEXION × v / (friction × deceleration))). A zero velocity makes the logarithm −∞, so
     * the distance is 0.
     */
    private double getSplineFlingDistance(double velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return ViewConfiguration.getScrollFriction() * deceleration
                * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    private double getSplineDeceleration(double velocity) {
        return Math.log(INFLEXION * Math.abs(velocity)
                / (ViewConfiguration.getScrollFriction() * deceleration));
    }

    @Override
    public int getFixScrollPos() {
        if (getChildCount() == 0)
            return 0;
        View child = getChildAt(0);
        int position = getPosition(child);
        if (getOrientation() == HORIZONTAL) {
            if (Math.abs(child.getLeft()) > child.getMeasuredWidth() / 3) {
                return position + 1;
            } else {
                return position;
            }
        } else if (getOrientation() == VERTICAL) {
            if (Math.abs(child.getTop()) > child.getMeasuredHeight() / 3) {
                return position + 1;
            } else
                return position;
        }
        return position;

    }
}
