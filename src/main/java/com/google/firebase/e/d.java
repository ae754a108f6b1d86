/*
 * Keeps one process-wide d in an AtomicReference. a() returns null until a(Context) has run, and
 * a(Context) fills the reference at most once. The remaining static methods return null or an
 * empty set, or do nothing.
 */
package com.google.firebase.e;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.e_2;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class d {

    private static final AtomicReference<d> a = new AtomicReference<>();

    private d(Context context) { }

    @Nullable
    public static d a() {
        return a.get();
    }

    public static d a(Context context) {
        // A new d is built on every call, but compareAndSet stores it only while the reference is
        // still null, so later calls return the first instance.
        a.compareAndSet(null, new d(context));
        return a.get();
    }

    public static e_2 a(@NonNull String detailMessage) {
        return null;
    }

    public static Set<String> b() { return Collections.emptySet(); }

    public static void a(@NonNull com.google.firebase.b_2 app) { }
}
