/*
 * Stores a flattened copy of a product as a separate table row, with ids, titles and instructions
 * of its sector, brand, merchant, market, group and price held as plain columns instead of foreign
 * links. applyData fills every column from a ProductCopy. Money and tax values are converted there
 * to ints scaled by 100, so all int columns of a row share that unit.
 */
package com.pelvefen.cashtocode.database.model;

import com.pelvefen.cashtocode.transaction.ProductCopy;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CTCProductCopy extends CTCBackend {

	/**
	 * Public so queries can filter copies by the product they were taken from; the row's own
	 * backendId is separate.
	 */
	public static final String COLUMN_PRODUCT_ID = "productId";

	@DatabaseField
	private String sectorId;
	@DatabaseField
	private String sectorTitle;

	@DatabaseField
	private String brandId;
	@DatabaseField
	private String brandTitle;
	@DatabaseField
	private String brandInstructions;

	@DatabaseField
	private String merchantId;
	@DatabaseField
	private String merchantTitle;

	@DatabaseField
	private String marketId;
	@DatabaseField
	private String marketTitle;

	@DatabaseField
	private String groupId;
	@DatabaseField
	private String groupTitle;
	@DatabaseField
	private String groupInstructions;

	@DatabaseField(columnName = COLUMN_PRODUCT_ID)
	private String productId;
	@DatabaseField
	private String productTitle;
	@DatabaseField
	private String productInstructions;
	@DatabaseField
	private String productHeader;
	@DatabaseField
	private String productIcon;
	@DatabaseField
	private String productSmallIcon;
	@DatabaseField
	private String productDescription1;
	@DatabaseField
	private String productDescription2;
	/**
	 * Holds the source value times 100, rounded; for example 12.5 becomes 1250.
	 */
	@DatabaseField
	private int productUvp;
	@DatabaseField
	private String productCurrency;
	@DatabaseField
	private int productTaxRate;

	@DatabaseField
	private String priceId;
	/**
	 * Same scaling as productUvp, which lets showUvp() compare the two directly.
	 */
	@DatabaseField
	private int priceGrossPrice;
	@DatabaseField
	private int priceNetPrice;
	@DatabaseField
	private int priceTaxAmount;
	@DatabaseField
	private String priceText;

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the database.
	 */
	public CTCProductCopy() {}

	public CTCProductCopy(ProductCopy source) {
		applyData(source);
	}

	/**
	 * Overwrites every column, including backendId, which becomes source.getId(). Nothing is kept
	 * from earlier values, so calling it again on an existing row replaces the whole copy.
	 */
	public void applyData(ProductCopy source) {
		setBackendId(source.getId());

		setSectorId(source.getSectorId());
		setSectorTitle(source.getSectorTitle());

		setBrandId(source.getBrandId());
		setBrandTitle(source.getBrandTitle());
		setBrandInstructions(source.getBrandInstructions());

		setMerchantId(source.getMerchantId());
		setMerchantTitle(source.getMerchantTitle());

		setMarketId(source.getMarketId());
		setMarketTitle(source.getMarketTitle());

		setGroupId(source.getGroupId());
		setGroupTitle(source.getGroupTitle());
		setGroupInstructions(source.getGroupInstructions());

		setProductId(source.getProductId());
		setProductTitle(source.getProductTitle());
		setProductInstructions(source.getProductInstructions());
		setProductHeader(source.getProductHeader());
		setProductIcon(source.getProductIcon());
		setProductSmallIcon(source.getProductSmallIcon());
		setProductDescription1(source.getProductDescription1());
		setProductDescription2(source.getProductDescription2());
		// Math.round on a float rounds to the nearest int: 9.99 gives 999, NaN gives 0, and values
		// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		setProductUvp(Math.round(source.getProductUvp() * 100f));
		setProductCurrency(source.getProductCurrency());
		// The tax rate uses the same scaling, so 19 becomes 1900.
		setProductTaxRate(Math.round(source.getProductTaxRate() * 100f));

		setPriceId(source.getPriceId());
		// All three price amounts are scaled identically, keeping gross, net and tax in one unit.
		setPriceGrossPrice(Math.round(source.getPriceGrossPrice() * 100f));
		setPriceNetPrice(Math.round(source.getPriceNetPrice() * 100f));
		setPriceTaxAmount(Math.round(source.getPriceTaxAmount() * 100f));
		setPriceText(source.getPriceText());
	}


	public String getGroupInstructions() {
		return groupInstructions;
	}

	public void setGroupInstructions(String groupInstructions) {
		this.groupInstructions = groupInstructions;
	}

	public String getProductInstructions() {
		return productInstructions;
	}

	public void setProductInstructions(String productInstructions) {
		this.productInstructions = productInstructions;
	}

	public String getProductHeader() {
		return productHeader;
	}

	public void setProductHeader(String productHeader) {
		this.productHeader = productHeader;
	}

	public String getProductIcon() {
		return productIcon;
	}

	public void setProductIcon(String productIcon) {
		this.productIcon = productIcon;
	}

	public String getProductSmallIcon() {
		return productSmallIcon;
	}

	public void setProductSmallIcon(String productSmallIcon) {
		this.productSmallIcon = productSmallIcon;
	}

	public String getProductDescription1() {
		return productDescription1;
	}

	public void setProductDescription1(String productDescription1) {
		this.productDescription1 = productDescription1;
	}

	public String getProductDescription2() {
		return productDescription2;
	}

	public void setProductDescription2(String productDescription2) {
		this.productDescription2 = productDescription2;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getSectorId() {
		return sectorId;
	}

	public void setSectorId(String sectorId) {
		this.sectorId = sectorId;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getMarketTitle() {
		return marketTitle;
	}

	public void setMarketTitle(String marketTitle) {
		this.marketTitle = marketTitle;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSectorTitle() {
		return sectorTitle;
	}

	public void setSectorTitle(String sectorTitle) {
		this.sectorTitle = sectorTitle;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}

	public String getBrandInstructions() {
		return brandInstructions;
	}

	public void setBrandInstructions(String brandInstructions) {
		this.brandInstructions = brandInstructions;
	}

	public String getMerchantTitle() {
		return merchantTitle;
	}

	public void setMerchantTitle(String merchantTitle) {
		this.merchantTitle = merchantTitle;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public int getProductUvp() {
		return productUvp;
	}

	public void setProductUvp(int productUvp) {
		this.productUvp = productUvp;
	}

	public String getProductCurrency() {
		return productCurrency;
	}

	public void setProductCurrency(String productCurrency) {
		this.productCurrency = productCurrency;
	}

	public int getProductTaxRate() {
		return productTaxRate;
	}

	public void setProductTaxRate(int productTaxRate) {
		this.productTaxRate = productTaxRate;
	}

	public int getPriceGrossPrice() {
		return priceGrossPrice;
	}

	public void setPriceGrossPrice(int priceGrossPrice) {
		this.priceGrossPrice = priceGrossPrice;
	}

	public int getPriceNetPrice() {
		return priceNetPrice;
	}

	public void setPriceNetPrice(int priceNetPrice) {
		this.priceNetPrice = priceNetPrice;
	}

	public int getPriceTaxAmount() {
		return priceTaxAmount;
	}

	public void setPriceTaxAmount(int priceTaxAmount) {
		this.priceTaxAmount = priceTaxAmount;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	/**
	 * Both sides are scaled ints. Example: uvp 1999 against gross 1499 gives true, while equal
	 * values or a uvp of 0 give false.
	 */
	public boolean showUvp() {
		return (getProductUvp() > 0) && (getProductUvp() != getPriceGrossPrice());
	}

}
