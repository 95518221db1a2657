/*
 * Holds app update data: a message with English text, two store links and an integer app version.
 */
package io.jalrivik.basic.rest;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class AppUpdateInfo
{
    private Message message;
    private String playStoreUrl;
    private String appStoreUrl;
    private int appVersion;


    @Getter
    @Setter
    public static class Message
    {
        private String en;
    }
}
