/*
 * Builds a CharSequence through a chainable builder that lays size and bold styles over ranges of
 * the appended text.
 */
package com.meta.android.mpg.mix.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

public final class SpanUtils {
    private SpanUtils() {
    }

    /** Builds styled text piece by piece; each setter styles the piece appended last. */
    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * Where the last appended piece begins; the setters span from here to the current end.
         */
        private int start;

        public Builder append(CharSequence piece) {
            start = text.length();
            text.append(piece);
            return this;
        }

        public Builder setFontSize(int px) {
            // Sizes are absolute pixels. Calling this twice on one piece lays two spans over it.
            text.setSpan(new AbsoluteSizeSpan(px), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setBold(boolean bold) {
            // Passing false adds nothing and leaves any earlier bold span in place.
            if (bold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        public CharSequence build() {
            // Returns the builder's own text, not a copy, so later appends show in it.
            return text;
        }
    }
}
