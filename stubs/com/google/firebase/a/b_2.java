// Stand-in for an obfuscated Firebase token result: holds the token string.
package com.google.firebase.a;

public class b_2 {
    private final String token;

    public b_2(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
