/*
 * Maps the fields object of a content entry from JSON, with one Java property per JSON key. Nearly
 * every value arrives as a Wrapper, whose map keeps each key of that nested JSON object with its
 * value typed as String, Float, Link, File or a list of Link. Position alone is read straight into
 * a Position. Every property has a plain getter and setter that return or replace the whole
 * Wrapper, so a single value is read by looking it up in getAll().
 */
package com.pelvefen.cashtocode.contentful;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Any JSON key with no matching property here is skipped, so JSON that carries more keys than are
 * declared in this class still maps without error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Field {
    /**
     * Only title is marked required. Because it is a Wrapper, its JSON value is an object whose
     * keys each hold a string, e.g. {"a":"Hi"} gives getAll() = {a=Hi}.
     */
    @JsonProperty(required = true)
    private Wrapper<String> title;
    @JsonProperty(required = false)
    private Wrapper<String> description;

    @JsonProperty
    private Wrapper<String> instructions;

    /**
     * Each value in the wrapped map is itself a list, so one key can hold several Link objects.
     */
    @JsonProperty(required = false)
    private Wrapper<List<Link>> brandteasers;
    @JsonProperty
    private Wrapper<String> description1;

    @JsonProperty
    private Wrapper<String> description2;

    @JsonProperty
    private Wrapper<String> prefetch;

    @JsonProperty(required = false)
    private Wrapper<Link> merchant;


    @JsonProperty(required = false)
    private Wrapper<Link> header;

    @JsonProperty(required = false)
    private Wrapper<String> subline;

    /**
     * groups, products, brands, sectors, offers and teasers have the same shape as brandteasers:
     * for each key, a list of Link.
     */
    @JsonProperty(required = false)
    private Wrapper<List<Link>> groups;

    @JsonProperty(required = false)
    private Wrapper<List<Link>> products;

    @JsonProperty(required = false)
    private Wrapper<Link> target;

    @JsonProperty(required = false)
    private Wrapper<String> text;

    @JsonProperty(required = false)
    private Wrapper<List<Link>> brands;

    @JsonProperty(required = false)
    private Wrapper<List<Link>> sectors;

    @JsonProperty(required = false)
    private Wrapper<File> file;

    /**
     * Unlike every other property, position is bound directly to a Position rather than through a
     * Wrapper, so its JSON shape is whatever Position declares, not a keyed map of values.
     */
    @JsonProperty(required = false)
    private Position position;

    @JsonProperty(required = false)
    private Wrapper<String> currency;

    /**
     * The price amounts use Float, so JSON numbers such as 9.99 are held as binary floating point
     * and cannot represent every decimal cent exactly.
     */
    @JsonProperty(required = false)
    private Wrapper<Float> uvp;

    @JsonProperty
    private Wrapper<Float> grossPrice;

    @JsonProperty
    private Wrapper<Float> netPrice;

    @JsonProperty
    private Wrapper<Float> taxAmount;

    /**
     * Despite the name, price maps to Link values rather than a Float, so it can't be read as an
     * amount the way grossPrice or netPrice can.
     */
    @JsonProperty(required = false)
    private Wrapper<Link> price;

    @JsonProperty
    private Wrapper<String> priceText;

    @JsonProperty
    private Wrapper<Float> taxRate;


    @JsonProperty(required = false)
    private Wrapper<String> url;

    @JsonProperty(required = false)
    private Wrapper<Link> icon;

    /**
     * The JSON key is icon_small. Without the explicit value, Jackson would look for iconSmall,
     * the Java name, as it does for the other properties.
     */
    @JsonProperty(required = false, value = "icon_small")
    private Wrapper<Link> iconSmall;

    @JsonProperty(required = false)
    private Wrapper<String> key;

    @JsonProperty(required = false)
    private Wrapper<String> value;

    @JsonProperty(required = false)
    private Wrapper<String> hints;

    @JsonProperty(required = false)
    private Wrapper<List<Link>> offers;

    @JsonProperty(required = false)
    private Wrapper<Link> asset;

    @JsonProperty(required = false)
    private Wrapper<Link> image;

    @JsonProperty(required = false)
    private Wrapper<Link> sector;

    /**
     * Getters hand back the stored Wrapper itself, so changes to its map show up in this Field. A
     * property whose key was missing from the JSON returns null.
     */
    public Wrapper<String> getTitle() {
        return title;
    }

    public void setTitle(Wrapper<String> title) {
        this.title = title;
    }

    public Wrapper<String> getInstructions() {
        return instructions;
    }

    public Wrapper<List<Link>> getBrandteasers() {
        return brandteasers;
    }

    public void setBrandteasers(Wrapper<List<Link>> brandteasers) {
        this.brandteasers = brandteasers;
    }

    public void setInstructions(Wrapper<String> instructions) {
        this.instructions = instructions;
    }

    public Wrapper<String> getDescription1() {
        return description1;
    }

    public void setDescription1(Wrapper<String> description1) {
        this.description1 = description1;
    }

    public Wrapper<String> getDescription2() {
        return description2;
    }

    public void setDescription2(Wrapper<String> description2) {
        this.description2 = description2;
    }

    public Wrapper<String> getPrefetch() {
        return prefetch;
    }

    public void setPrefetch(Wrapper<String> prefetch) {
        this.prefetch = prefetch;
    }

    public Wrapper<List<Link>> getBrands() {
        return brands;
    }

    public void setBrands(Wrapper<List<Link>> brands) {
        this.brands = brands;
    }

    public Wrapper<Link> getSector() {
        return sector;
    }

    public void setSector(Wrapper<Link> sector) {
        this.sector = sector;
    }

    public Wrapper<Link> getMerchant() {
        return merchant;
    }

    public void setMerchant(Wrapper<Link> merchant) {
        this.merchant = merchant;
    }

    public Wrapper<List<Link>> getTeasers() {
        return teasers;
    }

    public void setTeasers(Wrapper<List<Link>> teasers) {
        this.teasers = teasers;
    }

    /**
     * teasers sits among the accessors but is bound like every other property, because Jackson
     * matches by name, not by declaration order.
     */
    @JsonProperty(required = false)
    private Wrapper<List<Link>> teasers;

    public Wrapper<List<Link>> getOffers() {
        return offers;
    }

    public void setOffers(Wrapper<List<Link>> offers) {
        this.offers = offers;
    }

    public Wrapper<List<Link>> getProducts() {
        return products;
    }

    public void setProducts(Wrapper<List<Link>> products) {
        this.products = products;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Wrapper<File> getFile() {
        return file;
    }

    public void setFile(Wrapper<File> file) {
        this.file = file;
    }

    public Wrapper<List<Link>> getGroups() {
        return groups;
    }

    public void setGroups(Wrapper<List<Link>> groups) {
        this.groups = groups;
    }

    public Wrapper<Link> getPrice() {
        return price;
    }

    public void setPrice(Wrapper<Link> price) {
        this.price = price;
    }

    public Wrapper<String> getCurrency() {
        return currency;
    }

    public void setCurrency(Wrapper<String> currency) {
        this.currency = currency;
    }

    public Wrapper<Float> getUvp() {
        return uvp;
    }

    public void setUvp(Wrapper<Float> uvp) {
        this.uvp = uvp;
    }

    public Wrapper<Float> getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(Wrapper<Float> grossPrice) {
        this.grossPrice = grossPrice;
    }

    public Wrapper<Float> getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(Wrapper<Float> netPrice) {
        this.netPrice = netPrice;
    }

    public Wrapper<Float> getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Wrapper<Float> taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Wrapper<String> getPriceText() {
        return priceText;
    }

    public void setPriceText(Wrapper<String> priceText) {
        this.priceText = priceText;
    }

    public Wrapper<List<Link>> getSectors() {
        return sectors;
    }

    public void setSectors(Wrapper<List<Link>> sectors) {
        this.sectors = sectors;
    }

    public Wrapper<Link> getTarget() {
        return target;
    }

    public void setTarget(Wrapper<Link> target) {
        this.target = target;
    }

    public Wrapper<String> getText() {
        return text;
    }

    public void setText(Wrapper<String> text) {
        this.text = text;
    }

    public Wrapper<String> getUrl() {
        return url;
    }

    public void setUrl(Wrapper<String> url) {
        this.url = url;
    }

    public Wrapper<Link> getHeader() {
        return header;
    }

    public void setHeader(Wrapper<Link> header) {
        this.header = header;
    }

    public Wrapper<Link> getIcon() {
        return icon;
    }

    public void setIcon(Wrapper<Link> icon) {
        this.icon = icon;
    }

    /**
     * Returns the value read from the icon_small key.
     */
    public Wrapper<Link> getIconSmall() {
        return iconSmall;
    }

    public void setIconSmall(Wrapper<Link> iconSmall) {
        this.iconSmall = iconSmall;
    }

    public Wrapper<String> getKey() {
        return key;
    }

    public void setKey(Wrapper<String> key) {
        this.key = key;
    }

    public Wrapper<String> getValue() {
        return value;
    }

    public void setValue(Wrapper<String> value) {
        this.value = value;
    }


    public Wrapper<String> getDescription() {
        return description;
    }

    public void setDescription(Wrapper<String> description) {
        this.description = description;
    }

    public Wrapper<String> getHints() {
        return hints;
    }

    public void setHints(Wrapper<String> hints) {
        this.hints = hints;
    }

    public Wrapper<Link> getAsset() {
        return asset;
    }

    public void setAsset(Wrapper<Link> asset) {
        this.asset = asset;
    }


    /**
     * Like the other price values, taxRate is only stored as read. None of these properties is
     * derived from the others.
     */
    public Wrapper<Float> getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Wrapper<Float> taxRate) {
        this.taxRate = taxRate;
    }

    public Wrapper<Link> getImage() {
        return image;
    }

    public void setImage(Wrapper<Link> image) {
        this.image = image;
    }

    public Wrapper<String> getSubline() {
        return subline;
    }

    /**
     * Setters replace the whole Wrapper. To change a single keyed value, edit the map returned by
     * getAll() instead.
     */
    public void setSubline(Wrapper<String> subline) {
        this.subline = subline;
    }

}
