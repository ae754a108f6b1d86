// Stand-in for an obfuscated Firebase class; nothing in the app uses its members.
package com.google.firebase;

public class e_2 {
}
