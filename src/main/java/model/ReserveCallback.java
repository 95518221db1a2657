package model;

import lombok.Data;

/**
 * A push message as the server sends it in the "message" entry of an FCM data message (JSON): its
 * id, which also numbers the notification, and the text to show.
 */
@Data
public class ReserveCallback {
    private long id;
    private String message;
}
