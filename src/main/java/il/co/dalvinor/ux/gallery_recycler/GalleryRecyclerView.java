/*
 * A RecyclerView that, when its layout manager implements GalleryInterface, replaces free flinging
 * with a smooth scroll to a computed item and snaps to an item after a touch ends while the list
 * is idle. With any other layout manager it behaves like a standard RecyclerView.
 */
package il.co.dalvinor.ux.gallery_recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GalleryRecyclerView extends RecyclerView {

	public GalleryRecyclerView(Context context) {
		super(context);
	}

	public GalleryRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean fling(int velocityX, int velocityY) {
		// Returning true marks the fling as handled, so RecyclerView's own fling animation never
		// runs; the target position alone decides where the list stops.
		if (getLayoutManager() instanceof GalleryInterface) {
			int pos = ((GalleryInterface) getLayoutManager())
					.getPositionForVelocity(velocityX, velocityY);
			super.smoothScrollToPosition(pos);
			return true;
		}
		return super.fling(velocityX, velocityY);
	}

	@Override
	public boolean onNestedFling(View target, float velocityX, float velocityY,
			boolean consumed) {
		boolean result = super.onNestedFling(target, velocityX, velocityY,
				consumed);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first, so the scroll state checked below already reflects this event.
		boolean res = super.onTouchEvent(event);
		LayoutManager lm = getLayoutManager();
		if (lm instanceof GalleryInterface) {
			// The snap happens only when the gesture ended with the list idle. A fling would
			// already have started a smooth scroll and left the list in a non-idle state.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					&& getScrollState() == SCROLL_STATE_IDLE) {
				smoothScrollToPosition(((GalleryInterface) lm)
						.getFixScrollPos());
			}
		}
		return res;
	}
}
