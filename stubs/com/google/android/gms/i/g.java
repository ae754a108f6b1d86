// Stand-in for Google Play services' obfuscated async task result type (Task<T>); the first
// commit only names it.
package com.google.android.gms.i;

public abstract class g<T> {
}
