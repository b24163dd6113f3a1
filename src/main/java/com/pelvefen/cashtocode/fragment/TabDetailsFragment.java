/*
 * Shows a product's card and its merged instruction text, plus a map preview child fragment.
 * onCreateView adds the PreviewMapFragment only when the container holds none. onResume reads the
 * ids from the arguments once and starts or restarts a ProductLoader keyed by the local product
 * id. onLoadFinished fills the card and shows or hides the instruction block.
 */
package com.pelvefen.cashtocode.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.database.model.CTCProduct;
import com.pelvefen.cashtocode.loader.ProductLoader;
import com.pelvefen.cashtocode.util.StringUtils;
import com.pelvefen.cashtocode.widget.ProductCardLayout;

public class TabDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<CTCProduct> {

    private TextView mInstructions;
    private LinearLayout mInstructionLayout;
    private ProductCardLayout mProductView;

    /**
     * Set only when this view creates the child; after the child is restored, the field stays
     * null.
     */
    private PreviewMapFragment mPreviewMapFragment;

    private int mProductId;
    private String mProductBackendId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_details, container, false);

        mInstructionLayout = findView(rootView, R.id.purchase_detail_instruction_container);
        mInstructions = findView(rootView, R.id.purchase_detail_instructions);

        // The map preview is this fragment's child, which its manager keeps and restores with it.
        // The product card of an earlier view is left behind with that view.
        mProductView = null;
        // An existing child, for example one restored after recreation, is not added a second
        // time.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_details_pos_container) == null) {
            mPreviewMapFragment = new PreviewMapFragment();

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_details_pos_container, mPreviewMapFragment);
            fragmentTransaction.commit();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The arguments are read only while mProductId is still 0, so an argument id of 0 leads to
        // a read on each resume.
        if (mProductId == 0 && getArguments() != null) {
            mProductId = getArguments().getInt("EXTRA_PRODUCT_ID");
            mProductBackendId = getArguments().getString("EXTRA_PRODUCT_BACKEND_ID");
        }

        // The product id doubles as the loader id, and onCreateLoader passes that id back as the
        // product id. A product known only by backend id uses id 0.
        Loader loader = getLoaderManager().getLoader(mProductId);

        if (loader == null) {
            getLoaderManager().initLoader(mProductId, null, this);
        } else {
            getLoaderManager().restartLoader(mProductId, null, this);
        }
    }

    @Override
    public Loader<CTCProduct> onCreateLoader(int id, Bundle args) {
        return new ProductLoader(getActivity(), id, mProductBackendId);
    }

    @Override
    public void onLoadFinished(Loader<CTCProduct> loader, CTCProduct data) {
        // A product not found shows nothing here; the code tab closes the screen.
        if (data == null) {
            return;
        }
        // The card is created once per view and added to the product container.
        if (mProductView == null) {
            mProductView = new ProductCardLayout(getActivity());
            ((LinearLayout) findView(R.id.fragment_details_product_container)).addView(mProductView);
        }

        mProductView.setProduct(data, false, true);

        String instruction = data.getMergedInstruction();

        // A missing or empty instruction hides the whole instruction block instead of showing an
        // empty one.
        if (!StringUtils.isEmpty(instruction)) {
            mInstructions.setText(instruction);
            mInstructionLayout.setVisibility(View.VISIBLE);
        } else {
            mInstructionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<CTCProduct> loader) {

    }

}
