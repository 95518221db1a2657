/*
 * Represents one product line as id, quantity and unit price for JSON. The price maps to the
 * snake_case key item_price on both getter and setter, while id and quantity keep their field
 * names.
 */
package io.jalrivik.basic.rest.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookProductItem {

    private String id;

    private double itemPrice;

    private int quantity;

    /**
     * The no-argument constructor lets Jackson create the object before filling it through the
     * setters.
     */
    public FacebookProductItem() {
    }

    /**
     * Arguments come as id, quantity, price, unlike the field order, so new
     * FacebookProductItem("a", 2, 9.5) sets quantity 2 and price 9.5.
     */
    public FacebookProductItem(String id, int quantity, double itemPrice) {
        this.id = id;
        this.quantity = quantity;
        this.itemPrice = itemPrice;
    }

    public String getId() {
        return this.id;
    }

    @JsonProperty("item_price")
    public double getItemPrice() {
        return this.itemPrice;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("item_price")
    public void setItemPrice(double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
