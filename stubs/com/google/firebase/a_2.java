// Stand-in for an obfuscated Firebase checked exception (FirebaseException).
package com.google.firebase;

public class a_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public a_2(String detailMessage) {
        super(detailMessage);
    }
}
