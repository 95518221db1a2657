package io.jalrivik.basic.rest.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One JSON Patch (RFC 6902) operation: op ("replace", ...), the target path and the new value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JsonPatch {
    private String op;
    private String path;
    private String value;
}
