// Stand-in for an obfuscated Firebase app/token-provider interface.
package com.google.firebase;

import com.google.android.gms.i.g;

public interface b_2 {
    g<com.google.firebase.a.b_2> b(boolean forceRefresh);

    String e() throws com.google.firebase.a_2;

    void a(a_2 listener);

    void b(a_2 listener);

    /** Listener registered through a(..) / b(..); "a_2" here is this nested type. */
    interface a_2 {
        void a(Object state);
    }

    interface c {
        void a(int value);
    }
}
