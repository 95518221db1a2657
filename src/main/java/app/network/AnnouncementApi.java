/*
 * Declares a Retrofit GET that fetches the announcements for one business and delivers the parsed
 * response as a single-value RxJava stream.
 */
package app.network;

import io.jalrivik.basic.rest.response.AnnouncementResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AnnouncementApi {
    @GET("/business/order-ahead/{businessId}/announcements")
    Single<AnnouncementResponse> getAnnouncements(
            @Path("businessId") String businessId
    );
}
