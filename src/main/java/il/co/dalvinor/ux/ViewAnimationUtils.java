package il.co.dalvinor.ux;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small view animations used by the lists.
 */
public class ViewAnimationUtils {

    private static final int HIGHLIGHT_COLOR = 0xffe0e0e0;
    private static final long DURATION = 200;
    private static final Map<View, Drawable> originalBackgrounds = new WeakHashMap<>();

    /**
     * Fades the view's background to a highlight colour, or back to its original background when
     * restore is true.
     */
    public static void animateViewColor(final View view, boolean restore) {
        if (view == null) return;

        if (!restore) {
            originalBackgrounds.put(view, view.getBackground());
            animate(view, Color.TRANSPARENT, HIGHLIGHT_COLOR, null);
        } else {
            animate(view, HIGHLIGHT_COLOR, Color.TRANSPARENT, originalBackgrounds.remove(view));
        }
    }

    private static void animate(final View view, int from, int to, final Drawable endBackground) {
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> view.setBackground(new ColorDrawable((int) animation.getAnimatedValue())));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (endBackground != null) view.setBackground(endBackground);
            }
        });
        animator.start();
    }
}
