package io.jalrivik.basic.rest;

import com.fasterxml.jackson.annotation.p_2;

import lombok.Data;

@p_2
@Data
public class RewardsEntrollementData
{
    @p_2
    @Data
    public static class Text
    {
        private String en;
    }

    private Text text;
}
