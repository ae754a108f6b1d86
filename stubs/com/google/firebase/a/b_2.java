// Stand-in for an obfuscated Firebase token result type; only the sign-in library's internals
// name it.
package com.google.firebase.a;

public class b_2 {
}
