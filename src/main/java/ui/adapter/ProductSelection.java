/*
 * Holds one chosen product line, with name, variant SKU, category id, price and quantity, filled
 * in through setters; price and quantity stay 0 until they are set.
 */
package ui.adapter;

public class ProductSelection {
    private String name;
    private String variantSku;
    private String categoryId;
    private double price;
    private int quantity;

    public void setVariantSku(String variantSku) {
        this.variantSku = variantSku;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
