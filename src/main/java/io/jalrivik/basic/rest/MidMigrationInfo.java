/*
 * Carries a message map keyed by string and a new business id.
 */
package io.jalrivik.basic.rest;

import java.util.Map;

import lombok.Data;

@Data
public class MidMigrationInfo
{
    private Map<String, String> message;

    private String newBusinessId;
}
