/*
 * Holds one product offer that Jackson deserializes from a flat JSON object whose keys carry
 * dotted prefixes such as "product." and "price.". It covers the product texts and asset ids, the
 * price figures, and optional labels for sector, brand, merchant, group and market. Fields are
 * annotated directly and paired with plain getters and setters that add no logic.
 */
package com.pelvefen.cashtocode.transaction;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductCopy {

	/**
	 * Flagged required, like the product and price keys, while the sector, brand, merchant, group
	 * and market keys are not.
	 */
	@JsonProperty(value = "id", required = true)
    private String id;

	/**
	 * The dot is part of the key itself and Jackson does not read it as nesting, so the JSON must
	 * hold a top-level "sector.id" key rather than a "sector" object.
	 */
	@JsonProperty(value = "sector.id", required = false)
	private String sectorId;
	
	@JsonProperty(value = "sector.title", required = false)
	private String sectorTitle;
	
	@JsonProperty(value = "brand.id", required = false)
	private String brandId;
	
	@JsonProperty(value = "brand.title", required = false)
	private String brandTitle;
	
	@JsonProperty(value = "brand.instructions", required = false)
	private String brandInstructions;
	
	@JsonProperty(value = "merchant.id", required = false)
	private String merchantId;
	
	@JsonProperty(value = "merchant.title", required = false)
	private String merchantTitle;
	
	@JsonProperty(value = "group.id", required = false)
	private String groupId ;
	
	@JsonProperty(value = "group.title", required = false)
	private String groupTitle;
	
	@JsonProperty(value = "group.instructions", required = false)
	private String groupInstructions;
	
	@JsonProperty(value = "product.id", required = true)
	private String productId;
	
	@JsonProperty(value = "product.title", required = true)
	private String productTitle;
	
	@JsonProperty(value = "product.instructions", required = true)
	private String productInstructions;
	
	/**
	 * The three asset keys hold identifiers as strings; the Java names drop the asset_id suffix.
	 */
	@JsonProperty(value = "product.header_asset_id", required = true)
	private String productHeader;
	
	@JsonProperty(value = "product.icon_asset_id", required = true)
	private String productIcon;
	
	/**
	 * This key mixes camel case and an underscore, "iconSmall_asset_id", and must match the JSON
	 * exactly.
	 */
	@JsonProperty(value = "product.iconSmall_asset_id", required = true)
	private String productSmallIcon;
	
	@JsonProperty(value = "product.description1", required = true)
	private String productDescription1;
	
	@JsonProperty(value = "product.description2", required = true)
	private String productDescription2;
	
	/**
	 * The numeric fields are primitive floats, so they read 0.0 rather than null when nothing set
	 * them, and a value such as 9.99 is held as the nearest float.
	 */
	@JsonProperty(value = "product.uvp", required = true)
	private float productUvp;
	
	@JsonProperty(value = "product.currency", required = true)
	private String productCurrency;
	
	@JsonProperty(value = "product.taxRate", required = true)
	private float productTaxRate;
	
	/**
	 * id, product.id and price.id are three separate required keys.
	 */
	@JsonProperty(value = "price.id", required = true)
	private String priceId;
	
	/**
	 * Gross price, net price and tax amount are stored as sent; nothing here checks that net plus
	 * tax equals gross.
	 */
	@JsonProperty(value = "price.grossPrice", required = true)
	private float priceGrossPrice;
	
	@JsonProperty(value = "price.netPrice", required = true)
	private float priceNetPrice;
	
	@JsonProperty(value = "price.taxAmount", required = true)
	private float priceTaxAmount;
	
	/**
	 * The price text is kept apart from the numbers, so it does not follow changes made through
	 * the numeric setters.
	 */
	@JsonProperty(value = "price.priceText", required = true)
	private String priceText;
	
	/**
	 * The market keys are optional, so both fields stay null when the JSON omits them.
	 */
	@JsonProperty(value = "market.id", required = false)
	private String marketId;
	
	@JsonProperty(value = "market.title", required = false)
	private String marketTitle;

	/**
	 * Each getter and setter name matches its field, so Jackson joins them with the annotated
	 * field and serializes under the dotted key, for example "product.title" rather than
	 * "productTitle".
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSectorId() {
		return sectorId;
	}

	public void setSectorId(String sectorId) {
		this.sectorId = sectorId;
	}

	public String getSectorTitle() {
		return sectorTitle;
	}

	public void setSectorTitle(String sectorTitle) {
		this.sectorTitle = sectorTitle;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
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

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantTitle() {
		return merchantTitle;
	}

	public void setMerchantTitle(String merchantTitle) {
		this.merchantTitle = merchantTitle;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getGroupInstructions() {
		return groupInstructions;
	}

	public void setGroupInstructions(String groupInstructions) {
		this.groupInstructions = groupInstructions;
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

	public float getProductUvp() {
		return productUvp;
	}

	public void setProductUvp(float productUvp) {
		this.productUvp = productUvp;
	}

	public String getProductCurrency() {
		return productCurrency;
	}

	public void setProductCurrency(String productCurrency) {
		this.productCurrency = productCurrency;
	}

	/**
	 * The tax rate is stored as given; this class derives no price figures from it.
	 */
	public float getProductTaxRate() {
		return productTaxRate;
	}

	public void setProductTaxRate(float productTaxRate) {
		this.productTaxRate = productTaxRate;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public float getPriceGrossPrice() {
		return priceGrossPrice;
	}

	public void setPriceGrossPrice(float priceGrossPrice) {
		this.priceGrossPrice = priceGrossPrice;
	}

	public float getPriceNetPrice() {
		return priceNetPrice;
	}

	public void setPriceNetPrice(float priceNetPrice) {
		this.priceNetPrice = priceNetPrice;
	}

	public float getPriceTaxAmount() {
		return priceTaxAmount;
	}

	public void setPriceTaxAmount(float priceTaxAmount) {
		this.priceTaxAmount = priceTaxAmount;
	}

	public String getPriceText() {
		return priceText;
	}

	public void setPriceText(String priceText) {
		this.priceText = priceText;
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
}
