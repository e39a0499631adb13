/*
 * Holds a custom permission name as a string constant for code to reference.
 */
package ru.dorrarex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.nashgorod.ngr.permission.C2D_MESSAGE";
  }
}
