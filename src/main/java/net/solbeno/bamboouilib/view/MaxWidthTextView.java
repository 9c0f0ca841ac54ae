/*
 * A TextView that, once its measured width reaches its max width, re-measures the text one
 * character at a time and inserts line breaks where that width is reached. A break replaces the
 * last space or newline seen since the previous break, or goes just before the overflowing
 * character when there is none. The broken string becomes the view's text, and the builder is
 * reused across measures.
 */
package net.solbeno.bamboouilib.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MaxWidthTextView extends AppCompatTextView {

    protected StringBuilder mBrokenText = new StringBuilder();

    public MaxWidthTextView(Context context) {
        super(context);
    }

    public MaxWidthTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int maxWidth = getMaxWidth();
        // Text that fits is left unchanged, skipping the per-character loop.
        if (getMeasuredWidth() < maxWidth) {
            return;
        }

        final String text = getText().toString();
        mBrokenText.setLength(0);
        // Index in mBrokenText, which the inserted newlines shift away from the index in text.
        int lastSpace = -1;
        for (int i = 0; i < text.length(); i++) {
            final char currentChar = text.charAt(i);
            if (currentChar == ' ' || currentChar == '\n') {
                lastSpace = mBrokenText.length();
            }
            mBrokenText.append(currentChar);
            setText(mBrokenText.toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // E.g. if "hello wor" reaches the max width, the space at index 5 becomes '\n', giving
            // "hello\nwor"; for "abcdef" overflowing at 'f', the result is "abcde\nf".
            if (getMeasuredWidth() >= getMaxWidth()) {
                if (lastSpace != -1) {
                    mBrokenText.setCharAt(lastSpace, '\n');
                    lastSpace = -1;
                } else {
                    mBrokenText.insert(mBrokenText.length() - 1, '\n');
                }
            }
        }

        // Final set and measure apply the fully broken text so the measured size matches what is
        // shown.
        setText(mBrokenText.toString());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
