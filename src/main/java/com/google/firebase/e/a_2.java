/*
 * Static pass-through helpers: each method takes a b_2 instance and calls one of that instance's
 * methods, returning its result unchanged. The two a overloads that return values yield b(refresh)
 * and e(); e() may throw com.google.firebase.a_2 to the caller. The listener methods hand the
 * listener to a and b respectively.
 */
package com.google.firebase.e;

import com.google.android.gms.i.g;

@com.google.android.gms.common.annotation.a_2
public class a_2 {

    @com.google.android.gms.common.annotation.a_2
    public static g<com.google.firebase.a.b_2> a(com.google.firebase.b_2 token, boolean refresh) {
        return token.b(refresh);
    }

    @com.google.android.gms.common.annotation.a_2
    public static String a(com.google.firebase.b_2 token) throws com.google.firebase.a_2 {
        return token.e();
    }

    @com.google.android.gms.common.annotation.a_2
    public static void a(com.google.firebase.b_2 token, com.google.firebase.b_2.a_2 listener) {
        token.a(listener);
    }

    @com.google.android.gms.common.annotation.a_2
    public static void b(com.google.firebase.b_2 token, com.google.firebase.b_2.a_2 listener) {
        token.b(listener);
    }
}
