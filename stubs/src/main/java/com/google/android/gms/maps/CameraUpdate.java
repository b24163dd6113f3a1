/*
 * Stand-in for the Google Maps SDK's CameraUpdate (Play Services is not served by any registry).
 * A stand-in: a new camera target and, when given, a new zoom level (NaN keeps the current one).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
