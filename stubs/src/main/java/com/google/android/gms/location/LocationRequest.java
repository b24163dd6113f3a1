/*
 * Stand-in for Play Services' LocationRequest (Play Services is not served by any registry).
 * A stand-in: it holds how often and after how much movement LocationClient asks the device's
 * LocationManager for fixes.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 60 * 60 * 1000L;
    private float mSmallestDisplacement = 0f;

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public LocationRequest setInterval(long millis) {
        // Kept even if negative; Play Services throws IllegalArgumentException.
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        // Likewise kept when negative, unlike Play Services.
        mSmallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
