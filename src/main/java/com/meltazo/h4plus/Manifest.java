/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.meltazo.h4plus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.meltazo.h4plus.permission.C2D_MESSAGE";
  }
}
