/*
 * Defines one string constant that names the app's custom C2D_MESSAGE permission.
 */
package jp.co.torrevia.android.AppOmega;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.torrevia.android.AppOmega.permission.C2D_MESSAGE";
	}
}
