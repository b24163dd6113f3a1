/*
 * Stand-in for Play Services' ConnectionResult (Play Services is not served by any registry).
 * A stand-in: only the status code that says the services are there.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {

    }
}
