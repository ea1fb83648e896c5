/* Stand-in for Google Play services (an on-device program): the result code the code reads. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
