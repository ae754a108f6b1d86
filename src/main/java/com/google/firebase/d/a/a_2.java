/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.google.firebase.d.a;

public final class a_2 {}
