/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.google.firebase.b.a.a;

public final class a_2 {}
