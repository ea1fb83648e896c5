/* Stand-in for Google Play services: thrown when the services need a repair by the user. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int errorCode) {
        super("Google Play services need repair: " + errorCode);
    }
}
