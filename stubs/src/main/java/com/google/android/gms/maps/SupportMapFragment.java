/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (Play Services is not served by any
 * registry). A stand-in: a support Fragment whose view is a plain placeholder instead of map
 * tiles; getMap() is the GoogleMap stand-in that keeps what the app sets on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    /**
     * Colour of the placeholder that stands where the map would be drawn.
     */
    private static final int PLACEHOLDER_COLOR = Color.rgb(0xE0, 0xE6, 0xD8);

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(PLACEHOLDER_COLOR);
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        final GoogleMap map = mMap;
        // runs once the view is attached, which is when the map counts as loaded
        view.post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
        return view;
    }

    /**
     * @return the map, or null until the fragment's view has been created
     */
    public final GoogleMap getMap() {
        return mMap;
    }
}
