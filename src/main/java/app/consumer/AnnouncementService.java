package app.consumer;

import app.data.source.AnnouncementRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.response.AnnouncementResponse;

import w9.q_2;

/**
 * Announcements are per business. The id is read on every call, so a changed selection applies to
 * the next request.
 */
public class AnnouncementService {

    private final AnnouncementRemoteDataSource announcementApi;
    private final SettingsLocalDataSource sessionManager;

    public AnnouncementService(AnnouncementRemoteDataSource announcementApi, SettingsLocalDataSource sessionManager) {
        this.announcementApi = announcementApi;
        this.sessionManager = sessionManager;
    }

    public q_2<AnnouncementResponse> getAnnouncements() {
        String businessId = sessionManager.getSelectedBusinessId();
        return announcementApi.getAnnouncement(businessId);
    }
}
