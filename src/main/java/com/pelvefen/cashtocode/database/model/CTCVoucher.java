/*
 * Keeps a local copy of a voucher received as a transaction Voucher: applyData copies the backend
 * id, code, state, validity and redemption time, and getAsJson turns those five values back into a
 * JSON object. The code, validity and redemption setters are package-private, so code outside this
 * package changes only the state or calls applyData.
 */
package com.pelvefen.cashtocode.database.model;

import android.util.Log;

import com.pelvefen.cashtocode.transaction.Voucher;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class CTCVoucher extends CTCBackend {

    public static final String COLUMN_STATE = "state";
    private static final String LOG_TAG = CTCVoucher.class.getSimpleName();

    @DatabaseField
    private String code;

    @DatabaseField(columnName = COLUMN_STATE)
    private String state;

    @DatabaseField
    private String validUntil;

    @DatabaseField
    private String redeemedAt;

    public CTCVoucher() {
    }

    /**
     * Gives a new row the same values a later applyData would write.
     */
    public CTCVoucher(final Voucher voucher) {
        applyData(voucher);
    }

    /**
     * Overwrites every mapped field, including the backend id, so it can also refresh an existing
     * row from a newer Voucher.
     */
    public void applyData(final Voucher voucher) {
        setBackendId(voucher.getId());
        setCode(voucher.getCode());
        setRedeemedAt(voucher.getRedeemedAt());
        setState(voucher.getState());
        setValidUntil(voucher.getValidUntil());
    }

    public String getCode() {
        return code;
    }

    void setCode(final String code) {
        this.code = code;
    }

    public String getValidUntil() {
        return validUntil;
    }

    void setValidUntil(final String validUntil) {
        this.validUntil = validUntil;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public String getRedeemedAt() {
        return redeemedAt;
    }

    void setRedeemedAt(final String redeemedAt) {
        this.redeemedAt = redeemedAt;
    }

    /**
     * org.json's put drops a key whose value is null, so unset fields are missing from the result
     * rather than present as null. If a put throws, the error is logged and the keys added before
     * it are still returned.
     */
    public JSONObject getAsJson() {
        final JSONObject result = new JSONObject();
        try {
            result.put("id", getBackendId());
            result.put("code", getCode());
            result.put("validUntil", getValidUntil());
            result.put("state", getState());
            result.put("redeemedAt", getRedeemedAt());
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Shouldn't happen!", e);
        }
        return result;
    }
}
