package com.brivivel.android.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import java.util.Collections;
import java.util.List;

import rx.functions.Func0;

import timber.log.Timber;

public final class Utils {

    private Utils() { }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Removes the nulls in place; returns the same list. */
    public static <T> List<T> filterNotNull(List<T> list) {
        if (list != null) {
            list.removeAll(Collections.singleton(null));
        }
        return list;
    }

    /** f's value, or fallback when f throws or gives null. */
    public static <T> T nullSafe(Func0<T> f, T fallback) {
        try {
            T value = f.call();
            return value != null ? value : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Logs the throwable and shows the title and message in a dialog. */
    public static void userError(Context context, Throwable throwable, String title, String message) {
        Timber.e(throwable, "%s: %s", title, message);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
