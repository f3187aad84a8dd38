/*
 * Draws a horizontal divider under each visible row except the last, inset from the list's padded
 * edges by amounts given in dp and converted to pixels. The insets swap sides with layout
 * direction, which is read once when the decoration is built.
 */
package il.co.dalvinor.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ApplicationLoader;
import il.co.dalvinor.R;

public class CustomDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mRight, mLeft;
    private float mScale;
    private boolean isRTL;


    public CustomDividerDecoration(Context context) {
        // No insets, so the divider spans the full padded width.
        this(context, 0, 0);
    }

    public CustomDividerDecoration(int left, int right) {
        // Uses the application-wide context from ApplicationLoader, so it can be built without a
        // Context at hand.
        this(ApplicationLoader.context, left, right);
    }

    public CustomDividerDecoration(Context context, int left, int right) {
        isRTL = AppUtils.isRTL();
        mDivider = context.getResources().getDrawable(R.drawable.divider);
        mScale = context.getResources().getDisplayMetrics().density;
        mLeft = left;
        mRight = right;
    }


    /**
     * Runs after the rows are drawn, so the dividers are painted on top of them.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stops at childCount - 1, so nothing is drawn under the last visible child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // divider drawable's intrinsic height.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + mDivider.getIntrinsicHeight();

            // In RTL, mLeft insets the left edge and mRight the right; in LTR they swap, so mRight
            // insets the left edge.
            if (isRTL)
                mDivider.setBounds(getSize(mLeft) + dividerLeft, dividerTop, dividerRight - getSize(mRight), dividerBottom);
            else
                mDivider.setBounds(getSize(mRight) + dividerLeft, dividerTop, dividerRight - getSize(mLeft), dividerBottom);

            mDivider.draw(canvas);

        }
    }

    private int getSize(int size) {
        // Converts dp to px, rounding to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 =
        // 8 px.
        return (int) (size * mScale + 0.5f);
    }

    private Drawable getDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        Paint p = shapeDrawable.getPaint();
        p.setColor(0xffE0E0E0);
        return shapeDrawable;
    }
}
