package com.pelvefen.cashtocode.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.cashtocode.R;
import com.pelvefen.cashtocode.util.AndroidUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows an EAN-13 barcode with its digits beneath it. The view switches between the barcode, a
 * loading screen and an error screen with a reload button.
 */
public class BarcodeView extends FrameLayout {

    private static final String LOG_TAG = BarcodeView.class.getSimpleName();

    private static final int EAN13_BARCODE_LENGTH = 13;
    private static final int UPCE_BARCODE_LENGTH = 6;

    private int mDark;
    private int mLight;

    /**
     * The handler is bound to the thread that creates the view. It is used to return to the error
     * screen after a retry attempted without a network.
     */
    private Handler mHandler = new Handler();

    private ImageView mBarcode;
    private LinearLayout mLinearLayoutLoading;
    private RelativeLayout mRelativeLayoutErrorScreen;
    private TextView mErrorBarcodeText;
    private ImageView mReload;
    private TextView mBarcodeCode;

    private ReloadCallback mReloadCallback;

    public BarcodeView(Context context, AttributeSet attr) {
        super(context, attr);
        mLight = context.getResources().getColor(R.color.barcode_light);
        mDark = context.getResources().getColor(R.color.barcode_dark);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.barcode_view, this);

        mBarcode = (ImageView) view.findViewById(R.id.barcode_view);
        mBarcodeCode = (TextView) view.findViewById(R.id.barcode_view_barcode_code);

        mLinearLayoutLoading = (LinearLayout) view.findViewById(R.id.linear_layout_barcode_view_loading);
        mErrorBarcodeText = (TextView) view.findViewById(R.id.error_barcode_internet);

        mRelativeLayoutErrorScreen = (RelativeLayout) view.findViewById(R.id.relative_layout_barcode_view_error);
        mReload = (ImageView) mRelativeLayoutErrorScreen.findViewById(R.id.reload_barcode);
    }

    /**
     * A null string is only logged and the current screen stays as it is. Any encoding failure
     * leads to the error screen.
     */
    public void setBarcode(String strBarcode) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = null;
        Bitmap bmp = null;
        if (strBarcode == null) {
            Log.e(LOG_TAG, "Barcode string is null.");
        } else {

            /*
             Some codes have fewer digits than EAN 13 codes, so if the barcode "EAN 13" is to be
             encoded, the numbers must be inserted before the actual code.
             */
            String code = prependZerosIfNeeded(strBarcode);

            try {
                // A height of 1 yields a matrix, and so a bitmap, only one pixel row high.
                matrix = writer.encode(code, BarcodeFormat.EAN_13,
                        (int) AndroidUtils.getPxFromDp(500), 1); // width in pixels, height of a single row
            } catch (IllegalArgumentException e) {
                // Both failures are only logged. The matrix then stays null, and the bmp == null
                // branch below shows the error screen.
                Log.d(LOG_TAG, "An error occurred while encoding the barcode", e);
            } catch (WriterException e) {
                Log.d(LOG_TAG, "An error occurred while encoding the barcode", e);
            }

            if (matrix != null) {
                int width = matrix.getWidth();
                int height = matrix.getHeight();

                // The buffer is row-major, so pixel (j, i) sits at i * width + j. This matches the
                // stride of width passed to setPixels.
                int[] pixels = new int[width * height];
                for (int i = 0; i < height; i++) {
                    int offset = i * width;
                    for (int j = 0; j < width; j++) {
                        pixels[offset + j] = matrix.get(j, i) ? mDark : mLight;
                    }
                }

                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            }

            // show the error screen if encoding failed, otherwise show the barcode and hide
            // the loading and error screens
            if (bmp == null) {
                setErrorScreen();
            } else {
                mBarcode.setImageBitmap(bmp);
                // set the barcode number
                mBarcodeCode.setText(getReadableCode(strBarcode));
                mLinearLayoutLoading.setVisibility(View.GONE);
                mRelativeLayoutErrorScreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Some codes have fewer digits than EAN 13 codes, so if the barcode "EAN 13" is to be
     * encoded, the numbers must be inserted before the actual code.
     *
     * @param code Current code.
     * @return Resulting code (maybe prepended with zeros).
     */
    private String prependZerosIfNeeded(String code) {
        // Left-pads to 13 digits. For example, "12345678" gets five zeros and becomes
        // "0000012345678". Codes of 13 digits or more pass through unchanged.
        String out = "";
        // if the code is shorter than EAN 13 length, we need to prepend N zeros
        if (code.length() < EAN13_BARCODE_LENGTH) {
            int zerosCount = EAN13_BARCODE_LENGTH - code.length();
            for (int i = 0; i < zerosCount; i++) {
                out = out + "0";
            }
        }
        code = out + code;
        return code;
    }

    // Groups codes longer than 7 digits as "D DDDDDD DDDDDD..."
    private String getReadableCode(String code) {
        StringBuilder sb = new StringBuilder();
        int codeLength = code.length();
        // For example, "4006381333931" becomes "4 006381 333931". Codes of 7 digits or fewer are
        // returned unchanged.
        if (codeLength > 7) {
            sb.append(code.substring(0, 1)).append(" ");
            sb.append(code.substring(1, 7)).append(" ");
            sb.append(code.substring(7));
            code = sb.toString();
        }
        return code;
    }

    /**
     * The text is set after setErrorScreen, which never resets it. The message therefore also
     * stays after the error screen returns following a failed retry.
     */
    public void setConflictScreen() {
        setErrorScreen();
        mErrorBarcodeText.setText(R.string.error_barcode_conflict);
    }

    public void setNoProductCodesScreen() {
        setErrorScreen();
        mErrorBarcodeText.setText(R.string.error_barcode_no_product_codes);
    }

    public void setErrorScreen() {
        mLinearLayoutLoading.setVisibility(View.GONE);
        mRelativeLayoutErrorScreen.setVisibility(View.VISIBLE);
        // The listener is replaced on every call, so only one reload handler is ever attached.
        mReload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // is network available? ( then retry )
                if (AndroidUtils.isNetworkAvailable()) {
                    onReload();
                    mLinearLayoutLoading.setVisibility(View.VISIBLE);
                    mRelativeLayoutErrorScreen.setVisibility(View.GONE);
                } else {
                    // otherwise show loading screen for a little moment,
                    // so that the user can see something happened
                    setLoadingScreen();
                    // Without a network, no reload is attempted. The loading screen shows for 500
                    // ms, then the error screen comes back.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setErrorScreen();
                        }
                    }, 500);
                }
            }
        });
    }

    public void setReloadCallback(ReloadCallback callback) {
        mReloadCallback = callback;
    }

    /**
     * Does nothing when no callback has been set.
     */
    private void onReload() {
        if (mReloadCallback != null) {
            mReloadCallback.onReload();
        }
    }

    public void setLoadingScreen() {
        mLinearLayoutLoading.setVisibility(View.VISIBLE);
        mRelativeLayoutErrorScreen.setVisibility(View.GONE);
    }

    public interface ReloadCallback {
        void onReload();
    }
}
