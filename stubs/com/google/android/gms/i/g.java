// Stand-in for Google Play services' obfuscated async task result type (Task<T>).
package com.google.android.gms.i;

public abstract class g<T> {
    public abstract boolean isComplete();

    public abstract T getResult();
}
