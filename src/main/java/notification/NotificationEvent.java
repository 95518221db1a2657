package notification;

/**
 * The event a user notification was sent for (UserNotification.event holds the name). Constants
 * are compared by name, so renaming one breaks the match with the server's text.
 */
public enum NotificationEvent {
    SALES_ORDER_ACCEPTED, SALES_ORDER_READY, SALES_ORDER_REJECTED, SALES_ORDER_COMPLETED, SALES_ORDER_VOID,
    SALES_ORDER_CUSTOM, PRODUCT_PROMO, CATEGORY_PROMO, BROADCAST, TOPICS_BROADCAST
}
