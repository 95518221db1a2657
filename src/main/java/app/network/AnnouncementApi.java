package app.network;

import io.jalrivik.basic.rest.response.AnnouncementResponse;

import reactive.SingleResult;

import restapi.Get;
import restapi.PathParam;

public interface AnnouncementApi {
    /**
     * The businessId fills the path segment of the announcements request.
     */
    @Get("/business/order-ahead/{businessId}/announcements")
    SingleResult<AnnouncementResponse> getAnnouncements(
            @PathParam("businessId") String businessId
    );
}
