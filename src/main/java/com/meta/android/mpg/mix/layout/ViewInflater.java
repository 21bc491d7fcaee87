/*
 * Wraps contexts in the platform's light Material theme without an action bar, so SDK views look
 * the same in any game activity. wrap and wrapContext simply call createThemedContext.
 */
package com.meta.android.mpg.mix.layout;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meta.android.mpg.mix.util.DisplayUtils;

/**
 * Inflates the SDK's layouts in the SDK's own theme, whatever theme the game's activity has.
 */
public final class ViewInflater {
    private ViewInflater() {
    }

    public static Context createThemedContext(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_NoActionBar);
    }

    public static Context wrap(Context context) {
        return createThemedContext(context);
    }

    public static Context wrapContext(Context context) {
        return createThemedContext(context);
    }

    /** The layout, at most widthDp wide and never wider than the screen. */
    public static View inflateWithWidth(Activity activity, int widthDp, int layoutId) {
        // With a null parent the layout's root attributes are not applied, which is why fresh
        // LayoutParams are set below.
        View view = LayoutInflater.from(createThemedContext(activity)).inflate(layoutId, null);
        // Example: 276 dp at density 3 is 828 px, so a screen 720 px wide gets 720.
        int width = Math.min(DisplayUtils.getScreenWidth(activity), DisplayUtils.dip2px(activity, widthDp));
        view.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
