// Stand-in for an obfuscated Firebase exception subtype.
package com.google.firebase;

public class c_2 extends a_2 {
    private static final long serialVersionUID = 1L;

    public c_2(String detailMessage) {
        super(detailMessage);
    }
}
