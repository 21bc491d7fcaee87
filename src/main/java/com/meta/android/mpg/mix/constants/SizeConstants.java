/*
 * Holds dialog dimensions in dp; they are converted to pixels when a view is sized.
 */
package com.meta.android.mpg.mix.constants;

/**
 * Dialog sizes, in dp.
 */
public final class SizeConstants {
    public static final int DIALOG_WIDTH = 276;

    private SizeConstants() {
    }
}
