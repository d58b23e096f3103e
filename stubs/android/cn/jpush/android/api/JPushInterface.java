/*
 * Stand-in for the JPush SDK's JPushInterface, written for this app's build: there is no push server,
 * so setAliasAndTags records the alias for this process and reports success (code 0) on the
 * main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JPushInterface {
    private static volatile String alias;

    private JPushInterface() {
    }

    public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
            final TagAliasCallback callback) {
        final Set<String> kept = tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        JPushInterface.alias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, kept);
                }
            });
        }
    }

    /** The alias last set in this process, or null. */
    public static String getAlias(Context context) {
        return alias;
    }
}
