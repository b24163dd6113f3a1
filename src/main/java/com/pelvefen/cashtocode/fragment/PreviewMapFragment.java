/*
 * Inflates a fixed layout and makes its whole root view clickable. Any tap starts the map activity
 * with a plain intent that carries no extras.
 */
package com.pelvefen.cashtocode.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.activity.MapActivity;

/**
 * Small map preview embedded by the shop, product and code screens. A tap opens the POS search
 * ({@link com.pelvefen.cashtocode.activity.MapActivity}).
 */
public class PreviewMapFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_map, container, false);
        // The fragment itself is the listener, so a tap anywhere on the root view reaches onClick
        // below.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), MapActivity.class));
    }
}
