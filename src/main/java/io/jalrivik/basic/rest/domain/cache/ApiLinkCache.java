package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/**
 * Cached link of a product summary: relation name and URI.
 */
@Getter
@Setter
public class ApiLinkCache extends RealmObject {
    private String rel;
    private String uri;

    public ApiLinkCache() {
    }
}
