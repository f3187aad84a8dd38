/*
 * Masks every character of a text view's content with a bullet (U+2022) while keeping its length,
 * by wrapping the text in a CharSequence whose charAt always returns DOT; subSequence wraps the
 * slice the same way.
 */
package il.co.dalvinor.objects;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public class HiddenPassTransformationMethod
        implements TransformationMethod {

    private char DOT = (char) 0x2022;

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        return new PassCharSequence(charSequence);
    }

    /**
     * The mask does not depend on focus, so nothing changes here.
     */
    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {
        // Do nothing
    }

    /**
     * Only the wrapped text's length is ever exposed; its characters are never returned.
     */
    private class PassCharSequence implements CharSequence {
        private final CharSequence charSequence;

        public PassCharSequence(CharSequence charSequence) {
            this.charSequence = charSequence;
        }

        @Override
        public char charAt(int i) {
            return DOT;
        }

        @Override
        public int length() {
            return charSequence.length();
        }

        @Override
        public CharSequence subSequence(int i, int i1) {
            return new PassCharSequence(charSequence.subSequence(i, i1));
        }
    }
}
