// Stand-in for an obfuscated Firebase token result type; the first commit only names it.
package com.google.firebase.a;

public class b_2 {
}
