/*
 * Placeholder shown when a list has nothing to display. It is a full-size, centered vertical
 * layout with a gray-tinted icon above a gray message, and both are drawn larger on tablets. The
 * icon defaults to a list drawable and the text to "No content" when the caller gives neither.
 * Construction ends by starting a short staggered pulse on both views.
 */
package il.co.dalvinor;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

public class EmptyView extends LinearLayout {

    private String content;
    private ImageView imageView;
    private TextView textView;
    private int imageResources;
    private boolean isTablet;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The fields are assigned before init because createImageView and createTextView read them.
     * The one-argument constructor leaves them at 0 and null, so the defaults apply.
     */
    public EmptyView(Context context, @DrawableRes int imageResources, @Nullable String content) {
        super(context);
        this.imageResources = imageResources;
        this.content = content;

        init(context);
    }

    private void init(@NonNull Context context) {
        // Read first, since both the icon size and the text size depend on it.
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        addView(createImageView(context));
        addView(createTextView(context));

        startAnimation();
    }


    private ImageView createImageView(@NonNull Context context) {

        imageView = new ImageView(context);
        // A resource id of 0 means none was supplied.
        imageView.setImageResource(imageResources == 0 ? R.drawable.ic_list_black_24dp : imageResources);
        // SRC_IN replaces every drawn pixel's color with the gray while keeping its alpha, so any
        // drawable comes out as a flat gray shape.
        imageView.setColorFilter(0xffaaaaaa, PorterDuff.Mode.SRC_IN);
        // The icon is square: 64 dp on phones and 128 dp on tablets, converted to pixels by
        // AppUtils.dp2px.
        imageView.setLayoutParams(new LayoutParams(AppUtils.dp2px(context, isTablet ? 128 : 64), AppUtils.dp2px(context, isTablet ? 128 : 64)));

        return imageView;
    }

    private TextView createTextView(Context context) {
        textView = new TextView(context);
        textView.setText(content == null ? "No content" : content);
        // Size is in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? 22 : 18);
        textView.setTextColor(Color.GRAY);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * This function start animation for emptyView(imageView,textView) when EmptyView are created
     */
    public void startAnimation() {
        // Guards against calls made before both child views exist.
        if (imageView == null || textView == null) return;
        ApplicationLoader.runOnUIThread(() -> {
            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(imageView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.85f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.85f));

            // One reverse repeat makes a pulse. The icon shrinks to 85% over 200 ms and grows back
            // over the next 200 ms, from 400 ms to 800 ms after start.
            animation.setRepeatCount(1);
            animation.setRepeatMode(ValueAnimator.REVERSE);
            animation.setStartDelay(400);

            animation.setDuration(200);
            animation.start();


            ObjectAnimator animation2 = ObjectAnimator.ofPropertyValuesHolder(textView,
                    PropertyValuesHolder.ofFloat("scaleX", 0.9f),
                    PropertyValuesHolder.ofFloat("scaleY", 0.9f));

            animation2.setRepeatCount(1);
            animation2.setRepeatMode(ValueAnimator.REVERSE);
            // Starts 100 ms after the icon and shrinks less, to 90%, so the text pulses just
            // behind it and settles at 900 ms.
            animation2.setStartDelay(500);
            animation2.setDuration(200);
            animation2.start();
        });
    }
}
