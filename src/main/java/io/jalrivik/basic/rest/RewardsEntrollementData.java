/*
 * Wraps a single Text whose only field is English text; Lombok generates accessors, equality and
 * toString.
 */
package io.jalrivik.basic.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@JsonIgnoreProperties
@Data
public class RewardsEntrollementData
{
    @JsonIgnoreProperties
    @Data
    public static class Text
    {
        private String en;
    }

    private Text text;
}
