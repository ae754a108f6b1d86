// Stand-in for Google Play services' obfuscated async task result type (Task<T>); only the
// sign-in library's internals name it.
package com.google.android.gms.i;

public abstract class g<T> {
}
