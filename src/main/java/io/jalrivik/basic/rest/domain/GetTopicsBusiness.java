package io.jalrivik.basic.rest.domain;

import io.jalrivik.basic.rest.request.Request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Body of the notification inbox request: the app whose notifications are asked for.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
public class GetTopicsBusiness extends Request {
    private String appId;

    public GetTopicsBusiness(String appId) {
        this.appId = appId;
    }
}
