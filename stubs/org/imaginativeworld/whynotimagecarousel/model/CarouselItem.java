package org.imaginativeworld.whynotimagecarousel.model;

import java.util.Map;

/**
 * Stand-in for org.imaginativeworld.whynotimagecarousel.model.CarouselItem (whynotimagecarousel,
 * not served here): one slide of an ImageCarousel, an image URL plus free-form headers that the
 * app uses to carry data for the click handler.
 */
public class CarouselItem {

    private final String imageUrl;
    private final Map<String, String> headers;

    public CarouselItem(String imageUrl, Map<String, String> headers) {
        this.imageUrl = imageUrl;
        this.headers = headers;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
