/*
 * Subclasses put their click work in onSafeClick; onClick is final, so a subclass cannot override
 * it to skip the shared ClickGuard check.
 */
package com.meta.android.mpg.mix.click;

import android.view.View;

/**
 * A click listener that ClickGuard debounces.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (ClickGuard.isClickAllowed()) {
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
