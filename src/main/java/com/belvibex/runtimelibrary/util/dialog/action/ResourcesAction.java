/*
 * Gives any implementer of getContext shortcuts for resources, formatted strings, drawables,
 * colors and system services. Every method resolves through that Context, so it must be non-null
 * before any of them is called.
 */
package com.belvibex.runtimelibrary.util.dialog.action;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * desc   : 获取 Resources
 */
public interface ResourcesAction {

    Context getContext();

    default Resources getResources() {
        return getContext().getResources();
    }

    default String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * The varargs are substituted into the string's format specifiers, for example "%1$d items"
     * with 3 gives "3 items".
     */
    default String getString(int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    /**
     * ContextCompat picks the theme-aware lookup on each platform level.
     */
    default Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    default int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    default <S> S getSystemService(@NonNull Class<S> serviceClass) {
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }
}
