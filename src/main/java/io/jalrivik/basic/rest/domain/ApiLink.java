package io.jalrivik.basic.rest.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A hypermedia link of a resource: its relation name and URI.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApiLink {
    private String rel;
    private String uri;
}
