package app.service;

import io.jalrivik.basic.rest.response.AnnouncementResponse;

import io.reactivex.Single;

/**
 * The home screen's announcements, for the selected business, as app.consumer.AnnouncementService
 * loads them.
 */
public class AnnouncementService {

  private final app.consumer.AnnouncementService announcementRepository;

  public AnnouncementService(app.consumer.AnnouncementService announcementRepository) {
    this.announcementRepository = announcementRepository;
  }

  public Single<AnnouncementResponse> getAnnouncements() {
    return announcementRepository.getAnnouncements();
  }
}
