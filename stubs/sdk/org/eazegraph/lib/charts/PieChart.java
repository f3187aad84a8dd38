// Stand-in for the EazeGraph pie chart view (org.eazegraph.lib.charts.PieChart): keeps its slices, draws them on a Canvas.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.communication.IOnItemFocusChangedListener;
import org.eazegraph.lib.models.PieModel;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    private final List<PieModel> slices = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private IOnItemFocusChangedListener listener;
    private int currentItem;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearChart() {
        slices.clear();
        currentItem = 0;
        invalidate();
    }

    public void addPieSlice(PieModel slice) {
        slices.add(slice);
        invalidate();
    }

    /**
     * Only schedules a redraw, whereas EazeGraph's chart animates the slices when this is called.
     */
    public void startAnimation() {
        invalidate();
    }

    public void setCurrentItem(int index) {
        if (index < 0 || index >= slices.size()) {
            return;
        }
        currentItem = index;
        if (listener != null) {
            listener.onItemFocusChanged(index);
        }
        invalidate();
    }

    public void setOnItemFocusChangedListener(IOnItemFocusChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieModel slice : slices) {
            total += slice.getValue();
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        float start = -90f;
        for (int i = 0; i < slices.size(); i++) {
            float sweep = slices.get(i).getValue() / total * 360f;
            paint.setColor(slices.get(i).getColor());
            paint.setAlpha(i == currentItem ? 255 : 200);
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }
}
