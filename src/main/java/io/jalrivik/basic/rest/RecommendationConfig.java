/*
 * Holds a recommendation type and title messages keyed by string; Lombok generates the accessors.
 */
package io.jalrivik.basic.rest;

import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class RecommendationConfig
{
    private String type;
    private Map<String, MessageData> messages;

    @Getter
    @Setter
    public class MessageData
    {
        private String title;
    }
}
