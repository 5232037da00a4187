/*
 * Reads typed values out of the Bundle that an implementer returns from getBundle, falling back to
 * a default or null when that Bundle is null. Each one-argument getter delegates to its
 * two-argument form with 0 or false. Every getter calls getBundle twice, once to check for null
 * and once to read, so an implementation should return the same object on repeated calls.
 */
package com.belvibex.runtimelibrary.util.dialog.action;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * desc   : 获取 Bundle
 */
public interface BundleAction {

    Bundle getBundle();

    /**
     * Returns 0 when the key is absent or the Bundle is null.
     */
    default int getInt(final String key) {
        return getInt(key, 0);
    }

    default int getInt(final String key, final int defaultValue) {
        return getBundle() != null ? getBundle().getInt(key, defaultValue) : defaultValue;
    }

    default long getLong(final String key) {
        return getLong(key, 0);
    }

    default long getLong(final String key, final int defaultValue) {
        return getBundle() != null ? getBundle().getLong(key, defaultValue) : defaultValue;
    }

    default float getFloat(final String key) {
        return getFloat(key, 0);
    }

    default float getFloat(final String key, final int defaultValue) {
        return getBundle() != null ? getBundle().getFloat(key, defaultValue) : defaultValue;
    }

    default double getDouble(final String key) {
        return getDouble(key, 0);
    }

    default double getDouble(final String key, final int defaultValue) {
        return getBundle() != null ? getBundle().getDouble(key, defaultValue) : defaultValue;
    }

    default boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    default boolean getBoolean(final String key, final boolean defaultValue) {
        return getBundle() != null ? getBundle().getBoolean(key, defaultValue) : defaultValue;
    }

    /**
     * Null is returned both when the Bundle is null and when the key is missing, so callers cannot
     * tell the two cases apart.
     */
    @Nullable
    default String getString(final String key) {
        return getBundle() != null ? getBundle().getString(key) : null;
    }

    @Nullable
    default <P extends Parcelable> P getParcelable(final String key) {
        return getBundle() != null ? getBundle().getParcelable(key) : null;
    }

    /**
     * The cast is unchecked: a stored value of another Serializable type only fails with
     * ClassCastException where the caller assigns the result.
     */
    @Nullable
    default <S extends Serializable> S getSerializable(final String key) {
        return getBundle() != null ? (S) getBundle().getSerializable(key) : null;
    }

    /**
     * Like the other reference getters, this yields null rather than an empty list when nothing is
     * stored.
     */
    @Nullable
    default ArrayList<String> getStringArrayList(final String key) {
        return getBundle() != null ? getBundle().getStringArrayList(key) : null;
    }

    @Nullable
    default ArrayList<Integer> getIntegerArrayList(final String key) {
        return getBundle() != null ? getBundle().getIntegerArrayList(key) : null;
    }
}
