/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package net.dratavio.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.dratavio.android.permission.C2D_MESSAGE";
    }
}
