/*
 * Read-only record of one announcement. It holds a title, description and image, the business ids
 * and channels it applies to, its AnnouncementType section, a nested Action for its call-in, a
 * priority and an active flag.
 */
package io.jalrivik.basic.rest.response;

import java.util.List;

public class Announcement {
    /**
     * These are the channel values an announcement can list in channels. More than one can appear,
     * since channels is a list.
     */
    public enum Channel {
        WEB_STORE,
        ORDER_AHEAD
    }
    private String announcementId;
    private List<String> businessIds;
    private Action callInAction;
    private List<Channel> channels;
    private String description;
    private String orderAheadImage;
    /**
     * Both priority and active are primitives, so an unset priority reads as 0 and an unset active
     * flag reads as false, never null.
     */
    private int priority;
    private AnnouncementType section;
    private String title;
    private boolean active;

    public String getAnnouncementId() {
        return announcementId;
    }

    public List<String> getBusinessIds() {
        return businessIds;
    }

    public Action getCallInAction() {
        return callInAction;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderAheadImage() {
        return orderAheadImage;
    }

    public int getPriority() {
        return priority;
    }

    public AnnouncementType getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }


}
