/*
 * Three layout values, one of which AnnouncementResponse carries beside its announcements.
 */
package io.jalrivik.basic.rest.response;

public enum AnnouncementLayout {
    BANNER_CARD,
    IMAGE_CAROUSEL,
    EXPLORE_PAGE
}
