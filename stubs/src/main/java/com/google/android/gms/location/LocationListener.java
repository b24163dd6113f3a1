/*
 * Stand-in for Play Services' location LocationListener (Play Services is not served by any
 * registry). A stand-in: receives the fixes that LocationClient hands on.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
