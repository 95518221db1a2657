/*
 * Four section kinds, one of which Announcement stores in its section field.
 */
package io.jalrivik.basic.rest.response;

public enum AnnouncementType {
    PROMO,
    NEWS,
    PRODUCT,
    CATEGORY
}
