/*
 * Holds the fully qualified name of the package's C2D_MESSAGE permission as a compile-time
 * constant.
 */
package com.media.musicwidget;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.media.musicwidget.permission.C2D_MESSAGE";
    }
}
