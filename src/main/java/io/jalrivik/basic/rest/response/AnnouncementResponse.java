/*
 * Pairs a list of Announcement objects with one AnnouncementLayout. It has only getters, and both
 * return the stored references.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

public class AnnouncementResponse{
    private List<Announcement> announcements;

    private AnnouncementLayout layout;

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public AnnouncementLayout getLayout() {
        return layout;
    }

}
