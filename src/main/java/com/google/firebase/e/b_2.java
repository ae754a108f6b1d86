/*
 * Declares a nullable String getter and a method that takes a refresh flag and returns a g of
 * com.google.firebase.a.b_2.
 */
package com.google.firebase.e;

import android.support.annotation.Nullable;

import com.google.android.gms.i.g;

@com.google.android.gms.common.annotation.a_2
public interface b_2 {
	@Nullable
	String a();

	g<com.google.firebase.a.b_2> a(boolean refresh);
}
