/*
 * Turns the given layout's input back on once the attached animation ends, including when it is
 * cancelled, because Android reports an end in that case too.
 */
package il.co.dalvinor.ux.sales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

class ItemsCatalogeRotateAnimatorListener extends AnimatorListenerAdapter {

    final ItemsCataloge owner;
    final LinearLayout layoutRotateImage;

    ItemsCatalogeRotateAnimatorListener(ItemsCataloge owner, LinearLayout layoutRotateImage) {
        this.owner = owner;
        this.layoutRotateImage = layoutRotateImage;
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        super.onAnimationEnd(animation);
        layoutRotateImage.setEnabled(true);
    }
}
