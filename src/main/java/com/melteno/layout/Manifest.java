package com.melteno.layout;

/**
 * Holds the app-specific permission name; the string must match the permission declared for this
 * package, or C2DM messages are not delivered.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive c2dm from the c2dm servers.
     */
    public static final String C2D_MESSAGE = "com.melteno.layout.permission.C2D_MESSAGE";
  }
}
