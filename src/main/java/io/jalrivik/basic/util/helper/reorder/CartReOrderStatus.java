package io.jalrivik.basic.util.helper.reorder;

/**
 * Outcome of checking a cart entry against the current catalogue before checkout.
 */
public enum CartReOrderStatus {
  UNMODIFIED, MODIFIED, REMOVED
}
