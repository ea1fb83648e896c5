/*
 * Holds a permission name string under a nested permission class.
 */
package jp.torrevia.neptune.Movie;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.torrevia.android.AppOmega.permission.C2D_MESSAGE";
    }
}
