/*
 * Deprecated keys for the business's order head configs. toString returns the config name, and
 * OrderHeadConfigHelper matches on that name.
 */
package app.util;

@Deprecated
public enum OrderConfigKey {
    GUEST_MODE_DISABLED("GuestMode.Disabled"),
    PICKUP_NOTES_DISABLED("PickUp.CheckoutNotes.Disabled"),
    DELIVERY_NOTES_DISABLED("Delivery.CheckoutNotes.Disabled"),
    DELIVERY_TIME_DISABLED("Delivery.Time.Disabled"),
    PICKUP_TIME_DISABLED("Pickup.Time.Disabled"),
    REWARDS_MANUAL_AUTO_SYNC_ENABLED("Rewards.ManualSyncOrder.Enabled"),
    REWARDS_MANUAL_ORDER_ID_TIP("Rewards.ManualSyncOrder.OrderId.Tip"),
    PRODUCT_VARIANT_POPUP_ENABLED("ProductDetailPage.Variant.Popup.Enabled");

    private final String configName;

    OrderConfigKey(String configName) {
        this.configName = configName;
    }

    /**
     * Lookups compare this string, so changing a name changes which config entry it matches.
     */
    @Override
    public String toString() {
        return configName;
    }
}
