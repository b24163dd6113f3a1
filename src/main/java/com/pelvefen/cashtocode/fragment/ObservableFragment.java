package com.pelvefen.cashtocode.fragment;

import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelvefen.cashtocode.widget.ObservableScrollView;

/**
 * Abstract parent of all fragments that want to be able to handle scrolling. This class
 * also implements the necessary stuff for parallax!
 */
public abstract class ObservableFragment extends BaseFragment implements ObservableScrollView.Callbacks {

    protected ImageView mHeaderImage;

    @Override
    public void onScrollChanged(int scrollY) {
        // Stops updating once the scroll passes the header height, so the image stays at its last
        // offset.
        if (scrollY <= mHeaderImage.getHeight()) {
            // The header moves at half the scroll speed (a 300 px scroll shifts it 150 px). Zero
            // duration with fill-after applies the offset at once and keeps it.
            TranslateAnimation anim = new TranslateAnimation(0, 0, scrollY / 2.0f, scrollY / 2.0f);
            anim.setFillAfter(true);
            anim.setDuration(0);
            mHeaderImage.startAnimation(anim);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }
}
