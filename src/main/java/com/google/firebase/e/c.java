/*
 * Implements com.google.firebase.b_2.c with an a(int) method that ignores its argument.
 */
package com.google.firebase.e;

public final class c implements com.google.firebase.b_2.c {

  @Override
  public final void a(int value) {}
}
