/*
 * Holds one priced add-on for an order item as a mutable bean whose getters and setters read and
 * write its fields directly, plus a toString for readable output.
 */
package io.jalrivik.basic.rest.domain;

public class PurchaseOrderItemAddon   {

    private String addOnName;
    private String addOnTypeName;
    private String addOnSubTypeName;
    private String addOnSubTypeId;
    /**
     * Starts at 0.0 until set.
     */
    private double addOnPrice;
    /**
     * Defaults to 1 so an add-on built without setQuantity counts once. The setter stores any int,
     * including zero or negatives, without checks.
     */
    private int quantity = 1;

    public String getAddOnName() {
        return addOnName;
    }

    public double getAddOnPrice() {
        return addOnPrice;
    }

    public String getAddOnSubTypeId() {
        return addOnSubTypeId;
    }

    public String getAddOnSubTypeName() {
        return addOnSubTypeName;
    }

    public String getAddOnTypeName() {
        return addOnTypeName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setAddOnName(String addOnName) {
        this.addOnName = addOnName;
    }

    public void setAddOnPrice(double addOnPrice) {
        this.addOnPrice = addOnPrice;
    }

    public void setAddOnSubTypeId(String addOnSubTypeId) {
        this.addOnSubTypeId = addOnSubTypeId;
    }

    public void setAddOnSubTypeName(String addOnSubTypeName) {
        this.addOnSubTypeName = addOnSubTypeName;
    }

    public void setAddOnTypeName(String addOnTypeName) {
        this.addOnTypeName = addOnTypeName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        // Prints every field except quantity, so two add-ons that differ only in quantity, say 1
        // and 3, produce the same text.
        return "PurchaseOrderItemAddon{" +
                "addOnName='" + addOnName + '\'' +
                ", addOnTypeName='" + addOnTypeName + '\'' +
                ", addOnSubTypeName='" + addOnSubTypeName + '\'' +
                ", addOnSubTypeId='" + addOnSubTypeId + '\'' +
                ", addOnPrice=" + addOnPrice +
                '}';
    }
}
