package com.pribevel.wechatrestore.http.response;

/**
 * A product on sale, with prices in yuan. selected is the list's own flag and is not part of the
 * server data.
 */
public class ProductData {
    private String productSku;
    private String name;
    private String description;
    /**
     * Floats, so 9.9 is not held exactly. Round to two decimals when showing a price.
     */
    private float oldprice;
    private float currentprice;
    /**
     * transient, so serialization that honours the modifier neither reads nor writes it. A fresh
     * list starts with nothing selected.
     */
    private transient boolean selected;

    public String getProductSku() {
        return productSku;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getOldprice() {
        return oldprice;
    }

    public float getCurrentprice() {
        return currentprice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
