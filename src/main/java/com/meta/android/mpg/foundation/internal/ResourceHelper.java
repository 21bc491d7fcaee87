/*
 * Looks up resource ids by name with Resources.getIdentifier in the host app's package, and builds
 * string formatting and click wiring on top of those lookups. Most lookups use the context from
 * AppHolder rather than a caller's context. Several public methods are plain aliases of one
 * another.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.mix.util.AppHolder;

/**
 * Finds the SDK's resources by name in the package of the game that embeds it.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type. Callers pass that 0
     * straight on, so a missing name surfaces later, for example as a NotFoundException from
     * getString or a null from findViewById.
     */
    private static int lookup(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int lookup(String name, String type) {
        return lookup(AppHolder.getContext(), name, type);
    }

    public static int getId(String name) {
        return lookup(name, "id");
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getLayoutId(String name) {
        return lookup(name, "layout");
    }

    public static int getLayoutRes(String name) {
        return getLayoutId(name);
    }

    public static int getDrawableId(String name) {
        return lookup(name, "drawable");
    }

    public static int getDrawableRes(String name) {
        return getDrawableId(name);
    }

    public static int getStyleId(Context context, String name) {
        return lookup(context, name, "style");
    }

    /** The string, formatted with args when there are any. */
    public static String getString(String name, Object... args) {
        Context context = AppHolder.getContext();
        int id = lookup(context, name, "string");
        // Without args the string is read as is, so a literal % in it is never taken as a format
        // code. With args, getString(id, args) formats it: "Pay %1$d" with 600 gives "Pay 600". A
        // null array, possible through formatString, counts as no args.
        return args == null || args.length == 0 ? context.getString(id) : context.getString(id, args);
    }

    public static String getFormatString(String name, Object... args) {
        return getString(name, args);
    }

    public static String formatString(String name, Object[] args) {
        return getString(name, args);
    }

    public static View findView(View root, String name) {
        return root.findViewById(getId(name));
    }

    /** The view, with listener set on it. */
    public static View findView(View root, String name, View.OnClickListener listener) {
        // The name must exist under root, or setOnClickListener is called on a null view.
        View view = findView(root, name);
        view.setOnClickListener(listener);
        return view;
    }

    public static void setClickListener(View root, String name, View.OnClickListener listener) {
        findView(root, name, listener);
    }
}
