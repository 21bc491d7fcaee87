/*
 * Lets the caller compare the computed hash of a download with the expected one.
 */
package com.meta.android.mpg.mix.callback;

/** The downloaded file's hash next to the one expected. */
public interface HashListener {
    void onHashChecked(String actual, String expected);
}
