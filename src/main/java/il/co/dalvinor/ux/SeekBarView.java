package il.co.dalvinor.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A simple horizontal seek bar drawn on a canvas. Progress runs from 0 to 1 and is reported to the
 * delegate when the thumb is released, or continuously while dragging when report changes is on.
 */
public class SeekBarView extends View {

    public interface SeekBarViewDelegate {
        void onSeekBarDrag(float progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;
    private float progress;
    private boolean reportChanges;
    private boolean dragging;
    private SeekBarViewDelegate delegate;

    public SeekBarView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackHeight = 2 * density;
        trackPaint.setColor(0xffdbdbdb);
        progressPaint.setColor(0xff4a90e2);
    }

    public void setDelegate(SeekBarViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setReportChanges(boolean reportChanges) {
        this.reportChanges = reportChanges;
    }

    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (reportChanges && delegate != null) {
            delegate.onSeekBarDrag(progress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - thumbRadius * 2;
        if (width <= 0) return false;
        float value = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / width));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                progress = value;
                invalidate();
                if (reportChanges && delegate != null) delegate.onSeekBarDrag(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                progress = value;
                invalidate();
                if (delegate != null) delegate.onSeekBarDrag(progress);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float thumbX = left + (right - left) * progress;

        canvas.drawRect(left, cy - trackHeight / 2, right, cy + trackHeight / 2, trackPaint);
        canvas.drawRect(left, cy - trackHeight / 2, thumbX, cy + trackHeight / 2, progressPaint);
        canvas.drawCircle(thumbX, cy, dragging ? thumbRadius * 1.2f : thumbRadius, progressPaint);
    }
}
