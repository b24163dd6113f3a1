/*
 * Persists one purchase transaction with its state, order id, creation time and links to a product
 * copy, a voucher, an invoice and any payment requests. The three single links use ORMLite's
 * foreignAutoCreate, so saving a new transaction also inserts linked objects that have no id yet.
 * Getters for those links go through the base class's autoRefresh, while the payment-request
 * collection is returned as ORMLite filled it. The deprecated order fields remain mapped columns,
 * so existing rows still read and write them.
 */
package com.pelvefen.cashtocode.database.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCTransaction extends CTCBackend {

    /**
     * Public column names let queries elsewhere filter or sort transactions by state and creation
     * date.
     */
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_CREATION_DATE = "creationDate";

    private static final String COLUMN_BARZAHLEN_ORDER_ID = "barzahlenOrderId";
    private static final String LOG_TAG = CTCTransaction.class.getSimpleName();

    @DatabaseField(columnName = COLUMN_STATE)
    private String state;

    /**
     * Still a mapped column despite the deprecation, so removing it changes the table schema.
     */
    @Deprecated
    @DatabaseField
    private String barzahlenEAN13;

    @Deprecated
    @DatabaseField
    private String barzahlenTransactionId;

    @Deprecated
    @DatabaseField(columnName = COLUMN_BARZAHLEN_ORDER_ID)
    private String barzahlenOrderId;

    @DatabaseField
    private String orderId;

    /**
     * Links to a CTCProductCopy rather than a CTCProduct, so the transaction refers to its own
     * product row, not to the catalog row.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true)
    private CTCProductCopy product;

    @DatabaseField(foreign = true, foreignAutoCreate = true)
    private CTCVoucher voucher;

    @DatabaseField(foreign = true, foreignAutoCreate = true)
    private CTCInvoice invoice;

    /**
     * ORMLite fills this with CTCPaymentRequest rows whose foreign field points back to this
     * transaction; it is not a column of this table.
     */
    @ForeignCollectionField
    private ForeignCollection<CTCPaymentRequest> paymentRequests;

    /**
     * Stored as a plain long; its unit and epoch are set by whoever calls setCreationDate.
     */
    @DatabaseField(columnName = COLUMN_CREATION_DATE)
    private long creationDate;

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    @Deprecated
    public String getBarzahlenEAN13() {
        return barzahlenEAN13;
    }

    @Deprecated
    public void setBarzahlenEAN13(final String barzahlenEAN13) {
        this.barzahlenEAN13 = barzahlenEAN13;
    }

    @Deprecated
    public String getBarzahlenTransactionId() {
        return barzahlenTransactionId;
    }

    @Deprecated
    public void setBarzahlenTransactionId(final String barzahlenTransactionId) {
        this.barzahlenTransactionId = barzahlenTransactionId;
    }

    @Deprecated
    public String getBarzahlenOrderId() {
        return barzahlenOrderId;
    }

    @Deprecated
    public void setBarzahlenOrderId(final String barzahlenOrderId) {
        this.barzahlenOrderId = barzahlenOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public ForeignCollection<CTCPaymentRequest> getPaymentRequests() {
        return paymentRequests;
    }

    public void setPaymentRequests(final ForeignCollection<CTCPaymentRequest> paymentRequests) {
        this.paymentRequests = paymentRequests;
    }

    public CTCVoucher getVoucher() {
        return autoRefresh(voucher);
    }

    public void setVoucher(final CTCVoucher voucher) {
        this.voucher = voucher;
    }

    public CTCInvoice getInvoice() {
        return autoRefresh(invoice);
    }

    public void setInvoice(final CTCInvoice invoice) {
        this.invoice = invoice;
    }

    public CTCProductCopy getProduct() {
        return autoRefresh(product);
    }

    public void setProduct(final CTCProductCopy product) {
        this.product = product;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(final long creationDate) {
        this.creationDate = creationDate;
    }
}
