/*
 * Fetches announcements for the business that is currently selected in local settings. It reads
 * the business id and hands it to the remote source, and returns that Single unchanged.
 */
package app.consumer;

import app.data.source.AnnouncementRemoteDataSource;
import app.data.source.SettingsLocalDataSource;

import io.jalrivik.basic.rest.response.AnnouncementResponse;

import io.reactivex.Single;

public class AnnouncementService {

    private final AnnouncementRemoteDataSource announcementApi;
    private final SettingsLocalDataSource sessionManager;

    public AnnouncementService(AnnouncementRemoteDataSource announcementApi, SettingsLocalDataSource sessionManager) {
        this.announcementApi = announcementApi;
        this.sessionManager = sessionManager;
    }

    /**
     * The id is read when this method runs, not on subscribe, so after a business switch the
     * caller needs a new Single.
     */
    public Single<AnnouncementResponse> getAnnouncements() {
        String businessId = sessionManager.getSelectedBusinessId();
        return announcementApi.getAnnouncement(businessId);
    }
}
