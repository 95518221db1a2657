package io.jalrivik.basic.util.helper;

/**
 * Information kept with the cart as a whole rather than with one of its items. CartHelper stores
 * it as JSON under its own key beside the cart items and reads it back (null until first stored).
 */
public class CartAdditionalInfo {
}
